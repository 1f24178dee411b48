/*
 * Collects a date, a from time, a to time and a message for a permission request and posts them to
 * the server with the stored teacher id. Tapping the date field or either time field opens a
 * picker that fills that field; the apply button checks the fields in turn and the network before
 * applyPermissions sends the request. On a success status the activity returns RESULT_OK with a
 * key extra of ok and finishes; any other outcome leaves the form open with a toast. The pickers'
 * starting values come from a single Calendar snapshot taken when the views are set up.
 */
package com.lorvarex.teacher.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one click listener for the apply button and the three picker fields, telling them
 * apart by object identity in onClick.
 */
public class RequestPermissionActivity extends AppCompatActivity implements View.OnClickListener{
    private EditText mEditTextDate;
    private EditText mEditTextFromTime;
    private EditText mEditTextToTime;
    private EditText mEditTextMessage;
    private Button mButtonApply;

    /**
     * Current date and time, captured once in initializeViews; they seed every picker and are not
     * updated by later picks.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Picked date as dd-MM-yyyy text, set by the date picker callback.
     */
    private String mFromDate = "";
    /**
     * Zero-padded 24-hour times set by the time pickers; the request reads the field text instead
     * of these.
     */
    private String mEntryTime = "";
    private String mExitTime = "";
    private int mHour;
    private int mMinute;

    private CheckNetworkConnection mCheckNetworkConnection;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplayAlert;
    private ProgressDialog mProgressDialog;
    private SharedPreferences mPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_request_permissions);

        initializeViews();

        // The date and time EditTexts get click listeners so that tapping them opens a picker.
        mButtonApply.setOnClickListener(this);
        mEditTextDate.setOnClickListener(this);
        mEditTextFromTime.setOnClickListener(this);
        mEditTextToTime.setOnClickListener(this);
    }

    private void initializeViews(){
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Request Permissions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mEditTextDate = findViewById(R.id.activity_request_permissions_editText_date);
        mEditTextFromTime = findViewById(R.id.activity_request_permissions_editText_from_time);
        mEditTextToTime = findViewById(R.id.activity_request_permissions_editText_to_time);
        mEditTextMessage = findViewById(R.id.activity_request_permissions_editText_message);
        mButtonApply = findViewById(R.id.activity_request_permissions_button_apply);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(RequestPermissionActivity.this);

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Default SharedPreferences, read later for teacher_id when the request is built.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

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
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Fields are checked in the order date, from time, to time, message; only the first empty
        // one is reported, whitespace-only text counts as empty, and the network is checked only
        // once all four are filled.
        if (v == mButtonApply){
            if (!mEditTextDate.getText().toString().trim().isEmpty()){
                if (!mEditTextFromTime.getText().toString().trim().isEmpty()){
                    if (!mEditTextToTime.getText().toString().trim().isEmpty()){
                        if (!mEditTextMessage.getText().toString().trim().isEmpty()){
                            if (mCheckNetworkConnection.isNetworkAvailable(RequestPermissionActivity.this)){
                                applyPermissions();
                            }else {
                                mDisplayAlert.ShowAlert(RequestPermissionActivity.this,"Network Error","Please check your internet connection!");
                            }
                        }else {
                            Toast.makeText(RequestPermissionActivity.this, "Please enter message", Toast.LENGTH_LONG).show();
                        }
                    }else {
                        Toast.makeText(RequestPermissionActivity.this, "Please select to time", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(RequestPermissionActivity.this, "Please select from time", Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(RequestPermissionActivity.this, "Please select date", Toast.LENGTH_LONG).show();
            }
        }else if (v == mEditTextDate){
            final DatePickerDialog datePickerDialog = new DatePickerDialog(RequestPermissionActivity.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // monthOfYear is zero-based, hence the +1: day 5 with month index 0
                            // and year Y becomes 05-01-Y.
                            mFromDate = String.format("%02d-%02d",dayOfMonth, monthOfYear+1)+"-"+year;
                            mEditTextDate.setText(mFromDate);
                        }
                    }, mYear, mMonth, mDay);
            // Setting the minimum to the current moment stops earlier days from being picked.
            datePickerDialog.getDatePicker().setMinDate(new Date().getTime());
            datePickerDialog.show();
        }else if (v == mEditTextFromTime){
            TimePickerDialog timePickerDialog = new TimePickerDialog(RequestPermissionActivity.this,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Stores the 24-hour value, zero-padded (hour 9 and minute 5 give
                            // 09:05), while the field shows the text from Config.get12HFormat.
                            mEntryTime = String.format("%02d:%02d",hourOfDay, minute);
                            mEditTextFromTime.setText(Config.get12HFormat(hourOfDay, minute));
                        }
                    }, mHour, mMinute, false);
            timePickerDialog.show();
        }else if (v == mEditTextToTime){
            TimePickerDialog timePickerDialog = new TimePickerDialog(RequestPermissionActivity.this,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            mExitTime = String.format("%02d:%02d",hourOfDay, minute);
                            mEditTextToTime.setText(Config.get12HFormat(hourOfDay, minute));
                        }
                    }, mHour, mMinute, false);
            timePickerDialog.show();
        }
    }

    private void applyPermissions(){
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        // The date and times are sent exactly as the fields show them, trimmed, so the server
        // receives the picker's date text and the time text from Config.get12HFormat.
        Map<String, String> params = new HashMap<>();
        params.put("teacherid",mPrefs.getString("teacher_id",""));
        params.put("date",mEditTextDate.getText().toString().trim());
        params.put("from_time",mEditTextFromTime.getText().toString().trim());
        params.put("to_time",mEditTextToTime.getText().toString().trim());
        params.put("message",mEditTextMessage.getText().toString().trim());
        System.out.println(params);

        // Posts to the base URL joined with the apply-permission path from Singleton.
        mApiRequest.getPostResponse(RequestPermissionActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlApplyPermission(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                Log.d("Apply Permission: ",response);
                try{
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("success")){
                        // Reuses the launching intent as the result; the caller can read key=ok to
                        // learn that the request was accepted.
                        Intent returnIntent = getIntent();
                        returnIntent.putExtra("key","ok");
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    }else {
                        // A non-success status shows the server's msg; if msg is missing,
                        // getString throws and the generic toast in the catch appears.
                        Toast.makeText(RequestPermissionActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(RequestPermissionActivity.this, "Something went wrong at server side", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                Log.d("Apply error: ",error.toString());
                // The VolleyError is only logged, and the user sees the same generic message
                // whatever the error was.
                Toast.makeText(RequestPermissionActivity.this, "Something went wrong at server side, please try later", Toast.LENGTH_LONG).show();
            }
        });
    }
}
