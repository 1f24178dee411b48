/*
 * Lets the teacher pick a staff, class or room time table. On start, when a network is available,
 * callCurrentYearId posts the stored school_id to learn the current year id. Whether that call
 * succeeds or fails, it then runs checkEnableModules, which posts the stored teacher_id as
 * staff_id and shows or hides the staff option by the staffTT flag. The year id is kept in
 * mCurrentYearId and passed as the current_year_id extra to whichever time table screen the user
 * opens.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTableActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private LinearLayout mLinearLayoutStaff, mLinearLayoutClass, mLinearLayoutRoom;
    /**
     * Stays empty until the year request succeeds with a non-empty current_year list. A tap made
     * before that, or after a failure, passes the empty string on.
     */
    private String mCurrentYearId = "";
    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;

    private ProgressDialog mProgressDialog;
    private ApiRequest mApiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets Poppins.ttf as the default font for inflated views; it runs before setContentView
        // so the layout is inflated with it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_time_table_type);

        // Creates the helpers and dialog that the network check and callCurrentYearId rely on, so
        // it must run first.
        initializeViews();

        if (mCheckNetworkConnection.isNetworkAvailable(TimeTableActivity.this)) {
            callCurrentYearId();
        } else {
            mDisplayAlert.ShowAlert(TimeTableActivity.this, "Network Error", "Please check your internet connection!");
        }

        mLinearLayoutStaff.setOnClickListener(this);
        mLinearLayoutClass.setOnClickListener(this);
        mLinearLayoutRoom.setOnClickListener(this);
    }

    private void initializeViews() {

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Time Table");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLinearLayoutStaff = this.findViewById(R.id.activity_time_table_type_ll_staff);
        mLinearLayoutClass = this.findViewById(R.id.activity_time_table_type_ll_class);
        mLinearLayoutRoom = this.findViewById(R.id.activity_time_table_type_ll_room);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(TimeTableActivity.this);
    }

    /**
     * Posts school_id, empty when the preference is absent, to the current-year endpoint behind a
     * progress dialog. Each callback dismisses the dialog and then runs checkEnableModules, so the
     * module check happens even when the year id could not be read, and the two requests run one
     * after the other.
     */
    private void callCurrentYearId() {

        mProgressDialog.setMessage("Loading time table, please wait...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("school_id", PreferenceManager.getDefaultSharedPreferences(this).getString("school_id", ""));

        String url = Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCurrentYearId();

        mApiRequest.getPostResponse(TimeTableActivity.this, params, url, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mProgressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status other than "yes" toasts the server's msg, and a malformed reply or
                    // missing key is only logged. Either way mCurrentYearId keeps its value and
                    // control falls through to the module check.
                    if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("current_year");
                        if (jsonArray.length() > 0) {

                            JSONObject jsonObjectCurrentYear = jsonArray.getJSONObject(0);

                            // Only the id of the first current_year entry is used.
                            mCurrentYearId = jsonObjectCurrentYear.getString("id");
                        }
                    } else {
                        Toast.makeText(TimeTableActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The network is checked again because it may have dropped while the year request
                // was pending.
                if (mCheckNetworkConnection.isNetworkAvailable(TimeTableActivity.this)) {
                    checkEnableModules();
                } else {
                    mDisplayAlert.ShowAlert(TimeTableActivity.this, "Network Error", "Please check your internet connection!");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();

                if (mCheckNetworkConnection.isNetworkAvailable(TimeTableActivity.this)) {
                    checkEnableModules();
                } else {
                    mDisplayAlert.ShowAlert(TimeTableActivity.this, "Network Error", "Please check your internet connection!");
                }
            }
        });
    }

    /**
     * Asks which time table kinds the staff member may open, sending the stored teacher_id under
     * the staff_id parameter. No progress dialog is shown for this call. Only the staff entry's
     * visibility is changed here; the class and room entries keep what the layout gives them.
     */
    private void checkEnableModules() {

        Map<String, String> params = new HashMap<>();
        params.put("staff_id", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));

        String url = Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlTimeTableAccess();

        mApiRequest.getPostResponse(TimeTableActivity.this, params, url, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A staffTT value equal to "1" shows the staff entry, and any other value,
                    // e.g. "0" or "", hides it. A missing key or non-JSON reply throws, so only
                    // the error toast appears and visibility stays as it was.
                    if (jsonObject.getString("staffTT").equalsIgnoreCase("1")) {
                        mLinearLayoutStaff.setVisibility(View.VISIBLE);
                    } else {
                        mLinearLayoutStaff.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(TimeTableActivity.this, "Something went wrong at server side, please try later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed access request leaves the staff entry as laid out and only reports the
                // error.
                Toast.makeText(TimeTableActivity.this, "Something went wrong at server side, please try later", Toast.LENGTH_LONG).show();
            }
        });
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
        // Wrapping the base context makes inflation go through ViewPump, so the font interceptor
        // from onCreate applies.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View view) {

        // All three entries pass the same mCurrentYearId, so each time table screen receives the
        // year id from callCurrentYearId, or an empty string if it has not arrived.
        switch (view.getId()) {
            case R.id.activity_time_table_type_ll_staff:
                Intent intent = new Intent(TimeTableActivity.this, StaffTimeTableActivity.class);
                intent.putExtra("current_year_id", mCurrentYearId);
                startActivity(intent);
                break;
            case R.id.activity_time_table_type_ll_class:
                Intent intent1 = new Intent(TimeTableActivity.this, ClassTimeTableActivity.class);
                intent1.putExtra("current_year_id", mCurrentYearId);
                startActivity(intent1);
                break;
            case R.id.activity_time_table_type_ll_room:
                Intent intent2 = new Intent(TimeTableActivity.this, RoomTimeTableActivity.class);
                intent2.putExtra("current_year_id", mCurrentYearId);
                startActivity(intent2);
                break;
        }
    }
}
