/*
 * Fetches the visitor list for the teacher id kept in default preferences and shows it in a
 * RecyclerView, or an empty-state text when there is nothing to show. onCreate installs the font
 * interceptor and builds the helpers in initializeViews. Only after that does it check the network
 * and call callVisitorApi, because the check uses a helper created there. The request callback
 * parses the JSON into VisitorBean objects, marks appointments on the date captured at start-up as
 * "Today", and switches between the list and the empty text. Every response and error path
 * dismisses the progress dialog first.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.VisitorAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.VisitorBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private ProgressDialog mProgressDialog;
    private TextView mTextViewEmpty;
    private CheckNetworkConnection mCheckNetworkConnection;
    private RequestQueue mRequestQueue;
    private List<VisitorBean> mVisitorBeanList;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    /**
     * Today's date, read once in initializeViews. mMonth is the zero-based Calendar month, so
     * callVisitorApi adds 1 when it formats the date.
     */
    private int mYear, mMonth, mDay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewPump setup runs before setContentView so that the layout inflated next already
        // passes through the Calligraphy interceptor and gets the default font. attachBaseContext
        // supplies the matching context wrapper.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_visitor);
        initializeViews();
        // mCheckNetworkConnection exists only after initializeViews, so this order matters. When
        // offline, the screen shows an alert and makes no request.
        if (mCheckNetworkConnection.isNetworkAvailable(VisitorActivity.this)) {
            callVisitorApi();
        } else {
            mDisplayAlert.ShowAlert(VisitorActivity.this, "Network Error", "Please check your internet connection!");
        }
    }//onCreate closed

    private void initializeViews() {
        // The home-as-up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Visitors");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCheckNetworkConnection = new CheckNetworkConnection();
        // Stopped again in onDestroy.
        mRequestQueue = Volley.newRequestQueue(VisitorActivity.this);
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(VisitorActivity.this);
        mRecyclerView = findViewById(R.id.activity_visitor_recyclerView);
        mTextViewEmpty = findViewById(R.id.activity_visitor_textView_empty);
        mVisitorBeanList = new ArrayList<>();
        // Captured once per activity instance, so the "Today" label compares against the date on
        // which this screen was created.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }//initializeViews closed

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow behaves like the back key; every other item goes to the default handling.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }//onOptionsItemSelected closed

    private void callVisitorApi() {
        mProgressDialog.setMessage("Looking for visitors...");
        mProgressDialog.show();
        Map<String, String> mapParams = new HashMap<>();
        // Falls back to an empty string when no "teacher_id" is stored, and that empty id is still
        // posted.
        mapParams.put("employee_id", PreferenceManager.getDefaultSharedPreferences(VisitorActivity.this)
                .getString("teacher_id", ""));
        // The endpoint is the base URL joined with the visitors path, both read from the
        // Singleton.
        mApiRequest.getPostResponse(VisitorActivity.this, mapParams, Singleton.getInstance().getUrlBase() +
                Singleton.getInstance().getUrlVisitors(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // Dismissed before any parsing so that no outcome below leaves the dialog on
                // screen.
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // status is sent as a string, not an integer
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("notifyList");
                            // An empty "notifyList" hides the list and shows the empty text, with
                            // no alert.
                            if (jsonArray.length() > 0) {
                                // Cleared before refilling so the list holds only the items from
                                // this response.
                                mVisitorBeanList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    VisitorBean mVisitorBean = new VisitorBean();
                                    // getString throws on any missing key, which sends the whole
                                    // response to the catch branch.
                                    mVisitorBean.setId(object.getString("id"));
                                    mVisitorBean.setName(object.getString("visitor_name"));
                                    mVisitorBean.setPhone(object.getString("visitor_phone"));
                                    mVisitorBean.setAppType(object.getString("appointment_type"));
                                    mVisitorBean.setPeople(object.getString("no_of_people"));
                                    mVisitorBean.setType(object.getString("visitor_type"));
                                    mVisitorBean.setPurpose(object.getString("purpose"));
                                    // Splitting on one space separates the date part from the time
                                    // part. A value that is empty or starts with a space gives an
                                    // empty first part, and the raw string is stored unchanged.
                                    String[] app_date_time = object.getString("appointment_datetime").split(" ");
                                    if(app_date_time[0].length() > 0) {
                                        // dd-MM-yyyy of today, to mark today's appointments
                                        String currentDate = String.format("%02d-%02d", mDay, mMonth + 1) +
                                                "-" + mYear;
                                        String appointmentDate = app_date_time[0];
                                       if(appointmentDate.equalsIgnoreCase(currentDate)){
                                           // Rebuilt from the first two split parts; a date part
                                           // equal to today with time "10:30" becomes "Today (
                                           // <date> 10:30 )".
                                           mVisitorBean.setAppDate("Today ( "+app_date_time[0]+" "+app_date_time[1]+" )");
                                       }
                                       else {
                                           mVisitorBean.setAppDate(object.getString("appointment_datetime"));
                                       }
                                    }else {
                                        mVisitorBean.setAppDate(object.getString("appointment_datetime"));
                                    }
                                    mVisitorBeanList.add(mVisitorBean);
                                }
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mTextViewEmpty.setVisibility(View.GONE);
                                // Each successful response attaches a new adapter and layout
                                // manager rather than reusing an existing adapter.
                                VisitorAdapter mVisitorAdapter = new VisitorAdapter(VisitorActivity.this, mVisitorBeanList);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(VisitorActivity.this);
                                mRecyclerView.setLayoutManager(mLayoutManager);
                                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerView.setAdapter(mVisitorAdapter);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                mTextViewEmpty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                            mDisplayAlert.ShowAlert(VisitorActivity.this, "Visitor",
                                    jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, a missing key or a "notifyList" that is not an array all
                        // end here, with the empty text and a generic alert.
                        e.printStackTrace();
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewEmpty.setVisibility(View.VISIBLE);
                        mDisplayAlert.ShowAlert(VisitorActivity.this, "oops!", "Something went wrong at server side, try later");
                    }

                } else {
                    // A null body is treated like a failed fetch.
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                    mDisplayAlert.ShowAlert(VisitorActivity.this, "oops!", "Unable to fetch data from server");
                }

            }//response closed

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mRecyclerView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                // HandleVolley turns the Volley error into the text of the alert.
                mDisplayAlert.ShowAlert(VisitorActivity.this, "oops!", mHandleVolley.handleError(error));
            }//error closed
        });
    }//callVisitorApi closed

    @Override
    protected void onDestroy() {
        // Stops the queue built in initializeViews before the activity is torn down.
        mRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept inflation for this activity, which the
        // font setup in onCreate relies on.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }//attachBaseContext closed

}//class closed
