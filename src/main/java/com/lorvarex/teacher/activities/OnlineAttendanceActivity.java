/*
 * Lets a teacher take today's attendance for one period of one class and section, optionally
 * narrowed by elective, language or subject, and send it to the server. On creation it fetches the
 * current academic year id. The pickers must then be used in order: class and section, then
 * period, then the optional filters. Each pick stores an id in a string field, and every later
 * request reads those fields; a period, elective, language or subject pick reloads the student
 * list. Row taps mark each student present, absent or half absent, and Submit turns the list into
 * three comma-separated id strings, asks for confirmation and posts them.
 */
package com.lorvarex.teacher.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.ClassSectionAdapter;
import com.lorvarex.teacher.adapters.ElectiveAdapter;
import com.lorvarex.teacher.adapters.LanguagesAdapter;
import com.lorvarex.teacher.adapters.OnlineAttendanceAdapter;
import com.lorvarex.teacher.adapters.PeriodsAdapter;
import com.lorvarex.teacher.adapters.SubjectAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.ClassSectionBean;
import com.lorvarex.teacher.model.ElectiveBean;
import com.lorvarex.teacher.model.LanguageBean;
import com.lorvarex.teacher.model.PeriodsBean;
import com.lorvarex.teacher.model.StudentBean;
import com.lorvarex.teacher.model.SubjectBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.RecyclerTouchListener;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the four picker fields and the Submit button by checking the view id. All
 * selection state is kept in fields, so the network callbacks and dialog listeners read whatever
 * was picked last.
 */
public class OnlineAttendanceActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private ProgressDialog mProgressDialog;
    private TextView mTextViewEmpty, mTextViewCount;
    private RequestQueue mRequestQueue;
    private HandleVolley mHandleVolley;
    /**
     * Comma-joined student ids for each attendance bucket. Submit rebuilds them, and
     * saveOnlineAttendance sends them unchanged.
     */
    private StringBuilder stringBuilderPresent, stringBuilderAbsent, stringBuilderHalf;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheckNetworkConnection;
    /**
     * The class and section list is fetched only while it is empty; after one successful load,
     * later taps reuse it without a request.
     */
    private List<ClassSectionBean> mClassSectionBeanList;
    /**
     * Shared with the current OnlineAttendanceAdapter. It is cleared before each student request,
     * changed in place by row taps and the session dialog, and read at submit time.
     */
    private List<StudentBean> mStudentBeanList;
    private List<PeriodsBean> mPeriodsBeanList;
    private List<ElectiveBean> mElectiveBeanList;
    private List<LanguageBean> mLanguageBeanList;
    private List<SubjectBean> mSubjectBeanList;

    private EditText mEditTextClassSection, mEditTextPeriods, mEditTextEL, mEditTextSubject;
    private LinearLayout mLinearLayoutSubject;
    private Button mButtonSubmit;
    /**
     * Ids start as "" and are sent as "" when nothing has been picked. mCurrentYearId and mAcYear
     * are set only by callCurrentYearId, so they stay "" if that request fails or returns no year.
     */
    private String mClassId = "", mSectionId = "", mCurrentYearId = "", mAcYear = "", mPeriodNumber = "", mElectiveId = "", mLanguageId = "", mSubjectId = "";
    /**
     * mTypeEL holds the numeric value of the chosen class; "11" or "12" selects electives instead
     * of languages and shows the subject row. mMarked stays "" until a student list loads. Row
     * taps and Submit act only when it equals "no" (ignoring case), so with "yes" or "" they do
     * nothing.
     */
    private String mTypeEL = "", mMarked = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interceptor is registered before setContentView so that this layout is inflated
        // through it. It works together with the ViewPump-wrapped context set up in
        // attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_online_attendance);


        /*
         * initialize view method
         * */
        initializeViews();

        /*
         * callCurrentYearId method
         * */
        if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
            // The year id is requested once, at creation. The period, subject and student requests
            // all send mCurrentYearId or mAcYear, so without a network here those values stay ""
            // for the life of the screen.
            callCurrentYearId();
        } else {
            mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "Network Error", "Please check your internet connection!");
        }


        /*
         * recyclerView touch listener
         * */
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Rows can be edited only after the student response reports "no" for marked. In
                // any other state a tap changes neither the checkbox nor the bean.
                if (mMarked.equalsIgnoreCase("no")) {
                    CheckBox checkBox = view.findViewById(R.id.list_item_online_attendance_checkbox);
                    // performClick flips the checkbox first, so isChecked below reads the new
                    // state. A row that becomes checked is set to present and loses any half flag.
                    // A row that becomes unchecked opens the session dialog, which chooses between
                    // full absence and half absence.
                    checkBox.performClick();
                    if (checkBox.isChecked()) {
                        mStudentBeanList.get(position).setPresent(true);
                        mStudentBeanList.get(position).setHalf(false);
                    } else {
                        /*
                         * session dialog
                         * */
                        showSessionDialog(position);
                    }
                }
            }

            // A long press has no effect.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));


        /*
         * on click listener
         * */
        mButtonSubmit.setOnClickListener(this);
        // The edit texts work as buttons that open picker dialogs, so they share this activity's
        // onClick.
        mEditTextClassSection.setOnClickListener(this);
        mEditTextPeriods.setOnClickListener(this);
        mEditTextEL.setOnClickListener(this);
        mEditTextSubject.setOnClickListener(this);
    }


    /*
     * initialize view method
     * */
    private void initializeViews() {
        // Associating actionbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Associating actionbar title
        getSupportActionBar().setTitle("Online Attendance");

        // Actionbar home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.activity_online_attendance_recyclerView);
        mTextViewEmpty = findViewById(R.id.activity_online_attendance_textView_empty);
        mTextViewCount = findViewById(R.id.activity_online_attendance_textView_count);
        mEditTextClassSection = findViewById(R.id.activity_online_attendance_edittext_class_section);
        mEditTextPeriods = findViewById(R.id.activity_online_attendance_edittext_periods);
        mEditTextEL = findViewById(R.id.activity_online_attendance_edittext_elective_language);
        mEditTextSubject = findViewById(R.id.activity_online_attendance_edittext_subject);
        mLinearLayoutSubject = findViewById(R.id.activity_online_attendance_ll_subject);
        mButtonSubmit = findViewById(R.id.activity_online_attendance_button_submit);

        mCheckNetworkConnection = new CheckNetworkConnection();
        // A queue owned by this activity and stopped in onDestroy. The requests below go through
        // ApiRequest.getPostResponse, which receives only the context.
        mRequestQueue = Volley.newRequestQueue(OnlineAttendanceActivity.this);
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(this);
        mClassSectionBeanList = new ArrayList<>();
        mStudentBeanList = new ArrayList<>();
        mPeriodsBeanList = new ArrayList<>();
        mElectiveBeanList = new ArrayList<>();
        mLanguageBeanList = new ArrayList<>();
        mSubjectBeanList = new ArrayList<>();
        stringBuilderPresent = new StringBuilder();
        stringBuilderAbsent = new StringBuilder();
        stringBuilderHalf = new StringBuilder();
    }


    /**
     * The action bar's up arrow behaves exactly like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that the Calligraphy interceptor registered in
        // onCreate can apply the default font to the text views that get inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Volley queue created in initializeViews once the activity is destroyed.
        mRequestQueue.stop();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // A new class and section makes every later choice invalid, so the period, elective,
        // language and subject texts and ids are cleared and the list and empty views are hidden.
        // The count is reset to "00".
        if (id == R.id.activity_online_attendance_edittext_class_section) {
            mTextViewCount.setText("00");
            mEditTextClassSection.setText("");
            mEditTextPeriods.setText("");
            mEditTextEL.setText("");
            mEditTextSubject.setText("");
            mElectiveId = "";
            mLanguageId = "";
            mSubjectId = "";
            mClassId = "";
            mSectionId = "";
            mPeriodNumber = "";
            mRecyclerView.setVisibility(View.GONE);
            mTextViewEmpty.setVisibility(View.GONE);
            // The first tap fetches the list, and callClassSection then opens the dialog itself.
            // Later taps open the dialog directly from the cached list.
            if (mClassSectionBeanList.isEmpty()) {
                if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
                    callClassSection();
                } else {
                    mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                }
            } else {
                showClassSectionDialog();
            }
        } else if (id == R.id.activity_online_attendance_edittext_periods) {
            mTextViewCount.setText("00");
            mEditTextEL.setText("");
            mEditTextPeriods.setText("");
            mEditTextSubject.setText("");
            mElectiveId = "";
            mLanguageId = "";
            mSubjectId = "";
            mRecyclerView.setVisibility(View.GONE);
            mTextViewEmpty.setVisibility(View.GONE);
            if (!mEditTextClassSection.getText().toString().isEmpty()) {
                if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
                    callPeriods2();
                } else {
                    mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                }
            } else {
                Toast.makeText(OnlineAttendanceActivity.this, "Please select class & section first", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.activity_online_attendance_button_submit) {
            if (mMarked.equalsIgnoreCase("no")) {
                if (!mEditTextClassSection.getText().toString().isEmpty()) {
                    if (!mEditTextPeriods.getText().toString().isEmpty()) {
                        // New builders on each press, so a second Submit (for example after
                        // answering No or after a server refusal) does not append to the ids of
                        // the first.
                        stringBuilderPresent = new StringBuilder();
                        stringBuilderAbsent = new StringBuilder();
                        stringBuilderHalf = new StringBuilder();
                        if (!mStudentBeanList.isEmpty()) {

                            int presentCount = 0, absentCount = 0, halfCount = 0;
                            // Each student goes into exactly one bucket: present comes before
                            // half, and half before absent. A comma is placed before every id
                            // except the first in its bucket. At the last index the bucket count
                            // is already above zero in that branch, so it also gets a comma.
                            // Example: A present, B absent, C present, D half gives present "A,C",
                            // absent "B" and half "D". An empty bucket stays "".
                            for (int i = 0; i < mStudentBeanList.size(); i++) {
                                if (mStudentBeanList.get(i).isPresent()) {
                                    if (presentCount == 0) {
                                        stringBuilderPresent.append(mStudentBeanList.get(i).getId());
                                    } else {
                                        if (i == mStudentBeanList.size() - 1) {
                                            if (presentCount > 0) {
                                                stringBuilderPresent.append(",").append(mStudentBeanList.get(i).getId());
                                            } else {
                                                stringBuilderPresent.append(mStudentBeanList.get(i).getId());
                                            }
                                        } else {
                                            stringBuilderPresent.append(",").append(mStudentBeanList.get(i).getId());
                                        }
                                    }
                                    presentCount++;
                                } else if (mStudentBeanList.get(i).isHalf()) {
                                    if (halfCount == 0) {
                                        stringBuilderHalf.append(mStudentBeanList.get(i).getId());
                                    } else {
                                        if (i == mStudentBeanList.size() - 1) {
                                            if (halfCount > 0) {
                                                stringBuilderHalf.append(",").append(mStudentBeanList.get(i).getId());
                                            } else {
                                                stringBuilderHalf.append(mStudentBeanList.get(i).getId());
                                            }
                                        } else {
                                            stringBuilderHalf.append(",").append(mStudentBeanList.get(i).getId());
                                        }
                                    }
                                    halfCount++;
                                } else {
                                    if (absentCount == 0) {
                                        stringBuilderAbsent.append(mStudentBeanList.get(i).getId());
                                    } else {
                                        if (i == mStudentBeanList.size() - 1) {
                                            if (absentCount > 0) {
                                                stringBuilderAbsent.append(",").append(mStudentBeanList.get(i).getId());
                                            } else {
                                                stringBuilderAbsent.append(mStudentBeanList.get(i).getId());
                                            }
                                        } else {
                                            stringBuilderAbsent.append(",").append(mStudentBeanList.get(i).getId());
                                        }
                                    }
                                    absentCount++;
                                }
                            }

                            // The id strings are already built. Only Yes sends them; No just
                            // closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(OnlineAttendanceActivity.this);
                            builder.setMessage("Are you sure you want to submit this attendance?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            saveOnlineAttendance();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.create();
                            builder.show();
                        } else {
                            mDisplayAlert.ShowAlert(this, "oops!", "Student list empty");
                        }
                    } else {
                        Toast.makeText(OnlineAttendanceActivity.this, "Please select period", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(OnlineAttendanceActivity.this, "Please select class & section", Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.activity_online_attendance_edittext_elective_language) {
            if (!mEditTextClassSection.getText().toString().isEmpty()) {
                if (!mEditTextPeriods.getText().toString().isEmpty()) {
                    if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
                        if (mTypeEL.equalsIgnoreCase("11") || mTypeEL.equalsIgnoreCase("12")) {
                            callElective();
                        } else {
                            callLanguage();
                        }
                    } else {
                        mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                    }
                } else {
                    Toast.makeText(OnlineAttendanceActivity.this, "Please select period", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(OnlineAttendanceActivity.this, "Please select class & section first", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.activity_online_attendance_edittext_subject) {
            if (!mEditTextClassSection.getText().toString().isEmpty()) {
                if (!mEditTextPeriods.getText().toString().isEmpty()) {
                    if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
                        callSubject();
                    } else {
                        mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                    }
                } else {
                    Toast.makeText(OnlineAttendanceActivity.this, "Please select period", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(OnlineAttendanceActivity.this, "Please select class & section first", Toast.LENGTH_LONG).show();
            }
        }
    }


    /*
     *  call subject
     * */
    private void callSubject() {
        mProgressDialog.setMessage("Loading subjects...");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(OnlineAttendanceActivity.this).getString("teacher_id", ""));
        map.put("class_id", mClassId);
        map.put("section_id", mSectionId);
        map.put("elective_id", mElectiveId);
        map.put("ac_year", mAcYear);

        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlOnlineSubject(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // This endpoint reports success as "success". Other status values show the
                    // server's msg, and the old subject list is kept.
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray jsonArraySubject = jsonObject.getJSONArray("subjectList");
                        mSubjectBeanList.clear();
                        for (int i = 0; i < jsonArraySubject.length(); i++) {
                            JSONObject object = jsonArraySubject.getJSONObject(i);
                            SubjectBean subjectBean = new SubjectBean();
                            subjectBean.setId(object.getString("subject_id"));
                            subjectBean.setSubject(object.getString("subject_longname"));
                            mSubjectBeanList.add(subjectBean);
                        }
                        showSubjectDialog();
                    } else {
                        Toast.makeText(OnlineAttendanceActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }


    /*
     * show subject dialog
     * */
    private void showSubjectDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_subjects);
        // The width is meant to be 90% of the screen, but the division runs first in integer
        // arithmetic. For example, 1080 px gives 1080/100 = 10, times 90 = 900 px, rather than
        // 972. The other picker dialogs size themselves the same way.
        dialog.getWindow().setLayout((displayMetrics.widthPixels / 100) * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_subjects_textView_title);

        if (mSubjectBeanList.isEmpty()) {
            textViewTitle.setText("Subjects not found");
        }


        ListView listViewSubject = dialog.findViewById(R.id.dialog_box_subjects_listView);
        listViewSubject.setAdapter(new SubjectAdapter(OnlineAttendanceActivity.this, mSubjectBeanList));
        listViewSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a subject stores its id and reloads the students at once, so the list
                // always matches the latest subject.
                mSubjectId = mSubjectBeanList.get(i).getId();
                mEditTextSubject.setText(mSubjectBeanList.get(i).getSubject());
                dialog.dismiss();
                if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
                    callStudentsApi();
                } else {
                    mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
        });
        dialog.show();
    }


    /*
     * call language
     * */
    private void callLanguage() {
        mProgressDialog.setMessage("Loading languages");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        map.put("class_id", mClassId);

        mApiRequest.getPostResponse(OnlineAttendanceActivity.this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlLanguages(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("yes")) {
                        JSONArray jsonArrayLanguage = jsonObject.getJSONArray("languages");
                        mLanguageBeanList.clear();
                        // A placeholder with id "-1" and label "-Select-" is always put first, so
                        // the dialog offers a row that clears the language choice. Because
                        // callLanguage is the only caller of showLanguageDialog and always adds
                        // it, that dialog's "not found" title never appears.
                        LanguageBean languageBean = new LanguageBean();
                        languageBean.setId("-1");
                        languageBean.setLongName("");
                        languageBean.setShortName("-Select-");
                        languageBean.setType("");
                        mLanguageBeanList.add(languageBean);
                        for (int i = 0; i < jsonArrayLanguage.length(); i++) {
                            JSONObject object = jsonArrayLanguage.getJSONObject(i);
                            LanguageBean bean = new LanguageBean();
                            bean.setId(object.getString("id"));
                            bean.setLongName(object.getString("subject_longname"));
                            bean.setShortName(object.getString("subject_shortname"));
                            bean.setType(object.getString("language_type"));
                            mLanguageBeanList.add(bean);
                        }
                        showLanguageDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }


    /*
     *  call elective
     * */
    private void callElective() {
        mProgressDialog.setMessage("Loading electives");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        map.put("class_id", mClassId);

        mApiRequest.getPostResponse(OnlineAttendanceActivity.this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlElectives(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("yes")) {
                        JSONArray jsonArrayElectives = jsonObject.getJSONArray("electives");
                        mElectiveBeanList.clear();
                        ElectiveBean electiveBean = new ElectiveBean();
                        electiveBean.setCourseId("-1");
                        electiveBean.setCourseCode("-Select-");
                        mElectiveBeanList.add(electiveBean);
                        for (int i = 0; i < jsonArrayElectives.length(); i++) {
                            JSONObject object = jsonArrayElectives.getJSONObject(i);
                            ElectiveBean bean = new ElectiveBean();
                            bean.setCourseId(object.getString("course_id"));
                            bean.setCourseCode(object.getString("course_code"));
                            mElectiveBeanList.add(bean);
                        }
                        showElectiveDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }


    /*
     * show session dialog
     * */
    private void showSessionDialog(int pos) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_session);
        dialog.getWindow().setLayout((displayMetrics.widthPixels / 100) * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        RadioGroup radioGroupSession = dialog.findViewById(R.id.dialog_box_session_radioGroup_session);
        RadioButton radioButtonFull = dialog.findViewById(R.id.dialog_box_session_radioButton_full);
        RadioButton radioButtonHalf = dialog.findViewById(R.id.dialog_box_session_radioButton_half);
        Button buttonDone = dialog.findViewById(R.id.dialog_box_session_button_done);

        // The radios are preset only for a student already half absent (Half) or already fully
        // absent (Full). A student who was present before the tap gets the layout's default radio
        // state.
        if (mStudentBeanList.get(pos).isHalf()) {
            radioButtonHalf.setChecked(true);
            radioButtonFull.setChecked(false);
        } else if (!mStudentBeanList.get(pos).isPresent()) {
            radioButtonFull.setChecked(true);
            radioButtonHalf.setChecked(false);
        }

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Present is always cleared. Half is set only when the Half radio is checked, so
                // if no radio is checked the student counts as fully absent at submit.
                mStudentBeanList.get(pos).setPresent(false);
                if (radioButtonHalf.isChecked()) {
                    mStudentBeanList.get(pos).setHalf(true);
                } else {
                    mStudentBeanList.get(pos).setHalf(false);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /*
     * show language dialog
     * */
    private void showLanguageDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_languages);
        dialog.getWindow().setLayout((displayMetrics.widthPixels / 100) * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);


        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_languages_textView_title);


        if (mLanguageBeanList.isEmpty()) {
            textViewTitle.setText("Languages not found");
        }


        ListView listViewLanguages = dialog.findViewById(R.id.dialog_box_languages_listView);
        listViewLanguages.setAdapter(new LanguagesAdapter(OnlineAttendanceActivity.this, mLanguageBeanList));
        listViewLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!mLanguageBeanList.get(i).getId().equalsIgnoreCase("-1")) {
                    mLanguageId = mLanguageBeanList.get(i).getId();
                    mEditTextEL.setText(mLanguageBeanList.get(i).getShortName() + "-" + mLanguageBeanList.get(i).getType());
                    dialog.dismiss();
                    if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
                        callStudentsApi();
                    } else {
                        mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                    }
                } else {
                    mEditTextEL.setText("");
                    mLanguageId = "";
                    mEditTextEL.setText("");
                    dialog.dismiss();
                    if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
                        callStudentsApi();
                    } else {
                        mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                    }
                }
            }
        });
        dialog.show();
    }


    /*
     * show elective dialog
     * */
    private void showElectiveDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_elective);
        dialog.getWindow().setLayout((displayMetrics.widthPixels / 100) * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);


        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_elective_textView_title);


        if (mElectiveBeanList.isEmpty()) {
            textViewTitle.setText("Electives not found");
        }


        ListView listViewElective = dialog.findViewById(R.id.dialog_box_elective_listView);
        listViewElective.setAdapter(new ElectiveAdapter(OnlineAttendanceActivity.this, mElectiveBeanList));
        listViewElective.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mElectiveBeanList.get(position).getCourseId().equalsIgnoreCase("-1")) {
                    mElectiveId = mElectiveBeanList.get(position).getCourseId();
                    mEditTextEL.setText(mElectiveBeanList.get(position).getCourseCode());
                    dialog.dismiss();
                    if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
                        callStudentsApi();
                    } else {
                        mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                    }
                } else {
                    mElectiveId = "";
                    mEditTextEL.setText("");
                    dialog.dismiss();
                    if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
                        callStudentsApi();
                    } else {
                        mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                    }
                }
            }
        });
        dialog.show();
    }


    /*
     * show class section dialog
     * */
    private void showClassSectionDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_class_section);
        dialog.getWindow().setLayout((displayMetrics.widthPixels / 100) * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);


        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_class_section_textView_title);


        if (mClassSectionBeanList.isEmpty()) {
            textViewTitle.setText("Class & section list not found");
        }


        ListView listViewDialogBox = dialog.findViewById(R.id.dialog_box_class_section_listView);
        listViewDialogBox.setAdapter(new ClassSectionAdapter(OnlineAttendanceActivity.this, mClassSectionBeanList));
        listViewDialogBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mClassId = mClassSectionBeanList.get(i).getClassId();
                mSectionId = mClassSectionBeanList.get(i).getSectionId();
                mTypeEL = mClassSectionBeanList.get(i).getNumericValue();
                mEditTextClassSection.setText(mClassSectionBeanList.get(i).getClassName().trim() + "-" + mClassSectionBeanList.get(i).getSectionName().trim());
                // The subject row is shown only for classes whose numeric value is "11" or "12",
                // the same test that picks electives over languages.
                if (mTypeEL.equalsIgnoreCase("11") || mTypeEL.equalsIgnoreCase("12")) {
                    mLinearLayoutSubject.setVisibility(View.VISIBLE);
                } else {
                    mLinearLayoutSubject.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /*
     * show periods dialog
     * */
    private void showPeriodsDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_periods);
        dialog.getWindow().setLayout((displayMetrics.widthPixels / 100) * 90, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);


        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_periods_textView_title);


        if (mPeriodsBeanList.isEmpty()) {
            textViewTitle.setText("Periods list not found");
        }


        ListView listViewDialogBox = dialog.findViewById(R.id.dialog_box_periods_listView);
        listViewDialogBox.setAdapter(new PeriodsAdapter(OnlineAttendanceActivity.this, mPeriodsBeanList));
        listViewDialogBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A period with a subject is shown as "name (subject)", for example "P1
                // (Science)". Without one, only the name is shown.
                if (!mPeriodsBeanList.get(i).getSubjectName().isEmpty()) {
                    mEditTextPeriods.setText(mPeriodsBeanList.get(i).getPeriodName() + " (" + mPeriodsBeanList.get(i).getSubjectName() + ")");
                } else {
                    mEditTextPeriods.setText(mPeriodsBeanList.get(i).getPeriodName());
                }
                mPeriodNumber = mPeriodsBeanList.get(i).getPeriodNumber();
                dialog.dismiss();
                if (mCheckNetworkConnection.isNetworkAvailable(OnlineAttendanceActivity.this)) {
                    callStudentsApi();
                } else {
                    mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
        });
        dialog.show();
    }


    /*
     * call current year id
     * */
    private void callCurrentYearId() {

        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();


        Map<String, String> map = new HashMap<>();
        map.put("school_id", PreferenceManager.getDefaultSharedPreferences(OnlineAttendanceActivity.this).getString("school_id", ""));

        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCurrentYearId(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("current_year");
                        if (jsonArray.length() > 0) {
                            JSONObject object = jsonArray.getJSONObject(0);
                            mCurrentYearId = object.getString("id");
                            mAcYear = object.getString("year");
                        }
                    } else {
                        Toast.makeText(OnlineAttendanceActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                // Unlike most other loaders, a network failure here shows an alert with the text
                // produced by HandleVolley.
                mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });

    }


    /*
     * call periods api
     * */
    private void callPeriods2() {
        mProgressDialog.setMessage("Loading periods...");
        mProgressDialog.show();
        Map<String, String> map = new HashMap<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String todayDate = simpleDateFormat.format(new Date());
        map.put("date", todayDate);
        map.put("class_id", mClassId);
        map.put("section_id", mSectionId);
        map.put("year_id", mCurrentYearId);
        map.put("school_id", PreferenceManager.getDefaultSharedPreferences(OnlineAttendanceActivity.this).getString("school_id", ""));
        map.put("teacher_id", PreferenceManager.getDefaultSharedPreferences(OnlineAttendanceActivity.this).getString("teacher_id", ""));
        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlPeriodMaster2(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    // No status field is checked. A missing "periods" key throws and is only
                    // logged. An empty array shows a toast and leaves any previously loaded
                    // periods in mPeriodsBeanList.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("periods");
                    if (jsonArray.length() > 0) {
                        mPeriodsBeanList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            PeriodsBean bean = new PeriodsBean();
                            bean.setId(object.getString("id"));
                            bean.setPeriodName(object.getString("name"));
                            bean.setPeriodNumber(object.getString("period_no"));
                            bean.setFromTime(object.getString("from_time"));
                            bean.setToTime(object.getString("to_time"));
                            bean.setAttCount(object.getString("count"));
                            bean.setSubjectName(object.getString("subject"));
                            mPeriodsBeanList.add(bean);
                        }
                        showPeriodsDialog();
                    } else {
                        Toast.makeText(OnlineAttendanceActivity.this, "Periods not found!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });

    }


    /*
     * call periods api
     * */
    private void callPeriods() {
        mProgressDialog.setMessage("Loading periods...");
        mProgressDialog.show();
        Map<String, String> map = new HashMap<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String todayDate = simpleDateFormat.format(new Date());
        map.put("date", todayDate);
        map.put("class_id", mClassId);
        map.put("section_id", mSectionId);
        map.put("year_id", mCurrentYearId);
        map.put("school_id", PreferenceManager.getDefaultSharedPreferences(OnlineAttendanceActivity.this).getString("school_id", ""));
        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlPeriods(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("periods");
                    if (jsonArray.length() > 0) {
                        mPeriodsBeanList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            PeriodsBean bean = new PeriodsBean();
                            bean.setId(object.getString("id"));
                            bean.setPeriodName(object.getString("name"));
                            bean.setPeriodNumber(object.getString("period_no"));
                            bean.setFromTime(object.getString("from_time"));
                            bean.setToTime(object.getString("to_time"));
                            bean.setAttCount(object.getString("count"));
                            bean.setSubjectName(object.getString("subject"));
                            mPeriodsBeanList.add(bean);
                        }
                        showPeriodsDialog();
                    } else {
                        Toast.makeText(OnlineAttendanceActivity.this, "Periods not found!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }


    /*
     * call class section
     * */
    private void callClassSection() {
        mProgressDialog.setMessage("Loading class and section...");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(OnlineAttendanceActivity.this).getString("teacher_id", ""));

        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlHealthCareClassSection(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        mClassSectionBeanList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            ClassSectionBean classSectionBean = new ClassSectionBean();
                            classSectionBean.setClassId(object.getString("class_id"));
                            classSectionBean.setSectionId(object.getString("id"));
                            classSectionBean.setClassName(object.getString("class_name"));
                            classSectionBean.setSectionName(object.getString("section_name"));
                            classSectionBean.setNumericValue(object.getString("in_numeric"));
                            mClassSectionBeanList.add(classSectionBean);
                        }
                        showClassSectionDialog();
                    } else {
                        Toast.makeText(OnlineAttendanceActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }


    /*
     * call student api
     * */
    private void callStudentsApi() {
        mProgressDialog.setMessage("Looking for students...");
        mProgressDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(OnlineAttendanceActivity.this).getString("teacher_id", ""));
        map.put("school_id", PreferenceManager.getDefaultSharedPreferences(OnlineAttendanceActivity.this).getString("school_id", ""));
        map.put("year", mCurrentYearId);
        map.put("class_id", mClassId);
        map.put("section_id", mSectionId);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String todayDate = simpleDateFormat.format(new Date());
        map.put("date", todayDate);
        map.put("period", mPeriodNumber);
        map.put("elective_id", mElectiveId);
        map.put("lang_id", mLanguageId);
        map.put("subject_id", mSubjectId);
        // The shared list is emptied before the request, so stale students can never be submitted,
        // even if this request fails.
        mStudentBeanList.clear();
        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlOnlineStudents(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        // "marked" decides both the button label and whether rows and Submit
                        // respond later. A missing key throws and goes to the catch path below.
                        mMarked = jsonObject.getString("marked");
                        if (mMarked.equalsIgnoreCase("yes")) {
                            mButtonSubmit.setText("Already Marked Attendance");
                        } else {
                            mButtonSubmit.setText("Submit");
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("student_list");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                StudentBean studentBean = new StudentBean();
                                studentBean.setId(object.getString("id"));
                                studentBean.setName(object.getString("std_name"));
                                studentBean.setRollNumber(object.getString("roll_no"));
                                // For attendance already taken, "att_text" of null, "" or "1"
                                // counts as present, and any other value counts as absent. For
                                // example, "1" is present and "0" is absent. Unmarked lists start
                                // with everyone present, so the teacher only unchecks absentees.
                                if (mMarked.equalsIgnoreCase("yes")) {
                                    if (object.isNull("att_text")) {
                                        studentBean.setAttStatus("");
                                        studentBean.setPresent(true);
                                        studentBean.setHalf(false);
                                    } else {
                                        String attText = object.getString("att_text");
                                        studentBean.setAttStatus(attText);
                                        if (!attText.isEmpty()) {
                                            if (attText.equalsIgnoreCase("1")) {
                                                studentBean.setPresent(true);
                                            } else {
                                                studentBean.setPresent(false);
                                                studentBean.setHalf(false);
                                            }
                                        } else {
                                            studentBean.setPresent(true);
                                            studentBean.setHalf(false);
                                        }
                                    }
                                } else {
                                    studentBean.setAttStatus("");
                                    studentBean.setPresent(true);
                                    studentBean.setHalf(false);
                                }
                                mStudentBeanList.add(studentBean);
                            }

                            if (mStudentBeanList.isEmpty()) {
                                mRecyclerView.setVisibility(View.GONE);
                                mTextViewEmpty.setVisibility(View.VISIBLE);
                                mTextViewCount.setText("00");
                            } else {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mTextViewEmpty.setVisibility(View.GONE);
                                // A fresh adapter is bound on each load and is given the marked
                                // flag, together with the same list object that taps change. The
                                // count shows the number of students loaded.
                                OnlineAttendanceAdapter onlineAttendanceAdapter = new OnlineAttendanceAdapter(OnlineAttendanceActivity.this, mStudentBeanList, mMarked);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(OnlineAttendanceActivity.this);
                                mRecyclerView.setLayoutManager(layoutManager);
                                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerView.setAdapter(onlineAttendanceAdapter);
                                mTextViewCount.setText(String.valueOf(mStudentBeanList.size()));
                            }
                        } else {
                            // An empty array, a failure status, a parse error and a network error
                            // all end the same way: the list is hidden, the empty text is shown
                            // and the count reads "00". The last three also show an alert.
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                            mTextViewCount.setText("00");
                        }
                    } else {
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewEmpty.setVisibility(View.VISIBLE);
                        mTextViewCount.setText("00");
                        mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "oops!", jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                    mTextViewCount.setText("00");
                    mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "oops!", "Something went wrong at server side, try later");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mRecyclerView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mTextViewCount.setText("00");
                mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }


    /*
     * submit online attendance
     * */
    private void saveOnlineAttendance() {
        mProgressDialog.setMessage("Submitting online attendance...");
        mProgressDialog.show();
        Map<String, String> map = new HashMap<>();
        map.put("teacher_id", PreferenceManager.getDefaultSharedPreferences(OnlineAttendanceActivity.this).getString("teacher_id", ""));
        map.put("period_no", mPeriodNumber);
        map.put("year_id", mCurrentYearId);
        map.put("class_id", mClassId);
        map.put("section_id", mSectionId);
        map.put("present_studentsids", stringBuilderPresent.toString());
        map.put("absent_studentids", stringBuilderAbsent.toString());
        map.put("halfabsent_studentids", stringBuilderHalf.toString());
        map.put("elective_id", mElectiveId);
        map.put("lang_id", mLanguageId);
        map.put("subject_id", mSubjectId);
        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlSaveOnlineAttendance2(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("yes")) {
                        Toast.makeText(OnlineAttendanceActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(OnlineAttendanceActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed shows a generic alert and keeps the screen
                    // open. The attendance may or may not have been saved on the server.
                    e.printStackTrace();
                    mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "oops!", "Something went wrong at server side, try later");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                // A network failure keeps the screen and its selections, so pressing Submit again
                // rebuilds the id strings and retries.
                mDisplayAlert.ShowAlert(OnlineAttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }
}
