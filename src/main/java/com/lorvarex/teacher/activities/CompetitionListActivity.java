/*
 * Lists the competitions for the teacher whose id is stored under "teacher_id" in the default
 * shared preferences. onCreate sets up fonts and views. If the network is available,
 * callCompListApi posts that id to the competition-list URL from Singleton. The response callback
 * turns each entry of "list" into a Competition in mCompetitionList. It then shows the ListView
 * with CompetitionListAdapter, or, when the list is empty, shows the empty text and a dialog that
 * closes the activity. A missing network, a failed request or a malformed body ends in an alert
 * from DisplayAlert.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.CompetitionListAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.Competition;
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

public class CompetitionListActivity extends AppCompatActivity {

    /**
     * Once a response is handled, only one of this list and the empty text is made visible.
     */
    private ListView mListView;
    private TextView mTextViewEmpty;
    private CheckNetworkConnection mCheckNetworkConnection;
    private ProgressDialog mProgressDialog;
    private RequestQueue mRequestQueue;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    /**
     * Entries are appended in response order, and this same list object is given to the adapter.
     */
    private List<Competition> mCompetitionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is set up before setContentView so that inflating the layout below uses
        // Poppins.ttf as the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_competition_list);

        // Runs first because it creates the objects used by the network check and the alert below.
        initializeViews();

        if (mCheckNetworkConnection.isNetworkAvailable(CompetitionListActivity.this)) {
            callCompListApi();
        } else {
            // Without a network the request is skipped, and neither the list nor the empty-list
            // dialog appears.
            mDisplayAlert.ShowAlert(CompetitionListActivity.this, "Network Error",
                    "Please check your internet connection!");
        }

    }


    private void initializeViews() {
        // getSupportActionBar() returns null when the theme has no action bar, so this screen
        // needs a theme with one; the up arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Competition List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = findViewById(R.id.activity_competition_list_listView);
        mTextViewEmpty = findViewById(R.id.activity_competition_list_textView_empty);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mRequestQueue = Volley.newRequestQueue(this);
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();

        mProgressDialog = new ProgressDialog(CompetitionListActivity.this);
        mCompetitionList = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow sends android.R.id.home; it acts as back, and returning true marks the item
        // as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is what lets ViewPump intercept inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in initializeViews.
        mRequestQueue.stop();
    }


    private void callCompListApi() {
        mProgressDialog.setMessage("Loading, please wait...");
        // Shown before the request; both callbacks dismiss it first, before any parsing.
        mProgressDialog.show();

        Map<String, String> parameters = new HashMap<>();
        // A missing "teacher_id" preference falls back to an empty string, and the request is
        // still sent with it.
        parameters.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        System.out.println(parameters);

        mApiRequest.getPostResponse(CompetitionListActivity.this, parameters,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCompList(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        // Logs the raw body under the "comp_list" tag before parsing.
                        Log.d("comp_list", response);
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // The comparison is case-sensitive, so only an exact "success" parses
                            // the list; a missing "status" key throws into the catch.
                            if (mainObject.getString("status").equals("success")) {
                                // A missing or non-array "list" throws JSONException and ends in
                                // the catch alert.
                                JSONArray jsonArray = mainObject.getJSONArray("list");

                                // A missing key in any entry throws and stops the loop, and the
                                // catch below shows an alert instead of a partial list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // For example, a "list" of three entries yields three
                                    // Competition objects in the same order.
                                    Competition competition = new Competition();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    competition.setId(object.getString("id"));
                                    competition.setSubId(object.getString("comp_subid"));
                                    competition.setName(object.getString("comp_name"));
                                    competition.setDate(object.getString("competitiondate"));
                                    competition.setStartTime(object.getString("starttime"));
                                    competition.setEndTime(object.getString("endtime"));
                                    competition.setIncharge(object.getString("incharge"));
                                    competition.setReportingTime(object.getString("reporttime"));

                                    mCompetitionList.add(competition);
                                }

                            }

                        } catch (JSONException e) {
                            // A parse error shows an alert and skips the list and the "no
                            // competitions" dialog below.
                            e.printStackTrace();
                            mDisplayAlert.ShowAlert(CompetitionListActivity.this, "oops!", "Something went wrong at server side, try later");
                            return;
                        }

                        // Reached after success or a non-success status. Any other status looks
                        // the same as having no competitions.
                        if (mCompetitionList.isEmpty()) {
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);

                            // The dialog cannot be dismissed by back or an outside touch, so OK is
                            // the only way out, and it also finishes the activity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CompetitionListActivity.this, R.style.RightButtonsDialog);
                            builder.setTitle("oops!");
                            builder.setMessage("There are no competitions as of now. Please come back later...");
                            builder.setCancelable(false);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            });
                            builder.show();
                        } else {
                            // The adapter is built only when at least one competition was parsed.
                            mListView.setVisibility(View.VISIBLE);
                            mTextViewEmpty.setVisibility(View.GONE);
                            CompetitionListAdapter adapter = new CompetitionListAdapter(CompetitionListActivity.this, mCompetitionList);
                            mListView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mProgressDialog.dismiss();
                        // HandleVolley maps the Volley error to the alert's message; the list
                        // views are left as they were.
                        mDisplayAlert.ShowAlert(CompetitionListActivity.this, "oops!", mHandleVolley.handleError(error));
                    }
                });
    }
}
