/*
 * Signs a teacher in. The login button checks that the user id and password are non-blank and that
 * a network is present, then posts both with the stored push-messaging id to the login URL built
 * from Singleton. If no gcm_id is saved yet, the post waits for a local "registrationComplete"
 * broadcast; that receiver unregisters itself, subscribes to the "global" topic and then sends the
 * request. A successful reply saves the teacher's ids to the default shared preferences and
 * replaces this task with HomePageActivity; every other outcome ends in an alert or a toast. The
 * font interceptor is installed in onCreate and takes effect through the context wrapped in
 * attachBaseContext.
 */
package com.lorvarex.teacher.activities;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick reacts only to the login button's id.
 */
public class LoginActivity extends Activity implements View.OnClickListener{
    private EditText mEditTextUserId;
    private ShowHidePasswordEditText mEditTextPassword;
    private Button mButtonLogin;
    private TextView mTextViewVersionName;

    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    private ProgressDialog mProgressDialog;
    /**
     * Kept in a field so the receiver can unregister itself from inside onReceive, and so onClick
     * can unregister the previous one before replacing it.
     */
    private BroadcastReceiver mLoginBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump.init runs before setContentView so the layout inflated on the next line already
        // gets Poppins.ttf as its default font; R.attr.fontPath lets a view override it.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_login);
        initialize();

        // onCreate builds this receiver but does not register it. onClick unregisters it and then
        // registers a fresh one of the same shape, so the field is non-null when that first
        // unregister call happens.
        mLoginBroadcastReceiver = new BroadcastReceiver()
        {
            public void onReceive(Context context, Intent intent) {
                try{
                    if (intent.getAction().equals("registrationComplete"))
                    {
                        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLoginBroadcastReceiver);
                        FirebaseMessaging.getInstance().subscribeToTopic("global");
                        if (mCheckNetworkConnection.isNetworkAvailable(LoginActivity.this))
                        {
                            callLoginApi();
                        }
                        else
                        {
                            mDisplayAlert.ShowAlert(LoginActivity.this,"Network Error","Please check your internet connection!");
                        }
                    }
                    else
                    {
                        Toast.makeText(LoginActivity.this,"Failed To Register FCM ID",Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this,"Failed To Register FCM ID",Toast.LENGTH_LONG).show();
                }
            }
        };

        mButtonLogin.setOnClickListener(this);
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout, and before
     * onCreate sets the click listener on mButtonLogin.
     */
    private void initialize()
    {
        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(this);
        mEditTextUserId = findViewById(R.id.activity_login_editText_user_id);
        mEditTextPassword = findViewById(R.id.activity_login_editText_password);
        mButtonLogin = findViewById(R.id.activity_login_button_login);
        mTextViewVersionName = findViewById(R.id.activity_login_textView_version_name);

        try
        {
            // Reads this app's own package info with flags 0; on NameNotFoundException the version
            // label keeps whatever text the layout gives it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            mTextViewVersionName.setText("Version - "+pInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog and posts three form fields; both callbacks dismiss the dialog
     * before doing anything else.
     */
    private void callLoginApi()
    {
        mProgressDialog.setMessage("Verifying login details...");
        mProgressDialog.show();
        Map<String,String> params = new HashMap<String,String>();
        // Values are trimmed, so " t01 " is sent as "t01".
        params.put("employee_loginid",mEditTextUserId.getText().toString().trim());
        params.put("password",mEditTextPassword.getText().toString().trim());
        // Read at call time rather than passed in, so on the deferred path it reflects whatever is
        // stored when the broadcast arrives; "" is sent if the key is still absent.
        params.put("gcmid", PreferenceManager.getDefaultSharedPreferences(this).getString("gcm_id", ""));
        mApiRequest.getPostResponse(LoginActivity.this, params, Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlLogin(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.d("Login Success===>",response);
                mProgressDialog.dismiss();
                JSONObject jsonObject;
                try
                {
                    jsonObject = new JSONObject(response);
                    // Compared case-insensitively, so "SUCCESS" also counts; any other value shows
                    // the server's msg in the failure alert.
                    if (jsonObject.getString("status").equalsIgnoreCase("success"))
                    {
                        // All getString calls run while the chain is built, before apply(). If any
                        // of the eight keys is missing, the JSONException skips apply, so no
                        // partial login is saved and the generic server alert is shown.
                        // is_logged_in is stored as the string "true", not as a boolean.
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("teacher_id",jsonObject.getString("empid"))
                                .putString("login_id",jsonObject.getString("emploginid"))
                                .putString("assign_id",jsonObject.getString("assignid"))
                                .putString("class_id",jsonObject.getString("class_id"))
                                .putString("section_id",jsonObject.getString("section_id"))
                                .putString("school",jsonObject.getString("school"))
                                .putString("branch_id",jsonObject.getString("branchid"))
                                .putString("school_id",jsonObject.getString("schoolid"))
                                .putString("is_logged_in","true").apply();
                        Toast.makeText(LoginActivity.this,"Login Success",Toast.LENGTH_LONG).show();
                        Intent loginIntent = new Intent(LoginActivity.this, HomePageActivity.class);
                        loginIntent.putExtra("from","login");
                        // NEW_TASK together with CLEAR_TASK discards the existing task, so Back
                        // from the home page cannot return to this login screen; finish() also
                        // ends this instance.
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(loginIntent);
                        finish();
                    }
                    else
                    {
                        mDisplayAlert.ShowAlert(LoginActivity.this,"Login Failed!",jsonObject.getString("msg"));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    mDisplayAlert.ShowAlert(LoginActivity.this,"oops!","Something went wrong at server side, try later");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                // HandleVolley turns the VolleyError into the alert's message text.
                mDisplayAlert.ShowAlert(LoginActivity.this,"oops!",mHandleVolley.handleError(error));
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Checks run in the order user id, password, network, then stored push id; the first one
        // that fails shows its alert and stops. Example: a user id of "   " trims to empty, so
        // "User Id Required!" appears even when a password is filled in.
        switch (v.getId())
        {
            case R.id.activity_login_button_login:
                if (!mEditTextUserId.getText().toString().trim().isEmpty())
                {
                    if (!mEditTextPassword.getText().toString().trim().isEmpty())
                    {
                        if (mCheckNetworkConnection.isNetworkAvailable(LoginActivity.this))
                        {
                            // The default here is null, not "", so the deferred path is taken only
                            // when the key was never written; a stored empty string counts as
                            // present and logs in at once.
                            String gcmId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("gcm_id",null);
                            if (gcmId != null)
                            {
                                if (mCheckNetworkConnection.isNetworkAvailable(LoginActivity.this))
                                {
                                    callLoginApi();
                                }
                                else
                                {
                                    mDisplayAlert.ShowAlert(LoginActivity.this,"Network Error","Please check your internet connection!");
                                }
                            }
                            else {
                                // No progress dialog is shown while waiting for the broadcast. The
                                // request starts only when the receiver fires. A receiver left from
                                // an earlier tap is unregistered first, so only one login is sent.
                                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLoginBroadcastReceiver);
                                // On "registrationComplete" it unregisters itself first, so a
                                // later broadcast cannot start a second login. It then subscribes
                                // to the "global" topic and checks the network again at broadcast
                                // time instead of reusing the result from the tap.
                                mLoginBroadcastReceiver = new BroadcastReceiver()
                                {
                                    public void onReceive(Context context, Intent intent) {
                                        try{
                                            if (intent.getAction().equals("registrationComplete"))
                                            {
                                                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLoginBroadcastReceiver);
                                                FirebaseMessaging.getInstance().subscribeToTopic("global");
                                                if (mCheckNetworkConnection.isNetworkAvailable(LoginActivity.this))
                                                {
                                                    callLoginApi();
                                                }
                                                else
                                                {
                                                    mDisplayAlert.ShowAlert(LoginActivity.this,"Network Error","Please check your internet connection!");
                                                }
                                            }
                                            else
                                            {
                                                Toast.makeText(LoginActivity.this,"Failed To Register FCM ID",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                            Toast.makeText(LoginActivity.this,"Failed To Register FCM ID",Toast.LENGTH_LONG).show();
                                        }
                                    }
                                };
                                // Registered with LocalBroadcastManager, so only in-process
                                // broadcasts carrying this exact action reach it.
                                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mLoginBroadcastReceiver, new IntentFilter("registrationComplete"));
                            }
                        }
                        else
                        {
                            mDisplayAlert.ShowAlert(LoginActivity.this,"Network Error","Please check your internet connection!");
                        }
                    }
                    else
                    {
                        mDisplayAlert.ShowAlert(LoginActivity.this,"Password Required!","Please enter password");
                    }
                }
                else
                {
                    mDisplayAlert.ShowAlert(LoginActivity.this,"User Id Required!","Please enter user id");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to exit?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginActivity.super.onBackPressed();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * AccountManager callback that fetches the result bundle. Authenticator, I/O and cancellation
     * failures are logged and leave the bundle null; when a bundle is present it reads
     * KEY_AUTHTOKEN.
     */
    private class OnTokenAcquired implements AccountManagerCallback<Bundle>
    {
        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            Bundle bundle;
            try {
                bundle = result.getResult();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
                bundle = null;
            } catch (IOException e) {
                e.printStackTrace();
                bundle = null;
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                bundle = null;
            }
            if (bundle != null) {
                bundle.getString(AccountManager.KEY_AUTHTOKEN);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
