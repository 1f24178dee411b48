/*
 * Lets a signed-in user change their password. Each of the three fields has an eye icon on its
 * right that switches its text between hidden and shown, tracked by its own isChecked flag. The
 * change button validates the fields in a fixed order. It then posts the login id from the default
 * preferences with the trimmed old and new passwords. A "yes" status logs the user out and
 * restarts at the login screen; any other status shows the server's message.
 */
package com.lorvarex.teacher.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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

/**
 * Implements OnClickListener so the activity itself handles the change button.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mEditTextNewPassword, mEditTextOldPassword, mEditTextRetypePassword;
    private Button mButtonChange;
    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    /**
     * As used below, isCheckedNew tracks visibility of the new-password field and isCheckedOld
     * that of the old-password field. isCheckedRetype tracks the retype field. True means the text
     * is shown with the eye_show icon.
     */
    private boolean isCheckedOld = false;
    private boolean isCheckedNew = false;
    private boolean isCheckedRetype = false;
    private ProgressDialog mProgressDialog;
    private ApiRequest mApiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_change_password);
        // Looks up the fields and button, so it must run before any listener below is attached.
        initializeViews();
        mButtonChange.setOnClickListener(this);

        // A tap on the right-hand eye icon toggles between hidden and visible password text
        mEditTextNewPassword.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only when the finger lifts, so one tap toggles once rather than on both
                // press and release.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, so the field
                    // must have one set or this line throws. The tap counts as on the icon when
                    // its x is within the icon's width of the field's right edge: with a 48-pixel
                    // icon and a right edge at 1000, any x from 952 up toggles.
                    if (event.getRawX() >= (mEditTextNewPassword.getRight() - mEditTextNewPassword.getCompoundDrawables()[2].getBounds().width())) {
                        if (isCheckedNew) {
                            mEditTextNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.eye_hide, 0);
                            // Changing the input type can move the cursor, so it is put back at
                            // the end of the text.
                            mEditTextNewPassword.setSelection(mEditTextNewPassword.getText().length());
                            isCheckedNew = false;
                        } else {
                            mEditTextNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            mEditTextNewPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.eye_show, 0);
                            mEditTextNewPassword.setSelection(mEditTextNewPassword.getText().length());
                            isCheckedNew = true;
                        }

                    }
                }
                // Returning false lets the EditText handle the touch too, so it still takes focus
                // and places the cursor.
                return false;
            }
        });

        // Same toggle as above, for the retype field and its isCheckedRetype flag.
        mEditTextRetypePassword.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (mEditTextRetypePassword.getRight() - mEditTextRetypePassword.getCompoundDrawables()[2].getBounds().width())) {
                        if (isCheckedRetype) {
                            mEditTextRetypePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            mEditTextRetypePassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.eye_hide, 0);
                            mEditTextRetypePassword.setSelection(mEditTextRetypePassword.getText().length());
                            isCheckedRetype = false;
                        } else {
                            mEditTextRetypePassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            mEditTextRetypePassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.eye_show, 0);
                            mEditTextRetypePassword.setSelection(mEditTextRetypePassword.getText().length());
                            isCheckedRetype = true;
                        }

                    }
                }
                return false;
            }
        });

        // Same toggle again, for the old-password field and isCheckedOld.
        mEditTextOldPassword.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (mEditTextOldPassword.getRight() - mEditTextOldPassword.getCompoundDrawables()[2].getBounds().width())) {
                        if (isCheckedOld) {
                            mEditTextOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            mEditTextOldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.eye_hide, 0);
                            mEditTextOldPassword.setSelection(mEditTextOldPassword.getText().length());
                            isCheckedOld = false;
                        } else {
                            mEditTextOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            mEditTextOldPassword.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.eye_show, 0);
                            mEditTextOldPassword.setSelection(mEditTextOldPassword.getText().length());
                            isCheckedOld = true;
                        }
                    }
                }
                return false;
            }
        });
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mEditTextNewPassword = findViewById(R.id.activity_change_editText_new_password);
        mEditTextOldPassword = findViewById(R.id.activity_change_editText_old_password);
        mEditTextRetypePassword = findViewById(R.id.activity_change_editText_retype_password);
        mButtonChange = findViewById(R.id.activity_change_password_button_change);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(this);
        mApiRequest = new ApiRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the home press as handled, so the superclass is not asked.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so the font interceptor installed in onCreate applies to this screen's
        // views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        // Checks run in the order old, new, retype, match, network, and only the first failure is
        // reported, by a toast or an alert.
        if(v.getId() == R.id.activity_change_password_button_change) {
            if(!mEditTextOldPassword.getText().toString().trim().isEmpty()) {
                if(!mEditTextNewPassword.getText().toString().trim().isEmpty()) {
                    if(!mEditTextRetypePassword.getText().toString().trim().isEmpty()) {
                        // Both sides are trimmed before comparing, so "abc " and "abc" match; the
                        // request also sends trimmed text, so leading or trailing spaces never
                        // become part of the password.
                        if(mEditTextNewPassword.getText().toString().trim().equals(mEditTextRetypePassword.getText().toString().trim())) {
                            if(mCheckNetworkConnection.isNetworkAvailable(this)) {
                                callChangePassword();
                            } else {
                                mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                            }
                        } else {
                            Toast.makeText(this, "New password and retype password not matching", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, "Please retype password", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "Please enter new password", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "Please enter old password", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a wait dialog, then posts the change; the login id is sent as an empty string if none
     * is stored.
     */
    private void callChangePassword() {
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.show();
        Map<String, String> params = new HashMap<>();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        params.put("employee_loginid", sharedPreferences.getString("login_id", ""));
        params.put("old_password", mEditTextOldPassword.getText().toString().trim());
        params.put("new_password", mEditTextNewPassword.getText().toString().trim());
        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlChangePassword(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if(response!=null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // The check ignores case, so "yes" and "YES" both count as success.
                        if(object.getString("status").equalsIgnoreCase("yes")) {
                            Toast.makeText(ChangePasswordActivity.this, "Password has been changed successfully", Toast.LENGTH_LONG).show();
                            // Log out so the user signs in again with the new password
                            PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this).edit().putString("is_logged_in", "false").apply();
                            Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so back from the
                            // login screen cannot return to this or any earlier screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            // The server's msg text is shown as given; a reply without msg throws
                            // JSONException and no message appears.
                            Toast.makeText(ChangePasswordActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
                // A failed request only closes the dialog; no message is shown and the fields keep
                // their text.
                mProgressDialog.dismiss();
            }
        });
    }
}
