/*
 * Shows a month calendar of events for the signed-in teacher. On start it checks the network and
 * asks the server for the current school year by school id. It stores the reply under
 * "current_year" in the default preferences, and only then requests the month's event list, so the
 * event request always follows the year request, whether that succeeded or failed. The event reply
 * is parsed into EventObjects in mEventsList, which is handed to the CalendarCustomView to draw.
 */
package com.lorvarex.teacher.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.bumptech.glide.util.Preconditions;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.EventObjects;
import com.lorvarex.teacher.utils.CalendarCustomView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarActivity extends AppCompatActivity {

    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private HandleVolley mHandle;
    private ApiRequest mApiRequest;
    private ProgressDialog mProgressDialog;
    CalendarCustomView mCalendarView;
    private SharedPreferences mPrefs;
    /**
     * Holds the year from the last successful year reply and stays empty otherwise; the event
     * request reads the stored preference, not this field.
     */
    private String mCurrentYear = "";

    /**
     * Shared between replies: a successful event reply clears and refills it, then passes it to
     * the calendar view.
     */
    private List<EventObjects> mEventsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets Poppins as the default font for views inflated after this call, so it has to come
        // before setContentView; it works with the wrapped context from attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_calendar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Calendar");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Creates the helpers used below; the network check on the next line needs mCheck to exist
        // already.
        initializeViews();
        // With no network the year request is skipped, so no calendar request is made either and
        // the user only sees the alert.
        if (mCheck.isNetworkAvailable(this)) {
            callYearApi();
        } else {
            mDisplay.ShowAlert(this, "Network Error!", "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        mCalendarView = findViewById(R.id.activity_calendar_custom_calendar);
        mEventsList = new ArrayList<>();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolley();
        mApiRequest = new ApiRequest();
        mProgressDialog = new ProgressDialog(this);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Returns the English ordinal suffix for a day of the month; days outside 1 to 31 throw
     * IllegalArgumentException from the precondition. Eleven to thirteen are caught first because
     * their last digit would give st, nd or rd: 12 gives th, while 22 reaches the switch, 22 % 10
     * is 2, and gives nd.
     */
    public String getDayOfMonthSuffix(final int n) {
        Preconditions.checkArgument(n >= 1 && n <= 31, "illegal day of month: " + n);
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Posts the stored school id, which is an empty string if none is saved. Only a reply whose
     * "message" is "success" updates the year. JSON errors and request errors are only logged.
     * Either way the month's events are requested once the reply or error is in, if the screen is
     * still open.
     */
    private void callYearApi() {
        Map<String, String> params = new HashMap<>();
        SharedPreferences mSharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        params.put("schoolid", mSharedPreferences.getString("school_id", ""));
        System.out.println(params);
        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCurrentYear(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("message").equals("success")) {
                        mCurrentYear = object.getString("result");
                        // apply() writes to disk later but updates the in-memory preferences at
                        // once, so the event request reads the new value straight away.
                        mPrefs.edit().putString("current_year", mCurrentYear).apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The calendar request waits for the year reply, so it sends this year.
                    callMonthApi();
                }
            }

            @Override
            public void onError(VolleyError e) {
                Log.d("Year", e.toString());
                // Without a reply the calendar request uses the year stored from an earlier call.
                callMonthApi();
            }
        });
    }

    // Requests this month's events, or says the network is gone. A year reply that arrives after
    // the screen is gone starts nothing.
    private void callMonthApi() {
        if (isDestroyed()) {
            return;
        }
        if (mCheck.isNetworkAvailable(this)) {
            callCalendarApi(Calendar.getInstance());
        } else {
            mDisplay.ShowAlert(this, "Network Error!", "Network connection unavailable!\nPlease check your network connection...");
        }
    }

    /**
     * Requests the events for the year and month of the given calendar; its day and time are not
     * used. The year param is the calendar year, while cyear is the school year stored by the year
     * request, which is empty if none was ever stored.
     */
    public void callCalendarApi(final Calendar calendar) {
        // Event dates from the server must be day-month-year separated by dashes; any other form
        // throws ParseException in the reply handler.
        @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        mProgressDialog.setMessage("Loading Calendar");
        mProgressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("teacherid", mPrefs.getString("teacher_id", ""));
        params.put("year", calendar.get(Calendar.YEAR) + "");
        // Calendar.MONTH counts from zero, so one is added and the result padded to two digits:
        // March is 2, sent as 03.
        params.put("month", String.format("%02d", calendar.get(Calendar.MONTH) + 1));
        params.put("cyear", mPrefs.getString("current_year", ""));
        mApiRequest.getPostResponse(CalendarActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlEventList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject jsonObject;
                    // Only a success status replaces the events; on any other status the list
                    // keeps the earlier entries and those are drawn again.
                    if (object.getString("status").equals("success")) {
                        JSONArray jsonArray = object.getJSONArray("calender_eventslist");
                        mEventsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            EventObjects eventObjects = new EventObjects();
                            eventObjects.setFromDate(sdf.parse(jsonObject.getString("event_from")));
                            eventObjects.setToDate(sdf.parse(jsonObject.getString("event_to")));
                            eventObjects.setCateg(jsonObject.getString("category"));
                            eventObjects.setMessage(jsonObject.getString("event_name"));
                            eventObjects.setApplicable(jsonObject.getString("applicable_classes"));
                            mEventsList.add(eventObjects);
                        }
                    }
                    // Reached only when every event parsed; a JSON or date error partway leaves
                    // the list partly refilled and the view is not refreshed.
                    mCalendarView.setUpCalendarAdapter(mEventsList);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError e) {
                mProgressDialog.dismiss();
                // Error reporting is left to HandleVolley; the calendar view keeps what it showed.
                mHandle.handleError(e);
            }
        });
    }

    /**
     * Wraps the base context so the ViewPump interceptor set up in onCreate can apply the font to
     * inflated views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
