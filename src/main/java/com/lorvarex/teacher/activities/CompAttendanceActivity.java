/*
 * Drives attendance marking for one competition: it fetches the attendance types, lets the teacher
 * pick one, checks on the server whether that type and the one before it are already marked, loads
 * the students as checkbox rows and posts the present and absent ids. Each request goes through
 * ApiRequest, and each next step starts only inside the previous step's callback, so that nesting
 * fixes the order: type list, status check, optional previous-type check, student list,
 * confirmation, submit. Fields carry state between callbacks: mCompId, mSubId and mCompDate for
 * the competition, mType for the chosen type, and mStudentBeanList, which the row touch listener
 * edits and submit reads.
 */
package com.lorvarex.teacher.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.CompetitionAttendanceAdapter;
import com.lorvarex.teacher.adapters.CompetitionListAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.Competition;
import com.lorvarex.teacher.model.StudentBean;
import com.lorvarex.teacher.model.TypeBean;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself so the submit button, the type field and the view-details
 * text share one onClick that switches on the view id.
 */
public class CompAttendanceActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private DisplayAlert mDisplayAlert;
    private CheckNetworkConnection mCheckNetworkConnection;
    private RequestQueue mRequestQueue;
    /**
     * Rows of the current student list. The adapter, the row touch listener and the submit handler
     * all work on this same list object, so a tap changes what gets submitted.
     */
    private List<StudentBean> mStudentBeanList;
    private TextView mTextViewEmpty, mTextViewComp, mTextViewViewDetails;
    private Button mButtonSubmit;
    private EditText mEditTextType;
    /**
     * Attendance types in the order the server's keys were iterated. Later code looks up a type's
     * name at position id - 1, so id 1 must sit at index 0, id 2 at index 1, and so on.
     */
    private List<TypeBean> mTypeList;
    /**
     * Id of the type that will be submitted. It stays empty until a status check passes and loads
     * students, and the submit handler refuses to go on while it is empty.
     */
    private String mType = "";
    /**
     * Every server call goes through this helper with a params map, a full URL and a
     * VolleyResponseListener.
     */
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    /**
     * One progress dialog is shared by every request, and each request sets its own message before
     * showing it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Comma-separated id lists built on each submit press and sent by callAttendanceApi.
     */
    private StringBuilder stringBuilderPresent, stringBuilderAbsent;
    private String mAssembly = "", mClass = "", mAfter = "";
    private List<Competition> mCompetitionList;
    /**
     * Competition identity used in every status and submit request. These stay empty unless the
     * launching intent carries comp_id, and mCompDate is expected as day-month-year text.
     */
    private String mCompName = "", mCompId = "", mSubId = "", mCompDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is set up before setContentView so the views inflated from the layout get the
        // default font; attachBaseContext supplies the wrapped context that routes inflation
        // through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_comp_attendance);

        initialize();

        // The other three extras are read only when comp_id is present. Without it the competition
        // fields keep their empty defaults, and the view-details link shows a toast instead of
        // opening details.
        if (getIntent().getStringExtra("comp_id") != null) {
            mCompId = getIntent().getStringExtra("comp_id");
            mCompName = getIntent().getStringExtra("comp_name");
            mSubId = getIntent().getStringExtra("comp_sub_id");
            mCompDate = getIntent().getStringExtra("comp_date");
            mTextViewComp.setText(mCompName);
        }

        // The type picker is requested right away, whether or not a competition came in the
        // intent.
        if (mCheckNetworkConnection.isNetworkAvailable(CompAttendanceActivity.this)) {
            callTypeApi();
        } else {
            mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "Network Error", "Please check your internet connection!");
        }

        // RecyclerTouchListener reports the tapped row position, which indexes mStudentBeanList
        // directly because the adapter is built on that same list.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(CompAttendanceActivity.this, mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                CheckBox checkBox = view.findViewById(R.id.list_item_comp_attendance_checkbox);
                // A tap anywhere on the row toggles the checkbox through performClick. The new
                // checked state is then copied into the bean, so the model matches what the row
                // shows after the tap.
                checkBox.performClick();

                if (checkBox.isChecked()) {
                    mStudentBeanList.get(position).setPresent(true);
                } else {
                    mStudentBeanList.get(position).setPresent(false);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // All three views route to this activity's onClick, which tells them apart by id.
        mButtonSubmit.setOnClickListener(this);
        mEditTextType.setOnClickListener(this);
        mTextViewViewDetails.setOnClickListener(this);
    }

    /**
     * Creates the helpers and empty lists before any request runs. The up arrow enabled here is
     * handled in onOptionsItemSelected, and the builder fields are replaced again on each submit
     * press.
     */
    private void initialize() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Competition Attendance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCheckNetworkConnection = new CheckNetworkConnection();
        // This queue is only stopped in onDestroy; the requests in this class are sent through
        // mApiRequest.
        mRequestQueue = Volley.newRequestQueue(CompAttendanceActivity.this);
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(CompAttendanceActivity.this);
        mRecyclerView = findViewById(R.id.activity_comp_attendance_recyclerView);
        mTextViewEmpty = findViewById(R.id.activity_comp_attendance_textView_empty);
        mButtonSubmit = findViewById(R.id.activity_comp_attendance_button_submit);
        mEditTextType = findViewById(R.id.activity_comp_attendance_editText_type);
        mTextViewComp = findViewById(R.id.activity_comp_attendance_textview_comp);
        mTextViewViewDetails = findViewById(R.id.activity_copm_attendance_textView_view_details);
        mStudentBeanList = new ArrayList<>();
        mCompetitionList = new ArrayList<>();
        mTypeList = new ArrayList<>();
        stringBuilderPresent = new StringBuilder();
        stringBuilderAbsent = new StringBuilder();
    }

    private void callCompListApi() {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("teacher_id", ""));

        mApiRequest.getPostResponse(CompAttendanceActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCompList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getString("status").equals("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Competition competition = new Competition();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            competition.setId(jsonObject1.getString("id"));
                            competition.setSubId(jsonObject1.getString("comp_subid"));
                            competition.setName(jsonObject1.getString("comp_name"));
                            competition.setDate(jsonObject1.getString("competitiondate"));
                            mCompetitionList.add(competition);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!mCompetitionList.isEmpty()) {
                    mTextViewEmpty.setVisibility(View.VISIBLE);

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    ((WindowManager) Objects.requireNonNull(getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(displayMetrics);

                    final Dialog dialog = new Dialog(CompAttendanceActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_competition);
                    Objects.requireNonNull(dialog.getWindow()).setLayout((displayMetrics.widthPixels / 100) * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setGravity(Gravity.CENTER);

                    ListView listView = dialog.findViewById(R.id.dialog_box_comp_listview);

                    CompetitionListAdapter adapter = new CompetitionListAdapter(CompAttendanceActivity.this, mCompetitionList);
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @SuppressLint("SimpleDateFormat")
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");

                            try {
                                Date date = simpleDateFormat.parse(mCompetitionList.get(position).getDate());

                                if (DateUtils.isToday(date.getTime())) {
                                    mTextViewComp.setText(mCompetitionList.get(position).getName());
                                    dialog.dismiss();
                                    mCompId = mCompetitionList.get(position).getId();
                                    mSubId = mCompetitionList.get(position).getSubId();
                                    mCompDate = mCompetitionList.get(position).getDate();

                                    if (mCheckNetworkConnection.isNetworkAvailable(CompAttendanceActivity.this)) {
                                        callTypeApi();
                                    } else {
                                        mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                                    }
                                } else {
                                    mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Please select a competition with current date.");
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    dialog.show();
                } else {
                    mTextViewEmpty.setVisibility(View.GONE);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CompAttendanceActivity.this, R.style.RightButtonsDialog);
                    alertDialog.setTitle("oops!").setMessage("There are no competitions as of now. Please come back later...").setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    alertDialog.show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "Oops!", mHandleVolley.handleError(error));
            }
        });
    }

    /**
     * Fetches the attendance types for the teacher and shows them in a radio dialog. Picking one
     * and pressing Done starts callStatusApi with that type's id, which is where the chain toward
     * loading students continues.
     */
    private void callTypeApi() {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        // teacher_id comes from the default shared preferences; an unset value is sent as an empty
        // string.
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("teacher_id", ""));

        mApiRequest.getPostResponse(CompAttendanceActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAttendanceType(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // This endpoint reports success under "message", not under "status" as the
                    // other replies in this class do.
                    if (jsonObject.getString("message").equals("success")) {
                        JSONObject typeObject = jsonObject.getJSONObject("list");
                        // The "list" object maps type id to type name, so each key becomes a
                        // TypeBean id and its value becomes the name. mTypeList is cleared only on
                        // success, so a reply with another message keeps the earlier entries.
                        Iterator<String> typeIterator = typeObject.keys();
                        mTypeList.clear();

                        while (typeIterator.hasNext()) {
                            String typeIdStr = typeIterator.next();
                            TypeBean typeBean = new TypeBean();
                            typeBean.setId(typeIdStr);
                            typeBean.setName(typeObject.getString(typeIdStr));
                            mTypeList.add(typeBean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // When no types are held, no dialog appears and the progress dialog has already
                // closed, so the screen stays as it was.
                if (!mTypeList.isEmpty()) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    Objects.requireNonNull(((WindowManager) Objects.requireNonNull(getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay()).getMetrics(displayMetrics);
                    final Dialog dialog = new Dialog(CompAttendanceActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_box_attendance_type_new);
                    // Width is 90 percent of the screen, with the integer division done first: a
                    // 1080-pixel-wide display gives 1080 / 100 = 10, and 10 times 90 = 900 pixels.
                    dialog.getWindow().setLayout((displayMetrics.widthPixels / 100) * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialog.getWindow().setGravity(Gravity.CENTER);

                    RadioGroup radioGroup = dialog.findViewById(R.id.dialog_box_attendance_type_new_radio_group);
                    final Button buttonDone = dialog.findViewById(R.id.dialog_box_attendance_type_new_button_done);

                    // Empties the group so it holds only the buttons generated below.
                    radioGroup.removeAllViews();

                    for (int i = 0; i < mTypeList.size(); i++) {
                        AppCompatRadioButton appCompatRadioButton = new AppCompatRadioButton(CompAttendanceActivity.this);
                        // Each radio button's view id is set to the numeric type id, which is how
                        // the Done handler recovers the selected type from
                        // getCheckedRadioButtonId. A non-numeric key would throw
                        // NumberFormatException here.
                        appCompatRadioButton.setId(Integer.valueOf(mTypeList.get(i).getId()));
                        appCompatRadioButton.setText("  " + mTypeList.get(i).getName());
                        appCompatRadioButton.setButtonDrawable(R.drawable.radio_button_bg);
                        appCompatRadioButton.setTextSize(16);
                        appCompatRadioButton.setChecked(false);
                        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(40, 20, 20, 20);
                        appCompatRadioButton.setLayoutParams(layoutParams);
                        radioGroup.addView(appCompatRadioButton);
                    }

                    buttonDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // RadioGroup returns -1 when no button is checked, so the dialog stays
                            // open and a toast asks for a pick.
                            if (radioGroup.getCheckedRadioButtonId() == -1) {
                                Toast.makeText(CompAttendanceActivity.this, "Please select attendance type...", Toast.LENGTH_LONG).show();
                            } else {
                                // The checked id is the type id, turned back into the string form
                                // that the status request sends.
                                callStatusApi(String.valueOf(radioGroup.getCheckedRadioButtonId()));
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.show();
                }
            }

            // HandleVolley turns the Volley error into the alert text.
            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    /**
     * Asks the server whether attendance of type typeid can be taken for this competition on its
     * date. A success for type 1 goes straight to loading students with submit enabled. A success
     * for any later type first checks the previous type through getPreviousAttendanceStatus. Any
     * other status still loads the students, but submit is disabled and labelled as already
     * marked.
     */
    private void callStatusApi(final String typeid) {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("teacher_id", ""));
        params.put("competitionid", mCompId);
        // The same parameter set is sent by getPreviousAttendanceStatus and callAttendanceApi,
        // differing only in typeid.
        params.put("typeid", typeid);
        params.put("subid", mSubId);

        try {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MM-yyyy");

            // The competition date arrives as day-month-year and is rewritten as year-month-day.
            // If it does not parse, the exception is printed and compdate is simply left out of
            // the request.
            params.put("compdate", simpleDateFormat1.format(simpleDateFormat2.parse(mCompDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mApiRequest.getPostResponse(CompAttendanceActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCheckCompAttendance(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The progress dialog closes here, before a follow-up request may show it again
                // with its own message.
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            // Example: the teacher picks type 3 and the check succeeds, so type 2
                            // is checked next. Picking type 1 skips that step because no earlier
                            // type exists.
                            if (!typeid.equals("1")) {
                                // Integer.parseInt needs typeid to be numeric, which holds because
                                // it came from a radio id that was set from the type key.
                                getPreviousAttendanceStatus(String.valueOf(Integer.parseInt(typeid) - 1));
                            } else {
                                mButtonSubmit.setEnabled(true);
                                mButtonSubmit.setText("Submit");
                                mType = typeid;
                                // Position typeid - 1 in mTypeList holds the name for this id, so
                                // id 1 reads the first entry. This relies on mTypeList holding ids
                                // 1, 2, and so on, in order.
                                mEditTextType.setText(mTypeList.get(Integer.parseInt(typeid) - 1).getName());

                                if (mCheckNetworkConnection.isNetworkAvailable(CompAttendanceActivity.this)) {
                                    callStudentsApi();
                                } else {
                                    mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                                }
                            }
                        } else {
                            // In this branch mType and the type text are still set so the list can
                            // be viewed. The button is disabled below, so a press cannot reach the
                            // submit handler.
                            mType = typeid;
                            mEditTextType.setText(mTypeList.get(Integer.parseInt(typeid) - 1).getName());

                            if (mCheckNetworkConnection.isNetworkAvailable(CompAttendanceActivity.this)) {
                                callStudentsApi();
                            } else {
                                mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                            }

                            // These run right after callStudentsApi has been called, so the button
                            // is already disabled while that list loads.
                            mButtonSubmit.setEnabled(false);
                            mButtonSubmit.setText("Attendance already marked");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A transport error here only closes the progress dialog; the type field and the
            // button keep their previous state.
            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Checks the type before the one the teacher picked, with typeid already decremented by
     * callStatusApi. A success reply is treated as that earlier type still being open, so the
     * teacher is told to mark it first and nothing loads. Any other reply makes the picked type
     * current and loads students.
     */
    private void getPreviousAttendanceStatus(final String typeid) {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("teacher_id", ""));
        params.put("competitionid", mCompId);
        params.put("typeid", typeid);
        params.put("subid", mSubId);

        try {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MM-yyyy");

            params.put("compdate", simpleDateFormat1.format(simpleDateFormat2.parse(mCompDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Uses the same check endpoint as callStatusApi; only typeid differs.
        mApiRequest.getPostResponse(CompAttendanceActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCheckCompAttendance(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            // typeid - 1 indexes this earlier type's name, so typeid 2 shows the
                            // second entry of mTypeList.
                            mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Please mark " + mTypeList.get(Integer.parseInt(typeid) - 1).getName() + " attendance first..");
                        } else {
                            // Adds one back to get the type that was originally picked. With
                            // typeid 2, mType becomes "3", and index 2 below is the third entry,
                            // which is that type's name.
                            mType = String.valueOf(Integer.parseInt(typeid) + 1);
                            mEditTextType.setText(mTypeList.get(Integer.parseInt(typeid)).getName());

                            if (mCheckNetworkConnection.isNetworkAvailable(CompAttendanceActivity.this)) {
                                callStudentsApi();
                            } else {
                                mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                            }

                            // Submit is re-enabled here because an earlier "already marked" result
                            // in callStatusApi may have disabled it.
                            mButtonSubmit.setEnabled(true);
                            mButtonSubmit.setText("Submit");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Loads the students for the competition and the current mType, then rebinds the list with a
     * fresh adapter. Every failure path hides the list and the submit button and shows the empty
     * text, so after a failed load the button stays hidden.
     */
    private void callStudentsApi() {
        mProgressDialog.setMessage("Looking for students...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("teacher_id", ""));
        params.put("competitionid", mCompId);
        params.put("typeid", mType);
        // The date sent is today's device date, not mCompDate.
        params.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));

        mApiRequest.getPostResponse(CompAttendanceActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCompStudentsList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");

                            // Old rows are cleared only when the reply has students. With an empty
                            // list the earlier beans stay in mStudentBeanList, but they are hidden
                            // along with the submit button.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                mStudentBeanList.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    StudentBean studentBean = new StudentBean();
                                    studentBean.setId(jsonObject1.getString("studentid"));
                                    studentBean.setName(jsonObject1.getString("studentname"));
                                    studentBean.setClasss(jsonObject1.getString("classname"));
                                    studentBean.setSection(jsonObject1.getString("sectionname"));

                                    // An empty or "P" mark starts the row as present and "A"
                                    // starts it as absent. Any other value leaves setPresent
                                    // uncalled on the new bean.
                                    if (jsonObject1.getString("attendance").equals("") || jsonObject1.getString("attendance").equals("P")) {
                                        studentBean.setPresent(true);
                                    } else if (jsonObject1.getString("attendance").equals("A")) {
                                        studentBean.setPresent(false);
                                    }

                                    mStudentBeanList.add(studentBean);
                                }

                                // On this success path the list and submit become visible and the
                                // empty text is hidden.
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mTextViewEmpty.setVisibility(View.GONE);
                                mButtonSubmit.setVisibility(View.VISIBLE);

                                // A new adapter over the same list object, so row positions from
                                // the touch listener keep matching mStudentBeanList.
                                CompetitionAttendanceAdapter adapter = new CompetitionAttendanceAdapter(CompAttendanceActivity.this, mStudentBeanList);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(CompAttendanceActivity.this);
                                mRecyclerView.setLayoutManager(layoutManager);
                                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerView.setAdapter(adapter);

                                if (mAssembly.equalsIgnoreCase("yes") && mClass.equalsIgnoreCase("yes") && mAfter.equalsIgnoreCase("yes")) {
                                    mRecyclerView.setVisibility(View.GONE);
                                    mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "Attendance", "Today's attendance already marked!");
                                }
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                mTextViewEmpty.setVisibility(View.VISIBLE);
                                mButtonSubmit.setVisibility(View.GONE);
                            }
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                            mButtonSubmit.setVisibility(View.GONE);
                            // The server's "msg" text is shown as is. If that key is missing,
                            // getString throws and the catch below shows the parse error instead.
                            mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "Student", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewEmpty.setVisibility(View.VISIBLE);
                        mButtonSubmit.setVisibility(View.GONE);
                        mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Unable to parse json data");
                    }
                } else {
                    // A null reply is handled like a failed load.
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                    mButtonSubmit.setVisibility(View.GONE);
                    mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Submit is hidden as in the other failure branches, so the old rows are not sent
                // under the newly picked type.
                mProgressDialog.dismiss();
                mRecyclerView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mButtonSubmit.setVisibility(View.GONE);
                mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    /**
     * Maps the action bar's up arrow to the back action.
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
        // Wraps the base context so layout inflation passes through the ViewPump interceptor
        // configured in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in initialize when the screen is destroyed.
        mRequestQueue.stop();
    }

    /**
     * Handles the three registered views by id: submit, the type field and the view-details link.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_comp_attendance_button_submit:
                // Fresh builders on each press, so a second press after cancelling does not append
                // the same ids again.
                stringBuilderPresent = new StringBuilder();
                stringBuilderAbsent = new StringBuilder();

                // A loaded student list and a chosen type are both required, and mType is filled
                // only in the status-check callbacks.
                if (!mStudentBeanList.isEmpty()) {
                    if (!mType.isEmpty()) {
                        int presentCount = 0, absentCount = 0;

                        // Splits the rows into two comma-separated id strings: the first id in
                        // each list is written bare, and every later one gets a leading comma.
                        // Example: rows 11 present, 12 absent and 13 present give present "11,13"
                        // and absent "12", with counts 2 and 1.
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

                        // This dialog only confirms the counts; nothing is sent unless Continue is
                        // pressed.
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        ((WindowManager) Objects.requireNonNull(getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(displayMetrics);

                        final Dialog dialog = new Dialog(this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_box_attendance);
                        // Same 90 percent width rule as the type dialog, with the integer division
                        // done first.
                        Objects.requireNonNull(dialog.getWindow()).setLayout((displayMetrics.widthPixels / 100) * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
                        dialog.getWindow().setGravity(Gravity.CENTER);

                        TextView dialogboxTitle = dialog.findViewById(R.id.dialog_box_attendance_textView_title);
                        dialogboxTitle.setTypeface(null, Typeface.NORMAL);
                        TextView dialogboxPresentCount = dialog.findViewById(R.id.dialog_box_attendance_textView_present_count);
                        TextView dialogboxAbsentCount = dialog.findViewById(R.id.dialog_box_attendance_textView_absent_count);
                        TextView dialogboxContinue = dialog.findViewById(R.id.dialog_box_attendance_textView_continue);
                        TextView dialogboxCancel = dialog.findViewById(R.id.dialog_box_attendance_textView_cancel);

                        // The counts come from the loop above, so they always match the number of
                        // ids in each builder.
                        dialogboxPresentCount.setText(String.valueOf(presentCount));
                        dialogboxAbsentCount.setText(String.valueOf(absentCount));

                        dialogboxCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialogboxContinue.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog closes before the network check, so without a
                                // connection the alert appears over the list and the teacher can
                                // press submit again.
                                dialog.dismiss();

                                if (mCheckNetworkConnection.isNetworkAvailable(CompAttendanceActivity.this)) {
                                    callAttendanceApi();
                                } else {
                                    mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "Network Error", "Please check your internet connection!");
                                }
                            }
                        });

                        dialog.show();
                    } else {
                        mDisplayAlert.ShowAlert(this, "Attendance Type!", "Please select attendance type");
                    }
                } else {
                    mDisplayAlert.ShowAlert(this, "oops!", "Student list empty");
                }
                break;
            case R.id.activity_comp_attendance_editText_type:
                if (mCheckNetworkConnection.isNetworkAvailable(CompAttendanceActivity.this)) {
                    // Tapping the type field fetches the types again and reopens the picker, so a
                    // new pick restarts the status check.
                    callTypeApi();
                } else {
                    mDisplayAlert.ShowAlert(this, "Oops!", "Network connection unavailable!\nPlease check your network connection...");
                }

                break;

            case R.id.activity_copm_attendance_textView_view_details:
                // mCompId stays empty when the screen was opened without a comp_id extra.
                if (!mCompId.isEmpty()) {
                    Intent intent = new Intent(CompAttendanceActivity.this, CompetitionDetailsActivity.class);
                    intent.putExtra("comp_id", mCompId);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Competition is empty", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    private void callAfternoonApi() {
        mProgressDialog.setMessage("Afternoon attendance...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("teacher_id", ""));
        params.put("assignid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("assign_id", ""));
        params.put("present_studentids", stringBuilderPresent.toString());
        params.put("absent_studentids", stringBuilderAbsent.toString());

        mApiRequest.getPostResponse(CompAttendanceActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAfternoon(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(CompAttendanceActivity.this, "Afternoon attendance has been taken successful", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Unable to parse json data");
                    }
                } else {
                    mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    private void callClassApi() {
        mProgressDialog.setMessage("Class attendance...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("teacher_id", ""));
        params.put("assignid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("assign_id", ""));
        params.put("present_studentids", stringBuilderPresent.toString());
        params.put("absent_studentids", stringBuilderAbsent.toString());

        mApiRequest.getPostResponse(CompAttendanceActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlClass(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(CompAttendanceActivity.this, "Class attendance has been taken successful", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Unable to parse json data");
                    }
                } else {
                    mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    private void callAssemblyApi() {
        mProgressDialog.setMessage("Assembly attendance...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("teacher_id", ""));
        params.put("assignid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("assign_id", ""));
        params.put("present_studentids", stringBuilderPresent.toString());
        params.put("absent_studentids", stringBuilderAbsent.toString());

        mApiRequest.getPostResponse(CompAttendanceActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAssembly(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(CompAttendanceActivity.this, "Assembly attendance has been taken successful", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Unable to parse json data");
                    }
                } else {
                    mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    /**
     * Posts the final attendance for the competition, type and sub id, with the present and absent
     * id strings built in onClick. A success reply closes the screen.
     */
    private void callAttendanceApi() {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(CompAttendanceActivity.this).getString("teacher_id", ""));
        params.put("competitionid", mCompId);
        params.put("typeid", mType);
        params.put("subid", mSubId);

        try {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd-MM-yyyy");

            // Same date rewrite as in the status checks; a date that fails to parse leaves
            // compdate out.
            params.put("compdate", simpleDateFormat1.format(simpleDateFormat2.parse(mCompDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // These builders hold the lists from the latest submit press, since onClick rebuilds them
        // just before it opens the confirmation dialog.
        params.put("present_stuids", stringBuilderPresent.toString());
        params.put("absent_stuids", stringBuilderAbsent.toString());

        mApiRequest.getPostResponse(CompAttendanceActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlMarkCompAttendance(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(CompAttendanceActivity.this, "Attendance has been taken successfully", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            // A non-success reply keeps the screen open and shows the server's
                            // "msg", so the teacher can retry with the same rows.
                            mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Unable to parse json data");
                    }
                } else {
                    mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(CompAttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }
}
