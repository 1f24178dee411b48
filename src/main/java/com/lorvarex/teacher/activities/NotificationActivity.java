/*
 * Fetches the notifications for the teacher id stored in default SharedPreferences and shows them
 * in a list, or shows an empty-state text when there are none or the fetch fails. onCreate sets up
 * the font interceptor and the views, then calls callNotificationApi only when
 * CheckNetworkConnection reports a network; otherwise it shows an alert and no request is sent.
 * The response callback parses the JSON into NotifyBean objects held in mNotifyBeanList and
 * attaches a new NotificationAdapter over that list. Each outcome dismisses the progress dialog
 * and switches between the RecyclerView and the empty-state TextView.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.lorvarex.teacher.adapters.NotificationAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.NotifyBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity{
    private RecyclerView mRecyclerView;
    private TextView mTextViewEmpty;

    private CheckNetworkConnection mCheckNetworkConnection;
    private RequestQueue mRequestQueue;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    private ProgressDialog mProgressDialog;
    /**
     * Backing list handed to NotificationAdapter; it is cleared and refilled in place on each
     * successful response that has a non-empty list.
     */
    private List<NotifyBean> mNotifyBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is initialised before setContentView so that the layout inflated next goes
        // through the Calligraphy interceptor, which applies Poppins.ttf as the default font and
        // reads per-view fonts from the fontPath attribute.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_notification);

        // Must run before the network check, because it creates mCheckNetworkConnection,
        // mDisplayAlert and the views that the callbacks later touch.
        initializeViews();

        if (mCheckNetworkConnection.isNetworkAvailable(NotificationActivity.this)){
            callNotificationApi();
        }else {
            mDisplayAlert.ShowAlert(NotificationActivity.this,"Network Error","Please check your internet connection!");
        }
    }

    private void initializeViews(){
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Notification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mRequestQueue = Volley.newRequestQueue(NotificationActivity.this);
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(NotificationActivity.this);

        mRecyclerView = findViewById(R.id.activity_notification_recyclerView);
        mTextViewEmpty = findViewById(R.id.activity_notification_textView_empty);

        mNotifyBeanList = new ArrayList<>();

    }

    private void callNotificationApi(){
        mProgressDialog.setMessage("Looking for notifications...");
        // The dialog stays up until one of the two listener callbacks dismisses it.
        mProgressDialog.show();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Map<String, String> params = new HashMap<>();
        // If no teacher_id is stored, an empty string is sent rather than the key being left out.
        params.put("teacherid", prefs.getString("teacher_id",""));

        // Posts params to the base URL joined with the notification path from Singleton; the
        // listener below receives either the raw response body or a VolleyError.
        mApiRequest.getPostResponse(NotificationActivity.this, params, Singleton.getInstance().getUrlBase()+ Singleton.getInstance().getUrlNotification(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null){
                    try{
                        JSONObject object = new JSONObject(response);
                        // Status is compared case-insensitively, so SUCCESS and success both
                        // count; a missing status key throws JSONException and lands in the catch
                        // below.
                        if (object.getString("status").equalsIgnoreCase("success")){
                            JSONArray list = object.getJSONArray("list");
                            // A success with an empty list array shows the empty-state text
                            // without an alert and leaves the previous list contents and adapter
                            // as they were, only hidden.
                            if (list!=null && list.length() > 0){
                                mNotifyBeanList.clear();
                                for (int i=0; i<list.length(); i++){
                                    JSONObject notificationObject = list.getJSONObject(i);
                                    NotifyBean bean = new NotifyBean();
                                    bean.setMessage(notificationObject.getString("message").trim());
                                    bean.setDateTime(notificationObject.getString("sent_datetime"));
                                    // sent_datetime is split on single spaces and needs at least
                                    // three parts: for example "dd-mm-yyyy 10:30 AM" gives myDate
                                    // "dd-mm-yyyy" and myTime "10:30 AM", while setDateTime above
                                    // keeps the full string.
                                    String[] dateTimeParts = notificationObject.getString("sent_datetime").split(" ");
                                    bean.setMyDate(dateTimeParts[0]);
                                    bean.setMyTime(dateTimeParts[1]+" "+dateTimeParts[2]);
                                    mNotifyBeanList.add(bean);
                                }

                                mRecyclerView.setVisibility(View.VISIBLE);
                                mTextViewEmpty.setVisibility(View.GONE);
                                // A new adapter and layout manager are attached on every
                                // successful load instead of notifying an existing adapter.
                                final NotificationAdapter adapter = new NotificationAdapter(NotificationActivity.this,mNotifyBeanList);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(NotificationActivity.this);
                                mRecyclerView.setLayoutManager(layoutManager);
                                mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerView.setAdapter(adapter);

                            }else {
                                mRecyclerView.setVisibility(View.GONE);
                                mTextViewEmpty.setVisibility(View.VISIBLE);
                            }
                        }else {
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                            // On a non-success status the server's msg field is shown; if msg is
                            // absent, getString throws and the catch shows its generic alert
                            // instead.
                            mDisplayAlert.ShowAlert(NotificationActivity.this,"Notification",object.getString("msg"));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewEmpty.setVisibility(View.VISIBLE);
                        mDisplayAlert.ShowAlert(NotificationActivity.this,"oops!","Something went wrong at server side, try later");
                    }
                }else {
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                    mDisplayAlert.ShowAlert(NotificationActivity.this,"oops!","Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mRecyclerView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                // HandleVolley turns the VolleyError into the alert's message text.
                mDisplayAlert.ShowAlert(NotificationActivity.this,"oops!",mHandleVolley.handleError(error));
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow acts like the back button; returning true marks the item as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onDestroy() {
        // Stops the Volley queue created in initializeViews before the superclass tears the
        // activity down.
        mRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity;
        // without it the Calligraphy font settings would not reach the inflated views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
