/*
 * Lets a teacher pick one of their class-sections, loads today's students for it, and then either
 * records attendance or, when the day is already marked, shows each student's history. Tapping the
 * class-section field fetches the teacher's sections once, keeps them in mClassSectionBeanList and
 * opens a picker; picking a row stores mClassId and mSectionId and calls callStudentsApi.
 * callStudentsApi rebuilds mStudentBeanList and sets mMarkedStatus. Row taps then flip each
 * StudentBean's present flag, and Submit turns those flags into comma-separated present and absent
 * id strings. After a confirmation dialog, mType chooses which endpoint receives those strings,
 * and every submit endpoint closes the activity on success.
 */
package com.lorvarex.teacher.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.AttendanceAdapter;
import com.lorvarex.teacher.adapters.ClassSectionAdapter;
import com.lorvarex.teacher.adapters.HistoryAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.ClassSectionBean;
import com.lorvarex.teacher.model.HistoryBean;
import com.lorvarex.teacher.model.StudentBean;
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
 * Handles the clicks of the Submit button, the type field and the class-section field itself,
 * through onClick, which switches on the view id.
 */
public class AttendanceActivity extends AppCompatActivity implements View.OnClickListener {

    private RequestQueue mRequestQueue;
    private DisplayAlert mDisplayAlert;
    private ProgressDialog mProgressDialog;
    private RecyclerView mRecyclerView;
    private TextView mTextViewEmpty;
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheckNetworkConnection;
    /**
     * Students of the selected section, kept in the order of the server's list. A row position is
     * used directly as an index into this list, and Submit reads the present flags only from here.
     */
    private List<StudentBean> mStudentBeanList;
    private Button mButtonSubmit;
    private HandleVolley mHandleVolley;
    /**
     * The class-section field's text doubles as Submit's check that a section has been chosen, and
     * it forms part of the history dialog title.
     */
    private EditText mEditTextClassSection, mEditTextType;
    private List<ClassSectionBean> mClassSectionBeanList;
    /**
     * mClassId and mSectionId come from the picker and feed callStudentsApi and callAssemblyApi.
     * mType is "1", "2" or "3" for assembly, class or afternoon, or empty when nothing is picked.
     * mAssembly, mClass and mAfter hold the server's per-session flags; they decide which types
     * the type dialog offers, and they stay empty until callStatusApi succeeds.
     */
    private String mClassId = "", mSectionId = "", mType = "", mAssembly = "", mClass = "", mAfter = "";
    private List<String> presentStudents;
    private List<String> absentStudents;
    /**
     * Both builders are recreated on each Submit and then read by the submit endpoints, so they
     * only ever hold the ids from the latest Submit.
     */
    private StringBuilder stringBuilderPresent, stringBuilderAbsent;
    private TextView mTextViewTotalStudents, mTextViewPresent, mTextViewAbsent, mTextViewStatus;
    /**
     * All three are set from the students reply. A marked status of "Yes" (in any case) turns row
     * taps from toggling into a history view and hides Submit.
     */
    private String mMarkedStatus = "", mTotalPresent = "", mTotalAbsent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs Calligraphy into ViewPump before setContentView, so the layout inflated next
        // uses Poppins.ttf as its default font. attachBaseContext supplies the wrapped context
        // that this depends on.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build())).build());
        setContentView(R.layout.activity_attendance);
        // initialize must run before the listeners below are attached, because it assigns
        // mRecyclerView, the button and both edit texts; without it, those calls would hit null
        // fields.
        initialize();
        // Row taps are caught by a touch listener on the RecyclerView rather than inside the
        // adapter, and the reported position indexes mStudentBeanList.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(final View view, final int position) {
                // Once today's attendance is marked, a tap opens that student's history read-only
                // and leaves the present flag unchanged.
                if (mMarkedStatus.equalsIgnoreCase("Yes")) {
                    Dialog dialogBoxShowHistory = new Dialog(AttendanceActivity.this);
                    dialogBoxShowHistory.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogBoxShowHistory.setContentView(R.layout.dialog_box_view_history);
                    final ListView listViewHistory = dialogBoxShowHistory.findViewById(R.id.dialog_box_view_history_listView);
                    TextView textViewTitle = dialogBoxShowHistory.findViewById(R.id.dialog_box_view_history_textView_title);
                    // The title joins the student's name with the chosen class-section label, for
                    // example "Name, 5-A".
                    textViewTitle.setText(mStudentBeanList.get(position).getName() + ", " + mEditTextClassSection.getText().toString().trim());
                    listViewHistory.setAdapter(new HistoryAdapter(AttendanceActivity.this, mStudentBeanList.get(position).getHistoryBeanList()));
                    dialogBoxShowHistory.show();
                } else {
                    // performClick toggles the row's checkbox, so the isChecked test below sees
                    // the state after the tap.
                    CheckBox checkBox = view.findViewById(R.id.list_item_attendance_checkbox);
                    checkBox.performClick();
                    if (checkBox.isChecked()) {
                        mStudentBeanList.get(position).setPresent(true);
                    } else {
                        // Unticking is accepted only when comp_attendance is "0". Any other value
                        // marks a competition entry, so the box is ticked again, an alert is shown
                        // and the present flag keeps its value.
                        if (mStudentBeanList.get(position).getCompAtt().equals("0")) {
                            mStudentBeanList.get(position).setPresent(false);
                        } else {
                            checkBox.setChecked(true);
                            mDisplayAlert.ShowAlert(AttendanceActivity.this, "Alert!", "This student has been selected for a competition. You can't mark absent!");
                        }
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        mButtonSubmit.setOnClickListener(this);
        mEditTextType.setOnClickListener(this);
        mEditTextClassSection.setOnClickListener(this);
    }

    private void initialize() {
        // Set title bar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Attendance");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mEditTextClassSection = findViewById(R.id.activity_attendance_edittext_class_section);
        mTextViewTotalStudents = findViewById(R.id.activity_attendance_textView_count);
        mTextViewPresent = findViewById(R.id.activity_attendance_textView_present);
        mTextViewAbsent = findViewById(R.id.activity_attendance_textView_absent);
        mTextViewStatus = findViewById(R.id.activity_attendance_textView_status);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mRequestQueue = Volley.newRequestQueue(this);
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(this);
        mClassSectionBeanList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.activity_attendance_recyclerView);
        mTextViewEmpty = findViewById(R.id.activity_attendance_textView_empty);
        mButtonSubmit = findViewById(R.id.activity_attendance_button_submit);
        mEditTextType = findViewById(R.id.activity_attendance_editText_type);
        // The lists start empty rather than null, so Submit's isEmpty checks and the class-section
        // cache test in onClick work before any reply has arrived.
        mStudentBeanList = new ArrayList<>();
        presentStudents = new ArrayList<>();
        absentStudents = new ArrayList<>();
        stringBuilderPresent = new StringBuilder();
        stringBuilderAbsent = new StringBuilder();
        // Attendance type defaults to assembly. With mType set to "1", Continue in the Submit
        // dialog calls callAssemblyApi, and because the type field is GONE the screen shows no
        // type picker.
        mEditTextType.setText("Attendance Type: Assembly");
        mType = "1";
        mEditTextType.setVisibility(View.GONE);
    }

    // call this api for check attendance on assembly, class or afternoon
    private void callStatusApi() {
        // Sends the teacher, assignment, class and section ids read from default
        // SharedPreferences, and uses "" for any key that is absent.
        Map map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        map.put("assignid", PreferenceManager.getDefaultSharedPreferences(this).getString("assign_id", ""));
        map.put("class_id", PreferenceManager.getDefaultSharedPreferences(this).getString("class_id", ""));
        map.put("section_id", PreferenceManager.getDefaultSharedPreferences(this).getString("section_id", ""));
        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAttendanceStatus(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null reply does nothing here, and no progress dialog is involved in this
                // request.
                if (response != null) {
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(response);
                        // On status "yes", it stores the three session flags, with the server's
                        // "morning" key filling mClass, and then loads students if the device is
                        // online. Any other status shows the server's msg.
                        if (jsonObjectResponse.getString("status").equalsIgnoreCase("yes")) {
                            JSONObject jsonObjectAttType = jsonObjectResponse.getJSONObject("attendance_type");
                            mAssembly = jsonObjectAttType.getString("assembly");
                            mClass = jsonObjectAttType.getString("morning");
                            mAfter = jsonObjectAttType.getString("afternoon");
                            if (mCheckNetworkConnection.isNetworkAvailable(AttendanceActivity.this)) {
                                callStudentsApi();
                            } else {
                                mDisplayAlert.ShowAlert(AttendanceActivity.this, "Network Error", "Please check your internet connection!");
                            }
                        } else {
                            mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", jsonObjectResponse.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only printed to the log; the user sees no alert for
                        // it.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    // call this method student list
    private void callStudentsApi() {
        // The progress dialog stays up until onResponse or onError dismisses it.
        mProgressDialog.setMessage("Looking for students...");
        mProgressDialog.show();
        Map map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        // Uses mClassId and mSectionId from the picker, so a section must have been picked first;
        // before that, both are sent as empty strings.
        map.put("classid", mClassId);
        map.put("sectionid", mSectionId);
        map.put("acyear", PreferenceManager.getDefaultSharedPreferences(this).getString("current_year", ""));
        // Today's date from the device clock, formatted day-month-year with two-digit day and
        // month. The fixed English locale keeps the format independent of the device's language.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String dtStart = sdf.format(date);
        map.put("date", dtStart);
        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlStudentListAttendance(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                // The list object itself is kept and only emptied, and the adapter built further
                // down wraps this same list.
                mStudentBeanList.clear();
                if (response != null) {
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(response);
                        // getString and getJSONArray throw when a key is missing, whether marked,
                        // a total, list or any per-student field. The catch below then shows the
                        // empty state with an alert.
                        if (jsonObjectResponse.getString("status").equalsIgnoreCase("success")) {
                            mMarkedStatus = jsonObjectResponse.getString("marked");
                            mTotalPresent = jsonObjectResponse.getString("total_present");
                            mTotalAbsent = jsonObjectResponse.getString("total_absent");
                            JSONArray jsonArray = jsonObjectResponse.getJSONArray("list");
                            // mStudentBeanList was cleared above, so an empty or failed load
                            // leaves no earlier class's students for Submit.
                            if (jsonArray.length() > 0) {
                                for (int a = 0; a < jsonArray.length(); a++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(a);
                                    StudentBean studentBean = new StudentBean();
                                    studentBean.setId(jsonObject.getString("id"));
                                    studentBean.setName(jsonObject.getString("std_name"));
                                    studentBean.setRollNumber(jsonObject.getString("roll_no"));
                                    studentBean.setCompAtt(jsonObject.getString("comp_attendance"));
                                    studentBean.setCompName(jsonObject.getString("comp_name"));
                                    // On a marked day, each student takes the stored "A" or "P";
                                    // any other value leaves present unset here. On an unmarked
                                    // day everyone starts present, so the teacher only unticks the
                                    // absentees.
                                    if (mMarkedStatus.equalsIgnoreCase("Yes")) {
                                        if (jsonObject.getString("attendance").equalsIgnoreCase("A")) {
                                            studentBean.setPresent(false);
                                        } else if (jsonObject.getString("attendance").equalsIgnoreCase("P")) {
                                            studentBean.setPresent(true);
                                        }
                                    } else {
                                        studentBean.setPresent(true);
                                    }
                                    // history must be present for each student. An empty array
                                    // gives an empty list, which the history dialog then shows
                                    // with no rows.
                                    JSONArray jsonArrayHistory = jsonObject.getJSONArray("history");
                                    List<HistoryBean> historyBeanList = new ArrayList<>();
                                    // Each history entry copies seven string fields one to one; a
                                    // missing key in any entry abandons the whole load through the
                                    // JSON catch.
                                    if (jsonArrayHistory.length() > 0) {
                                        for (int b = 0; b < jsonArrayHistory.length(); b++) {
                                            JSONObject jsonObjectHistory = jsonArrayHistory.getJSONObject(b);
                                            HistoryBean historyBean = new HistoryBean();
                                            historyBean.setUpdatedBy(jsonObjectHistory.getString("createdby"));
                                            historyBean.setSession(jsonObjectHistory.getString("daysession"));
                                            historyBean.setStatus(jsonObjectHistory.getString("attenstat"));
                                            historyBean.setType(jsonObjectHistory.getString("session"));
                                            historyBean.setEntryTime(jsonObjectHistory.getString("timesession"));
                                            historyBean.setExitTime(jsonObjectHistory.getString("exittimesession"));
                                            historyBean.setTime(jsonObjectHistory.getString("addtime"));
                                            historyBeanList.add(historyBean);
                                        }
                                    }
                                    studentBean.setHistoryBeanList(historyBeanList);
                                    mStudentBeanList.add(studentBean);
                                }
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mTextViewEmpty.setVisibility(View.GONE);
                                // A new adapter is built for every load and given mMarkedStatus as
                                // well as the list, so the rows can match the current mode.
                                AttendanceAdapter attendanceAdapter = new AttendanceAdapter(AttendanceActivity.this, mStudentBeanList, mMarkedStatus);
                                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(AttendanceActivity.this);
                                mRecyclerView.setLayoutManager(layoutManager);
                                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerView.setAdapter(attendanceAdapter);
                                // A marked day shows the server's present and absent totals and
                                // the status and hides Submit. An unmarked day hides those labels
                                // and shows Submit.
                                if (mMarkedStatus.equalsIgnoreCase("Yes")) {
                                    mTextViewStatus.setText("Status: Marked");
                                    mTextViewPresent.setText("Total Present: " + mTotalPresent);
                                    mTextViewAbsent.setText("Total Absent: " + mTotalAbsent);
                                    mTextViewPresent.setVisibility(View.VISIBLE);
                                    mTextViewAbsent.setVisibility(View.VISIBLE);
                                    mTextViewStatus.setVisibility(View.VISIBLE);
                                    mButtonSubmit.setVisibility(View.GONE);
                                } else {
                                    mTextViewPresent.setVisibility(View.GONE);
                                    mTextViewAbsent.setVisibility(View.GONE);
                                    mTextViewStatus.setVisibility(View.GONE);
                                    mButtonSubmit.setVisibility(View.VISIBLE);
                                }
                                // The total counts the rows in the reply, so 32 entries gives
                                // "Total: 32 students", separate from the server's present and
                                // absent totals.
                                mTextViewTotalStudents.setText("Total: " + String.valueOf(mStudentBeanList.size()) + " students");
                                mTextViewTotalStudents.setVisibility(View.VISIBLE);
                                // When all three session flags are "yes", the list is hidden and
                                // an alert says the day is finished, while the counts stay
                                // visible. While the flags are still empty, this branch is never
                                // taken.
                                if (mAssembly.equalsIgnoreCase("yes")) {
                                    if (mClass.equalsIgnoreCase("yes")) {
                                        if (mAfter.equalsIgnoreCase("yes")) {
                                            mRecyclerView.setVisibility(View.GONE);
                                            mDisplayAlert.ShowAlert(AttendanceActivity.this, "Attendance", "Today's attendance already marked!");
                                        }
                                    }
                                }
                            } else {
                                // An empty list gets the same empty state as the failure cases,
                                // but without an alert.
                                mRecyclerView.setVisibility(View.GONE);
                                mTextViewEmpty.setVisibility(View.VISIBLE);
                                mTextViewTotalStudents.setVisibility(View.INVISIBLE);
                                mTextViewPresent.setVisibility(View.GONE);
                                mTextViewAbsent.setVisibility(View.GONE);
                                mTextViewStatus.setVisibility(View.GONE);
                            }
                        } else {
                            // A non-success status shows the empty state together with the
                            // server's msg.
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                            mTextViewTotalStudents.setVisibility(View.INVISIBLE);
                            mTextViewPresent.setVisibility(View.GONE);
                            mTextViewAbsent.setVisibility(View.GONE);
                            mTextViewStatus.setVisibility(View.GONE);
                            mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", jsonObjectResponse.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure shows the empty state with a generic server message.
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewEmpty.setVisibility(View.VISIBLE);
                        mTextViewTotalStudents.setVisibility(View.INVISIBLE);
                        mTextViewPresent.setVisibility(View.GONE);
                        mTextViewAbsent.setVisibility(View.GONE);
                        mTextViewStatus.setVisibility(View.GONE);
                        mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Something went wrong at server side, try later");
                    }
                } else {
                    // A null reply shows the empty state with a fetch-failure message.
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                    mTextViewTotalStudents.setVisibility(View.INVISIBLE);
                    mTextViewPresent.setVisibility(View.GONE);
                    mTextViewAbsent.setVisibility(View.GONE);
                    mTextViewStatus.setVisibility(View.GONE);
                    mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error also clears the list, so Submit then reports "Student list
                // empty" rather than sending students from an earlier section.
                mProgressDialog.dismiss();
                mStudentBeanList.clear();
                mRecyclerView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mTextViewTotalStudents.setVisibility(View.INVISIBLE);
                mTextViewPresent.setVisibility(View.GONE);
                mTextViewAbsent.setVisibility(View.GONE);
                mTextViewStatus.setVisibility(View.GONE);
                mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in initialize arrives as android.R.id.home and acts the same as
        // Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump's interceptors, Calligraphy included, run during
        // inflation; without this, the default font set in onCreate is not applied.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the request queue that initialize created for this activity.
        mRequestQueue.stop();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_attendance_button_submit:
                // Three checks run in order: a class-section is chosen, students are loaded and a
                // type is set. The first check that fails shows its own alert, and nothing is
                // sent.
                if (!mEditTextClassSection.getText().toString().trim().isEmpty()) {
                    // Fresh builders on each Submit, so a second Submit after Cancel does not
                    // append to the ids from the first.
                    stringBuilderPresent = new StringBuilder();
                    stringBuilderAbsent = new StringBuilder();
                    int presentCount = 0;
                    int absentCount = 0;
                    if (!mStudentBeanList.isEmpty()) {
                        if (!mType.isEmpty()) {
                            // Builds two comma-separated id strings in list order: the first id in
                            // each string is added bare and every later one gets a leading comma.
                            // For example, ids 11 present, 12 absent and 13 present give present
                            // "11,13", absent "12", presentCount 2 and absentCount 1.
                            for (int a = 0; a < mStudentBeanList.size(); a++) {
                                if (mStudentBeanList.get(a).isPresent()) {
                                    if (presentCount == 0) {
                                        stringBuilderPresent.append(mStudentBeanList.get(a).getId());
                                    } else {
                                        if (a == (mStudentBeanList.size() - 1)) {
                                            if (presentCount > 0) {
                                                stringBuilderPresent.append(",").append(mStudentBeanList.get(a).getId());
                                            } else {
                                                stringBuilderPresent.append(mStudentBeanList.get(a).getId());
                                            }
                                        } else {
                                            stringBuilderPresent.append(",").append(mStudentBeanList.get(a).getId());
                                        }
                                    }
                                    // presentCount and absentCount decide whether a comma is
                                    // needed and are shown in the confirmation dialog.
                                    presentCount++;
                                } else {
                                    if (absentCount == 0) {
                                        stringBuilderAbsent.append(mStudentBeanList.get(a).getId());
                                    } else {
                                        if (a == (mStudentBeanList.size() - 1)) {
                                            if (absentCount > 0) {
                                                stringBuilderAbsent.append(",").append(mStudentBeanList.get(a).getId());
                                            } else {
                                                stringBuilderAbsent.append(mStudentBeanList.get(a).getId());
                                            }
                                        } else {
                                            stringBuilderAbsent.append(",").append(mStudentBeanList.get(a).getId());
                                        }
                                    }
                                    absentCount++;
                                }
                            }
                            // A confirmation dialog shows the two counts; nothing is sent until
                            // Continue is tapped.
                            final Dialog dialog = new Dialog(AttendanceActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_box_attendance);
                            TextView textViewTitle = dialog.findViewById(R.id.dialog_box_attendance_textView_title);
                            textViewTitle.setTypeface(null, Typeface.NORMAL);
                            TextView textViewPresentCount = dialog.findViewById(R.id.dialog_box_attendance_textView_present_count);
                            TextView textViewAbsentCount = dialog.findViewById(R.id.dialog_box_attendance_textView_absent_count);
                            TextView textViewContinue = dialog.findViewById(R.id.dialog_box_attendance_textView_continue);
                            TextView textViewCancel = dialog.findViewById(R.id.dialog_box_attendance_textView_cancel);
                            textViewPresentCount.setText(String.valueOf(presentCount));
                            textViewAbsentCount.setText(String.valueOf(absentCount));
                            textViewCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            textViewContinue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Connectivity is checked when Continue is tapped, not when
                                    // Submit was tapped.
                                    if (mCheckNetworkConnection.isNetworkAvailable(AttendanceActivity.this)) {
                                        // mType picks the endpoint, and all three endpoints read
                                        // the builders filled above. Any other value, empty
                                        // included, only shows the type alert.
                                        if (mType.equalsIgnoreCase("1")) {
                                            // for assembly
                                            callAssemblyApi();
                                        } else if (mType.equalsIgnoreCase("2")) {
                                            // for class
                                            callClassApi();
                                        } else if (mType.equalsIgnoreCase("3")) {
                                            // for afternoon
                                            callAfternoonApi();
                                        } else {
                                            mDisplayAlert.ShowAlert(AttendanceActivity.this, "Attendance Type!", "Please select attendance type");
                                        }
                                    } else {
                                        mDisplayAlert.ShowAlert(AttendanceActivity.this, "Network Error", "Please check your internet connection!");
                                    }

                                }
                            });
                            dialog.show();
                        } else {
                            mDisplayAlert.ShowAlert(AttendanceActivity.this, "Attendance Type!", "Please select attendance type");
                        }
                    } else {
                        mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Student list empty");
                    }
                } else {
                    mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Please select class & section");
                }
                break;

            case R.id.activity_attendance_editText_type:
                // The type dialog takes 90% of the screen width, centred, and its height wraps its
                // content.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                final Dialog dialog = new Dialog(AttendanceActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_attendance_type);
                // Integer division happens before scaling, so a 1080-pixel width gives 1080/100 =
                // 10, times 90 = 900, not 972.
                int width = (displayMetrics.widthPixels / 100) * 90;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setLayout(width, height);
                dialog.getWindow().setGravity(Gravity.CENTER);
                final RadioButton radioButtonAssembly = dialog.findViewById(R.id.dialog_box_attendance_type_radioButton_assembly);
                final RadioButton radioButtonClass = dialog.findViewById(R.id.dialog_box_attendance_type_radioButton_class);
                final RadioButton radioButtonAfternoon = dialog.findViewById(R.id.dialog_box_attendance_type_radioButton_afternoon);
                Button buttonDone = dialog.findViewById(R.id.dialog_box_attendance_type_button_done);
                // The first session not yet flagged "yes", in the order assembly, class,
                // afternoon, is pre-checked, and the others are greyed and made unclickable. For
                // example, assembly "yes" with morning "no" pre-checks Class. When all three are
                // "yes", every option is disabled and none is pre-checked.
                if (mAssembly.equalsIgnoreCase("yes")) {
                    if (mClass.equalsIgnoreCase("yes")) {
                        if (mAfter.equalsIgnoreCase("yes")) {
                            radioButtonAssembly.setClickable(false);
                            radioButtonClass.setClickable(false);
                            radioButtonAfternoon.setClickable(false);
                            radioButtonAssembly.setTextColor(Color.parseColor("#D5D5D5"));
                            radioButtonClass.setTextColor(Color.parseColor("#D5D5D5"));
                            radioButtonAfternoon.setTextColor(Color.parseColor("#D5D5D5"));
                        } else {
                            radioButtonAfternoon.setChecked(true);
                            radioButtonAssembly.setClickable(false);
                            radioButtonAssembly.setTextColor(Color.parseColor("#D5D5D5"));
                            radioButtonClass.setClickable(false);
                            radioButtonClass.setTextColor(Color.parseColor("#D5D5D5"));
                        }
                    } else {
                        radioButtonClass.setChecked(true);
                        radioButtonAssembly.setClickable(false);
                        radioButtonAssembly.setTextColor(Color.parseColor("#D5D5D5"));
                        radioButtonAfternoon.setClickable(false);
                        radioButtonAfternoon.setTextColor(Color.parseColor("#D5D5D5"));
                    }
                } else {
                    radioButtonAssembly.setChecked(true);
                    radioButtonClass.setClickable(false);
                    radioButtonClass.setTextColor(Color.parseColor("#D5D5D5"));
                    radioButtonAfternoon.setClickable(false);
                    radioButtonAfternoon.setTextColor(Color.parseColor("#D5D5D5"));
                }
                // Done maps the checked option to its label and mType. If nothing is checked, both
                // are cleared, and Submit then asks for a type.
                buttonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (radioButtonAssembly.isChecked()) {
                            mEditTextType.setText("Attendance Type: Assembly");
                            mType = "1";
                        } else if (radioButtonClass.isChecked()) {
                            mEditTextType.setText("Attendance Type: Class");
                            mType = "2";
                        } else if (radioButtonAfternoon.isChecked()) {
                            mEditTextType.setText("Attendance Type: Afternoon");
                            mType = "3";
                        } else {
                            mEditTextType.setText("");
                            mType = "";
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            case R.id.activity_attendance_edittext_class_section:
                // Reuses the cached list and fetches only while it is empty, so a successful reply
                // with no rows leads to a new fetch on the next tap.
                if (!mClassSectionBeanList.isEmpty()) {
                    showClassSectionDialog();
                } else {
                    if (mCheckNetworkConnection.isNetworkAvailable(AttendanceActivity.this)) {
                        callClassSection();
                    } else {
                        mDisplayAlert.ShowAlert(AttendanceActivity.this, "Network Error", "Please check your internet connection!");
                    }
                }
                break;
        }
    }

    // call this method for get class & section list
    private void callClassSection() {
        // Fetches the teacher's class and section rows. A non-success status shows msg as a Toast,
        // and a malformed reply or a network error shows an alert.
        mProgressDialog.setMessage("Loading class and section...");
        // Sends only the teacher id from SharedPreferences.
        mProgressDialog.show();
        Map map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(AttendanceActivity.this).getString("teacher_id", ""));
        mApiRequest.getPostResponse(AttendanceActivity.this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlHealthCareClassSection(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                // On a null reply, the progress dialog is dismissed and nothing else happens.
                if (response != null) {
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(response);
                        if (jsonObjectResponse.getString("status").equalsIgnoreCase("success")) {
                            JSONArray jsonArray = jsonObjectResponse.getJSONArray("list");
                            // The list is cleared before filling, so a refetch replaces its
                            // entries instead of adding to them.
                            mClassSectionBeanList.clear();
                            for (int a = 0; a < jsonArray.length(); a++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(a);
                                ClassSectionBean classSectionBean = new ClassSectionBean();
                                classSectionBean.setClassId(jsonObject.getString("class_id"));
                                // The row's "id" field is stored as the section id, while class_id
                                // supplies the class id.
                                classSectionBean.setSectionId(jsonObject.getString("id"));
                                classSectionBean.setClassName(jsonObject.getString("class_name"));
                                classSectionBean.setSectionName(jsonObject.getString("section_name"));
                                mClassSectionBeanList.add(classSectionBean);
                            }
                            // The picker opens only after the list is filled, and it reads this
                            // same list.
                            showClassSectionDialog();
                        } else {
                            Toast.makeText(AttendanceActivity.this, jsonObjectResponse.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Something went wrong at server side, try later");
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    private void showClassSectionDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final Dialog dialog = new Dialog(AttendanceActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_class_section);
        // Same 90%-width sizing as the type dialog, with integer division applied first.
        int width = (displayMetrics.widthPixels / 100) * 90;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_class_section_textView_title);
        // With no sections, the title says so and the list stays empty, so no row can be picked.
        if (mClassSectionBeanList.isEmpty()) {
            textViewTitle.setText("Class & section list not found");
        }
        ListView listView = dialog.findViewById(R.id.dialog_box_class_section_listView);
        ClassSectionAdapter classSectionAdapter = new ClassSectionAdapter(AttendanceActivity.this, mClassSectionBeanList);
        listView.setAdapter(classSectionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Picking a row sets the ids used by callStudentsApi and callAssemblyApi. It also
                // sets the label as class and section names trimmed and joined by "-", so "5 " and
                // " A" give "5-A".
                mClassId = mClassSectionBeanList.get(position).getClassId();
                mSectionId = mClassSectionBeanList.get(position).getSectionId();
                mEditTextClassSection.setText(mClassSectionBeanList.get(position).getClassName().trim() + "-" + mClassSectionBeanList.get(position).getSectionName().trim());
                dialog.dismiss();
                // The students for the picked section are loaded straight away, replacing the rows
                // of any earlier section.
                if (mCheckNetworkConnection.isNetworkAvailable(AttendanceActivity.this)) {
                    callStudentsApi();
                } else {
                    mDisplayAlert.ShowAlert(AttendanceActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
        });
        dialog.show();
    }

    // call this api for afternoon attendance
    private void callAfternoonApi() {
        mProgressDialog.setMessage("Afternoon attendance...");
        mProgressDialog.show();
        Map map = new HashMap<>();
        // Identifies the class by assign_id from SharedPreferences, not by the picked mClassId and
        // mSectionId; callClassApi does the same, while callAssemblyApi sends the picked ids.
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(AttendanceActivity.this).getString("teacher_id", ""));
        map.put("assignid", PreferenceManager.getDefaultSharedPreferences(AttendanceActivity.this).getString("assign_id", ""));
        map.put("present_studentids", stringBuilderPresent.toString());
        map.put("absent_studentids", stringBuilderAbsent.toString());
        mApiRequest.getPostResponse(AttendanceActivity.this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAfternoon(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(response);
                        // On success the activity closes; any failure keeps the screen and the
                        // ticks so the teacher can submit again.
                        if (jsonObjectResponse.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(AttendanceActivity.this, "Afternoon attendance has been taken successful", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", jsonObjectResponse.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Something went wrong at server side, try later");
                    }
                } else {
                    mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    // call this api for class attendance
    private void callClassApi() {
        mProgressDialog.setMessage("Class attendance...");
        mProgressDialog.show();
        Map map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(AttendanceActivity.this).getString("teacher_id", ""));
        map.put("assignid", PreferenceManager.getDefaultSharedPreferences(AttendanceActivity.this).getString("assign_id", ""));
        map.put("present_studentids", stringBuilderPresent.toString());
        map.put("absent_studentids", stringBuilderAbsent.toString());
        // Same request body as the afternoon call, posted to the class URL.
        mApiRequest.getPostResponse(AttendanceActivity.this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlClass(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(response);
                        // On success the activity closes; otherwise the server's msg or a generic
                        // error is shown and the screen stays.
                        if (jsonObjectResponse.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(AttendanceActivity.this, "Class attendance has been taken successful", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", jsonObjectResponse.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Something went wrong at server side, try later");
                    }
                } else {
                    mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    // call this api for assembly attendance
    private void callAssemblyApi() {
        mProgressDialog.setMessage("Assembly attendance...");
        mProgressDialog.show();
        Map map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(AttendanceActivity.this).getString("teacher_id", ""));
        // Unlike the class and afternoon calls, assembly sends the class and section picked in the
        // dialog instead of assign_id.
        map.put("classid", mClassId);
        map.put("sectionid", mSectionId);
        map.put("present_studentids", stringBuilderPresent.toString());
        map.put("absent_studentids", stringBuilderAbsent.toString());
        mApiRequest.getPostResponse(AttendanceActivity.this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAssembly(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(response);
                        // On success the activity closes; a failure keeps the selection so that
                        // Submit can be tapped again.
                        if (jsonObjectResponse.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(AttendanceActivity.this, "Attendance has been taken successful", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", jsonObjectResponse.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Something went wrong at server side, try later");
                    }
                } else {
                    mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    /**
     * Same body as callClassApi (teacher id, assign_id and both id strings), posted to the
     * take-attendance URL.
     */
    private void callAttendanceApi() {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();
        Map map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        map.put("assignid", PreferenceManager.getDefaultSharedPreferences(this).getString("assign_id", ""));
        map.put("present_studentids", stringBuilderPresent.toString());
        map.put("absent_studentids", stringBuilderAbsent.toString());
        mApiRequest.getPostResponse(AttendanceActivity.this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlTakeAttendance(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObjectResponse = new JSONObject(response);
                        // A success status shows a toast and closes the activity; other statuses
                        // show the server's msg.
                        if (jsonObjectResponse.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(AttendanceActivity.this, "Attendance has been taken successful", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", jsonObjectResponse.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Something went wrong at server side, try later");
                    }
                } else {
                    mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(AttendanceActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }
}
