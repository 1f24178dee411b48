/*
 * Shows a teacher's leave history in a list and lets them open the leave application form. It also
 * exposes public methods that edit or delete a row, looked up by position in the same bean list
 * given to the adapter. Loading is a chain: onCreate checks the network and calls
 * callLeaveHistoryApi, whose response handling always ends by calling callLeavePolicy, which
 * stores a policy document path in mPolicyPath. The apply button reads that path: empty opens the
 * form directly, otherwise an agreement dialog showing the policy must be accepted first. Every
 * route to the form uses Config.REQUEST_CODE, so onActivityResult can reload the list after a
 * successful submission.
 */
package com.lorvarex.teacher.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.LeaveAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.LeaveHistoryBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.Config;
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

public class LeaveActivity extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences mPrefs;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private CheckNetworkConnection mCheckNetworkConnection;
    private RequestQueue mRequestQueue;
    private HandleVolley mHandleVolley;
    private ProgressDialog mProgressDialog;

    // widgets
    private RecyclerView mRecyclerView;
    private TextView mTextViewEmpty;
    private Button mButtonApply;

    /**
     * Filled by callLeaveHistoryApi and handed to each new LeaveAdapter; editLeave and deleteLeave
     * look rows up by position here, so those positions must match what the adapter shows.
     */
    private List<LeaveHistoryBean> mLeaveHistoryBeanList;
    /**
     * Stays empty until callLeavePolicy gets a success response; onClick uses its emptiness to
     * decide whether the agreement dialog is shown.
     */
    private String mPolicyPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the default font for views inflated afterwards, so it has to run before
        // setContentView; attachBaseContext supplies the wrapped context that applies it.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder().setDefaultFontPath("Poppins.ttf").setFontAttrId(R.attr.fontPath).build())).build());
        setContentView(R.layout.activity_leaves);

        // Must run before the network check below, since it creates mCheckNetworkConnection,
        // mDisplayAlert and the other helpers used from here on.
        initializeViews();

        // Offline, neither the history nor the policy is requested, so mPolicyPath stays empty and
        // the apply button opens the form without the dialog.
        if(mCheckNetworkConnection.isNetworkAvailable(LeaveActivity.this)){
            callLeaveHistoryApi();
        }else{
            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
        }

        mButtonApply.setOnClickListener(this);


    }

    private void initializeViews() {
        // customizing toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Leaves");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initializing shared preferences
        mPrefs = PreferenceManager.getDefaultSharedPreferences(LeaveActivity.this);

        // inti widgets
        mRecyclerView = findViewById(R.id.activity_leaves_recyclerView);
        mTextViewEmpty = findViewById(R.id.activity_leaves_textView_empty);
        mButtonApply = findViewById(R.id.activity_leaves_button_apply);

        // initializing objects
        mCheckNetworkConnection = new CheckNetworkConnection();
        // This queue is only stopped in onDestroy; the requests in this class are sent through
        // mApiRequest.
        mRequestQueue = Volley.newRequestQueue(LeaveActivity.this);
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(LeaveActivity.this);

        mLeaveHistoryBeanList = new ArrayList<>();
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

    /**
     * Posts teacherid and year read from preferences, each defaulting to an empty string when
     * missing, to the history URL built from the Singleton base and path. The dialog is made
     * non-cancelable, so the screen stays blocked until onResponse or onError dismisses it.
     */
    public void callLeaveHistoryApi(){
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        Map<String, String> param = new HashMap<>();
        param.put("teacherid", mPrefs.getString("teacher_id", ""));
        param.put("year", mPrefs.getString("current_year", ""));

        mApiRequest.getPostResponse(LeaveActivity.this, param, Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlLeaveHistory(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if(responseObject.getString("status").equalsIgnoreCase("success")){
                        JSONArray responseArray = responseObject.getJSONArray("leaveslist");
                        // A success response with an empty leaveslist shows the empty text instead
                        // of the list.
                        if(responseArray.length()>0){
                            // Clearing before the loop keeps a reload after applying, editing or
                            // deleting from appending duplicates to the previous rows.
                            mLeaveHistoryBeanList.clear();
                            for(int i = 0; i<responseArray.length(); i++){
                                JSONObject leaveObject = responseArray.getJSONObject(i);
                                LeaveHistoryBean bean = new LeaveHistoryBean();
                                bean.setId(leaveObject.getString("leaveid"));
                                // Assumes addeddate holds at least three space-separated tokens;
                                // for "A B C D" the applied-on text becomes "A,  B C", with two
                                // spaces after the comma and any later tokens dropped.
                                String[] addedDateParts = leaveObject.getString("addeddate").split(" ");
                                bean.setAppliedOn(addedDateParts[0] + ",  " + addedDateParts[1] + " " + addedDateParts[2]);
                                bean.setFromDate(leaveObject.getString("from_date"));
                                bean.setToDate(leaveObject.getString("to_date").trim());
                                bean.setMessage(leaveObject.getString("message"));
                                bean.setStatus(leaveObject.getString("status"));
                                bean.setType(leaveObject.getString("typeid"));
                                bean.setLeaveName(leaveObject.getString("leavename"));
                                bean.setSession(leaveObject.getString("session"));
                                bean.setDays(leaveObject.getString("no_of_days"));

                                mLeaveHistoryBeanList.add(bean);
                            }
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTextViewEmpty.setVisibility(View.GONE);
                            // A new adapter and layout manager are attached on every successful
                            // load rather than notifying an existing adapter; the activity itself
                            // is passed as the third argument alongside the shared list.
                            LeaveAdapter mAdapter = new LeaveAdapter(LeaveActivity.this, mLeaveHistoryBeanList, LeaveActivity.this);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(LeaveActivity.this);
                            mRecyclerView.setLayoutManager(mLayoutManager);
                            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            mRecyclerView.setAdapter(mAdapter);
                        }else{
                            mRecyclerView.setVisibility(View.GONE);
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                        }
                    }else{
                        mRecyclerView.setVisibility(View.GONE);
                        mTextViewEmpty.setVisibility(View.VISIBLE);
                        mDisplayAlert.ShowAlert(LeaveActivity.this, "oops!", responseObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mRecyclerView.setVisibility(View.GONE);
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                    mDisplayAlert.ShowAlert(LeaveActivity.this, "oops!","Something went wrong at server side, try later");
                }finally {
                    callLeavePolicy();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mRecyclerView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                mDisplayAlert.ShowAlert(LeaveActivity.this, "oops!", mHandleVolley.handleError(error));
                // A network or server failure still fetches the policy, so the agreement dialog
                // can appear even when the history did not load.
                callLeavePolicy();
            }
        });
    }

    /**
     * Posts only teacherid. A success response replaces mPolicyPath with its path field; a
     * non-success status, a parse error or a network error leaves the previous value, and none of
     * them is shown to the user.
     */
    private void callLeavePolicy(){
        Map<String, String> param = new HashMap<>();
        param.put("teacherid", mPrefs.getString("teacher_id", ""));

        mApiRequest.getPostResponse(LeaveActivity.this, param, Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlLeavePolicy(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    if(responseObject.getString("status").equalsIgnoreCase("success")){
                        mPolicyPath = responseObject.getString("path");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        mRequestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Because the policy request is sent only after the history response arrives, a tap before
     * then finds mPolicyPath empty and opens the form directly.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.activity_leaves_button_apply){
            if(mPolicyPath.isEmpty()){
                startActivityForResult(new Intent(LeaveActivity.this, ApplyLeaveActivity.class), Config.REQUEST_CODE);
            }else{
                showAgreeDialog();
            }
        }
    }

    /**
     * Reloads only when the request code matches, the result is RESULT_OK and the "key" extra
     * equals "ok" ignoring case; a null intent or missing extra throws, and the catch reports it
     * as a toast instead of letting it propagate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == Config.REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    if (data.getStringExtra("key").equalsIgnoreCase("ok")){
                        if(mCheckNetworkConnection.isNetworkAvailable(LeaveActivity.this)){
                            callLeaveHistoryApi();
                        }else{
                            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                        }
                    }
                }
            }
        }catch (Exception e){
            Toast.makeText(LeaveActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the row's stored fields to ApplyLeaveActivity as extras so the form can open with
     * them; status and applied-on date are not sent. Using REQUEST_CODE lets a successful edit
     * reload the list through onActivityResult.
     */
    public void editLeave(int position){
        LeaveHistoryBean bean = mLeaveHistoryBeanList.get(position);

        Intent intent = new Intent(LeaveActivity.this, ApplyLeaveActivity.class);
        intent.putExtra("id", bean.getId());
        intent.putExtra("from_date", bean.getFromDate());
        intent.putExtra("to_date", bean.getToDate());
        intent.putExtra("type", bean.getType());
        intent.putExtra("session", bean.getSession());
        intent.putExtra("days", bean.getDays());
        intent.putExtra("message", bean.getMessage());

        startActivityForResult(intent, Config.REQUEST_CODE);
    }

    /**
     * Posts the row's leaveid together with teacherid to the delete URL, showing the shared
     * progress dialog until the response or error arrives.
     */
    public void deleteLeave(int position){
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        LeaveHistoryBean bean = mLeaveHistoryBeanList.get(position);

        HashMap<String, String> map = new HashMap<>();
        map.put("leaveid", bean.getId());
        map.put("teacherid", mPrefs.getString("teacher_id", ""));

        mApiRequest.getPostResponse(LeaveActivity.this, map, Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlDeleteLeave(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // The server message is toasted whatever the status, so a refused delete is
                    // reported here as well.
                    Toast.makeText(LeaveActivity.this, responseObject.getString("msg"), Toast.LENGTH_LONG).show();
                    // Unlike the other handlers this comparison is case-sensitive, so only exactly
                    // "success" triggers the reload.
                    if(responseObject.getString("status").equals("success")){
                        if(mCheckNetworkConnection.isNetworkAvailable(LeaveActivity.this)){
                            callLeaveHistoryApi();
                        }else{
                            mDisplayAlert.ShowAlert(LeaveActivity.this, "Network Error", "Please check your internet connection!");
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged; the dialog was already dismissed above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(LeaveActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    private void showAgreeDialog(){
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        final Dialog dialog = new Dialog(LeaveActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_leave_agree);
        // Width is 90% of the screen, computed with integer division first: 1080 px gives 1080/100
        // = 10, times 90 = 900; 1085 px also gives 900 because the remainder is dropped.
        dialog.getWindow().setLayout(((metrics.widthPixels/100)*90), LinearLayout.LayoutParams.FILL_PARENT);
        dialog.getWindow().setGravity(Gravity.CENTER);

        // initializing widgets
        final ProgressBar progressBar = dialog.findViewById(R.id.dialog_box_leave_agree_progressBar);
        final WebView webView = dialog.findViewById(R.id.dialog_box_leave_agree_webView_pdf);

        Button button = dialog.findViewById(R.id.dialog_box_leave_agree_button_agree);

        progressBar.setVisibility(View.VISIBLE);


        webView.getSettings().setJavaScriptEnabled(true);
        // The policy path is appended as-is to an external document viewer's URL, and JavaScript
        // is enabled just above so that the embedded viewer can render it.
        webView.loadUrl("https://docs.google.com/viewer?embedded=true&url=" + mPolicyPath);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps navigation inside the
                // dialog instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar made visible before loading stays up until a page finishes
                // loading.
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });

        // Accepting closes the dialog and opens the blank form with REQUEST_CODE, the same as the
        // no-policy path in onClick, so a submission reloads the history.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(LeaveActivity.this, ApplyLeaveActivity.class);
                startActivityForResult(intent, Config.REQUEST_CODE);
            }
        });

        dialog.show();
    }

}
