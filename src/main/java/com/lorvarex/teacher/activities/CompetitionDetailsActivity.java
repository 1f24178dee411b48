/*
 * Shows the details of one competition whose id arrives as the "comp_id" intent extra. onCreate
 * sets up fonts and views. If the network is available, callCompDetailsApi posts the id to the
 * competition-info URL built from Singleton. The response callback fills fixed text views from the
 * first entry of "competitionlists". It then builds one row per "comp_timings" entry into a
 * LinearLayout, using CompDetailsAdapter only to create the row views. A missing network, a failed
 * request, a non-success status or a malformed body each end in an alert from DisplayAlert.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.CompDetailsAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.CompDetailsBean;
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

public class CompetitionDetailsActivity extends AppCompatActivity {
    private CheckNetworkConnection mCheckNetworkConnection;
    private ProgressDialog mProgressDialog;
    private RequestQueue mRequestQueue;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    /**
     * Title labels get the bold typeface in initializeViews; the value views keep the default font
     * and are filled from the response.
     */
    private TextView mTextViewTitleCode, mTextViewTitleName, mTextViewTitleIncharge, mTextViewTitleOrganizer, mTextViewTitleAmount, mTextViewTitleDesc, mTextViewTitleVenue, mTextViewTitleDateTime, mTextViewTitleLastDate, mTextViewCode, mTextViewName, mTextViewIncharge, mTextViewOrganizer, mTextViewAmount, mTextViewDesc, mTextViewVenue, mTextViewLastDate;
    /**
     * Sent as the "compid" parameter; it stays empty when the intent has no "comp_id" extra, and
     * the request is still made with that empty value.
     */
    private String mCompId = "";
    /**
     * Container for the timing rows; it is cleared and refilled on each successful response that
     * has at least one competition.
     */
    private LinearLayout mLinearLayout;
    /**
     * Holds the parsed timings and is handed to CompDetailsAdapter; it is cleared before each
     * fill.
     */
    private List<CompDetailsBean> mCompDetailsBeanList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump is set up before setContentView so that inflating this layout goes through the
        // interceptor, which applies Poppins.ttf as the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_competition_details);

        // Must run before the network check below, because it creates mCheckNetworkConnection and
        // mDisplayAlert, which are null until then.
        initializeViews();

        if (getIntent().getStringExtra("comp_id")!=null){
            mCompId = getIntent().getStringExtra("comp_id");
        }

        // Without a network the API is never called, and the value views stay empty behind the
        // alert.
        if (mCheckNetworkConnection.isNetworkAvailable(CompetitionDetailsActivity.this)) {
            callCompDetailsApi();
        } else {
            mDisplayAlert.ShowAlert(CompetitionDetailsActivity.this, "Network Error",
                    "Please check your internet connection!");
        }
    }


    private void initializeViews() {
        // getSupportActionBar() returns null when the theme has no action bar, so these calls need
        // a theme that provides one; the up arrow enabled here is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Competition Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCompDetailsBeanList = new ArrayList<>();

        mCheckNetworkConnection = new CheckNetworkConnection();
        mRequestQueue = Volley.newRequestQueue(this);
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();

        mProgressDialog = new ProgressDialog(CompetitionDetailsActivity.this);

        // The bold face is loaded once from assets and shared by all nine title labels.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Poppins_Bold.ttf");

        mTextViewTitleCode = findViewById(R.id.activity_competition_details_textView_title_code);
        mTextViewTitleCode.setTypeface(typeface);
        mTextViewTitleName = findViewById(R.id.activity_competition_details_textView_title_name);
        mTextViewTitleName.setTypeface(typeface);
        mTextViewTitleIncharge = findViewById(R.id.activity_competition_details_textView_title_inchagre);
        mTextViewTitleIncharge.setTypeface(typeface);
        mTextViewTitleOrganizer = findViewById(R.id.activity_competition_details_textView_title_organizer);
        mTextViewTitleOrganizer.setTypeface(typeface);
        mTextViewTitleAmount = findViewById(R.id.activity_competition_details_textView_title_amount);
        mTextViewTitleAmount.setTypeface(typeface);
        mTextViewTitleDesc = findViewById(R.id.activity_competition_details_textView_title_desc);
        mTextViewTitleDesc.setTypeface(typeface);
        mTextViewTitleVenue = findViewById(R.id.activity_competition_details_textView_title_venue);
        mTextViewTitleVenue.setTypeface(typeface);
        mTextViewTitleDateTime = findViewById(R.id.activity_competition_details_textView_title_date_time);
        mTextViewTitleDateTime.setTypeface(typeface);
        mTextViewTitleLastDate = findViewById(R.id.activity_competition_details_textView_title_last_date);
        mTextViewTitleLastDate.setTypeface(typeface);

        mTextViewCode = findViewById(R.id.activity_competition_details_textView_code);
        mTextViewName = findViewById(R.id.activity_competition_details_textView_name);
        mTextViewIncharge = findViewById(R.id.activity_competition_details_textView_inchagre);
        mTextViewOrganizer = findViewById(R.id.activity_competition_details_textView_organizer);
        mTextViewAmount = findViewById(R.id.activity_competition_details_textView_amount);
        mTextViewDesc = findViewById(R.id.activity_competition_details_textView_desc);
        mTextViewVenue = findViewById(R.id.activity_competition_details_textView_venue);
        mTextViewLastDate = findViewById(R.id.activity_competition_details_textView_last_date);

        mLinearLayout = findViewById(R.id.activity_competition_details_ll_date_time);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initializeViews sends this id; it is treated as a back press and
        // consumed by returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what lets ViewPump intercept view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in initializeViews when the activity is destroyed.
        mRequestQueue.stop();
    }


    private void callCompDetailsApi() {
        // The dialog is shown before the request and dismissed first in both callbacks, so it is
        // closed whichever path the response takes.
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        Map<String, String> parameters = new HashMap<>();
        parameters.put("compid", mCompId);

        mApiRequest.getPostResponse(CompetitionDetailsActivity.this, parameters,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCompetitionInfo(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject mainObject = new JSONObject(response);
                            // The status is compared ignoring case, so "Success" or "SUCCESS" also
                            // pass; a missing "status" key throws and lands in the catch.
                            if (mainObject.getString("status").equalsIgnoreCase("success")) {
                                // getJSONArray throws JSONException when the key is absent or not
                                // an array, so that case ends in the catch alert rather than at
                                // the null test below.
                                JSONArray jsonArrayCompList = mainObject.getJSONArray("competitionlists");

                                // An empty array leaves every view untouched and shows no alert.
                                if (jsonArrayCompList != null && jsonArrayCompList.length() > 0) {

                                    // Only the first competition is shown; any further entries are
                                    // ignored.
                                    JSONObject jsonObject = jsonArrayCompList.getJSONObject(0);

                                    // Each getString throws on a missing key, which stops filling
                                    // part-way; views set before the failure keep their new text,
                                    // and the catch shows an alert.
                                    mTextViewCode.setText(jsonObject.getString("comp_code"));
                                    mTextViewName.setText(jsonObject.getString("comp_name"));
                                    mTextViewIncharge.setText(jsonObject.getString("overall_inchrg"));
                                    mTextViewOrganizer.setText(jsonObject.getString("organiser"));
                                    // The amount is prefixed with the rupee sign U+20B9, so a
                                    // "reg_amt" of "500" shows as the sign followed by 500.
                                    mTextViewAmount.setText("\u20B9" + jsonObject.getString("reg_amt"));
                                    // A null family with NORMAL style picks the platform default
                                    // typeface, replacing the font this one view had.
                                    mTextViewAmount.setTypeface(null, Typeface.NORMAL);
                                    mTextViewDesc.setText(jsonObject.getString("descr"));
                                    mTextViewVenue.setText(jsonObject.getString("venue"));
                                    mTextViewLastDate.setText(jsonObject.getString("last_reg_date"));

                                    JSONArray array = jsonObject.getJSONArray("comp_timings");
                                    // Cleared before refilling, so a second successful response
                                    // does not append to the timings from the first.
                                    mCompDetailsBeanList.clear();
                                    // For example, two entries in "comp_timings" produce two beans
                                    // and, below, two rows; an empty array produces no rows.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject timeObject = array.getJSONObject(i);

                                        CompDetailsBean bean = new CompDetailsBean();
                                        bean.setStaffName(timeObject.getString("staffnames"));
                                        bean.setCompDate(timeObject.getString("comp_date"));
                                        bean.setStartTime(timeObject.getString("start_time"));
                                        bean.setEndTime(timeObject.getString("end_time"));
                                        bean.setReportTime(timeObject.getString("report_time"));

                                        mCompDetailsBeanList.add(bean);
                                    }
                                    // The adapter is never attached to a list view; it only
                                    // supplies row views for the loop below.
                                    CompDetailsAdapter adapter = new CompDetailsAdapter(CompetitionDetailsActivity.this, mCompDetailsBeanList);

                                    // Removes rows from any earlier response before the new ones
                                    // are added.
                                    mLinearLayout.removeAllViews();

                                    // Inflate each timing row directly into the layout
                                    for (int i = 0; i < adapter.getCount(); i++) {
                                        // Passing null as the convertView gives the adapter no row
                                        // to reuse, since every row stays in the layout.
                                        View item = adapter.getView(i, null, mLinearLayout);
                                        mLinearLayout.addView(item);
                                    }
                                }

                            } else {
                                mDisplayAlert.ShowAlert(CompetitionDetailsActivity.this, "oops!", "Something went wrong at server side");
                            }

                        } catch (JSONException e) {
                            // A malformed body or missing key arrives here after the dialog is
                            // already dismissed and shows the same alert as a non-success status.
                            e.printStackTrace();
                            mDisplayAlert.ShowAlert(CompetitionDetailsActivity.this, "oops!", "Something went wrong at server side");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mProgressDialog.dismiss();
                        // HandleVolley turns the Volley error into the message shown in the alert.
                        mDisplayAlert.ShowAlert(CompetitionDetailsActivity.this, "oops!", mHandleVolley.handleError(error));
                    }
                });
    }

}
