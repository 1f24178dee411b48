/*
 * Edits one stored healthcare entry (entry time, exit time and remarks) for a student and sends
 * the change to the server. onCreate reads the entry from the launch intent, and to24Hour turns
 * its listed times into the 24-hour "HH:mm" strings held in mEntryTime and mExitTime. The time
 * pickers later overwrite both those strings and the visible fields. The update button validates
 * the form, then callEditHealthCare posts it. A "success" reply returns RESULT_OK to the caller
 * and closes the screen.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.contoller.ApiRequest;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthcareEditActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mTextViewClassSection, mTextViewStudent;
    private EditText mEditTextEntryTime, mEditTextExitTime, mEditTextRemarks, mEditTextClassSection, mEditTextStudents;
    private Button mButtonUpdate;
    private CheckNetworkConnection mCheckNetworkConnection;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplayAlert;
    private ProgressDialog mProgressDialog;
    /**
     * Ids and 24-hour times start as empty strings and are only replaced when the launch intent
     * carries entry_id. mEntryTime and mExitTime, not the field text, are what get parsed and
     * sent.
     */
    private String mClassId = "", mSectionId = "", mStudentId = "", mEntryTime = "", mExitTime = "", mEntryId = "";
    /**
     * Captured once from the clock in initializeViews. The hour and minute seed both pickers, and
     * the date parts build mCurrentDate.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    private String mCurrentDate = "";
    /**
     * Shared "HH:mm" format in the default locale: to24Hour formats with it, and the update check
     * parses with it.
     */
    private SimpleDateFormat sdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets Poppins as the default font through the ViewPump interceptor. It runs before
        // setContentView so that the layout inflated there passes through it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_healthcare_edit);

        // Must come before the intent block, because to24Hour uses sdf, which is created in
        // initializeViews.
        initializeViews();

        // With no entry_id the form stays empty and every id stays "", so nothing is read from the
        // intent.
        if (getIntent().getStringExtra("entry_id") != null) {
            mClassId = getIntent().getStringExtra("class_id");
            mSectionId = getIntent().getStringExtra("section_id");
            mStudentId = getIntent().getStringExtra("student_id");
            // The listed times, 12-hour with AM/PM, are kept as 24-hour "HH:mm" like the pickers
            // keep theirs, since that value is what gets parsed and sent.
            mEntryTime = to24Hour(getIntent().getStringExtra("entry_time"));
            mExitTime = to24Hour(getIntent().getStringExtra("exit_time"));
            mEntryId = getIntent().getStringExtra("entry_id");

            // Shows class and quoted section, for example class "5" and section "A" give 5 "A".
            mEditTextClassSection.setText(getIntent().getStringExtra("class_name") + " \"" + getIntent().getStringExtra("section_name") + "\"");
            mEditTextStudents.setText(getIntent().getStringExtra("student_name"));
            // The field first shows the 24-hour value, such as "13:20", until a picker replaces it
            // with 12-hour text.
            mEditTextEntryTime.setText(mEntryTime.trim());
            mEditTextExitTime.setText(mExitTime.trim());
            mEditTextRemarks.setText(getIntent().getStringExtra("remarks"));
            // Puts the cursor after the existing remarks, which assumes the remarks extra is
            // present whenever entry_id is.
            mEditTextRemarks.setSelection(getIntent().getStringExtra("remarks").length());
        }

        mEditTextEntryTime.setOnClickListener(this);
        mEditTextExitTime.setOnClickListener(this);
        mButtonUpdate.setOnClickListener(this);

    }

    /**
     * initializations
     */
    private void initializeViews() {
        // Enables the up arrow, which onOptionsItemSelected maps to a back press.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Edit");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextViewClassSection = findViewById(R.id.activity_healthcare_edit_textView_class_section);
        mTextViewStudent = findViewById(R.id.activity_healthcare_edit_textView_student);
        mEditTextEntryTime = findViewById(R.id.activity_healthcare_edit_edittext_entry_time);
        mEditTextExitTime = findViewById(R.id.activity_healthcare_edit_edittext_exit_time);
        mEditTextRemarks = findViewById(R.id.activity_healthcare_edit_edittext_remarks);
        mEditTextClassSection = findViewById(R.id.activity_healthcare_edit_editText_class_section);
        mEditTextStudents = findViewById(R.id.activity_healthcare_edit_editText_student);
        mButtonUpdate = findViewById(R.id.activity_healthcare_edit_button_update);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(this);

        sdf = new SimpleDateFormat("HH:mm");
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Calendar months are 0-based, hence the +1. Month index 2 and day 5 give "-03-05" after
        // the year.
        mCurrentDate = mYear + "-" + String.format("%02d", (mMonth + 1)) + "-" + String.format("%02d", mDay);

    }

    /**
     * A listed time such as "01:20 PM" as "13:20". A time without AM/PM is already 24-hour and is
     * kept as it is.
     */
    private String to24Hour(String time) {
        // "01:20 PM" parses with the English AM/PM marker and formats as "13:20". "13:20" has no
        // marker, so the parse throws and the trimmed input is returned unchanged.
        try {
            return sdf.format(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).parse(time));
        } catch (ParseException e) {
            return time.trim();
        }
    }

    /**
     * Back press event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, so the screen closes without calling setResult and the caller
        // sees a cancelled result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {
        // Handles the three views registered in onCreate: the update button and the two time
        // fields.
        switch (view.getId()) {
            case R.id.activity_healthcare_edit_button_update:
                // Checks run in a fixed order and the first failure shows its toast and stops:
                // entry empty, exit empty, both equal, remarks empty, time order, then network.
                if (!mEditTextEntryTime.getText().toString().trim().isEmpty()) {
                    if (!mEditTextExitTime.getText().toString().trim().isEmpty()) {
                        // Compares the displayed text, ignoring case, rather than the stored
                        // 24-hour values.
                        if (!mEditTextEntryTime.getText().toString().trim().equalsIgnoreCase(mEditTextExitTime.getText().toString().trim())) {
                            if (!mEditTextRemarks.getText().toString().trim().isEmpty()) {
                                try {
                                    // Parses the stored 24-hour strings, not the field text. The
                                    // request is made only when Config.isTimeAfter returns true
                                    // for (entry, exit).
                                    if (Config.isTimeAfter(sdf.parse(mEntryTime), sdf.parse(mExitTime))) {
                                        if (mCheckNetworkConnection.isNetworkAvailable(this))
                                            callEditHealthCare();
                                        else
                                            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                                    } else
                                        Toast.makeText(this, "Exit time must be greater than entry time", Toast.LENGTH_LONG).show();
                                } catch (ParseException e) {
                                    // When a stored time cannot be parsed, only the stack trace is
                                    // printed: no toast is shown and no request is sent.
                                    e.printStackTrace();
                                }
                            } else
                                Toast.makeText(this, "Please enter remarks", Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this, "Entry time & exit time should not be same", Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, "Please select exit time", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(this, "Please select entry time", Toast.LENGTH_LONG).show();
                break;
            case R.id.activity_healthcare_edit_edittext_entry_time:
                // Opens in 12-hour mode (last argument false) at the hour and minute captured at
                // startup, not at the entry's own time.
                TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int sHour,
                                                  int sMinute) {
                                // Keeps the 24-hour value for parsing and sending. Hour 13 and
                                // minute 5 give "13:05", while the field shows
                                // Config.get12HFormat's text.
                                mEntryTime = String.format("%02d:%02d",sHour,sMinute);
                                mEditTextEntryTime.setText(Config.get12HFormat(sHour, sMinute));
                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();
                break;
            case R.id.activity_healthcare_edit_edittext_exit_time:
                // Same flow as the entry picker, but it writes mExitTime and the exit field.
                TimePickerDialog exitTimePickerDialog = new TimePickerDialog(this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int sHour,
                                                  int sMinute) {
                                mExitTime = String.format("%02d:%02d",sHour,sMinute);
                                mEditTextExitTime.setText(Config.get12HFormat(sHour, sMinute));
                            }
                        }, mHour, mMinute, false);
                exitTimePickerDialog.show();
                break;
        }
    }

    /**
     * calling edit healthcare api
     */
    private void callEditHealthCare() {
        // The dialog stays up until onResponse or onError dismisses it.
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // Teacher id and year come from default shared preferences, with "" when a key is absent.
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        params.put("entryid", mEntryId);
        params.put("sectionid", mSectionId);
        params.put("student_id", mStudentId);
        // Sends the date captured when the screen was created, not a date taken from the intent.
        params.put("date", mCurrentDate);
        // Both times go out as the 24-hour "HH:mm" strings kept in mEntryTime and mExitTime.
        params.put("entry_time", mEntryTime);
        params.put("exit_time", mExitTime);
        params.put("remarks", mEditTextRemarks.getText().toString().trim());
        params.put("year", PreferenceManager.getDefaultSharedPreferences(this).getString("current_year", ""));
        // The endpoint is the base URL joined with the healthcare-edit path, both read from
        // Singleton.
        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlHealthCareEdit(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                // With a null response the dialog is dismissed and nothing else happens, so the
                // screen stays open.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a status of "success", in any case, closes the screen. Other
                        // statuses, or a reply with no status key (which makes getString throw
                        // JSONException), leave the screen open with no message.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Toast.makeText(HealthcareEditActivity.this, "Edited Successfully!", Toast.LENGTH_LONG).show();
                            Intent intent = getIntent();
                            // The extras passed in at launch go back along with key=ok.
                            intent.putExtra("key", "ok");
                            // The caller gets back its own launch intent with key=ok added.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the dialog closes and the form stays filled, so the user can
                // press update again.
                mProgressDialog.dismiss();
            }
        });
    }

}
