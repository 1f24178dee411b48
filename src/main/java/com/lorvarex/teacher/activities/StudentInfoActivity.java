/*
 * Shows the students of the teacher's current assignment and opens a student's profile when a row
 * is tapped. onCreate sets up the font interceptor and layout, then initializeViews creates the
 * helpers and the empty list, and only then is the network checked and the list requested.
 * callStudentsApi posts the teacher and assignment ids read from default shared preferences,
 * parses the reply into mStudentBeanList and binds that list to the RecyclerView through a new
 * StudentAdapter, or shows the empty-text view instead. The touch listener reads the same
 * mStudentBeanList, so a tapped position indexes the row the adapter drew.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.StudentAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.StudentBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.RecyclerTouchListener;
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

public class StudentInfoActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    /**
     * Created once in initializeViews and never replaced, so the adapter and the click listener
     * always share this one list; a successful non-empty reply clears and refills it in place.
     */
    private List<StudentBean> mStudentBeanList;
    private TextView mTextViewEmpty;
    private ProgressDialog mProgressDialog;
    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // The font interceptor must be registered before setContentView, so that the layout
        // inflated next, through the context wrapped in attachBaseContext, gets the default
        // Poppins.ttf font.
        ViewPump.init (ViewPump.builder ()
                .addInterceptor (new CalligraphyInterceptor (new CalligraphyConfig.Builder ()
                        .setDefaultFontPath ("Poppins.ttf")
                        .setFontAttrId (R.attr.fontPath)
                        .build ()))
                .build ());
        setContentView (R.layout.activity_student_info);

        // Must run before the network check below, because mCheckNetworkConnection and
        // mDisplayAlert are only created inside initializeViews and are null until then.
        initializeViews ();

        // When offline, only an alert is shown; nothing is requested, the list stays empty and
        // there is no retry from this screen.
        if (mCheckNetworkConnection.isNetworkAvailable (this)) {
            callStudentsApi ();
        } else {
            mDisplayAlert.ShowAlert (this, "Network Error", "Please check your internet connection!");
        }

        // The listener is attached whether or not a load was started; until a successful reply
        // sets an adapter, the RecyclerView has no rows to tap.
        mRecyclerView.addOnItemTouchListener (new RecyclerTouchListener (this, mRecyclerView, new RecyclerTouchListener.ClickListener () {
            @Override
            public void onClick (View view, int position) {

                Intent intent = new Intent (StudentInfoActivity.this, StudentProfileActivity.class);
                // The position given by the touch listener is used directly as an index into
                // mStudentBeanList, which works because that list is the adapter's data.
                intent.putExtra ("student_id", mStudentBeanList.get (position).getId ());
                intent.putExtra ("roll_no", mStudentBeanList.get (position).getRollNumber ());
                startActivity (intent);

            }

            @Override
            public void onLongClick (View view, int position) {

            }
        }));
    }

    private void initializeViews () {
        // Enabling the Up arrow makes the action bar deliver android.R.id.home to
        // onOptionsItemSelected.
        getSupportActionBar ().setDisplayShowHomeEnabled (true);
        getSupportActionBar ().setTitle ("Students");
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);

        mCheckNetworkConnection = new CheckNetworkConnection ();
        mDisplayAlert = new DisplayAlert ();
        mApiRequest = new ApiRequest ();
        mHandleVolley = new HandleVolley ();
        mProgressDialog = new ProgressDialog (this);

        mRecyclerView = findViewById (R.id.activity_student_recyclerView);
        mTextViewEmpty = findViewById (R.id.activity_student_textView_empty);

        mStudentBeanList = new ArrayList<> ();

    }

    private void callStudentsApi () {
        // The progress dialog is shown before the request and is dismissed as the first step of
        // both onResponse and onError.
        mProgressDialog.setMessage ("Looking for students...");
        mProgressDialog.show ();

        Map<String, String> map = new HashMap<> ();
        // A missing preference is sent as an empty string rather than left out, so both keys are
        // always present in the posted map.
        map.put ("teacherid", PreferenceManager.getDefaultSharedPreferences (this).getString ("teacher_id", ""));
        map.put ("assignid", PreferenceManager.getDefaultSharedPreferences (this).getString ("assign_id", ""));

        mApiRequest.getPostResponse (this, map, Singleton.getInstance ().getUrlBase () + Singleton.getInstance ().getUrlStudentList (), new VolleyResponseListener () {
            @Override
            public void onResponse (String response) {

                mProgressDialog.dismiss ();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject (response);
                        // The status is compared case-insensitively with "success"; any other
                        // value hides the list and shows the server's "msg" text in an alert.
                        if (jsonObject.getString ("status").equalsIgnoreCase ("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray ("list");
                            // Only a non-empty "list" array clears and refills mStudentBeanList;
                            // an empty array just swaps the list for the empty-text view.
                            if (jsonArray.length () > 0) {

                                mStudentBeanList.clear ();
                                // Every item must carry "id", "std_name", "roll_no" and
                                // "admission_no"; if, say, the third item lacks "admission_no",
                                // getString throws and control jumps to the catch below with the
                                // list only partly refilled.
                                for (int i = 0; i < jsonArray.length (); i++) {
                                    JSONObject object = jsonArray.getJSONObject (i);
                                    StudentBean studentBean = new StudentBean ();
                                    studentBean.setId (object.getString ("id"));
                                    studentBean.setName (object.getString ("std_name"));
                                    studentBean.setRollNumber (object.getString ("roll_no"));
                                    studentBean.setAdmissionNo (object.getString ("admission_no"));
                                    mStudentBeanList.add (studentBean);
                                }

                                mRecyclerView.setVisibility (View.VISIBLE);
                                mTextViewEmpty.setVisibility (View.GONE);

                                // A new adapter and layout manager are attached on each successful
                                // load, so the RecyclerView redraws from the refilled list.
                                StudentAdapter studentAdapter = new StudentAdapter (StudentInfoActivity.this, mStudentBeanList);
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager (StudentInfoActivity.this);
                                mRecyclerView.setLayoutManager (linearLayoutManager);
                                mRecyclerView.setItemAnimator (new DefaultItemAnimator ());
                                mRecyclerView.setAdapter (studentAdapter);

                            } else {
                                mRecyclerView.setVisibility (View.GONE);
                                mTextViewEmpty.setVisibility (View.VISIBLE);
                            }
                        } else {
                            mRecyclerView.setVisibility (View.GONE);
                            mTextViewEmpty.setVisibility (View.VISIBLE);
                            mDisplayAlert.ShowAlert (StudentInfoActivity.this, "oops!", jsonObject.getString ("msg"));
                        }
                    } catch (JSONException e) {
                        // Catches a body that is not a JSON object, a missing "status" or "list",
                        // any missing item field, and a missing "msg" in the non-success branch;
                        // all show the same generic alert.
                        e.printStackTrace ();
                        mRecyclerView.setVisibility (View.GONE);
                        mTextViewEmpty.setVisibility (View.VISIBLE);
                        mDisplayAlert.ShowAlert (StudentInfoActivity.this, "oops!", "Something went wrong at server side, try later");
                    }
                } else {
                    mRecyclerView.setVisibility (View.GONE);
                    mTextViewEmpty.setVisibility (View.VISIBLE);
                    mDisplayAlert.ShowAlert (StudentInfoActivity.this, "oops!", "Unable to fetch data from server");
                }

            }

            @Override
            public void onError (VolleyError error) {
                mProgressDialog.dismiss ();
                mRecyclerView.setVisibility (View.GONE);
                mTextViewEmpty.setVisibility (View.VISIBLE);
                // The alert text is whatever mHandleVolley.handleError derives from the
                // VolleyError.
                mDisplayAlert.ShowAlert (StudentInfoActivity.this, "oops!", mHandleVolley.handleError (error));
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId ()) {
            case android.R.id.home:
                // Up is treated exactly like Back, returning to the previous screen instead of
                // starting a parent activity.
                onBackPressed ();
                return true;
        }
        return super.onOptionsItemSelected (item);
    }

    @Override
    protected void attachBaseContext (Context newBase) {
        // Wrapping the base context is what lets the ViewPump interceptor set up in onCreate apply
        // to views inflated by this activity.
        super.attachBaseContext (ViewPumpContextWrapper.wrap (newBase));
    }
}
