/*
 * Lets a teacher record an observation about one student. The class, section and student are
 * picked in turn from lists fetched from the server, a date is chosen, and the text is typed or
 * dictated. Each list request goes through ApiRequest.getPostResponse, and its callback fills the
 * matching bean list and then opens a dialog. The dialog's item click stores the chosen id in a
 * field and shows the name in an edit text. The ids mClassId, mSectionId and mStudentId are shared
 * between these dialogs and the final submit, and they are cleared downstream whenever an earlier
 * choice changes. Submit checks the five inputs in order, posts the ids, text and year-first date,
 * and on a "yes" status returns RESULT_OK to the caller and closes.
 */
package com.lorvarex.teacher.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.MasterClassAdapter;
import com.lorvarex.teacher.adapters.MasterSectionAdapter;
import com.lorvarex.teacher.adapters.MasterStudentAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.MasterClassBean;
import com.lorvarex.teacher.model.MasterSectionBean;
import com.lorvarex.teacher.model.MasterStudentBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles every click itself through onClick, which dispatches on the view id of the
 * three picker fields, the date field, the microphone icon and the submit button.
 */
public class AddStudentObservationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Only the picker dialogs and the date picker fill the class, section, student and date
     * fields. onClick checks their text before allowing later steps, while the ids sent to the
     * server are kept in separate fields.
     */
    private EditText mEditTextStudent, mEditTextClass, mEditTextSection, mEditTextDate, mEditTextObservation;
    private Button mButtonSubmit;
    /**
     * The server callbacks fill these lists, and the dialogs' adapters and item clicks read them,
     * so a row position in a dialog is used directly as an index into its list.
     */
    private List<MasterClassBean> mMasterClassBeanList;
    private List<MasterSectionBean> mMasterSectionBeanList;
    private List<MasterStudentBean> mMasterStudentBeanList;
    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private RequestQueue mRequestQueue;
    private ApiRequest mApiRequest;
    private ProgressDialog mProgressDialog;
    private HandleVolley mHandleVolley;
    private ImageView mImageViewMic;

    /**
     * initializationView reads today's date once, and the date picker opens there on every tap;
     * this class never sets mHour or mMinute.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * mDate is the day-first text shown in the date field and mDate1 is the year-first form sent
     * as observation_date. Both stay empty until a date is picked.
     */
    private String mDate = "", mDate1 = "";
    /**
     * An empty string means nothing has been picked yet. A dialog item click sets each id, and a
     * change to an earlier choice clears it.
     */
    private String mClassId = "", mSectionId = "", mStudentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font interceptor is installed before setContentView so the layout and later dialogs
        // inflate with the default font. attachBaseContext wraps the context so that the
        // interceptor is consulted during inflation.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build())).build());

        setContentView(R.layout.activity_add_student_observation);

        // Views, helpers and the empty lists must exist before the listeners below are attached
        // and before any click can reach them.
        initializationView();
        // After a rotation the fields get their text back on their own, but the picked ids and
        // the year-first date have to be restored with them.
        if (savedInstanceState != null) {
            mClassId = savedInstanceState.getString("class_id", "");
            mSectionId = savedInstanceState.getString("section_id", "");
            mStudentId = savedInstanceState.getString("student_id", "");
            mDate1 = savedInstanceState.getString("date", "");
        }

        // This assumes the theme provides an action bar. The up arrow it enables is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add Student Observation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Ask for record audio permission.
        verifyMicrophonePermission();

        // All six views share this activity as their listener, so a new clickable view also needs
        // a matching case in onClick.
        mEditTextClass.setOnClickListener(this);
        mEditTextSection.setOnClickListener(this);
        mEditTextStudent.setOnClickListener(this);
        mButtonSubmit.setOnClickListener(this);
        mEditTextDate.setOnClickListener(this);
        mImageViewMic.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate. The day-first mDate is not saved
        // because the date field keeps its own text across recreation.
        outState.putString("class_id", mClassId);
        outState.putString("section_id", mSectionId);
        outState.putString("student_id", mStudentId);
        outState.putString("date", mDate1);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in initializationView when the screen is destroyed.
        mRequestQueue.stop();
        super.onDestroy();
    }

    private void initializationView() {
        // Every view found here is later used without a null check, so each id must exist in the
        // inflated layout.
        mEditTextStudent = findViewById(R.id.activity_add_student_observation_edittext_student);
        mEditTextClass = findViewById(R.id.activity_add_student_observation_edittext_class);
        mEditTextSection = findViewById(R.id.activity_add_student_observation_edittext_section);
        mEditTextDate = findViewById(R.id.activity_add_student_observation_edittext_date);
        mEditTextObservation = findViewById(R.id.activity_add_student_observation_edittext_desc);
        mButtonSubmit = findViewById(R.id.activity_add_student_observation_button_submit);
        mImageViewMic = findViewById(R.id.activity_add_student_observation_imageView_mic);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mRequestQueue = Volley.newRequestQueue(this);
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(this);
        mMasterClassBeanList = new ArrayList<>();
        mMasterSectionBeanList = new ArrayList<>();
        mMasterStudentBeanList = new ArrayList<>();

        // The date is taken once here, so the picker opens on today rather than on the last date
        // chosen.
        Calendar mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        mMonth = mCalendar.get(Calendar.MONTH);
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it starts the system
     * request and returns false at once, so the caller cannot proceed in the same call and the
     * user has to tap again after answering. It runs at startup and on every microphone tap.
     */
    private boolean verifyMicrophonePermission() {
        boolean permissionToRecordAccepted;
        // onRequestPermissionsResult matches this code 100. The speech request also uses 100, but
        // the two results arrive through different callbacks, so they do not collide.
        int requestCode = 100;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            permissionToRecordAccepted = true;
        } else {
            permissionToRecordAccepted = false;
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
        }
        return permissionToRecordAccepted;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // An empty grantResults array, as when the request is interrupted, falls into the
                // denied branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted, now your application can access Text-to-Speech.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Permission canceled, now your application cannot access Text-to-Speech.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * On API 23 or later, if RECORD_AUDIO is missing, this opens this app's details page in system
     * settings and closes the screen. Below that level it does nothing.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {

                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getPackageName())));
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow behaves like the back key. setResult is only called after a
        // successful save, so leaving this way gives the caller no OK result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_add_student_observation_edittext_class:
                // Classes are fetched once and then reused from the list on later taps. Sections
                // and students below are fetched again on every tap because they depend on the
                // current choice.
                if (!mMasterClassBeanList.isEmpty()) {
                    showClassDialog();
                } else {
                    if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                        callMasterClass();
                    } else {
                        mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                    }
                }
                break;

            case R.id.activity_add_student_observation_edittext_section:
                // The guard checks the class text, while the request posts mClassId. The class
                // dialog sets both together.
                if (!mEditTextClass.getText().toString().trim().isEmpty()) {
                    if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                        callMasterSection();
                    } else {
                        mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                    }
                } else {
                    Toast.makeText(this, "Select class first", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.activity_add_student_observation_edittext_date:
                // The listener writes two forms of the same date. For dayOfMonth 7 and zero-based
                // month 0, it shows "07-01-" followed by the year, and it stores the year followed
                // by "-01-07" in mDate1 for the server.
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // set day of month , month and year value in the edit text
                        mDate = String.format("%02d-%02d", dayOfMonth, (month + 1)) + "-" + year;
                        mDate1 = year + "-" + String.format("%02d-%02d", (month + 1), dayOfMonth);
                        mEditTextDate.setText(mDate);
                    }
                }, mYear, mMonth, mDay);
                // Capping the picker at the current time keeps future dates from being chosen.
                mDatePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                mDatePickerDialog.show();
                break;

            case R.id.activity_add_student_observation_imageView_mic:
                // If permission is missing, this tap only triggers the system prompt and shows the
                // toast. Dictation starts on a later tap once permission is granted.
                if (verifyMicrophonePermission()) {
                    promptSpeechInput();
                } else {
                    Toast.makeText(this, "Enable Microphone Permission.", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.activity_add_student_observation_edittext_student:
                // Students need both class and section. They are checked in that order so the
                // message names the first missing step.
                if (!mEditTextClass.getText().toString().trim().isEmpty()) {
                    if (!mEditTextSection.getText().toString().trim().isEmpty()) {
                        if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                            callMasterStudent();
                        } else {
                            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                        }
                    } else {
                        Toast.makeText(this, "Select section first", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Select class first", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.activity_add_student_observation_button_submit:
                // Fields are checked in screen order and the first empty one gets a message;
                // whitespace-only text counts as empty because of trim. The network check comes
                // last, so no request is made until every field is filled.
                if (!mEditTextClass.getText().toString().trim().isEmpty()) {
                    if (!mEditTextSection.getText().toString().trim().isEmpty()) {
                        if (!mEditTextStudent.getText().toString().trim().isEmpty()) {
                            if (!mEditTextDate.getText().toString().trim().isEmpty()) {
                                if (!mEditTextObservation.getText().toString().trim().isEmpty()) {
                                    if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                                        callAddObservation();
                                    } else {
                                        mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                                    }
                                } else {
                                    Toast.makeText(this, "Please enter observation", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, "Select date", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, "Select student", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Select section", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Select class", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Asks for free-form recognition in the device's default language. The result comes back to
     * onActivityResult under code 100.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        );
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault()
        );
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt)
        );
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {
                // A cancelled recognizer or null data leaves the observation text unchanged.
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first candidate is used. It is appended after a space to any
                    // existing text, so repeated dictation builds one observation: "good work"
                    // followed by "in class" gives "good work in class".
                    String mResult = result.get(0);
                    String mTemp = mEditTextObservation.getText().toString().trim();
                    if (mTemp.isEmpty()) {
                        mEditTextObservation.setText(mResult);
                    } else {
                        mEditTextObservation.setText(mTemp + " " + mResult);
                    }
                }
                break;
            }

        }
    }

    /**
     * Posts the class and section ids with school_id and branch_id. The last two come from default
     * shared preferences and are sent as empty strings if absent.
     */
    private void callMasterStudent() {
        mProgressDialog.setMessage("Loading students...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("class_id", mClassId);
        params.put("section_id", mSectionId);
        params.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        params.put("branch_id", PreferenceManager.getDefaultSharedPreferences(this).getString("branch_id", ""));

        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlMasterStudent(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The spinner is dismissed before parsing, so it closes whether or not the
                // response parses.
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        // For any status other than "yes" (compared ignoring case), nothing is
                        // shown and the previous list stays in place. A JSON error is only
                        // printed.
                        if (mJsonObject.getString("status").equalsIgnoreCase("yes")) {

                            JSONArray mJsonArray = mJsonObject.getJSONArray("studentsList");
                            // Clearing before the loop keeps students from an earlier section out
                            // of the new list.
                            mMasterStudentBeanList.clear();
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mInnerJsonObject = mJsonArray.getJSONObject(i);
                                MasterStudentBean mMasterStudentBean = new MasterStudentBean();
                                mMasterStudentBean.setId(mInnerJsonObject.getString("id"));
                                mMasterStudentBean.setName(mInnerJsonObject.getString("std_name"));
                                mMasterStudentBean.setRollNumber(mInnerJsonObject.getString("roll_no"));
                                mMasterStudentBeanList.add(mMasterStudentBean);
                            }
                            showStudentDialog();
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
     * Builds a new dialog on each call. The dialog is about 90 percent of the screen width,
     * computed in integer steps: 1080 pixels gives 1080 / 100 = 10, then 10 * 90 = 900.
     */
    private void showStudentDialog() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_box_students);
        mDialog.getWindow().setLayout(mDisplayMetrics.widthPixels / 100 * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        TextView mTextViewTitle = mDialog.findViewById(R.id.dialog_box_students_textView_title);
        TextView mTextViewCount = mDialog.findViewById(R.id.dialog_box_students_textView_count);
        // The count line is shown even for an empty list, where it reads zero and the title
        // changes to the not-found text.
        mTextViewCount.setText("Total: " + String.valueOf(mMasterStudentBeanList.size()) + " students");
        if (mMasterStudentBeanList.isEmpty()) {
            mTextViewTitle.setText("Students list not found");
        }

        ListView mListView = mDialog.findViewById(R.id.dialog_box_student_listView);
        MasterStudentAdapter mMasterStudentAdapter = new MasterStudentAdapter(this, mMasterStudentBeanList);
        mListView.setAdapter(mMasterStudentAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a student sets only mStudentId; the class and section stay as they are.
                mStudentId = mMasterStudentBeanList.get(position).getId();
                mEditTextStudent.setText(mMasterStudentBeanList.get(position).getName().trim());
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Posts only mClassId, and the parsed result feeds showSectionDialog.
     */
    private void callMasterSection() {
        mProgressDialog.setMessage("Loading section...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("class_id", mClassId);
        // The URL is the shared base plus the section path, both read from Singleton on each call.
        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlMasterSection(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        if (mJsonObject.getString("status").equalsIgnoreCase("yes")) {

                            JSONArray mJsonArray = mJsonObject.getJSONArray("section_List");
                            mMasterSectionBeanList.clear();
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mInnerJsonObject = mJsonArray.getJSONObject(i);
                                MasterSectionBean masterSectionBean = new MasterSectionBean();
                                masterSectionBean.setId(mInnerJsonObject.getString("id"));
                                masterSectionBean.setSectionName(mInnerJsonObject.getString("section_name"));
                                mMasterSectionBeanList.add(masterSectionBean);
                            }
                            showSectionDialog();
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

    private void showSectionDialog() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_box_section);
        mDialog.getWindow().setLayout(mDisplayMetrics.widthPixels / 100 * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        TextView mTextViewTitle = mDialog.findViewById(R.id.dialog_box_section_textView_title);
        if (mMasterSectionBeanList.isEmpty()) {
            mTextViewTitle.setText("Section list not found");
        }

        ListView mListView = mDialog.findViewById(R.id.dialog_box_section_listView);
        MasterSectionAdapter mMasterSectionAdapter = new MasterSectionAdapter(this, mMasterSectionBeanList);
        mListView.setAdapter(mMasterSectionAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new section invalidates the student, so the student's id and text are cleared.
                // This keeps submit from pairing a student from the old section with the new one.
                mSectionId = mMasterSectionBeanList.get(position).getId();
                mEditTextSection.setText(mMasterSectionBeanList.get(position).getSectionName().trim());
                mStudentId = "";
                mEditTextStudent.setText("");
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Posts school and branch ids from default shared preferences. onClick calls this only while
     * the cached class list is empty.
     */
    private void callMasterClass() {
        mProgressDialog.setMessage("Loading class...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        params.put("branch_id", PreferenceManager.getDefaultSharedPreferences(this).getString("branch_id", ""));

        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlMasterClass(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                Log.d("Class", response);
                if (response != null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        if (mJsonObject.getString("status").equalsIgnoreCase("yes")) {

                            JSONArray mJsonArray = mJsonObject.getJSONArray("class_List");
                            // If the server returns an empty list, the cache stays empty and the
                            // next tap fetches again instead of reusing it.
                            mMasterClassBeanList.clear();
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject mInnerJsonObject = mJsonArray.getJSONObject(i);
                                MasterClassBean masterClassBean = new MasterClassBean();
                                masterClassBean.setId(mInnerJsonObject.getString("id"));
                                masterClassBean.setClassName(mInnerJsonObject.getString("class_name"));
                                mMasterClassBeanList.add(masterClassBean);
                            }
                            showClassDialog();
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

    /* Show dialog box class list */
    private void showClassDialog() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_box_class);
        mDialog.getWindow().setLayout(mDisplayMetrics.widthPixels / 100 * 90, LinearLayout.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        TextView mTextViewTitle = mDialog.findViewById(R.id.dialog_box_class_textView_title);
        if (mMasterClassBeanList.isEmpty()) {
            mTextViewTitle.setText("Class list not found");
        }

        ListView mListView = mDialog.findViewById(R.id.dialog_box_class_listView);
        MasterClassAdapter mMasterClassAdapter = new MasterClassAdapter(this, mMasterClassBeanList);
        mListView.setAdapter(mMasterClassAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new class invalidates both the section and the student. Their ids and texts
                // are cleared, so both must be picked again.
                mClassId = mMasterClassBeanList.get(position).getId();
                mEditTextClass.setText(mMasterClassBeanList.get(position).getClassName().trim());
                mSectionId = "";
                mEditTextSection.setText("");
                mStudentId = "";
                mEditTextStudent.setText("");
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Sends teacher_id from shared preferences, the three picked ids, the trimmed text and the
     * year-first date in mDate1. onClick has already checked that the matching fields are not
     * empty.
     */
    private void callAddObservation() {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacher_id", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        params.put("class_id", mClassId);
        params.put("section_id", mSectionId);
        params.put("student_id", mStudentId);
        params.put("observation", mEditTextObservation.getText().toString().trim());
        params.put("observation_date", mDate1);

        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAddStudentObservation(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject mJsonObject = new JSONObject(response);
                        if (mJsonObject.getString("status").equalsIgnoreCase("yes")) {
                            Toast.makeText(AddStudentObservationActivity.this, "Student Observation Added Successfully!", Toast.LENGTH_LONG).show();
                            // The result reuses the launching intent with "key" set to "ok", so
                            // the caller gets its own extras back along with the marker.
                            Intent intent = getIntent();
                            intent.putExtra("key", "ok");
                            setResult(RESULT_OK, intent);
                            // The screen closes only on a "yes" status. On any other status, a
                            // parse error or a network error, it stays open with the input kept
                            // and no message shown.
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error only closes the spinner, so the user can tap submit again with
                // the same input.
                mProgressDialog.dismiss();
            }
        });
    }

}
