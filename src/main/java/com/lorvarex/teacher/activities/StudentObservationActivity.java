/*
 * Lists a teacher's student observations and lets the user filter them by date, add, edit and
 * delete them. onCreate loads the whole list by calling callObservation with empty dates; the
 * filter dialog fills mFromDate and mToDate with dd-MM-yyyy strings from date pickers and reloads
 * with them, and every successful load resets both to empty. Adding starts
 * AddStudentObservationActivity for a result and reloads when it returns "ok" under "key".
 * deleteObservation and editObservation are public, take an index into mObservationList, and on a
 * "yes" reply reload the unfiltered list, so the list shown is always the latest successful load.
 */
package com.lorvarex.teacher.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.ObservationAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.Observation;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing View.OnClickListener lets the add and filter text views share one onClick that
 * switches on the clicked view's id.
 */
public class StudentObservationActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mTextViewFilter, mTextViewAdd, mEmptyView;
    private RequestQueue mRequestQueue;
    private ListView mListView;

    /**
     * Backs the ListView's adapter; the positions handed to deleteObservation and editObservation
     * index into this list, so it must be the list of the adapter currently set.
     */
    private List<Observation> mObservationList;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    private ProgressDialog mProgressDialog;
    private CheckNetworkConnection mCheckNetworkConnection;

    /**
     * Today's date, captured once in initializeViews; both date pickers open on it, not on the
     * last date picked.
     */
    private int mYear, mMonth, mDay;
    /**
     * Filter dates in dd-MM-yyyy form; an empty string means not chosen. mFromDate being empty
     * also blocks the to-date picker, and both are cleared after each successful load.
     */
    private String mFromDate = "", mToDate = "";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        ViewPump.init (ViewPump.builder ()
                .addInterceptor (new CalligraphyInterceptor (new CalligraphyConfig.Builder ()
                        .setDefaultFontPath ("Poppins.ttf")
                        .setFontAttrId (R.attr.fontPath)
                        .build ()))
                .build ());
        setContentView (R.layout.activity_observation);

        initializeViews ();

        // The action bar is set up after initializeViews; enabling Up makes android.R.id.home
        // reach onOptionsItemSelected.
        getSupportActionBar ().setDisplayShowHomeEnabled (true);
        getSupportActionBar ().setTitle ("Student Observation");
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);

        mTextViewAdd.setOnClickListener (this);
        mTextViewFilter.setOnClickListener (this);

        if (mCheckNetworkConnection.isNetworkAvailable (this)) {
            // Empty from and to dates are still posted as "from_date" and "to_date", which is how
            // the initial load asks for the list without a date range.
            callObservation ("", "");
        } else {
            mDisplayAlert.ShowAlert (this, "Network Error", "Please check your internet connection!");
        }

    }

    private void initializeViews () {
        mTextViewFilter = findViewById (R.id.activity_obsrevation_filter);
        mTextViewAdd = findViewById (R.id.activity_obsrevation_add);
        mListView = findViewById (R.id.activity_observation_listview);
        mEmptyView = findViewById (R.id.activity_observation_empty_view);

        mCheckNetworkConnection = new CheckNetworkConnection ();
        mRequestQueue = Volley.newRequestQueue (this);
        mDisplayAlert = new DisplayAlert ();
        mApiRequest = new ApiRequest ();
        mHandleVolley = new HandleVolley ();
        mProgressDialog = new ProgressDialog (this);

        mObservationList = new ArrayList<> ();

        final Calendar c = Calendar.getInstance ();
        mYear = c.get (Calendar.YEAR);
        mMonth = c.get (Calendar.MONTH);
        mDay = c.get (Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId ()) {
            case android.R.id.home:
                onBackPressed ();
                return true;
        }
        return super.onOptionsItemSelected (item);
    }

    @Override
    public void onClick (View v) {
        switch (v.getId ()) {

            case R.id.activity_obsrevation_add:
                // The request code must match the one checked in onActivityResult, or the reload
                // after adding never happens.
                startActivityForResult (new Intent (this, AddStudentObservationActivity.class), Config.REQUEST_CODE);
                break;

            case R.id.activity_obsrevation_filter:

                // A new dialog is built on each tap, so its date fields always start empty and its
                // listeners capture this dialog's own views.
                final Dialog dialog = new Dialog (this);
                dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
                dialog.setContentView (R.layout.dialog_box_filter);
                final EditText editTextFromDate = dialog.findViewById (R.id.dialog_box_filter_editText_from_date);
                final EditText editTextToDate = dialog.findViewById (R.id.dialog_box_filter_editText_to_date);
                Button btnFilter = dialog.findViewById (R.id.dialog_box_filter_button_filter);

                editTextFromDate.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog (StudentObservationActivity.this, new DatePickerDialog.OnDateSetListener () {
                            @Override
                            public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's monthOfYear counts from zero, so one is added; day
                                // 5 with monthOfYear 2 gives the prefix "05-03", and the year is
                                // appended to make the dd-MM-yyyy form that the to-date picker
                                // parses below.
                                mFromDate = String.format ("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year;
                                editTextFromDate.setText (mFromDate);
                            }
                        }, mYear, mMonth, mDay);
                        datePickerDialog.show ();
                    }
                });

                editTextToDate.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        // The to date cannot be picked before the from date because its minimum is
                        // derived from mFromDate.
                        if (mFromDate.equals ("")) {
                            Toast.makeText (StudentObservationActivity.this, "Please select from date...", Toast.LENGTH_LONG).show ();
                        } else {
                            DatePickerDialog datePickerDialog = new DatePickerDialog (StudentObservationActivity.this, new DatePickerDialog.OnDateSetListener () {
                                @Override
                                public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    mToDate = String.format ("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year;
                                    editTextToDate.setText (mToDate);
                                }
                            }, mYear, mMonth, mDay);

                            // Parsing mFromDate with the same dd-MM-yyyy pattern and setting it as
                            // the minimum keeps the to date from falling before the from date; if
                            // parsing fails the exception is only logged and the picker opens
                            // without a minimum.
                            SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yyyy");
                            try {
                                datePickerDialog.getDatePicker ().setMinDate (sdf.parse (mFromDate).getTime ());
                            } catch (ParseException e) {
                                e.printStackTrace ();
                            }

                            datePickerDialog.show ();
                        }
                    }
                });

                btnFilter.setOnClickListener (new View.OnClickListener () {
                    @Override
                    public void onClick (View v) {
                        // Both fields must be non-empty after trimming; each missing one is
                        // reported by a toast and the dialog stays open.
                        if (!editTextFromDate.getText ().toString ().trim ().isEmpty ()) {
                            if (!editTextToDate.getText ().toString ().trim ().isEmpty ()) {
                                if (mCheckNetworkConnection.isNetworkAvailable (StudentObservationActivity.this)) {
                                    // The dialog is dismissed only once the request has been sent;
                                    // when offline it stays open behind the network alert so the
                                    // user can retry.
                                    callObservation (mFromDate, mToDate);
                                    dialog.dismiss ();
                                } else {
                                    mDisplayAlert.ShowAlert (StudentObservationActivity.this, "Network Error", "Please check your internet connection!");
                                }
                            } else {
                                Toast.makeText (StudentObservationActivity.this, "Please select to date...", Toast.LENGTH_LONG).show ();
                            }
                        } else {
                            Toast.makeText (StudentObservationActivity.this, "Please select from date...", Toast.LENGTH_LONG).show ();
                        }
                    }
                });
                dialog.show ();
                break;
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult (requestCode, resultCode, data);

            // Only results for this screen's request code with RESULT_OK are considered, and of
            // those only an "ok" value under "key" triggers a reload.
            if (requestCode == Config.REQUEST_CODE) {

                if (resultCode == Activity.RESULT_OK) {
                    // If data is null or has no "key" extra, the next line throws; the surrounding
                    // catch turns any such exception into a short toast of its text.
                    String result = data.getStringExtra ("key");

                    if (result.equalsIgnoreCase ("ok")) {
                        if (mCheckNetworkConnection.isNetworkAvailable (this)) {
                            callObservation ("", "");
                        } else {
                            mDisplayAlert.ShowAlert (this, "Network Error", "Please check your internet connection!");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText (this, ex.toString (), Toast.LENGTH_SHORT).show ();

        }

    }

    private void callObservation (String fromDate, String toDate) {
        mProgressDialog.setMessage ("Wait a moment...");
        mProgressDialog.show ();

        Map<String, String> map = new HashMap<> ();
        // Only the teacher id and the two dates are posted; empty dates ask for the unfiltered
        // list.
        map.put ("teacher_id", PreferenceManager.getDefaultSharedPreferences (this).getString ("teacher_id", ""));
        map.put ("from_date", fromDate);
        map.put ("to_date", toDate);

        mApiRequest.getPostResponse (this, map, Singleton.getInstance ().getUrlBase () + Singleton.getInstance ().getUrlStudentObservationList (), new VolleyResponseListener () {
            @Override
            public void onResponse (String response) {

                mProgressDialog.dismiss ();

                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject (response);

                        // This endpoint signals success with "yes", not "success"; any other
                        // status, or a parse failure, leaves the list and adapter as they were
                        // with no message.
                        if (jsonObject.getString ("status").equalsIgnoreCase ("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray ("Observation");

                            // The list is cleared and rebuilt in place, then a new adapter is
                            // created on each load with this activity passed in alongside the
                            // list.
                            mObservationList.clear ();

                            for (int i = 0; i < jsonArray.length (); i++) {

                                JSONObject data = jsonArray.getJSONObject (i);
                                Observation observation = new Observation ();
                                observation.setId (data.getString ("observation_id"));
                                observation.setName (data.getString ("std_name"));
                                observation.setClassName (data.getString ("class_name"));
                                observation.setClassSection (data.getString ("section_name"));
                                observation.setObservation (data.getString ("observation"));
                                // The date is stored exactly as the server sends it;
                                // editObservation later parses it as dd-MM-yyyy, so a reply in
                                // another format breaks editing.
                                observation.setDate (data.getString ("observationdate"));
                                observation.setAdderName (data.getString ("teacher_name"));
                                observation.setClassId (data.getString ("classid"));
                                observation.setSectionId (data.getString ("section_id"));
                                observation.setStudentId (data.getString ("student_id"));
                                mObservationList.add (observation);
                            }

                            // The adapter is set even when the array is empty, so rows from a
                            // previous load disappear before the not-found toast is shown.
                            ObservationAdapter observationAdapter = new ObservationAdapter (StudentObservationActivity.this, mObservationList, StudentObservationActivity.this);
                            mListView.setAdapter (observationAdapter);

                            if (mObservationList.isEmpty ()) {
                                Toast.makeText (StudentObservationActivity.this, "Student observation not found", Toast.LENGTH_LONG).show ();
                            }

                            // Clearing both dates after a successful load means a filter lasts for
                            // one load only; the next filter must pick both dates again, which
                            // matches the fresh, empty dialog built on each tap.
                            mFromDate = "";
                            mToDate = "";

                        }

                    } catch (JSONException e) {
                        // A malformed reply or a missing field is only logged; the user sees no
                        // message and the earlier list stays on screen.
                        e.printStackTrace ();
                    }
                }

            }

            @Override
            public void onError (VolleyError error) {
                // A network or server error only closes the progress dialog; nothing is shown to
                // the user.
                mProgressDialog.dismiss ();
            }
        });
    }

    /**
     * Posts only the id of the observation at position, which must be a valid index into
     * mObservationList; on a "yes" reply it shows a toast and reloads without dates, dropping any
     * active filter.
     */
    public void deleteObservation (int position) {

        mProgressDialog.setMessage ("Wait a moment...");
        mProgressDialog.show ();

        Map<String, String> map = new HashMap<> ();
        map.put ("observation_id", mObservationList.get (position).getId ());

        mApiRequest.getPostResponse (this, map, Singleton.getInstance ().getUrlBase () + Singleton.getInstance ().getUrlDeleteStudentObservation (), new VolleyResponseListener () {
            @Override
            public void onResponse (String response) {

                mProgressDialog.dismiss ();

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject (response);
                        if (jsonObject.getString ("status").equalsIgnoreCase ("yes")) {
                            Toast.makeText (StudentObservationActivity.this, "Deleted", Toast.LENGTH_LONG).show ();

                            if (mCheckNetworkConnection.isNetworkAvailable (StudentObservationActivity.this)) {
                                callObservation ("", "");
                            } else {
                                mDisplayAlert.ShowAlert (StudentObservationActivity.this, "Network Error", "Please check your internet connection!");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace ();
                    }
                }

            }

            @Override
            public void onError (VolleyError error) {
                mProgressDialog.dismiss ();

            }
        });

    }

    /**
     * Resends every id of the observation at position together with the new text, and converts its
     * stored date from day-month-year order to the year-month-day order this request posts; on a
     * "yes" reply it reloads the unfiltered list.
     */
    public void editObservation (int position, String observation) {
        mProgressDialog.setMessage ("Wait a moment...");
        mProgressDialog.show ();

        // sdf reads the date as stored in the list and format writes it in the order the request
        // sends.
        SimpleDateFormat sdf = new SimpleDateFormat ("dd-MM-yyyy");
        SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd");

        Date date = null;

        try {
            // If the stored date does not match dd-MM-yyyy, the exception is only logged and date
            // stays null.
            date = sdf.parse (mObservationList.get (position).getDate ());
        } catch (ParseException e) {
            e.printStackTrace ();
        }

        // The teacher id comes from default shared preferences, as in callObservation, and is sent
        // as an empty string when missing.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences (this);

        Map<String, String> map = new HashMap<> ();
        map.put ("observation_id", mObservationList.get (position).getId ());
        map.put ("teacher_id", sp.getString ("teacher_id", ""));
        map.put ("class_id", mObservationList.get (position).getClassId ());
        map.put ("section_id", mObservationList.get (position).getSectionId ());
        map.put ("student_id", mObservationList.get (position).getStudentId ());
        map.put ("observation", observation);
        map.put ("observation_date", format.format (date));

        mApiRequest.getPostResponse (this, map, Singleton.getInstance ().getUrlBase () + Singleton.getInstance ().getUrlEditStudentObservation (), new VolleyResponseListener () {
            @Override
            public void onResponse (String response) {

                mProgressDialog.dismiss ();

                if (response != null) {


                    try {
                        JSONObject jsonObject = new JSONObject (response);
                        if (jsonObject.getString ("status").equalsIgnoreCase ("yes")) {

                            Toast.makeText (StudentObservationActivity.this, "Edit Success", Toast.LENGTH_LONG).show ();

                            if (mCheckNetworkConnection.isNetworkAvailable (StudentObservationActivity.this)) {
                                callObservation ("", "");
                            } else {
                                mDisplayAlert.ShowAlert (StudentObservationActivity.this, "Network Error", "Please check your internet connection!");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace ();
                    }
                }

            }

            @Override
            public void onError (VolleyError error) {
                mProgressDialog.dismiss ();

            }
        });


    }

    @Override
    protected void onDestroy () {
        // Stops the request queue created in initializeViews before the activity is destroyed.
        mRequestQueue.stop ();
        super.onDestroy ();
    }

    @Override
    protected void attachBaseContext (Context newBase) {
        // Wrapping the base context lets the ViewPump font interceptor registered in onCreate
        // apply to this activity's views.
        super.attachBaseContext (ViewPumpContextWrapper.wrap (newBase));
    }
}
