/*
 * Lets a teacher pick students and send them one typed message by SMS, push notification or both.
 * onCreate builds the views and, if the network is up, calls callStudentsApi. That call fills
 * mStudentBeanList with every student marked selected and binds it to an AttendanceAdapter. Row
 * taps, Select All and Clear All change each bean's present flag, which serves as the selection.
 * Send joins the selected ids into stringBuilderStudent and shows a confirmation dialog. Its
 * buttons call callSMSApi with channel flags; that method reads the builder and the message field,
 * so Send must run before it. On success the activity finishes.
 */
package com.lorvarex.teacher.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.AttendanceAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so Send, Select All and Clear All share the single onClick
 * switch below.
 */
public class SMSActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private TextView mTextViewSend, mTextViewSelectAll,mTextViewClearAll, mTextViewEmpty;
    private EditText mEditTextMessage;

    /**
     * Shared by the adapter, the row tap listener and onClick; each bean's present flag means
     * "selected to receive the message".
     */
    private List<StudentBean> mStudentBeanList;

    private ApiRequest mApiRequest;
    private ProgressDialog mProgressDialog;
    private DisplayAlert mDisplayAlert;
    private CheckNetworkConnection mCheckNetworkConnection;
    private HandleVolley mHandleVolley;

    /**
     * Holds the comma-joined ids built by the last Send press; callSMSApi reads it when posting,
     * so it must be filled first.
     */
    private StringBuilder stringBuilderStudent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize calligraphy
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_sms);
        // Initialize all views
        initializeViews();

        // initializeViews must run before this, since it creates mCheckNetworkConnection and the
        // other helpers used here.
        if(mCheckNetworkConnection.isNetworkAvailable(this)){
            callStudentsApi();
        } else {
            mDisplayAlert.ShowAlert(SMSActivity.this, "Network Error", "Please check your internet connection!");
        }

        // position indexes mStudentBeanList directly, because the adapter is always built from
        // that same list.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(SMSActivity.this, mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                CheckBox checkBox = view.findViewById(R.id.list_item_attendance_checkbox);
                // performClick toggles the row's checkbox; its new checked state is then copied
                // into the bean so the list matches what is shown.
                checkBox.performClick();

                if(checkBox.isChecked()){
                    mStudentBeanList.get(position).setPresent(true);
                } else {
                    mStudentBeanList.get(position).setPresent(false);
                }

            }

            @Override
            public void onLongClick(View view, int position) { }
        }));

        // Add click listeners here
        mTextViewSend.setOnClickListener(this);
        mTextViewSelectAll.setOnClickListener(this);
        mTextViewClearAll.setOnClickListener(this);
    }

    private void initializeViews() {
        // Intitialize toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("SMS");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initializing all utils here
        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(this);


        // Initialize all views
        mRecyclerView = findViewById(R.id.activity_sms_recyclerView);
        mTextViewEmpty = findViewById(R.id.activity_sms_textView_empty);
        mTextViewSend = findViewById(R.id.activity_sms_textView_send);
        mTextViewSelectAll = findViewById(R.id.activity_sms_textView_select_all);
        mTextViewClearAll = findViewById(R.id.activity_sms_textView_clear_all);
        mEditTextMessage = findViewById(R.id.activity_sms_editText_message);

        // Initialize constructor here
        stringBuilderStudent = new StringBuilder();
        mStudentBeanList = new ArrayList<>();

    }


    /**
     * Posts the teacher and assignment ids stored in default SharedPreferences; a missing key is
     * sent as an empty string.
     */
    private void callStudentsApi() {
        mProgressDialog.setMessage("Looking for students...");
        mProgressDialog.show();

        Map<String, String> mParams = new HashMap<>();
        mParams.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        mParams.put("assignid", PreferenceManager.getDefaultSharedPreferences(this).getString("assign_id", ""));

        // The endpoint is the Singleton's base URL joined with the student-list path.
        mApiRequest.getPostResponse(this, mParams, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlStudentList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed first so that every branch below, including failures,
                // leaves it closed.
                mProgressDialog.dismiss();

                if(response != null){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The status match ignores case; any other status counts as failure and
                        // the server's "msg" is shown.
                        if(jsonObject.getString("status").equalsIgnoreCase("success")){

                            JSONArray jsonArray = jsonObject.getJSONArray("list");

                            // An empty "list" is not an error: it only switches to the empty-state
                            // text, with no alert.
                            if(jsonArray != null && jsonArray.length() > 0){

                                // Cleared before refilling, so calling this again replaces the
                                // students rather than appending duplicates.
                                mStudentBeanList.clear();

                                for(int i = 0; i < jsonArray.length(); i++){
                                    JSONObject mObject = jsonArray.getJSONObject(i);
                                    StudentBean mBean = new StudentBean();

                                    mBean.setId(mObject.getString("id"));
                                    mBean.setName(mObject.getString("std_name"));
                                    // Only the roll number is trimmed; id and name are stored
                                    // exactly as received.
                                    mBean.setRollNumber(mObject.getString("st_id").trim());
                                    // Every student starts selected, so pressing Send without
                                    // touching the list targets the whole class.
                                    mBean.setPresent(true);

                                    mStudentBeanList.add(mBean);
                                }

                                mRecyclerView.setVisibility(View.VISIBLE);
                                mTextViewEmpty.setVisibility(View.GONE);

                                // Adapter here
                                AttendanceAdapter mAdapter = new AttendanceAdapter(SMSActivity.this, mStudentBeanList, "");
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(SMSActivity.this);
                                mRecyclerView.setLayoutManager(mLayoutManager);
                                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                // A new adapter is bound on each successful load, so the rows
                                // redraw from the freshly filled list.
                                mRecyclerView.setAdapter(mAdapter);

                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                mTextViewEmpty.setVisibility(View.VISIBLE);
                            }

                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewEmpty.setVisibility(View.VISIBLE);

                            mDisplayAlert.ShowAlert(SMSActivity.this, "Student", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // Also reached when "status", "msg", "list" or a student field is missing,
                        // since the get* calls throw JSONException.
                        e.printStackTrace();
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewEmpty.setVisibility(View.VISIBLE);

                        mDisplayAlert.ShowAlert(SMSActivity.this, "oops!", "Unable to parse json data");
                    }
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewEmpty.setVisibility(View.VISIBLE);

                    mDisplayAlert.ShowAlert(SMSActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network or HTTP failures end in the same empty state as a failed response, with
                // HandleVolley's text in the alert.
                mProgressDialog.dismiss();
                mRecyclerView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);

                mDisplayAlert.ShowAlert(SMSActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Dispatches on view id; only the three views registered in onCreate reach this method.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_sms_textView_clear_all:
                // Clears every bean's present flag; beans already unselected are left as they are.
                for(int i = 0; i < mStudentBeanList.size(); i++){
                    if(mStudentBeanList.get(i).isPresent()){
                        mStudentBeanList.get(i).setPresent(false);
                    }
                }

                // The adapter is rebuilt so the rows' checkboxes redraw from the changed flags;
                // nothing is rebound when the list is empty.
                if(!mStudentBeanList.isEmpty()){
                    // Adapter here
                    AttendanceAdapter mAdapter = new AttendanceAdapter(SMSActivity.this, mStudentBeanList, "");
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(SMSActivity.this);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(mAdapter);
                }
                break;

            case R.id.activity_sms_textView_select_all:

                // Marks every bean present, the same state the list has right after loading.
                for(int i = 0; i < mStudentBeanList.size(); i++){
                    if(!mStudentBeanList.get(i).isPresent()){
                        mStudentBeanList.get(i).setPresent(true);
                    }
                }

                if(!mStudentBeanList.isEmpty()){
                    // Adapter here
                    AttendanceAdapter mAdapter = new AttendanceAdapter(SMSActivity.this, mStudentBeanList, "");
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(SMSActivity.this);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(mAdapter);
                }


                break;

            case R.id.activity_sms_textView_send:

                // Get all selected students
                stringBuilderStudent = new StringBuilder();
                int count = 0;

                // Checks run in order: an empty list, then a blank message after trimming, then no
                // selected student; each shows its own alert.
                if(!mStudentBeanList.isEmpty()){

                    if(!mEditTextMessage.getText().toString().trim().isEmpty()){

                        // Joins selected ids with commas and no trailing comma. For beans "7"
                        // (selected), "9" (not) and "12" (selected): "7" is appended at count 0,
                        // then "12" at the last index gets ",12", giving "7,12" with count 2.
                        for(int i = 0; i < mStudentBeanList.size(); i++){
                            if(mStudentBeanList.get(i).isPresent()){
                                if(count == 0){
                                    stringBuilderStudent.append(mStudentBeanList.get(i).getId());
                                } else {
                                    if(i == mStudentBeanList.size()-1){
                                        if(count > 0){
                                            stringBuilderStudent.append(",").append(mStudentBeanList.get(i).getId());
                                        } else {
                                            stringBuilderStudent.append(mStudentBeanList.get(i).getId());
                                        }
                                    } else {
                                        stringBuilderStudent.append(",").append(mStudentBeanList.get(i).getId());
                                    }
                                }
                                count++;
                            }

                        }
                        
                        // count is the number of selected students and is shown in the dialog
                        // title.
                        if(count > 0){
                            // Show confirmation dialog here
                            final Dialog dialog = new Dialog(SMSActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_box_sms);


                            final TextView textViewTitle = dialog.findViewById(R.id.dialog_box_sms_textView_title);
                            final TextView textViewHeading = dialog.findViewById(R.id.dialog_box_sms_textView_heading);
                            textViewTitle.setText("Are you sure want to send message to " + String.valueOf(count) + " students?");

                            final TextView textViewContinue = dialog.findViewById(R.id.dialog_box_sms_textView_continue);
                            final TextView textViewNotification = dialog.findViewById(R.id.dialog_box_sms_textView_notification);
                            final TextView textViewBoth = dialog.findViewById(R.id.dialog_box_sms_textView_both);


                            // onclick listeners here
                            textViewHeading.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            // In order the flags are sms, email and notify. This option sends SMS
                            // only; every option in this dialog passes "no" for email.
                            textViewContinue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if(mCheckNetworkConnection.isNetworkAvailable(SMSActivity.this)){
                                        callSMSApi("yes", "no", "no");
                                    } else {
                                        mDisplayAlert.ShowAlert(SMSActivity.this, "Network Error", "Please check your internet connection!");
                                    }
                                }
                            });

                            // Sends a notification only, with no SMS.
                            textViewNotification.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if(mCheckNetworkConnection.isNetworkAvailable(SMSActivity.this)){
                                        callSMSApi("no", "no", "yes");
                                    } else {
                                        mDisplayAlert.ShowAlert(SMSActivity.this, "Network Error", "Please check your internet connection!");
                                    }
                                }
                            });

                            // Sends both an SMS and a notification.
                            textViewBoth.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if(mCheckNetworkConnection.isNetworkAvailable(SMSActivity.this)){
                                        callSMSApi("yes", "no", "yes");
                                    } else {
                                        mDisplayAlert.ShowAlert(SMSActivity.this, "Network Error", "Please check your internet connection!");
                                    }
                                }
                            });

                            dialog.show();

                        } else {
                            mDisplayAlert.ShowAlert(SMSActivity.this, "Alert", "Select at least one student to send SMS");
                        }
                    } else {
                        mDisplayAlert.ShowAlert(SMSActivity.this, "Message Required", "Enter your message please...");
                    }

                } else {
                    mDisplayAlert.ShowAlert(SMSActivity.this, "Error!", "Student list empty");
                }



                break;
        }
    }

    /**
     * The three arguments are "yes"/"no" strings that the server receives as the sms, email and
     * notify parameters.
     */
    private void callSMSApi(String sms, String email, String notify) {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        Map<String, String> mParams = new HashMap<>();
        // The message is read again and trimmed at send time, so it reflects the field when the
        // dialog button is pressed.
        mParams.put("message", mEditTextMessage.getText().toString().trim());
        // studentids is the comma list built by the Send branch of onClick; that method must fill
        // the builder before this call.
        mParams.put("studentids", stringBuilderStudent.toString());
        mParams.put("sms", sms);
        mParams.put("email", email);
        mParams.put("notify", notify);
        mParams.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));

        mApiRequest.getPostResponse(this, mParams, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlSMS(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                if(response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // On success a toast is shown and the activity finishes, returning to the
                        // previous screen.
                        if(jsonObject.getString("status").equalsIgnoreCase("success")){

                            // SMS sent successful
                            Toast.makeText(SMSActivity.this, "Message has been sent successful", Toast.LENGTH_LONG).show();
                            finish();

                        } else {
                            mDisplayAlert.ShowAlert(SMSActivity.this, "Failed to send SMS!", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON, or has no "status" or "msg", lands here and
                        // keeps the screen open so the user can retry.
                        mDisplayAlert.ShowAlert(SMSActivity.this, "oops!", "Something went wrong at server side, try later");
                    }
                } else{
                    mDisplayAlert.ShowAlert(SMSActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Dismissed before alerting so the progress dialog never stays over the error
                // message.
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(SMSActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });

    }

}
