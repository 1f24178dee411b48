/*
 * Shows permission requests awaiting a teacher's approval and posts the teacher's decision on each
 * one. onCreate sets the default font and creates views and helpers in initializeViews. It then
 * calls callPermissions when a network is available. callPermissions posts the teacher id,
 * converts the permissionlist array into PermissionBean objects in mPermissionBeanList, and binds
 * them through ApprovalPermissionAdapter, which is also handed this activity. updatePermission
 * posts one permission id and status to a separate endpoint and reloads the list on success.
 * showView and hideView choose between the list and the empty-state text.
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
import com.lorvarex.teacher.adapters.ApprovalPermissionAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.PermissionBean;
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

public class ApprovePermissionActivity extends AppCompatActivity {

    /**
     * Exactly one of these two views is shown after a load finishes, decided by showView or
     * hideView.
     */
    private RecyclerView mRecyclerView;
    private TextView mTextViewEmpty;

    /**
     * All helpers are built in initializeViews; onCreate depends on that call happening before its
     * network check.
     */
    private CheckNetworkConnection mCheckNetworkConnection;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplayAlert;
    /**
     * Shared by the list request and the update request, and dismissed at the start of every
     * callback.
     */
    private ProgressDialog mProgressDialog;
    private HandleVolley mHandleVolley;
    private SharedPreferences mPrefs;

    /**
     * Holds the beans given to the adapter; it is emptied only when a non-empty permissionlist
     * arrives.
     */
    private List<PermissionBean> mPermissionBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before setContentView so the inflated layout uses Poppins.ttf by default;
        // attachBaseContext provides the wrapped context this needs.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_approve_permission);

        // Creates mCheckNetworkConnection and mDisplayAlert, so it has to come before the check
        // below.
        initializeViews();

        // Offline, no request is made and only an alert is shown, so the list and empty text keep
        // their layout visibility.
        if(mCheckNetworkConnection.isNetworkAvailable(this))
            callPermissions();
        else
            mDisplayAlert.ShowAlert(ApprovePermissionActivity.this, "Network Error", "Please check your internet connection!");
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Approve Permission Requests");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.activity_approve_permission_recyclerView);
        mTextViewEmpty = findViewById(R.id.activity_approve_permission_textView_empty);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(this);
        mHandleVolley = new HandleVolley();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mPermissionBeanList = new ArrayList<>();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow acts as a back press and the event counts as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Lets ViewPump intercept inflation for this activity, so the font interceptor from
        // onCreate applies to its views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Sends the request and returns immediately; the list is built later in onResponse, or the
     * empty state is shown in onError.
     */
    private void callPermissions() {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        // The teacher id under the key teacher_id in default shared preferences is the only field
        // posted.
        map.put("teacherid", mPrefs.getString("teacher_id", ""));

        // This list uses getUrlApprovalPermission, while updatePermission posts to
        // getUrlApprovePermission; the two getter names differ by one word.
        mApiRequest.getPostResponse(ApprovePermissionActivity.this, map,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlApprovalPermission(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Matched without regard to case, so Success and SUCCESS are accepted
                            // as well.
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("permissionlist");

                                // No entries means the list view is hidden and mPermissionBeanList
                                // is left as it was.
                                if (jsonArray.length() > 0) {
                                    // Emptied first so a reload after an update replaces the
                                    // entries; three old rows and one new row give one row.
                                    mPermissionBeanList.clear();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // A missing key in any entry makes getString throw,
                                        // jumping to the catch, so no row is shown at all.
                                        JSONObject dataObject = jsonArray.getJSONObject(i);

                                        PermissionBean permissionBean = new PermissionBean();
                                        permissionBean.setId(dataObject.getString("id"));
                                        permissionBean.setRefNo(dataObject.getString("reference_no"));
                                        permissionBean.setDate(dataObject.getString("date"));
                                        permissionBean.setFromTime(dataObject.getString("from_time"));
                                        permissionBean.setToTime(dataObject.getString("to_time"));
                                        permissionBean.setMessage(dataObject.getString("message"));
                                        permissionBean.setStatus(dataObject.getString("status"));
                                        permissionBean.setStaffName(dataObject.getString("staff_name"));
                                        mPermissionBeanList.add(permissionBean);
                                    }

                                    // Every successful load builds a fresh adapter and layout
                                    // manager; this activity goes in as both the context and the
                                    // third argument.
                                    ApprovalPermissionAdapter mAdapter = new ApprovalPermissionAdapter(ApprovePermissionActivity.this, mPermissionBeanList, ApprovePermissionActivity.this);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ApprovePermissionActivity.this);
                                    mRecyclerView.setLayoutManager(mLayoutManager);
                                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                    mRecyclerView.setAdapter(mAdapter);
                                    showView();
                                } else {
                                    hideView();
                                }
                            } else {
                                // A non-success reply also needs msg; if it is missing, the catch
                                // shows its fixed toast instead.
                                hideView();
                                Toast.makeText(ApprovePermissionActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Covers bodies that are not JSON and replies lacking expected keys,
                            // both of which end in the empty state.
                            e.printStackTrace();
                            hideView();
                            Toast.makeText(ApprovePermissionActivity.this, "Something went wrong at server side", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Request failures show a fixed toast here, while updatePermission shows
                        // the text from mHandleVolley in an alert.
                        mProgressDialog.dismiss();
                        hideView();
                        Toast.makeText(ApprovePermissionActivity.this, "Something went wrong at server side, please try later", Toast.LENGTH_LONG).show();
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
     * Public, so callers outside this class can post a decision for one permission. status goes to
     * the server unchanged, and a success reply reloads the list through callPermissions.
     */
    public void updatePermission(String permissionId, String status) {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("permissionid", permissionId);
        map.put("status", status);
        map.put("teacherid", mPrefs.getString("teacher_id", ""));

        mApiRequest.getPostResponse(ApprovePermissionActivity.this, map,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlApprovePermission(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Shown before the status is checked, so the server's msg appears on
                            // failure too. A missing msg throws before any reload.
                            Toast.makeText(ApprovePermissionActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();

                            // A case-sensitive match, unlike callPermissions; a reply of Success
                            // would toast but not refresh the list.
                            if (jsonObject.getString("status").equals("success")) {
                                if(mCheckNetworkConnection.isNetworkAvailable(ApprovePermissionActivity.this))
                                    callPermissions();
                                else
                                    mDisplayAlert.ShowAlert(ApprovePermissionActivity.this, "Network Error", "Please check your internet connection!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mDisplayAlert.ShowAlert(ApprovePermissionActivity.this, "Error", "Something went wrong at server side");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        mProgressDialog.dismiss();
                        // The message body is the string mHandleVolley.handleError produces for
                        // this error.
                        mDisplayAlert.ShowAlert(ApprovePermissionActivity.this, "oops!", mHandleVolley.handleError(error));
                    }
                });
    }
}
