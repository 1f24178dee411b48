/*
 * Presents a leave-management menu of four cards, each opening its own screen, and asks the server
 * on creation whether the teacher may approve requests. onCreate builds the helpers and views,
 * then, only when online, calls calApprovalRole, which may reveal the two approval cards; the
 * visibility of the other two cards is never changed here. onClick routes each card by comparing
 * the clicked view with the stored references. Fonts are set up as in LeaveActivity, with
 * ViewPump.init before setContentView and the wrapped context from attachBaseContext.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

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

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveManagementActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences mPrefs;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheckNetworkConnection;
    private ProgressDialog mProgressDialog;

    // widgets
    private CardView mCardViewMyLeaves, mCardViewMyPermissions, mCardViewApproveLeaveRequest, mCardViewApprovePermissionRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("Poppins.ttf").setFontAttrId(R.attr.fontPath).build())).build());
        setContentView(R.layout.activity_leave_management);
        // Creates the helpers used by the network check below, so it must come first.
        initializeViews();
        // Offline, the role is never requested and the approval cards keep whatever visibility
        // their layout gives them.
        if(mCheckNetworkConnection.isNetworkAvailable(LeaveManagementActivity.this)){
            calApprovalRole();
        }else{
            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
        }
        mCardViewMyLeaves.setOnClickListener(this);
        mCardViewMyPermissions.setOnClickListener(this);
        mCardViewApproveLeaveRequest.setOnClickListener(this);
        mCardViewApprovePermissionRequest.setOnClickListener(this);
    }

    private void initializeViews() {
        // customizing toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Leave Management");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initializing objects
        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(LeaveManagementActivity.this);

        // initializing widgets
        mCardViewMyLeaves = findViewById(R.id.activity_leave_management_cardView_my_leaves);
        mCardViewMyPermissions = findViewById(R.id.activity_leave_management_cardView_my_permissions);
        mCardViewApproveLeaveRequest = findViewById(R.id.activity_leave_management_cardView_leave_approval);
        mCardViewApprovePermissionRequest = findViewById(R.id.activity_leave_management_cardView_permission_approval);

        // initializing shared preferences
        mPrefs = PreferenceManager.getDefaultSharedPreferences(LeaveManagementActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            // finish the currently running activity
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Posts teacherid from preferences, an empty string if missing, and keeps the progress dialog
     * up until the response or error arrives; its cancelable flag is not changed here.
     */
    private void calApprovalRole(){
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();

        Map<String, String> param = new HashMap<>();
        param.put("teacherid", mPrefs.getString("teacher_id", ""));

        mApiRequest.getPostResponse(LeaveManagementActivity.this, param, Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlApprovalRole(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if(responseObject.getString("status").equalsIgnoreCase("success")){
                        // Approval rights need both a success status and an approve value equal to
                        // "1", compared ignoring case; any other approve value leaves the cards as
                        // they are.
                        if(responseObject.getString("approve").equalsIgnoreCase("1")){
                            mCardViewApproveLeaveRequest.setVisibility(View.VISIBLE);
                            mCardViewApprovePermissionRequest.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // A non-success status shows the server's msg as a long toast and changes
                        // no card.
                        Toast.makeText(LeaveManagementActivity.this, responseObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Parse errors, including a missing approve or msg key, are only logged,
                    // leaving the cards unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure only closes the dialog; no message is shown and the approval
                // cards stay as laid out.
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Compares references with the fields set in initializeViews; a click from any other view
        // does nothing.
        if(view == mCardViewMyLeaves){
            startActivity(new Intent(LeaveManagementActivity.this, LeaveActivity.class));
        }else if(view == mCardViewMyPermissions){
            startActivity(new Intent(LeaveManagementActivity.this, MyPermissionsActivity.class));
        }else if(view == mCardViewApproveLeaveRequest){
            startActivity(new Intent(LeaveManagementActivity.this, ApproveLeaveActivity.class));
        }else if(view == mCardViewApprovePermissionRequest){
            startActivity(new Intent(LeaveManagementActivity.this, ApprovePermissionActivity.class));
        }
    }
}
