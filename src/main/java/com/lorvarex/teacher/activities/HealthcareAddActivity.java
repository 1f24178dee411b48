/*
 * Lets a teacher record a healthcare visit for one student: pick a class-section and a student
 * from lists loaded from the server, pick entry and exit times, type remarks, then submit.
 * onCreate wires all five inputs to onClick, which routes each tap to a loader, a time picker or
 * the submit checks. The class-section must be chosen before the student lookup, because
 * callStudent sends the section id that the class-section dialog stored, and choosing a new
 * class-section clears the student. All three requests share one progress dialog that the matching
 * response or error callback dismisses. A successful add returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.lorvarex.teacher.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.ClassSectionAdapter;
import com.lorvarex.teacher.adapters.MasterStudentAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.ClassSectionBean;
import com.lorvarex.teacher.model.MasterStudentBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.Config;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick method handles the two picker fields, the
 * two time fields and the submit button, telling them apart by view id.
 */
public class HealthcareAddActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText mEditTextClassSection, mEditTextStudent, mEditTextEntryTime,
    mEditTextExitTime, mEditTextRemarks;
    private Button mButtonSubmit;

    /**
     * The class-section list also acts as a cache: once it holds entries, onClick shows the dialog
     * from it without another request. The student list is cleared and refilled on every student
     * lookup.
     */
    private List<ClassSectionBean> mClassSectionBeanList;
    private List<MasterStudentBean> mMasterStudentBeanList;

    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheckNetworkConnection;
    private ProgressDialog mProgressDialog;
    private DisplayAlert mDisplayAlert;

    /**
     * These hold the values that are sent to the server, while the EditTexts hold display text.
     * mEntryTime and mExitTime are 24-hour "HH:mm" strings, but their fields show
     * Config.get12HFormat output. The empty-string defaults are what gets sent if nothing was set.
     */
    private String mClassId = "", mSectionId = "", mStudentId = "", mEntryTime = "",
            mExitTime = "", mCurrentDate = "";
    /**
     * Set once in initializeViews from the clock at creation. Both time pickers start from mHour
     * and mMinute, and every request uses the date built from mYear, mMonth and mDay.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * Parses the 24-hour strings held in mEntryTime and mExitTime, not the 12-hour text shown in
     * the fields.
     */
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewPump interceptor is registered before setContentView, so it is in place when
        // this layout is inflated. attachBaseContext wraps the context so that inflation goes
        // through ViewPump.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_healthcare_add);

        // Must run before the listeners are set, because it assigns the EditText and Button fields
        // that the next lines use.
        initializeViews();

        mEditTextClassSection.setOnClickListener(this);
        mEditTextStudent.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
        mEditTextEntryTime.setOnClickListener(this);
        mEditTextExitTime.setOnClickListener(this);
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Healthcare");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEditTextClassSection = findViewById(R.id.activity_healthcare_add_edittext_class_section);
        mEditTextStudent = findViewById(R.id.activity_healthcare_add_edittext_student);
        mEditTextEntryTime = findViewById(R.id.activity_healthcare_add_edittext_entry_time);
        mEditTextExitTime = findViewById(R.id.activity_healthcare_add_edittext_exit_time);
        mEditTextRemarks = findViewById(R.id.activity_healthcare_add_edittext_remarks);
        mButtonSubmit = findViewById(R.id.activity_healthcare_add_button_submit);

        mClassSectionBeanList = new ArrayList<>();
        mMasterStudentBeanList = new ArrayList<>();

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(this);
        // The "HH:mm" pattern matches the "%02d:%02d" strings that the time pickers write, so
        // "14:05" parses to 14 hours and 5 minutes.
        sdf = new SimpleDateFormat("HH:mm");

        // Takes one snapshot of the current time. Calendar.MONTH is zero-based, which is why
        // mCurrentDate adds 1 to it.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Builds a year-month-day string with a zero-padded month and day. For a Calendar.MONTH of
        // 2 and a day of 7, the month part is 2 + 1 = 3, giving "03", and the day part is "07".
        mCurrentDate = mYear + "-" + String.format("%02d", (mMonth + 1)) + "-" +
                String.format("%02d", mDay);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow enabled in initializeViews arrives with this id. It is handled as a back
        // press, so no result is set.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated by this activity pass through the ViewPump
        // interceptors set up in onCreate.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.activity_healthcare_add_edittext_class_section) {

            // A non-empty list means an earlier load succeeded, so the dialog opens from memory.
            // Only an empty list triggers a network check and a request.
            if (!mClassSectionBeanList.isEmpty()) {
                showClassSectionDialog();
            } else {
                if (mCheckNetworkConnection.isNetworkAvailable(HealthcareAddActivity.this)) {
                    callClassSection();
                } else {
                    mDisplayAlert.ShowAlert(HealthcareAddActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
        }

        else if (view.getId() == R.id.activity_healthcare_add_edittext_student) {

            // Checks the field text instead of mSectionId. That text is set only when a row is
            // picked in the class-section dialog, which stores mSectionId at the same moment. The
            // student list is fetched again on every tap, with no cache.
            if (!mEditTextClassSection.getText().toString().trim().isEmpty()) {
                if (mCheckNetworkConnection.isNetworkAvailable(HealthcareAddActivity.this)) {
                    callStudent();
                } else {
                    mDisplayAlert.ShowAlert(HealthcareAddActivity.this, "Network Error", "Please check your internet connection!");
                }
            } else {
                Toast.makeText(HealthcareAddActivity.this, "Please select class & section", Toast.LENGTH_LONG).show();
            }
        }

        else if (view.getId() == R.id.activity_healthcare_add_edittext_entry_time) {

            // Opens at the creation-time hour and minute, not at any time picked earlier. The
            // false argument selects a 12-hour clock face. Picking 14 and 5 stores "14:05" for the
            // request and puts the 12-hour form in the field.
            TimePickerDialog timePickerDialog = new TimePickerDialog(HealthcareAddActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mEntryTime = String.format("%02d:%02d", hourOfDay, minute);
                    mEditTextEntryTime.setText(Config.get12HFormat(hourOfDay, minute));
                }
            }, mHour, mMinute, false);
            timePickerDialog.show();
        }

        else if (view.getId() == R.id.activity_healthcare_add_edittext_exit_time) {

            // Works the same way as the entry picker but writes mExitTime. The two pickers are
            // independent, so ordering is enforced only at submit.
            TimePickerDialog timePickerDialog = new TimePickerDialog(HealthcareAddActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mExitTime = String.format("%02d:%02d", hourOfDay, minute);
                    mEditTextExitTime.setText(Config.get12HFormat(hourOfDay, minute));
                }
            }, mHour, mMinute, false);
            timePickerDialog.show();
        }

        else if (view.getId() == R.id.activity_healthcare_add_button_submit) {

            // Checks run in a fixed order, and only the first one that fails shows its toast:
            // class-section, student, entry time, exit time, times not equal, remarks, time order,
            // then network.
            if (!mEditTextClassSection.getText().toString().trim().isEmpty()) {
                if (!mEditTextStudent.getText().toString().trim().isEmpty()) {
                    if (!mEditTextEntryTime.getText().toString().trim().isEmpty()) {
                        if (!mEditTextExitTime.getText().toString().trim().isEmpty()) {
                            // Compares the displayed 12-hour texts, ignoring case, so picking the
                            // same hour and minute in both pickers is rejected here, before any
                            // parsing.
                            if (!mEditTextEntryTime.getText().toString().trim().equalsIgnoreCase(mEditTextExitTime.getText().toString().trim())) {
                                if (!mEditTextRemarks.getText().toString().trim().isEmpty()) {

                                    try {
                                        // Parses both 24-hour strings with sdf. The request is
                                        // sent only when Config.isTimeAfter returns true for the
                                        // entry and exit times, in that order. If parsing throws,
                                        // the stack trace is printed and nothing is sent or shown.
                                        if (Config.isTimeAfter(sdf.parse(mEntryTime), sdf.parse(mExitTime))) {
                                            if (mCheckNetworkConnection.isNetworkAvailable(HealthcareAddActivity.this)) {
                                                callAddHealthCare();
                                            } else {
                                                mDisplayAlert.ShowAlert(HealthcareAddActivity.this, "Network Error", "Please check your internet connection!");
                                            }
                                        } else {
                                            Toast.makeText(HealthcareAddActivity.this, "Exit time must be greater than entry time", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(HealthcareAddActivity.this, "Please enter remarks", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(HealthcareAddActivity.this, "Entry time & exit time should not be same", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(HealthcareAddActivity.this, "Please select exit time", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(HealthcareAddActivity.this, "Please select entry time", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(HealthcareAddActivity.this, "Please select student", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(HealthcareAddActivity.this, "Please select class & section", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void callStudent() {
        mProgressDialog.setMessage("Loading students...");
        mProgressDialog.show();

        // The teacher id and academic year come from default shared preferences and default to ""
        // when absent. The section id and date come from fields set earlier in this activity.
        Map<String, String> map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(HealthcareAddActivity.this).
                getString("teacher_id", ""));
        map.put("sectionid", mSectionId);
        map.put("date", mCurrentDate);
        map.put("year", PreferenceManager.getDefaultSharedPreferences(HealthcareAddActivity.this).
                getString("current_year", ""));

        System.out.println(map);

        // The endpoint is the Singleton base URL joined with the healthcare student path. The
        // result arrives in the listener below.
        mApiRequest.getPostResponse(HealthcareAddActivity.this, map, Singleton.getInstance().getUrlBase() +
                        Singleton.getInstance().getUrlHealthCareStudent(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is dismissed before parsing, so it closes even when
                        // the JSON is malformed.
                        mProgressDialog.dismiss();
                        Log.d("HC Student ", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The status is compared without regard to case. Any other status
                            // shows the server's "msg" text, and a missing key raises a
                            // JSONException, which is only printed.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                // Clearing before the loop keeps repeated lookups from stacking
                                // duplicate students in the list.
                                mMasterStudentBeanList.clear();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    MasterStudentBean masterStudentBean = new MasterStudentBean();
                                    masterStudentBean.setId(object.getString("studentid"));
                                    masterStudentBean.setName(object.getString("student_name"));
                                    masterStudentBean.setRollNumber(object.getString("rollno"));
                                    mMasterStudentBeanList.add(masterStudentBean);
                                }

                                // The dialog opens only after a success status, even when the list
                                // is empty. In that case it shows its "not found" title and a
                                // count of zero.
                                showStudentDialog();
                            } else {
                                Toast.makeText(HealthcareAddActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A network error only closes the progress dialog, so no message is shown.
                        mProgressDialog.dismiss();
                    }
                }
        );
    }

    private void showStudentDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final Dialog dialog = new Dialog(HealthcareAddActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_students);
        // Sets the width to 90 percent of the screen, with the integer division done first. A
        // 1080-pixel width gives 1080 / 100 = 10, then 10 × 90 = 900. A 1099-pixel width also
        // gives 900.
        dialog.getWindow().setLayout((displayMetrics.widthPixels / 100) * 90,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textViewTitle = dialog.findViewById(R.id.dialog_box_students_textView_title);
        TextView textViewCount = dialog.findViewById(R.id.dialog_box_students_textView_count);
        textViewCount.setText("Total: " + String.valueOf(mMasterStudentBeanList.size()) + " students");

        if (mMasterStudentBeanList.isEmpty()) {
            textViewTitle.setText("Students list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_student_listView);
        // The adapter is built from the same list the click handler indexes, so position maps
        // directly to a list entry.
        listView.setAdapter(new MasterStudentAdapter(HealthcareAddActivity.this, mMasterStudentBeanList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the id for the add request and shows the trimmed name. A new pick
                // overwrites the previous student.
                mStudentId = mMasterStudentBeanList.get(position).getId();
                mEditTextStudent.setText(mMasterStudentBeanList.get(position).getName().trim());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void callClassSection() {
        mProgressDialog.setMessage("Loading class and section...");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        // Sends only the teacher id. The server decides which class-sections belong to that
        // teacher.
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(HealthcareAddActivity.this).
                getString("teacher_id", ""));

        mApiRequest.getPostResponse(HealthcareAddActivity.this, map, Singleton.getInstance().getUrlBase() +
                        Singleton.getInstance().getUrlHealthCareClassSection(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();

                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                                    // Clearing before the loop keeps the list from holding
                                    // duplicate entries if it is loaded again.
                                    mClassSectionBeanList.clear();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        ClassSectionBean classSectionBean = new ClassSectionBean();
                                        classSectionBean.setClassId(object.getString("class_id"));
                                        // The section id is read from the "id" key, while the
                                        // class id comes from "class_id". callStudent and
                                        // callAddHealthCare send this value as "sectionid".
                                        classSectionBean.setSectionId(object.getString("id"));
                                        classSectionBean.setClassName(object.getString("class_name"));
                                        classSectionBean.setSectionName(object.getString("section_name"));
                                        mClassSectionBeanList.add(classSectionBean);
                                    }

                                    // After this first successful load, later taps on the
                                    // class-section field reuse the list without a request.
                                    showClassSectionDialog();
                                } else {
                                    Toast.makeText(HealthcareAddActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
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
                }
        );
    }

    private void showClassSectionDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final Dialog dialog = new Dialog(HealthcareAddActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_class_section);
        dialog.getWindow().setLayout((displayMetrics.widthPixels / 100) * 90,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        TextView textView = dialog.findViewById(R.id.dialog_box_class_section_textView_title);
        if (mClassSectionBeanList.isEmpty()) {
            textView.setText("Class & section list not found");
        }

        ListView listView = dialog.findViewById(R.id.dialog_box_class_section_listView);
        listView.setAdapter(new ClassSectionAdapter(HealthcareAddActivity.this, mClassSectionBeanList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mClassId = mClassSectionBeanList.get(position).getClassId();
                mSectionId = mClassSectionBeanList.get(position).getSectionId();
                // Shows the class and section names joined by a hyphen. The student tap and the
                // submit checks rely on this text being non-empty.
                mEditTextClassSection.setText(mClassSectionBeanList.get(position).getClassName().trim() + "-" +
                        mClassSectionBeanList.get(position).getSectionName().trim());

                // Clears the student picked for the previous section, so a stale student id is not
                // submitted with the new section.
                mEditTextStudent.setText("");
                mStudentId = "";
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void callAddHealthCare() {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        // The request is built from the stored ids and the 24-hour time strings, not from the
        // 12-hour text shown in the fields. The remarks are the only value read straight from a
        // field.
        Map<String, String> map = new HashMap<>();
        map.put("teacherid", PreferenceManager.getDefaultSharedPreferences(HealthcareAddActivity.this).
                getString("teacher_id", ""));
        map.put("sectionid", mSectionId);
        map.put("student_id", mStudentId);
        map.put("date", mCurrentDate);
        map.put("entry_time", mEntryTime);
        map.put("exit_time", mExitTime);
        map.put("remarks", mEditTextRemarks.getText().toString().trim());
        map.put("year", PreferenceManager.getDefaultSharedPreferences(HealthcareAddActivity.this).
                getString("current_year", ""));

        mApiRequest.getPostResponse(HealthcareAddActivity.this, map, Singleton.getInstance().getUrlBase() +
                        Singleton.getInstance().getUrlHealthCareAdd(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();

                        // Only a non-null body is parsed. A non-success status shows the
                        // server's message.
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    Toast.makeText(HealthcareAddActivity.this, "Added Successfully!", Toast.LENGTH_LONG).show();

                                    // Returns the intent that started this activity, with the
                                    // extra "key" set to "ok" and RESULT_OK. This lets the caller
                                    // tell a saved entry from a back press, which sets no result.
                                    Intent intent = getIntent();
                                    intent.putExtra("key", "ok");
                                    setResult(RESULT_OK, intent);
                                    // finish follows setResult, so the caller receives the result
                                    // as this screen closes.
                                    finish();
                                } else {
                                    Toast.makeText(HealthcareAddActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // As in the other requests, an error only closes the progress dialog. The
                        // screen stays open with its inputs unchanged, so the user can submit
                        // again.
                        mProgressDialog.dismiss();
                    }
                }
        );
    }
}
