/*
 * Fetches the teacher's circulars from the server and shows them through CircularAdapter. Tapping
 * a row opens that circular's web page outside the app. acknowledge posts an acknowledgement and
 * then fetches the list again. onCreate must run initializeViews first, because the click listener
 * and both requests use the helpers and views it creates. callCircularApi and acknowledge share
 * one progress dialog and mCircularList, which the adapter and the click listener both read by
 * position. Each reply is JSON with a "status" field, and any value other than "success" (case
 * ignored) is reported to the user from its "msg" field.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.CircularAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.CircularBean;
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

/**
 * Lists the circulars sent to the teacher. A circular not yet acknowledged offers an acknowledge
 * action; tapping a row opens the circular's page.
 */
public class CircularActivity extends AppCompatActivity {
    private ListView mListView;
    private TextView mTextViewEmpty;

    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    private ProgressDialog mProgressDialog;
    /**
     * Filled only by callCircularApi, which clears it first. The same instance is handed to
     * CircularAdapter, so a tapped row's position indexes straight into it in the click listener.
     */
    private List<CircularBean> mCircularList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process-wide font interceptor that the context wrapped in attachBaseContext
        // applies while views are inflated. It comes before setContentView so the layout inflated
        // here gets the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_circular);

        // Must come before the listener and the network call below, since both dereference the
        // fields it assigns.
        initializeViews();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The page address ends in "id=", so the circular id is appended to it.
                String url = Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCircularWeb() + mCircularList.get(position).getId();
                // The page opens outside this app through ACTION_VIEW, and the list itself is left
                // unchanged.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        // The network is checked only here. When offline, no request is made and nothing retries
        // it later.
        if (mCheckNetworkConnection.isNetworkAvailable(CircularActivity.this)) {
            callCircularApi();
        } else {
            mDisplayAlert.ShowAlert(CircularActivity.this, "Network Error", "Please check your internet connection!");
        }
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Circular");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(CircularActivity.this);

        mListView = findViewById(R.id.activity_circular_listView);
        mTextViewEmpty = findViewById(R.id.activity_circular_textView_empty);

        mCircularList = new ArrayList<>();
    }

    private void callCircularApi() {
        mProgressDialog.setMessage("Looking for circulars...");
        mProgressDialog.show();

        // Both ids come from the default preferences, and a missing one is sent as an empty string
        // rather than stopping the request.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Map<String, String> params = new HashMap<>();
        params.put("teacherid", prefs.getString("teacher_id", ""));
        params.put("schoolid", prefs.getString("school_id", ""));

        mApiRequest.getPostResponse(CircularActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCircular(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog closes on every outcome, including a
                // parse failure.
                mProgressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        JSONArray list = object.getJSONArray("list");
                        // Cleared before refilling so the reload that acknowledge triggers
                        // replaces the rows instead of appending duplicates.
                        mCircularList.clear();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            CircularBean bean = new CircularBean();
                            // getString throws when any of these keys is absent. The rest of the
                            // array is then abandoned, the partly filled list is never handed to
                            // an adapter, and the catch block hides the list view.
                            bean.setId(obj.getString("id"));
                            bean.setTitle(obj.getString("title"));
                            bean.setCateg(obj.getString("category"));
                            bean.setDesc(obj.getString("description"));
                            // "dd MMM yyyy": the adapter splits it into day, month and year.
                            bean.setDate(obj.getString("date"));
                            bean.setAckStatus(obj.getString("ack_status"));
                            bean.setAckDate(obj.getString("ack_date"));
                            bean.setAckTime(obj.getString("ack_time"));
                            mCircularList.add(bean);
                        }
                        // A success reply with an empty "list" array shows the empty-state text
                        // without any alert. A new adapter is built on every load rather than
                        // notifying the old one.
                        if (mCircularList.size() > 0) {
                            mListView.setVisibility(View.VISIBLE);
                            mTextViewEmpty.setVisibility(View.GONE);
                            mListView.setAdapter(new CircularAdapter(CircularActivity.this, mCircularList));
                        } else {
                            mListView.setVisibility(View.GONE);
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mListView.setVisibility(View.GONE);
                        mTextViewEmpty.setVisibility(View.VISIBLE);
                        // If "msg" is missing as well, getString throws and the generic alert from
                        // the catch block is shown instead.
                        mDisplayAlert.ShowAlert(CircularActivity.this, "Circular", object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListView.setVisibility(View.GONE);
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                    mDisplayAlert.ShowAlert(CircularActivity.this, "oops!", "Something went wrong at server side, try later");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mListView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                // HandleVolley turns the Volley failure into the alert text. The list is hidden
                // here just as it is for a parse failure.
                mDisplayAlert.ShowAlert(CircularActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    /**
     * Called by CircularAdapter's acknowledge action: records the teacher's acknowledgement of the
     * circular, then reloads the list so the row shows its date and time.
     */
    public void acknowledge(String id) {
        // Checked before the dialog is shown, so an offline tap leaves no progress dialog open.
        if (!mCheckNetworkConnection.isNetworkAvailable(CircularActivity.this)) {
            mDisplayAlert.ShowAlert(CircularActivity.this, "Network Error", "Please check your internet connection!");
            return;
        }
        mProgressDialog.setMessage("Acknowledging...");
        mProgressDialog.show();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Map<String, String> params = new HashMap<>();
        params.put("teacherid", prefs.getString("teacher_id", ""));
        // Only the teacher and circular ids are sent; the school id that the list request carries
        // is not part of this call.
        params.put("circularid", id);

        mApiRequest.getPostResponse(CircularActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAcknowledge(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        // On success the list is fetched again, which reopens the same progress
                        // dialog with its own message. The rows' acknowledgement fields come from
                        // that fresh response, not from this one.
                        callCircularApi();
                    } else {
                        mDisplayAlert.ShowAlert(CircularActivity.this, "Circular", object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mDisplayAlert.ShowAlert(CircularActivity.this, "oops!", "Something went wrong at server side, try later");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                // Unlike a failed list request, a failed acknowledgement leaves the current list
                // visible.
                mDisplayAlert.ShowAlert(CircularActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in initializeViews arrives as android.R.id.home and is handled like
        // the Back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets ViewPump intercept view inflation, so the font
        // set in onCreate takes effect.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
