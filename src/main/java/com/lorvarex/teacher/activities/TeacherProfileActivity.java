/*
 * Shows the profile of the teacher whose teacher_id is kept in default shared preferences.
 * onCreate builds the views, then, when a network is available, callProfile posts that id to the
 * profile endpoint and fills the name, photo, birthday, contact and gender views from the first
 * entry of the reply. The loaded photo URL is kept in mPath and handed to the photo editor, whose
 * result comes back through onActivityResult and triggers a fresh callProfile. One ProgressDialog
 * serves every load and is dismissed on reply, on error and when the screen is destroyed. The
 * other two rows open the password and personal-details screens.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.Config;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private CircleImageView mCircleImageView;
    private ImageView mImageViewGender;
    private TextView mTextViewName, mTextViewBirthday, mTextViewGender, mTextViewPhone, mTextViewEmail, mTextViewAddress, mTextViewDepartment, mTextViewDesignation;
    /**
     * URL of the loaded photo, built from the base URL plus emp_photo. It stays empty when the
     * reply gives no photo, and it is passed as the "path" extra to the photo editor.
     */
    private String mPath = "";
    private LinearLayout mLinearLayoutChangePassword, mLinearLayoutEdit, mLinearLayoutPersonalDetails;

    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ProgressDialog mProgressDialog;
    private ApiRequest mApiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the Calligraphy interceptor so inflated views default to Poppins.ttf unless the
        // fontPath attribute names another font. It must run before setContentView inflates the
        // layout, and it only reaches views inflated through the context wrapped in
        // attachBaseContext.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_teacher_profile);

        // Must come before the network check, because it creates mCheckNetworkConnection,
        // mDisplayAlert and the dialog that callProfile uses.
        initializeViews();

        if (mCheckNetworkConnection.isNetworkAvailable(TeacherProfileActivity.this)) {
            callProfile();
        } else {
            // Without a network no request is made, so the views keep their layout defaults until
            // an edit result triggers a reload.
            mDisplayAlert.ShowAlert(TeacherProfileActivity.this, "Network Error", "Please check your internet connection!");
        }

        mLinearLayoutChangePassword.setOnClickListener(this);
        mLinearLayoutEdit.setOnClickListener(this);
        mLinearLayoutPersonalDetails.setOnClickListener(this);
    }

    private void initializeViews() {

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLinearLayoutChangePassword = this.findViewById(R.id.activity_teacher_profile_ll_change_password);
        mLinearLayoutEdit = this.findViewById(R.id.activity_teacher_profile_ll_edit);
        mLinearLayoutPersonalDetails = this.findViewById(R.id.activity_teacher_profile_ll_personal_details);

        mCircleImageView = this.findViewById(R.id.activity_teacher_profile_imageView_teacher);
        mTextViewName = this.findViewById(R.id.activity_teacher_profile_textView_name);
        mTextViewBirthday = this.findViewById(R.id.activity_teacher_profile_textView_birth_date);
        mTextViewGender = this.findViewById(R.id.activity_teacher_profile_textView_gender);
        mTextViewEmail = this.findViewById(R.id.activity_teacher_profile_textView_email);
        mTextViewPhone = this.findViewById(R.id.activity_teacher_profile_textView_phone);
        mTextViewAddress = this.findViewById(R.id.activity_teacher_profile_textView_address);

        // A TextView set to marquee ellipsizing only scrolls while it is selected, so this lets a
        // long address run across the field.
        mTextViewAddress.setSelected(true);

        mTextViewDepartment = this.findViewById(R.id.activity_teacher_profile_textView_department);
        mTextViewDesignation = this.findViewById(R.id.activity_teacher_profile_textView_designation);

        mImageViewGender = this.findViewById(R.id.activity_teacher_profile_imageView_gender);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(TeacherProfileActivity.this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow enabled in initializeViews behaves like Back and reports the event as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes layout inflation through ViewPump, so the font
        // interceptor set up in onCreate applies.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Posts teacher_id to the base URL plus the profile path and fills the views from the reply; a
     * missing preference sends an empty id. The dialog is shown before the call and each callback
     * dismisses it, so both a reply and an error clear it.
     */
    private void callProfile() {

        mProgressDialog.setMessage("Loading profile, please wait...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacher_id", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));

        String url = Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlTeacherProfile();

        mApiRequest.getPostResponse(TeacherProfileActivity.this, params, url, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mProgressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a status of "yes", in any case, fills the views; any other status shows
                    // the server's msg text as a toast. A non-JSON reply or a missing key throws
                    // JSONException, which is only logged, so views filled before the failing key
                    // keep their new text and the rest keep the old.
                    if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("StaffProfileList");
                        // An empty StaffProfileList leaves every view unchanged, and only index 0
                        // is read when several entries come back.
                        if (jsonArray.length() > 0) {

                            JSONObject jsonObjectProfile = jsonArray.getJSONObject(0);

                            // An empty emp_photo keeps the current image and mPath. Otherwise the
                            // image is cleared and Glide loads the base URL followed by the
                            // relative path, e.g. photo "img/a.jpg" is fetched from the base URL
                            // with "img/a.jpg" appended.
                            if (!jsonObjectProfile.getString("emp_photo").isEmpty()) {
                                mCircleImageView.setImageResource(0);
                                mPath = Singleton.getInstance().getUrlBase() + jsonObjectProfile.getString("emp_photo");
                                Glide.with(getApplicationContext())
                                        .load(Singleton.getInstance().getUrlBase() + jsonObjectProfile.getString("emp_photo"))
                                        .into(mCircleImageView);
                            }

                            mTextViewName.setText(jsonObjectProfile.getString("emp_name"));
                            mTextViewDepartment.setText("Department: " + jsonObjectProfile.getString("dept_name"));
                            mTextViewDesignation.setText("Designation: " + jsonObjectProfile.getString("desig_name"));

                            // An empty birth date or gender keeps the text already in the view
                            // rather than blanking it.
                            if (!jsonObjectProfile.getString("dob").isEmpty()) {
                                mTextViewBirthday.setText(jsonObjectProfile.getString("dob"));
                            }
                            if (!jsonObjectProfile.getString("gender").isEmpty()) {
                                mTextViewGender.setText(jsonObjectProfile.getString("gender"));
                            }

                            mTextViewPhone.setText(jsonObjectProfile.getString("contactno"));
                            mTextViewEmail.setText(jsonObjectProfile.getString("email_id"));
                            mTextViewAddress.setText(jsonObjectProfile.getString("address"));

                            // Only Male or Female, compared without case, change the icon; any
                            // other value, empty included, keeps the current one. Setting resource
                            // 0 first drops the old drawable.
                            if (jsonObjectProfile.getString("gender").equalsIgnoreCase("Male")) {
                                mImageViewGender.setImageResource(0);
                                mImageViewGender.setImageResource(R.mipmap.ic_boy);
                            } else if (jsonObjectProfile.getString("gender").equalsIgnoreCase("Female")) {
                                mImageViewGender.setImageResource(0);
                                mImageViewGender.setImageResource(R.mipmap.ic_girl);
                            }
                        }
                    } else {
                        Toast.makeText(TeacherProfileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed request only hides the dialog: no message is shown and the views keep
                // what they had.
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A profile request still pending leaves its progress dialog showing; it goes with the
        // screen.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_teacher_profile_ll_change_password:
                startActivity(new Intent(TeacherProfileActivity.this, ChangePasswordActivity.class));
                break;
            case R.id.activity_teacher_profile_ll_edit:
                // The editor gets the current photo URL, which is empty if none has loaded yet.
                // Its result returns to onActivityResult under Config.REQUEST_CODE.
                Intent intent = new Intent(TeacherProfileActivity.this, EditPhotoActivity.class);
                intent.putExtra("path", mPath);
                startActivityForResult(intent, Config.REQUEST_CODE);
                break;
            case R.id.activity_teacher_profile_ll_personal_details:
                startActivity(new Intent(TeacherProfileActivity.this, EditPersonalDetailsActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // All of the handling sits in one try. A null data intent or a missing "key" extra throws,
        // and the catch shows the exception text as a short toast.
        try {

            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == Config.REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // Only RESULT_OK carrying key "ok", in any case, reloads the profile, so the
                    // new photo URL and fields replace the old ones.
                    if (data.getStringExtra("key").equalsIgnoreCase("ok")) {
                        if (mCheckNetworkConnection.isNetworkAvailable(TeacherProfileActivity.this)) {
                            callProfile();
                        } else {
                            mDisplayAlert.ShowAlert(TeacherProfileActivity.this, "Network Error", "Please check your internet connection!");
                        }
                    }

                }
            }

        } catch (Exception ex) {
            Toast.makeText(TeacherProfileActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
