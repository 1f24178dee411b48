/*
 * Collects a task's name, date, time and description, then posts them to the add-task endpoint.
 * onCreateView inflates the form and routes clicks on the submit button, date field, time field
 * and microphone icon to onClick. The pickers write display text into the fields and keep separate
 * server-format strings in mDate and mTime. callAddTaskApi sends those strings along with the
 * teacher id stored in shared preferences. The microphone path first checks the record-audio
 * permission, then starts a speech recognizer whose first result is appended to the description in
 * onActivityResult.
 */
package com.lorvarex.teacher.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.TaskListActivity;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.Config;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTaskFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private TaskListActivity mActivity;
    private EditText mEditTextName, mEditTextDate, mEditTextTime, mEditTextDesc;
    private Button mButtonSubmit;
    /**
     * Current date and time, captured once in initializeViews. They only seed the pickers and a
     * selection never updates them, so each picker reopens at the moment the form view was
     * created.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;
    /**
     * mFromDate is the day-first text shown in the date field; mDate and mTime are the year-first
     * date and 24-hour time that go to the server.
     */
    private String mFromDate = "", mTime = "", mDate = "";
    private SharedPreferences mPrefs;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private ApiRequest mApiRequest;
    private ProgressDialog mProgress;
    private HandleVolley mHandle;
    private ImageView mImageViewMic;
    /**
     * One request code serves both the speech activity result and the permission request; each
     * callback checks it separately.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 100;

    public AddTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_add_task, container, false);
        initializeViews();

        // All four listeners go through onClick, which switches on the view id.
        mButtonSubmit.setOnClickListener(this);
        mEditTextDate.setOnClickListener(this);
        mEditTextTime.setOnClickListener(this);
        mImageViewMic.setOnClickListener(this);

        return mView;
    }

    private void initializeViews() {

        // The cast assumes this fragment is hosted by TaskListActivity; the activity also serves
        // as context for the dialogs, toasts and preferences below.
        mActivity = (TaskListActivity) getActivity();

        mEditTextName = mView.findViewById(R.id.fragment_add_task_edittext_name);
        mEditTextDate = mView.findViewById(R.id.fragment_add_task_edittext_date);
        mEditTextTime = mView.findViewById(R.id.fragment_add_task_edittext_time);
        mEditTextDesc = mView.findViewById(R.id.fragment_add_task_edittext_desc);
        mButtonSubmit = mView.findViewById(R.id.fragment_add_task_button_submit);
        mImageViewMic = mView.findViewById(R.id.fragment_add_task_imageView_mic);

        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mProgress = new ProgressDialog(mActivity);
        mHandle = new HandleVolley();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);

        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Fields are checked in the order name, date, time, description, and only the first
            // blank one is reported. A request is sent only when all four have non-blank text and
            // a network is available.
            case R.id.fragment_add_task_button_submit:
                if (!mEditTextName.getText().toString().trim().isEmpty()) {

                    if (!mEditTextDate.getText().toString().trim().isEmpty()) {

                        if (!mEditTextTime.getText().toString().trim().isEmpty()) {

                            if (!mEditTextDesc.getText().toString().trim().isEmpty()) {

                                if (mCheck.isNetworkAvailable(mActivity))
                                    callAddTaskApi();
                                else
                                    Toast.makeText(mActivity, "Please check your internet connection!", Toast.LENGTH_LONG).show();

                            } else
                                Toast.makeText(mActivity, "Please enter description", Toast.LENGTH_LONG).show();

                        } else
                            Toast.makeText(mActivity, "Please enter time", Toast.LENGTH_LONG).show();

                    } else
                        Toast.makeText(mActivity, "Please enter date", Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(mActivity, "Please enter task name", Toast.LENGTH_LONG).show();

                break;

            case R.id.fragment_add_task_edittext_date:

                DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, hence the +1: day 5 with monthOfYear
                                // 2 shows "05-03-<year>" and stores "<year>-03-05" for the
                                // request.
                                mFromDate = String.format("%02d-%02d", dayOfMonth, (monthOfYear + 1)) + "-" + year;
                                mDate = year + "-" + String.format("%02d-%02d", (monthOfYear + 1), dayOfMonth);
                                mEditTextDate.setText(mFromDate);
                            }
                        }, mYear, mMonth, mDay);
                // Days before today cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(new Date().getTime());

                datePickerDialog.show();
                break;

            case R.id.fragment_add_task_edittext_time:
                TimePickerDialog timePickerDialog = new TimePickerDialog(mActivity,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                                // mTime keeps 24-hour text such as "14:07" for the request, while
                                // the field shows the text Config.get12HFormat builds. The false
                                // argument makes the picker itself use 12-hour mode.
                                mTime = String.format("%02d:%02d", hourOfDay, minute);
                                mEditTextTime.setText(Config.get12HFormat(hourOfDay, minute));
                            }
                        }, mHour, mMinute, false);
                timePickerDialog.show();
                break;

            case R.id.fragment_add_task_imageView_mic:
                // When the permission is missing, the check asks for it and returns false, so the
                // recognizer does not start on this tap even if the user then grants it; a second
                // tap is needed.
                if (verifyMicrophonePermission())
                    promptSpeechInput();
                else
                    Toast.makeText(mActivity, "Enable Microphone Permission.", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Showing google speech input dialog
     */
    private void promptSpeechInput() {
        // Free-form recognition in the device's default locale. A device with no activity for this
        // intent lands in the catch and gets a short toast.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(mActivity,
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Cancelled recognition or a missing result intent leaves the description
                // untouched.
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // Only the top-ranked result is used. It is appended after a single space, so
                    // "Read chapter" plus "two" becomes "Read chapter two".
                    String speechResult = result.get(0);
                    String speechMessages = mEditTextDesc.getText().toString().trim();
                    if (speechMessages.isEmpty())
                        mEditTextDesc.setText(speechResult);
                    else
                        mEditTextDesc.setText(speechMessages + ' ' + speechResult);
                }
                break;
            }
        }
    }

    private void callAddTaskApi() {
        mProgress.setMessage("Loading, Please wait...");
        // The progress dialog opens before the request, and both the response and the error
        // callback close it first.
        mProgress.show();
        Map<String, String> map = new HashMap<>();
        // A missing stored teacher id is sent as an empty string.
        map.put("teacher_id", mPrefs.getString("teacher_id", ""));
        map.put("task_name", mEditTextName.getText().toString().trim());
        map.put("task_date", mDate);
        // Seconds are added to the picked time, so "14:07" is sent as "14:07:00".
        map.put("task_time", mTime + ":00");
        map.put("description", mEditTextDesc.getText().toString().trim());

        mApiRequest.getPostResponse(mActivity, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAddTask(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mProgress.dismiss();

                // A null response only closes the progress dialog.
                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");

                        // Only a "yes" status, in any letter case, counts as success and clears
                        // the four fields; any other status shows nothing. mDate and mTime keep
                        // their values, but the cleared fields force new picks before the next
                        // submit passes validation.
                        if (status.equalsIgnoreCase("yes")) {
                            Toast.makeText(mActivity, "Success", Toast.LENGTH_LONG).show();
                            mEditTextName.setText("");
                            mEditTextDate.setText("");
                            mEditTextTime.setText("");
                            mEditTextDesc.setText("");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable JSON, including a missing status key, is wrapped in a
                        // ParseError so HandleVolley builds the alert text the same way as for
                        // network errors.
                        mDisplay.ShowAlert(mActivity, "oops!", mHandle.handleError(new ParseError(e)));
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

                // Network failures close the progress dialog and show the message HandleVolley
                // derives from the error.
                mProgress.dismiss();
                mDisplay.ShowAlert(mActivity, "oops!", mHandle.handleError(error));
            }
        });
    }

    private boolean verifyMicrophonePermission() {
        // Request the microphone permission at run time if it is not granted yet.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQ_CODE_SPEECH_INPUT);
            return false;
        } else
            return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            // Either outcome only produces a toast; speech input is not launched from here. An
            // empty grantResults counts as denied.
            case REQ_CODE_SPEECH_INPUT:
                // if user accept the permission.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(mActivity, "Permission granted, now your application can access Text-to-Speech.", Toast.LENGTH_LONG).show();

                    // if user didn't accept the permission.
                } else {
                    Toast.makeText(mActivity, "Permission canceled, now your application cannot access Text-to-Speech.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
