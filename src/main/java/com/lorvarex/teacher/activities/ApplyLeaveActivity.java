/*
 * Runs the screen where a teacher applies for a new leave or edits an existing one, and posts the
 * form to the apply or edit endpoint chosen from the launch intent. On start it chains three
 * requests in a fixed order: current academic year id, then leave types (built into radio
 * buttons), then the leave total, taken and balance counts. Picking dates fills two parallel date
 * strings, dd-MM-yyyy for the leave request and yyyy-MM-dd for the holiday lookup, and each pick
 * refreshes a horizontal holiday list for that range. The session radio group (full day, morning,
 * afternoon) decides whether a to-date is needed and what day count is shown, and the send button
 * checks these fields before posting.
 */
package com.lorvarex.teacher.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.lorvarex.teacher.adapters.HolidayAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.HolidayBean;
import com.lorvarex.teacher.model.LeaveType;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through onClick for the send button and both date rows; the session and
 * type radio groups are read from shared fields rather than passed around.
 */
public class ApplyLeaveActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tapping either row opens a date picker; the to-date row is made INVISIBLE for half-day
     * sessions, so it keeps its space in the layout but cannot be tapped.
     */
    private LinearLayout mLinearLayoutFromDate, mLinearLayoutToDate;
    private HolidayAdapter mHolidayAdapter;
    private HandleVolley mHandleVolley;
    /**
     * The total, taken and balance views are filled only by callLeaveCountApi; selectType,
     * selectSession and noOfDays are headings given the bold font in initializeViews.
     */
    private TextView mTextViewFromDate, mTextViewToDate, mTextViewTotal, mTextViewTaken, mTextViewBalance, selectType, selectSession, noOfDays;
    /**
     * mEditTextDays holds the day count sent as no_of_days; it is filled by setNoDays for full-day
     * ranges, set to 0.5 for half days, or taken from the intent when editing.
     */
    private EditText mEditTextMessage, mEditTextDays;
    private DisplayAlert mDisplayAlert;
    private CheckNetworkConnection mCheckNetworkConnection;
    private RecyclerView mRecyclerView, mRecyclerViewHoliday;
    private ProgressBar mProgressBarHoliday;
    private TextView mTextViewEmpty, mTextViewSend;
    /**
     * Reused by every holiday response and handed to a new HolidayAdapter each time the list is
     * shown.
     */
    private List<HolidayBean> mHolidayBeanList;
    //Shared Preferences
    private SharedPreferences mPrefs;
    //Progress dialog:
    private ProgressDialog mProgressDialog;
    /**
     * mFromDate and mToDate use dd-MM-yyyy and go to the apply API; mFromDate2 and mToDate2 use
     * yyyy-MM-dd and go to the holiday API. mSession uses the codes "1" full day, "2" morning, "3"
     * afternoon, and starts at "1" to match the default full-day choice.
     */
    private String mFromDate = "", mToDate = "", mFromDate2 = "", mToDate2 = "", mLeaveId = "", mType = "", mSession = "1", mDays = "", mUrl = "";
    /**
     * Today's date, used as the initial selection of both date pickers.
     */
    private int mYear, mMonth, mDay;
    /**
     * Filled in the same order as the type radio buttons are added, so a child index in
     * mRadioGroupType is also an index into this list; onClick relies on that.
     */
    private List<LeaveType> mTypeList;
    private RadioGroup mRadioGroupType, mRadioGroupSession;
    private ApiRequest mApiRequest;
    /**
     * Set only when the intent carries an "id"; it makes callApplyApi send leaveid to the edit
     * endpoint.
     */
    private boolean isEdit = false;
    /**
     * Stays empty if the year request fails or returns no rows, in which case the leave count
     * request sends an empty year_id.
     */
    private String mCurrentYearId = "";
    //Volley:
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before setContentView so the views inflated from the layout get Poppins.ttf as
        // their default font through the wrapped context from attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_apply_leave);
        initializeViews();

        // An "id" extra means an existing leave is being edited, so the form is filled from the
        // intent extras and the edit URL is used instead of the apply URL.
        if (getIntent().getStringExtra("id") != null) {
            mUrl = Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlEditLeave();
            isEdit = true;
            getSupportActionBar().setTitle("Edit Leave");
            mLeaveId = getIntent().getStringExtra("id");
            mEditTextMessage.setText(getIntent().getStringExtra("message"));
            // Places the cursor after the existing message text so the user can carry on typing at
            // the end.
            mEditTextMessage.setSelection(getIntent().getStringExtra("message").length());
            mFromDate = getIntent().getStringExtra("from_date");
            // Rebuilds the yyyy-MM-dd form from dd-MM-yyyy by position: substring(6) is the year,
            // substring(3, 5) the month and substring(0, 2) the day, joined with dashes.
            mFromDate2 = mFromDate.substring(6) + "-" + mFromDate.substring(3, 5) + "-" + mFromDate.substring(0, 2);
            mTextViewFromDate.setText(mFromDate);
            mToDate = getIntent().getStringExtra("to_date");
            mTextViewToDate.setText(mToDate);
            mType = getIntent().getStringExtra("type");
            // Maps the session label from the intent to the session code; a label matching none of
            // the three leaves mSession at its default "1".
            switch (getIntent().getStringExtra("session")) {
                case "MORNING SESSION":
                    mSession = "2";
                    break;
                case "AFTERNOON SESSION":
                    mSession = "3";
                    break;
                case "FULL DAY":
                    mSession = "1";
                    break;
            }
            // These setChecked calls run before the listener is attached further down, so
            // restoring the edit state does not trigger the listener's reset of dates and day
            // count.
            switch (mSession) {
                case "1":
                    ((RadioButton) mRadioGroupSession.getChildAt(0)).setChecked(true);
                    break;
                case "2":
                    ((RadioButton) mRadioGroupSession.getChildAt(1)).setChecked(true);
                    // A half-day leave covers one date, so any to-date from the intent is dropped
                    // and the to-date row is hidden.
                    mTextViewToDate.setText("");
                    mToDate = "";
                    mLinearLayoutToDate.setVisibility(View.INVISIBLE);
                    break;
                case "3":
                    ((RadioButton) mRadioGroupSession.getChildAt(2)).setChecked(true);
                    mTextViewToDate.setText("");
                    mToDate = "";
                    mLinearLayoutToDate.setVisibility(View.INVISIBLE);
                    break;
            }
            // The day count from the intent is shown as is and not recomputed from the dates.
            mDays = getIntent().getStringExtra("days");
            mEditTextDays.setText(mDays);
        } else {
            // Without an "id" extra the form posts to the apply-leave endpoint.
            mUrl = Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlApplyLeave();
        }
        mTextViewSend.setOnClickListener(this);
        mLinearLayoutFromDate.setOnClickListener(this);
        mLinearLayoutToDate.setOnClickListener(this);
        // Each change of session clears both selected dates, so dates picked under one session are
        // never sent under another.
        mRadioGroupSession.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.activity_apply_leave_rb_full_day) {
                    mSession = "1";
                    mLinearLayoutToDate.setVisibility(View.VISIBLE);
                    // Full day needs both dates again; the day count is cleared until a to-date is
                    // picked and setNoDays fills it.
                    mFromDate = mToDate = "";
                    mEditTextDays.setText("");
                    mTextViewFromDate.setText("Select From Date");
                    mTextViewToDate.setText("Select To Date");

                } else if (checkedId == R.id.activity_apply_leave_rb_morning) {
                    mSession = "2";
                    // Morning leave uses only the from-date, so the to-date row is hidden and the
                    // count is fixed at half a day.
                    mLinearLayoutToDate.setVisibility(View.INVISIBLE);
                    mFromDate = mToDate = "";
                    mTextViewFromDate.setText("Select From Date");
                    mTextViewToDate.setText("Select To Date");
                    mEditTextDays.setText("0.5");

                } else if (checkedId == R.id.activity_apply_leave_rb_aftrernoon) {
                    mSession = "3";
                    // Afternoon handling matches morning apart from the session code "3".
                    mLinearLayoutToDate.setVisibility(View.INVISIBLE);
                    mFromDate = mToDate = "";
                    mTextViewFromDate.setText("Select From Date");
                    mTextViewToDate.setText("Select To Date");
                    mEditTextDays.setText("0.5");

                }
            }
        });
        // Starts the load chain: year id, then leave types, then leave counts, each step started
        // from the previous step's callbacks.
        if (mCheckNetworkConnection.isNetworkAvailable(this)) {
            callCurrentYearId();
        } else {
            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
        }
    }

    //Initialize Views:
    private void initializeViews() {
        // Shows the up arrow, which onOptionsItemSelected maps to back navigation; the title is
        // replaced with "Edit Leave" in onCreate when editing.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Apply Leave");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLinearLayoutFromDate = findViewById(R.id.activity_apply_leave_ll_from_date);
        mLinearLayoutToDate = findViewById(R.id.activity_apply_leave_ll_to_date);
        mRecyclerView = findViewById(R.id.activity_apply_leave_recyclerView);
        mRecyclerViewHoliday = findViewById(R.id.activity_apply_leave_recyclerView_holiday);
        mProgressBarHoliday = findViewById(R.id.activity_apply_leave_progressBar_holiday);
        mTextViewEmpty = findViewById(R.id.activity_apply_leave_textView_empty);
        mTextViewSend = findViewById(R.id.activity_apply_leave_textView_send);
        mTextViewFromDate = findViewById(R.id.activity_apply_leave_textView_from_date);
        mTextViewToDate = findViewById(R.id.activity_apply_leave_textView_to_date);
        mTextViewTotal = findViewById(R.id.activity_apply_leave_textView_total);
        mTextViewTaken = findViewById(R.id.activity_apply_leave_textView_taken);
        mTextViewBalance = findViewById(R.id.activity_apply_leave_textView_balance);
        mEditTextMessage = findViewById(R.id.activity_apply_leave_editText_message);
        mEditTextDays = findViewById(R.id.activity_apply_leave_edittext_days);
        selectType = findViewById(R.id.select_type);
        selectSession = findViewById(R.id.select_session);
        noOfDays = findViewById(R.id.no_of_days);
        mRadioGroupSession = findViewById(R.id.activity_apply_leave_radiogroup_session);
        mRadioGroupType = findViewById(R.id.activity_apply_leave_radiogroup_type);
        // Helper objects shared by every request and alert in this activity.
        mCheckNetworkConnection = new CheckNetworkConnection();
        // This queue is stopped in onDestroy; the requests themselves are sent through
        // mApiRequest.
        mRequestQueue = Volley.newRequestQueue(this);
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mTypeList = new ArrayList<>();
        mHolidayBeanList = new ArrayList<>();
        //Progress dialog initialization:
        mProgressDialog = new ProgressDialog(this);
        //Shared Preference:
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        //Fonts:
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");
        // Headings use the bold font explicitly, while other views get the default regular font
        // from the ViewPump setup.
        selectSession.setTypeface(typeface);
        selectType.setTypeface(typeface);
        noOfDays.setTypeface(typeface);

        //Current date:
        final Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, which matches what DatePickerDialog expects for its
        // initial month.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy interceptor set up in onCreate can apply fonts
        // while views are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_apply_leave_textView_send) {
            // Whatever is in the days field at send time is what gets posted, including a value
            // the user typed by hand.
            mDays = mEditTextDays.getText().toString().trim();
            // With no type checked, getCheckedRadioButtonId is -1, findViewById returns null and
            // indexOfChild gives -1, so mType keeps its earlier value, such as the type from the
            // edit intent.
            if (mRadioGroupType.indexOfChild(findViewById(mRadioGroupType.getCheckedRadioButtonId())) != -1) {
                mType = mTypeList.get(mRadioGroupType.indexOfChild(findViewById(mRadioGroupType.getCheckedRadioButtonId()))).getId();
            }
            // Checks run in order and only the first failing one is shown: message, session, dates
            // for the chosen session, leave type, then network.
            if (mEditTextMessage.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Type your leave letter content", Toast.LENGTH_LONG).show();
            } else if (mSession.equals("")) {
                Toast.makeText(this, "Please select session", Toast.LENGTH_LONG).show();
            } else if (mSession.equals("1") && (mFromDate.isEmpty() || mToDate.isEmpty())) {
                Toast.makeText(this, "Required from date and to date", Toast.LENGTH_LONG).show();
            } else if (!mSession.equals("1") && !mSession.equals("") && mFromDate.isEmpty()) {
                Toast.makeText(this, "Please select date", Toast.LENGTH_LONG).show();
            } else if (mType.equals("")) {
                Toast.makeText(this, "Please select leave type", Toast.LENGTH_LONG).show();
            } else if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                callApplyApi();
            } else {
                mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
            }

        } else if (id == R.id.activity_apply_leave_ll_from_date) {
            DatePickerDialog frompickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // DatePicker months arrive zero-based, so one is added; day 5 of month
                            // index 2 gives "05-03" followed by "-" and the year.
                            mFromDate = String.format("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year;
                            // Same date in yyyy-MM-dd order, used only by the holiday request.
                            mFromDate2 = year + "-" + String.format("%02d-%02d", monthOfYear + 1, dayOfMonth);
                            mTextViewFromDate.setText(mFromDate);
                            // A to-date picked for the earlier from-date is cleared, so it and
                            // its day count are picked again.
                            mToDate = "";
                            mTextViewToDate.setText("Select To Date");

                            // Until a to-date is picked, the holiday lookup covers just the
                            // from-date.
                            mToDate2 = mFromDate2;

                            // Refreshes the holiday list for the newly picked date.
                            callHolidayApi();
                        }
                    }, mYear, mMonth, mDay);
            // Dates before today cannot be picked as the from-date.
            frompickerDialog.getDatePicker().setMinDate(new Date().getTime());
            frompickerDialog.show();

        } else if (id == R.id.activity_apply_leave_ll_to_date) {
            // The to-date picker opens only after a from-date exists, because that date becomes
            // its minimum.
            if (!mFromDate.equals("")) {
                DatePickerDialog topickerDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Uses the same dd-MM-yyyy and yyyy-MM-dd formatting as the
                                // from-date picker.
                                mToDate = String.format("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year;
                                mToDate2 = year + "-" + String.format("%02d-%02d", monthOfYear + 1, dayOfMonth);
                                mTextViewToDate.setText(mToDate);

                                // Recomputes the day count from both dd-MM-yyyy strings, then
                                // queries holidays for the whole from-to range.
                                setNoDays();
                                callHolidayApi();
                            }
                        }, mYear, mMonth, mDay);

                // Parses the from-date so the to-date picker cannot go earlier than it; if parsing
                // fails, the picker opens with no minimum.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    topickerDialog.getDatePicker().setMinDate(sdf.parse(mFromDate).getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                topickerDialog.show();
            } else {
                Toast.makeText(this, "Please select from date...", Toast.LENGTH_LONG).show();
            }
        }
    }

    //Api Call:
    private void callApplyApi() {
        //Progress bar:
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        // Dates are sent in dd-MM-yyyy form; for half-day sessions todate is sent as an empty
        // string.
        Map<String, String> params = new HashMap<>();
        if (isEdit) {
            // leaveid is added only when editing, so the edit endpoint knows which leave to
            // update.
            params.put("leaveid", mLeaveId);
        }
        // Teacher id and year come from default shared preferences and are sent as empty strings
        // if missing.
        params.put("teacherid", mPrefs.getString("teacher_id", ""));
        params.put("year", mPrefs.getString("current_year", ""));
        params.put("fromdate", mFromDate);
        params.put("todate", mToDate);
        params.put("message", mEditTextMessage.getText().toString().trim());
        params.put("leave_type", mType);
        params.put("leave_session", mSession);
        params.put("no_of_days", mDays);
        mApiRequest.getPostResponse(this, params, mUrl, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");

                    // Status is compared without regard to case; on success the screen closes and
                    // returns a result to its caller.
                    if (status.equalsIgnoreCase("success")) {
                        Toast.makeText(ApplyLeaveActivity.this, "Success!", Toast.LENGTH_LONG).show();
                        // Reuses the launching intent as the result data, marking it with key "ok"
                        // so the caller can tell the leave was saved.
                        Intent i = getIntent();
                        i.putExtra("key", "ok");
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    } else {
                        // A non-success status shows the server's "msg" text; a missing "msg"
                        // raises JSONException and falls through to the generic alert below.
                        mDisplayAlert.ShowAlert(ApplyLeaveActivity.this, "oops!", jsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any malformed or unexpected response body ends here with a generic server
                    // error alert.
                    mDisplayAlert.ShowAlert(ApplyLeaveActivity.this, "oops!", "Something went wrong at server side, try later");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                // On a network error the list area is hidden and the empty-state text is shown
                // alongside the error alert.
                mRecyclerView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mDisplayAlert.ShowAlert(ApplyLeaveActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    //Get Current year id api:
    private void callCurrentYearId() {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();
        Map<String, String> params = new HashMap<>();
        // School id is read from default shared preferences; the year lookup needs nothing else.
        params.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));
        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCurrentYearId(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // This endpoint signals success with "yes", unlike the other endpoints here,
                    // which use "success".
                    if (status.equalsIgnoreCase("yes")) {
                        //Details getting from the array:
                        JSONArray jsonArray = jsonObject.getJSONArray("current_year");
                        // Only the first row of current_year is used as the year id.
                        if (jsonArray.length() > 0) {
                            JSONObject jObject = jsonArray.getJSONObject(0);
                            mCurrentYearId = jObject.getString("id");
                        }
                    } else {
                        // A non-"yes" status only shows the server message; the chain still
                        // carries on through the finally block.
                        Toast.makeText(ApplyLeaveActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs after success, a failed status or a JSON error alike, so the leave
                    // types always load next when the network is up.
                    if (mCheckNetworkConnection.isNetworkAvailable(ApplyLeaveActivity.this)) {
                        callLeaveMasterApi();
                    } else {
                        mDisplayAlert.ShowAlert(ApplyLeaveActivity.this, "Network Error", "Please check your internet connection!");
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                // A failed year request still moves on to the leave types, leaving mCurrentYearId
                // empty.
                if (mCheckNetworkConnection.isNetworkAvailable(ApplyLeaveActivity.this)) {
                    callLeaveMasterApi();
                } else {
                    mDisplayAlert.ShowAlert(ApplyLeaveActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
        });
    }

    //Api for leave master:
    private void callLeaveMasterApi() {
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        Map<String, String> params = new HashMap<>();
        // Leave types are requested per teacher id.
        params.put("teacherid", mPrefs.getString("teacher_id", ""));
        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlLeaveMaster(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // Compared with exact case here, unlike the case-insensitive checks in the
                    // other callbacks.
                    if (status.equals("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("leavemaster");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            LeaveType typeBean = new LeaveType();
                            JSONObject jObject = jsonArray.getJSONObject(i);

                            typeBean.setId(jObject.getString("id"));
                            typeBean.setName(jObject.getString("name"));
                            // Types are appended in response order; this order becomes the radio
                            // button order below.
                            mTypeList.add(typeBean);
                        }

                        //Adding radio buttons:
                        if (mTypeList.size() > 0) {
                            for (int i = 0; i < mTypeList.size(); i++) {
                                RadioButton radioButton = new RadioButton(ApplyLeaveActivity.this);
                                radioButton.setText(mTypeList.get(i).getName());
                                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        RadioGroup.LayoutParams.WRAP_CONTENT);
                                // 5dp top margin and left padding, converted to pixels for the
                                // current screen density.
                                layoutParams.setMargins(0, (int) dptopx(5), 0, 0);
                                radioButton.setLayoutParams(layoutParams);
                                radioButton.setPadding((int) dptopx(5), 0, 0, 0);
                                radioButton.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins.ttf"));
                                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                                // A StateListDrawable uses the first state set that matches, so
                                // checked or pressed buttons show the selected icon and the empty
                                // set at the end catches every other state.
                                StateListDrawable stateListDrawable = new StateListDrawable();
                                stateListDrawable.addState(new int[]{android.R.attr.state_checked}, getResources().getDrawable(R.mipmap.ic_selected));
                                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.mipmap.ic_selected));
                                stateListDrawable.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, getResources().getDrawable(R.mipmap.ic_selected));
                                stateListDrawable.addState(new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled}, getResources().getDrawable(R.mipmap.ic_selected));
                                stateListDrawable.addState(new int[]{}, getResources().getDrawable(R.mipmap.ic_unselected));
                                radioButton.setButtonDrawable(stateListDrawable);

                                // Added buttons get generated ids, which is what
                                // getCheckedRadioButtonId returns in onClick.
                                mRadioGroupType.addView(radioButton);
                            }
                            // In edit mode the button whose id matches the type from the intent is
                            // pre-checked; with mType empty nothing is checked.
                            for (int i = 0; i < mTypeList.size(); i++) {
                                if (!mType.equals("") && mTypeList.get(i).getId().equals(mType)) {
                                    ((RadioButton) mRadioGroupType.getChildAt(i)).setChecked(true);
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    if (mCheckNetworkConnection.isNetworkAvailable(ApplyLeaveActivity.this)) {
                        // Leave counts are loaded next whether or not the type list parsed.
                        callLeaveCountApi();
                    } else {
                        mDisplayAlert.ShowAlert(ApplyLeaveActivity.this, "Network Error", "Please check your internet connection!");
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                // Shows the request error, then still goes on to the leave count request if the
                // network is available.
                mDisplayAlert.ShowAlert(ApplyLeaveActivity.this, "oops!", mHandleVolley.handleError(error));
                if (mCheckNetworkConnection.isNetworkAvailable(ApplyLeaveActivity.this)) {
                    callLeaveCountApi();
                } else {
                    mDisplayAlert.ShowAlert(ApplyLeaveActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
        });
    }

    //Get leave count api:
    private void callLeaveCountApi() {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("teacherid", mPrefs.getString("teacher_id", ""));
        // Sends the year id found by callCurrentYearId, or an empty string if that step found
        // none.
        params.put("year_id", mCurrentYearId);
        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlLeaveCount(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // The three counts are shown as the server sends them; any other status leaves
                    // the views unchanged.
                    if (status.equalsIgnoreCase("success")) {

                        mTextViewTotal.setText(jsonObject.getString("tot_leave"));
                        mTextViewBalance.setText(jsonObject.getString("avail_leave"));
                        mTextViewTaken.setText(jsonObject.getString("leave_taken"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed count request only closes the progress dialog, with no alert.
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in initializeViews before the activity is torn down.
        mRequestQueue.stop();
        super.onDestroy();
    }

    //Converting dp to pixel
    private float dptopx(float dp) {
        // Scales dp by the display density; at density 2.0, 5dp gives 10 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void setNoDays() {
        // Expects both dates in dd-MM-yyyy, which is why it is called only after a to-date has
        // been picked.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd-MM-yyyy");
        DateTime firstDate = dtf.parseDateTime(mFromDate);
        DateTime secondDate = dtf.parseDateTime(mToDate);
        // Counts whole calendar days and adds one so both ends are included: from day 10 to day 12
        // of a month gives 2 plus 1, so 3; the same day twice gives 1.
        int value = Days.daysBetween(firstDate.toLocalDate(), secondDate.toLocalDate()).getDays();
        mEditTextDays.setText(String.valueOf(value + 1));
    }

    private void callHolidayApi() {
        // The holiday list stays hidden behind a progress bar until a non-empty result arrives.
        mProgressBarHoliday.setVisibility(View.VISIBLE);
        mRecyclerViewHoliday.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("teacherid", mPrefs.getString("teacher_id", ""));
        // Sends the yyyy-MM-dd forms; right after a from-date pick both values hold the same date.
        params.put("fromdate", mFromDate2);
        params.put("todate", mToDate2);
        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlHolidayList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressBarHoliday.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        //Details getting from the array:
                        JSONArray jsonArray = jsonObject.getJSONArray("holidays");

                        // The old list is cleared only when the new response has holidays; with an
                        // empty array the list simply stays hidden.
                        if (jsonArray.length() > 0) {
                            mHolidayBeanList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObject = jsonArray.getJSONObject(i);
                                HolidayBean holidayBean = new HolidayBean();
                                holidayBean.setId(jObject.getString("id"));
                                holidayBean.setName(jObject.getString("name"));
                                holidayBean.setFromDate(jObject.getString("from_date"));
                                holidayBean.setToDate(jObject.getString("to_date"));
                                mHolidayBeanList.add(holidayBean);
                            }

                            if (!mHolidayBeanList.isEmpty()) {

                                //Holiday Adapter:
                                mHolidayAdapter = new HolidayAdapter(ApplyLeaveActivity.this, mHolidayBeanList);
                                //Recycler view initialization:
                                final LinearLayoutManager layoutManager = new LinearLayoutManager(ApplyLeaveActivity.this, LinearLayoutManager.HORIZONTAL, false);
                                mRecyclerViewHoliday.setLayoutManager(layoutManager);
                                mRecyclerViewHoliday.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerViewHoliday.setAdapter(mHolidayAdapter);
                                mRecyclerViewHoliday.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On failure only the progress bar is hidden, so the holiday list stays hidden.
                mProgressBarHoliday.setVisibility(View.GONE);
            }
        });
    }
}
