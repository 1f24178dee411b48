/*
 * Shows one student's profile, fetched from the server by teacher id and student id. onCreate
 * installs the font interceptor and inflates the layout. initializeViews then creates the helper
 * objects and binds every view. The student id is read from the launching intent, and the profile
 * request runs only when a network is available. callProfileApi posts the ids, and its two
 * callbacks either fill the views and images or show an alert. The progress dialog is shared by
 * the request, both callbacks and onDestroy, so each path that ends the request dismisses it.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentProfileActivity extends AppCompatActivity {

    private TextView mTextViewName,mTextViewClass,mTextViewSection,mTextViewStudentId,mTextViewRollNo,mTextViewBloodGroup,
            mTextViewDOB,mTextViewGender,mTextViewAddress,mTextViewFatherName,mTextViewFatherPhone,mTextViewMotherName,mTextViewMotherPhone,
            mTextViewClassTeacher,mTextViewFatherEmail,mTextViewMotherEmail;
    private CircleImageView mImageViewChild,mImageViewTeacher;
    private ImageView mImageViewGender,mImageViewFather,mImageViewMother;
    /**
     * Stays empty when the intent carries no "student_id" extra, and the request then sends an
     * empty studentid.
     */
    private String mStudentId="";
    /**
     * Photo URLs from the last successful reply; an empty value skips the Glide load, so the
     * layout's own image stays.
     */
    private String mStudentPhoto="";
    private String mFatherPhoto="";
    private String mMotherPhoto="";
    private String mTeacherPhoto="";
    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ProgressDialog mProgressDialog;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before setContentView so that inflating the layout already uses Poppins as the
        // default font; attachBaseContext supplies the wrapped context the interceptor needs.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_student_profile);

        // Must run before the network check below, because it creates mCheckNetworkConnection and
        // mDisplayAlert; calling either earlier would throw a NullPointerException.
        initializeViews();
        if(getIntent().getStringExtra("student_id")!=null){
            mStudentId=getIntent().getStringExtra("student_id");
        }

        // Without a network only an alert is shown and there is no retry, so every view keeps its
        // layout default.
        if(mCheckNetworkConnection.isNetworkAvailable(this)){
            callProfileApi();
        }
        else {
            mDisplayAlert.ShowAlert(this,"Network Error","Please check your internet connection!");
        }
    }

    private void initializeViews() {
        // getSupportActionBar returns null when the theme has no action bar, so these calls rely
        // on the activity's theme providing one.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Student Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        // Created once here and reused by callProfileApi, both callbacks and onDestroy.
        mProgressDialog = new ProgressDialog(this);
        mTextViewName = findViewById(R.id.activity_profile_textview_name);
        mTextViewClass = findViewById(R.id.activity_profile_textview_class);
        mTextViewSection = findViewById(R.id.activity_profile_textview_section);
        mTextViewStudentId = findViewById(R.id.activity_profile_textview_student_id);
        mTextViewRollNo = findViewById(R.id.activity_profile_textview_roll_no);
        mTextViewBloodGroup = findViewById(R.id.activity_profile_textview_blood_group);
        mTextViewDOB = findViewById(R.id.activity_profile_textview_birth_date);
        mTextViewGender = findViewById(R.id.activity_profile_textview_gender);
        mTextViewAddress = findViewById(R.id.activity_profile_textview_address);
        // selected so a long address scrolls as a marquee
        mTextViewAddress.setSelected(true);
        mTextViewFatherName = findViewById(R.id.activity_profile_textview_father_name);
        mTextViewFatherPhone = findViewById(R.id.activity_profile_textview_father_phone);
        mTextViewMotherName = findViewById(R.id.activity_profile_textview_mother_name);
        mTextViewMotherPhone = findViewById(R.id.activity_profile_textview_mother_phone);
        mTextViewClassTeacher = findViewById(R.id.activity_profile_textview_teacher_name);
        mTextViewFatherEmail = findViewById(R.id.activity_profile_textview_father_email);
        mTextViewMotherEmail = findViewById(R.id.activity_profile_textview_mother_email);
        mImageViewGender= findViewById(R.id.activity_profile_imageview_gender);
        mImageViewChild= findViewById(R.id.activity_profile_imageview_image);
        mImageViewFather= findViewById(R.id.activity_profile_imageview_father);
        mImageViewMother= findViewById(R.id.activity_profile_imageview_mother);
        mImageViewTeacher = findViewById(R.id.activity_profile_imageview_teacher);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow behaves like Back, and returning true marks the item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context is what lets ViewPump's interceptors take part in view
        // inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Shows the progress dialog, then posts teacherid and studentid to the student-profile URL;
     * the reply arrives later through one of the two callbacks.
     */
    private void callProfileApi() {
        mProgressDialog.setMessage("Loading profile...");
        mProgressDialog.show();
        Map<String, String> params = new HashMap();
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to an empty string when no teacher id has been stored, and that empty value
        // is sent as is.
        String mTeacherId = mPreferences.getString("teacher_id", "");
        params.put("teacherid", mTeacherId+"");
        params.put("studentid", mStudentId+"");

        // The full URL is the Singleton's base URL with the student-profile path appended
        // directly, with no separator added.
        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlStudentProfile(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // Dismissed first so that every branch below, including the alerts, runs without
                // the dialog. A reply after the screen is gone has nothing left to fill.
                mProgressDialog.dismiss();
                if (isDestroyed()) {
                    return;
                }
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "status" is compared ignoring case, so "Success" also counts; any other
                        // value shows the server's "msg" instead.
                        if(jsonObject.getString("status").equalsIgnoreCase("success")){
                            // Each getString throws JSONException when its key is absent, so a
                            // missing field stops filling at that point and the catch shows the
                            // generic alert; views set before it keep their new text.
                            JSONObject object = jsonObject.getJSONObject("studentinfo");
                            mTextViewName.setText(object.getString("studentname"));
                            mTextViewFatherName.setText(object.getString("fathername"));
                            mTextViewMotherName.setText(object.getString("mothername"));
                           mStudentPhoto=object.getString("studentphoto");
                           mFatherPhoto=object.getString("fatherphoto");
                           mMotherPhoto=object.getString("motherphoto");
                            mTextViewRollNo.setText(object.getString("studentrollno"));
                            mTextViewClass.setText("Class: "+object.getString("classname"));
                            mTextViewSection.setText("Section: "+object.getString("sectionname"));
                            mTextViewStudentId.setText(object.getString("admissionno"));
                            mTextViewBloodGroup.setText(object.getString("bloodgroup"));
                            // An empty gender leaves the layout's text in place rather than
                            // showing a blank.
                            if(!object.getString("gender").isEmpty()){
                                mTextViewGender.setText(object.getString("gender"));
                            }
                            mTextViewAddress.setText(object.getString("address"));

                            // Email rows become visible only when the reply has an address; with
                            // an empty one the row keeps its layout visibility.
                            if(!object.getString("fatheremailid").isEmpty()){
                                mTextViewFatherEmail.setText(object.getString("fatheremailid"));
                                mTextViewFatherEmail.setVisibility(View.VISIBLE);
                            }
                            if(!object.getString("motheremailid").isEmpty()){
                                mTextViewMotherEmail.setText(object.getString("motheremailid"));
                                mTextViewMotherEmail.setVisibility(View.VISIBLE);
                            }
                          // An empty date of birth shows "---" instead of a blank field.
                          if(object.getString("dob").isEmpty()){
                              mTextViewDOB.setText("---");
                          }else{
                              mTextViewDOB.setText(object.getString("dob"));
                          }
                            mTextViewFatherPhone.setText(object.getString("fatherphoneno"));
                            mTextViewMotherPhone.setText(object.getString("motherphoneno"));
                            // Only "Girl" or "Boy", in any case, changes the icon; any other value
                            // keeps the layout's default image.
                            if(object.getString("gender").equalsIgnoreCase("Girl")){
                                mImageViewGender.setImageResource(R.mipmap.ic_girl);
                            }
                            else if(object.getString("gender").equalsIgnoreCase("Boy")){
                                mImageViewGender.setImageResource(R.mipmap.ic_boy);
                            }

                            if(!mStudentPhoto.isEmpty()){
                                // Clears the layout's placeholder first, so nothing shows behind
                                // the photo while Glide fetches the URL.
                                mImageViewChild.setImageResource(0);
                                Glide.with(StudentProfileActivity.this).load(mStudentPhoto).into(mImageViewChild);
                            }
                            if(!mFatherPhoto.isEmpty()){
                                mImageViewFather.setImageResource(0);
                                Glide.with(StudentProfileActivity.this).load(mFatherPhoto).into(mImageViewFather);
                            }
                            if(!mMotherPhoto.isEmpty()){
                                mImageViewMother.setImageResource(0);
                                Glide.with(StudentProfileActivity.this).load(mMotherPhoto).into(mImageViewMother);
                            }
                        } else {
                            // If the reply lacks "msg", getString throws and the catch shows the
                            // generic alert instead.
                            mDisplayAlert.ShowAlert(StudentProfileActivity.this, "oops!", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplayAlert.ShowAlert(StudentProfileActivity.this, "oops!", "Something went wrong at server side, try later");
                    }
                } else {
                    // A null reply gets its own message, separate from a malformed one.
                    mDisplayAlert.ShowAlert(StudentProfileActivity.this, "oops!", "Unable to fetch data from server");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                // Same order as onResponse: dismiss the dialog, then stop if the screen is already
                // destroyed.
                if (isDestroyed()) {
                    return;
                }
                // HandleVolley turns the VolleyError into the text shown in the alert.
                mDisplayAlert.ShowAlert(StudentProfileActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A request still pending leaves its progress dialog showing; it goes with the screen.
        mProgressDialog.dismiss();
        super.onDestroy();
    }
}
