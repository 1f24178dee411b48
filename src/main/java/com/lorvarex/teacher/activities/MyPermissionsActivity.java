/*
 * Lists the signed-in teacher's permission requests and lets them ask for new ones or cancel
 * existing ones. calMyPermissions posts the stored teacher_id, rebuilds mPermissionBeanList from
 * the "permissionlist" reply and binds it to the RecyclerView; showView and hideView switch
 * between the list and the empty-state text. The apply button opens RequestPermissionActivity for
 * a result. Both an "ok" result and a successful cancelPermission run the same load again, so the
 * list stays current. teacher_id comes from the default shared preferences that the login screen
 * writes.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.PermissionAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.PermissionBean;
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

/**
 * Also acts as its own click listener; onClick compares the view object with mButtonApply rather
 * than comparing ids.
 */
public class MyPermissionsActivity extends AppCompatActivity implements View.OnClickListener{
    private RecyclerView mRecyclerView;
    private TextView mTextViewEmpty;
    private Button mButtonApply;

    private CheckNetworkConnection mCheckNetworkConnection;
    private ProgressDialog mProgressDialog;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplayAlert;
    private HandleVolley mHandleVolley;
    /**
     * Default shared preferences; the teacher_id read from here is sent with every request, or ""
     * if absent.
     */
    private SharedPreferences mPrefs;

    /**
     * Handed to the adapter built in calMyPermissions; it is cleared and refilled in place on each
     * non-empty reply.
     */
    private List<PermissionBean> mPermissionBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font interceptor must be installed before setContentView inflates the layout.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_my_permissions);
        initializeViews();

        // Loads once on creation when online; with no network, only an alert is shown and the
        // views keep their layout visibility.
        if(mCheckNetworkConnection.isNetworkAvailable(MyPermissionsActivity.this)){
            calMyPermissions();
        }else{
            mDisplayAlert.ShowAlert(MyPermissionsActivity.this,"Network Error","Please check your internet connection!");
        }

        mButtonApply.setOnClickListener(this);
    }

    private void initializeViews(){
        // getSupportActionBar() is non-null only when the theme supplies an action bar;
        // onOptionsItemSelected routes Up to onBackPressed.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Permissions");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mRecyclerView = findViewById(R.id.activity_my_permissions_recyclerView);
        mTextViewEmpty = findViewById(R.id.activity_my_permissions_textView_empty);
        mButtonApply = findViewById(R.id.activity_my_permissions_button_apply);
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
        if(item.getItemId() == android.R.id.home)
        {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Every reply path dismisses the dialog and ends in either showView or hideView, except a
     * network error, which also hides the list.
     */
    private void calMyPermissions()
    {
        mProgressDialog.setMessage("Loading, please wait...");
        mProgressDialog.show();
        Map<String,String> params = new HashMap<String,String>();
        params.put("teacherid",mPrefs.getString("teacher_id",""));
        mApiRequest.getPostResponse(MyPermissionsActivity.this, params, Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlMyPermissions(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject(response);
                    if(jsonObject.getString("status").equalsIgnoreCase("success"))
                    {
                        JSONArray permissionList = jsonObject.getJSONArray("permissionlist");
                        // An empty array hides the list without clearing mPermissionBeanList, so
                        // the old rows stay in memory but are not shown.
                        if(permissionList.length() > 0)
                        {
                            mPermissionBeanList.clear();
                            // Each row needs all seven keys. One missing key throws JSONException,
                            // which the catch turns into hideView plus a toast, so a single bad
                            // row hides the whole list.
                            for(int i=0; i<permissionList.length(); i++)
                            {
                                JSONObject permissionObject = permissionList.getJSONObject(i);
                                PermissionBean permissionBean = new PermissionBean();
                                permissionBean.setId(permissionObject.getString("id"));
                                permissionBean.setRefNo(permissionObject.getString("reference_no"));
                                permissionBean.setDate(permissionObject.getString("date"));
                                permissionBean.setFromTime(permissionObject.getString("from_time"));
                                permissionBean.setToTime(permissionObject.getString("to_time"));
                                permissionBean.setMessage(permissionObject.getString("message"));
                                permissionBean.setStatus(permissionObject.getString("status"));
                                mPermissionBeanList.add(permissionBean);
                            }

                            // A new adapter and layout manager are set on every successful load,
                            // and the activity itself is passed as the adapter's third argument.
                            PermissionAdapter adapter = new PermissionAdapter(MyPermissionsActivity.this,mPermissionBeanList,MyPermissionsActivity.this);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MyPermissionsActivity.this);
                            mRecyclerView.setLayoutManager(layoutManager);
                            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                            mRecyclerView.setAdapter(adapter);
                            showView();

                        }
                        else
                        {
                            hideView();
                        }
                    }
                    else
                    {
                        hideView();
                        // For a non-success status, the server's msg is shown as a toast over the
                        // empty state.
                        Toast.makeText(MyPermissionsActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    hideView();
                    Toast.makeText(MyPermissionsActivity.this, "Something went wrong at server side", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                hideView();
                // Load failures show a fixed toast, whereas cancelPermission shows HandleVolley's
                // text.
                Toast.makeText(MyPermissionsActivity.this, "Something went wrong at server side, please try later", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Config.REQUEST_CODE ties this launch to the check in onActivityResult.
        if(view == mButtonApply)
        {
            Intent intent = new Intent(MyPermissionsActivity.this,RequestPermissionActivity.class);
            startActivityForResult(intent,Config.REQUEST_CODE);
        }
    }

    private void showView()
    {
        mRecyclerView.setVisibility(View.VISIBLE);
        mTextViewEmpty.setVisibility(View.GONE);
    }

    private void hideView()
    {
        mRecyclerView.setVisibility(View.GONE);
        mTextViewEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Public, so code outside the activity can cancel a permission by id. On success it reloads
     * through calMyPermissions, which shows its own progress dialog.
     */
    public void cancelPermission(String permission_id)
    {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();
        Map<String,String> params = new HashMap<>();
        params.put("permissionid",permission_id);
        params.put("teacherid",mPrefs.getString("teacher_id",""));
        mApiRequest.getPostResponse(MyPermissionsActivity.this, params, Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlCancelPermission(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                JSONObject jsonObject;
                try{
                    jsonObject = new JSONObject(response);
                    // The server's msg is shown for both success and failure, before the status is
                    // checked.
                    Toast.makeText(MyPermissionsActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                    // This comparison is case-sensitive, unlike the one in the load, so only an
                    // exact "success" triggers the reload; any other status just leaves the toast.
                    if(jsonObject.getString("status").equals("success"))
                    {
                        if(mCheckNetworkConnection.isNetworkAvailable(MyPermissionsActivity.this)){
                            calMyPermissions();
                        }else{
                            mDisplayAlert.ShowAlert(MyPermissionsActivity.this,"Network Error","Please check your internet connection!");
                        }
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    mDisplayAlert.ShowAlert(MyPermissionsActivity.this,"Error","Something went wrong at server side");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(MyPermissionsActivity.this,"oops!",mHandleVolley.handleError(error));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{

            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == Config.REQUEST_CODE && resultCode == RESULT_OK)
            {
                String key = data.getStringExtra("key");
                if (key.equalsIgnoreCase("ok"))
                {
                    if(mCheckNetworkConnection.isNetworkAvailable(MyPermissionsActivity.this)){
                        calMyPermissions();
                    }else{
                        mDisplayAlert.ShowAlert(MyPermissionsActivity.this,"Network Error","Please check your internet connection!");
                    }
                }
            }
        }catch(Exception e){
            Toast.makeText(MyPermissionsActivity.this,e.toString(),Toast.LENGTH_SHORT).show();
        }
    }
}
