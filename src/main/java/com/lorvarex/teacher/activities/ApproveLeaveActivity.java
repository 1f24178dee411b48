/*
 * Shows leave requests awaiting a teacher's decision and sends that decision back to the server.
 * onCreate sets the default font and builds the views and helpers in initializeViews. If a network
 * is available it then loads the list with callLeaves. callLeaves posts the teacher id, turns the
 * leaveslist array into LeaveBean objects held in mLeaveBeanList, and binds them to the
 * RecyclerView through ApprovalLeaveAdapter, which is also handed this activity. updateLeave posts
 * one leave id with a status and, when the server reports success, runs callLeaves again so the
 * list shows the change. showView and hideView switch between the list and the empty-state text.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.ApprovalLeaveAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.LeaveBean;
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

public class ApproveLeaveActivity extends AppCompatActivity {

    /**
     * Only one of these two views is visible at a time, toggled by showView and hideView.
     */
    private RecyclerView mRecyclerView;
    private TextView mTextViewEmpty;

    /**
     * These helpers are created in initializeViews, so any method that uses them must run after
     * onCreate has called it.
     */
    private CheckNetworkConnection mCheckNetworkConnection;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplayAlert;
    /**
     * One dialog is shared by the load and update requests; each request shows it, and both of its
     * callbacks dismiss it first.
     */
    private ProgressDialog mProgressDialog;
    private HandleVolley mHandleVolley;
    private SharedPreferences mPrefs;

    /**
     * Backs the adapter. callLeaves refills it in place, but clears it only when a non-empty array
     * arrives.
     */
    private List<LeaveBean> mLeaveBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before setContentView so the layout inflated next gets Poppins.ttf as its
        // default font and honours the fontPath attribute. It relies on the wrapped context set up
        // in attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_approve_leave);

        // Must run before the network check, because it creates mCheckNetworkConnection and
        // mDisplayAlert, which the next lines use.
        initializeViews();

        // With no connection the list is never requested: the views keep their layout visibility
        // and only an alert appears.
        if(mCheckNetworkConnection.isNetworkAvailable(this))
            callLeaves();
        else
            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
    }

    private void initializeViews() {
        // Shows the up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Approve Leave Requests");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.activity_approve_leave_recyclerView);
        mTextViewEmpty = findViewById(R.id.activity_approve_leave_textView_empty);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(this);
        mHandleVolley = new HandleVolley();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mLeaveBeanList = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Treats the up arrow as a back press and reports the event as handled; any other item
        // goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so ViewPump can intercept view inflation for this activity;
        // without it the font setup from onCreate would not reach the views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * The request is asynchronous. This method returns at once, and the result arrives in one of
     * the two listener callbacks below.
     */
    private void callLeaves() {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        // The teacher id is read from default shared preferences under the key teacher_id and is
        // the only form field sent.
        map.put("teacherid", mPrefs.getString("teacher_id", ""));

        // The endpoint is the base URL joined with the approve-leave path, both taken from the
        // Singleton instance.
        mApiRequest.getPostResponse(ApproveLeaveActivity.this, map,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlApproveLeave(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Case is ignored here, so a status of SUCCESS or Success passes just
                            // like success.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("leaveslist");

                                // An empty array counts as no data: the list view is hidden and
                                // mLeaveBeanList keeps whatever it held before.
                                if (jsonArray.length() > 0) {
                                    // Cleared before the refill so a reload replaces the old
                                    // entries rather than appending. For example, two old entries
                                    // and three new ones leave three, not five.
                                    mLeaveBeanList.clear();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each getString throws JSONException if its key is
                                        // missing. That aborts the loop and lands in the catch
                                        // below, so one malformed entry hides the whole list.
                                        JSONObject dataObject = jsonArray.getJSONObject(i);

                                        LeaveBean leaveBean = new LeaveBean();
                                        leaveBean.setId(dataObject.getString("leaveid"));
                                        leaveBean.setType(dataObject.getString("leavename"));
                                        leaveBean.setFromDate(dataObject.getString("from_date"));
                                        leaveBean.setToDate(dataObject.getString("to_date"));
                                        leaveBean.setSession(dataObject.getString("session"));
                                        leaveBean.setMessage(dataObject.getString("message"));
                                        leaveBean.setStatus(dataObject.getString("status"));
                                        leaveBean.setNoDays(dataObject.getString("no_of_days"));
                                        leaveBean.setTotal(dataObject.getString("tot_leave"));
                                        leaveBean.setTaken(dataObject.getString("leave_taken"));
                                        leaveBean.setBalance(dataObject.getString("avail_leave"));
                                        leaveBean.setStaffName(dataObject.getString("staff_name"));
                                        leaveBean.setRefNo(dataObject.getString("reference_no"));
                                        mLeaveBeanList.add(leaveBean);
                                    }

                                    // A new adapter and layout manager are built on every
                                    // successful load instead of updating the existing adapter.
                                    ApprovalLeaveAdapter mAdapter = new ApprovalLeaveAdapter(ApproveLeaveActivity.this, mLeaveBeanList, ApproveLeaveActivity.this);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ApproveLeaveActivity.this);
                                    mRecyclerView.setLayoutManager(mLayoutManager);
                                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                    mRecyclerView.setAdapter(mAdapter);
                                    showView();
                                } else {
                                    hideView();
                                }
                            } else {
                                // A non-success reply must also carry a msg key; without it
                                // getString throws and the catch shows the generic toast instead.
                                hideView();
                                Toast.makeText(ApproveLeaveActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Any parse failure, including a body that is not JSON at all, falls
                            // back to the empty state and a fixed message.
                            e.printStackTrace();
                            hideView();
                            Toast.makeText(ApproveLeaveActivity.this, "Something went wrong at server side", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Request failures get a fixed toast here, whereas updateLeave shows the
                        // text returned by mHandleVolley in an alert.
                        mProgressDialog.dismiss();
                        hideView();
                        Toast.makeText(ApproveLeaveActivity.this, "Something went wrong at server side, please try later", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mTextViewEmpty.setVisibility(View.GONE);
    }

    private void hideView() {
        mRecyclerView.setVisibility(View.GONE);
        mTextViewEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Public, so code outside this class can submit a decision for one leave. status is sent
     * exactly as given, with no check on its value, and a successful reply reloads the list after
     * a fresh network check.
     */
    public void updateLeave(String leaveId, String status) {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("leaveid", leaveId);
        map.put("status", status);
        map.put("teacherid", mPrefs.getString("teacher_id", ""));

        mApiRequest.getPostResponse(ApproveLeaveActivity.this, map,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlUpdateLeaveStatus(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The msg toast comes before the status check, so it also shows for
                            // failures. If msg is missing, the throw skips the reload and the
                            // error alert appears.
                            Toast.makeText(ApproveLeaveActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                            // Unlike callLeaves, this match is case-sensitive: a status of SUCCESS
                            // would show the toast but not reload the list.
                            if (jsonObject.getString("status").equals("success")) {
                                if(mCheckNetworkConnection.isNetworkAvailable(ApproveLeaveActivity.this))
                                    callLeaves();
                                else
                                    mDisplayAlert.ShowAlert(ApproveLeaveActivity.this, "Network Error", "Please check your internet connection!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mDisplayAlert.ShowAlert(ApproveLeaveActivity.this, "Error", "Something went wrong at server side");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mProgressDialog.dismiss();
                        // The alert text is whatever mHandleVolley.handleError returns for this
                        // error.
                        mDisplayAlert.ShowAlert(ApproveLeaveActivity.this, "oops!", mHandleVolley.handleError(error));
                    }
                });
    }
}
