/*
 * Loads staff observations from the server into a ListView and lets StaffObservationAdapter edit
 * or delete a row by its position in mObservationList. onCreate sets up the views and starts an
 * unfiltered load. The filter dialog stores the picked dates in mFromDate and mToDate, and its
 * Filter button passes them to callObservation. Edits and deletes go through postChange, which on
 * a "yes" status calls reload, so after a successful change the list is fetched again with no date
 * range. mObservationList is cleared and refilled in place on each successful load and handed to
 * every new adapter, so positions from the adapter index the latest rows.
 */
package com.lorvarex.teacher.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.StaffObservationAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.Observation;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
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
 * Lists the teacher's staff observations, optionally filtered by a from/to date range, and holds
 * the edit and delete calls StaffObservationAdapter makes with a position in mObservationList.
 * There is no add screen for staff observations, so the add link is hidden.
 */
public class StaffObservationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The filter link opens the date range dialog, and the add link is hidden in onCreate.
     */
    private TextView mTextViewFilter, mTextViewAdd;
    private ListView mListView;

    /**
     * Filled only by callObservation and shared by reference with the adapter, so editObservation
     * and deleteObservation read the same rows the adapter shows.
     */
    private List<Observation> mObservationList;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private ProgressDialog mProgressDialog;
    private CheckNetworkConnection mCheckNetworkConnection;

    /**
     * Today's date, taken once in initializeViews. Every date picker opens on it rather than on
     * the last date picked. mMonth is zero-based, as Calendar.MONTH is.
     */
    private int mYear, mMonth, mDay;
    /**
     * Picked dates as dd-MM-yyyy, where empty means not chosen. The to-date picker will not open
     * while mFromDate is empty, and a successful load resets both to empty.
     */
    private String mFromDate = "", mToDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewPump must be initialised before setContentView so the inflated views get the Poppins
        // font; attachBaseContext wraps the context so the interceptor is applied.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_observation);

        // This must run before the action bar and listener lines below, because they use the views
        // and helpers it creates.
        initializeViews();

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Staff Observation");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTextViewAdd.setVisibility(View.GONE);
        mTextViewFilter.setOnClickListener(this);

        if (mCheckNetworkConnection.isNetworkAvailable(this)) {
            // Empty from and to dates ask the server for all observations, with no range.
            callObservation("", "");
        } else {
            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
        }
    }

    private void initializeViews() {
        mTextViewFilter = findViewById(R.id.activity_obsrevation_filter);
        mTextViewAdd = findViewById(R.id.activity_obsrevation_add);
        mListView = findViewById(R.id.activity_observation_listview);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mProgressDialog = new ProgressDialog(this);

        mObservationList = new ArrayList<>();

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the filter link has this activity as its click listener; the check returns early
        // for any other view.
        if (v.getId() != R.id.activity_obsrevation_filter) {
            return;
        }
        // A new dialog is built on every tap, so its fields start empty even when mFromDate or
        // mToDate still hold picks from an earlier dialog that was closed without filtering.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_box_filter);
        final EditText editTextFromDate = dialog.findViewById(R.id.dialog_box_filter_editText_from_date);
        final EditText editTextToDate = dialog.findViewById(R.id.dialog_box_filter_editText_to_date);
        Button btnFilter = dialog.findViewById(R.id.dialog_box_filter_button_filter);

        editTextFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(StaffObservationActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. For example, day 5 with month
                        // index 2 gives "05-03", and the year follows after a dash. This is the
                        // dd-MM-yyyy form parsed below.
                        mFromDate = String.format("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year;
                        editTextFromDate.setText(mFromDate);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        editTextToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The to date needs a from date first, because the from date becomes the picker's
                // minimum.
                if (mFromDate.equals("")) {
                    Toast.makeText(StaffObservationActivity.this, "Please select from date...", Toast.LENGTH_LONG).show();
                } else {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(StaffObservationActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            mToDate = String.format("%02d-%02d", dayOfMonth, monthOfYear + 1) + "-" + year;
                            editTextToDate.setText(mToDate);
                        }
                    }, mYear, mMonth, mDay);

                    // mFromDate is parsed back to milliseconds so the to-date picker cannot go
                    // earlier than the from date. If parsing fails, the trace is printed and the
                    // picker opens with no minimum.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    try {
                        datePickerDialog.getDatePicker().setMinDate(sdf.parse(mFromDate).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    datePickerDialog.show();
                }
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is made on the fields' text. A picked date is written both to the
                // field and to mFromDate/mToDate, and the request sends the stored values.
                if (!editTextFromDate.getText().toString().trim().isEmpty()) {
                    if (!editTextToDate.getText().toString().trim().isEmpty()) {
                        if (mCheckNetworkConnection.isNetworkAvailable(StaffObservationActivity.this)) {
                            callObservation(mFromDate, mToDate);
                            // The dialog closes only once the request is queued. With no network
                            // it stays open, so the teacher can retry without picking the dates
                            // again.
                            dialog.dismiss();
                        } else {
                            mDisplayAlert.ShowAlert(StaffObservationActivity.this, "Network Error", "Please check your internet connection!");
                        }
                    } else {
                        Toast.makeText(StaffObservationActivity.this, "Please select to date...", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(StaffObservationActivity.this, "Please select from date...", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Loads the staff observations for the stored teacher id. Only a "yes" status rebuilds the
     * list and the adapter; anything else just closes the progress dialog.
     */
    private void callObservation(String fromDate, String toDate) {
        // The dialog is shown before the post, and both the response and the error callbacks
        // dismiss it.
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        // The teacher id comes from the default shared preferences, with an empty string if it is
        // absent. Empty dates are still sent, as empty values.
        map.put("teacher_id", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        map.put("from_date", fromDate);
        map.put("to_date", toDate);

        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlStaffObservationList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A status other than "yes" (compared ignoring case) leaves the current
                        // list, adapter and dates as they were.
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("Observation");
                            mObservationList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);
                                Observation observation = new Observation();
                                observation.setId(data.getString("observation_id"));
                                observation.setName(data.getString("staff_name"));
                                observation.setObservation(data.getString("observation"));
                                observation.setDate(data.getString("observationdate"));
                                observation.setAdderName(data.getString("teacher_name"));
                                observation.setStaffId(data.getString("staff_id"));
                                mObservationList.add(observation);
                            }

                            // A new adapter is set on every successful load. The activity is
                            // passed to it so it can call editObservation and deleteObservation.
                            StaffObservationAdapter adapter = new StaffObservationAdapter(StaffObservationActivity.this, mObservationList, StaffObservationActivity.this);
                            mListView.setAdapter(adapter);

                            // An empty array still sets an empty adapter, which clears the rows
                            // shown, and then the toast tells the teacher.
                            if (mObservationList.isEmpty()) {
                                Toast.makeText(StaffObservationActivity.this, "Staff observation not found", Toast.LENGTH_LONG).show();
                            }

                            // The dates reset only here, after a successful load, so a failed
                            // filter keeps the last picks in the fields.
                            mFromDate = "";
                            mToDate = "";
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks "status", ends here; the
                        // exception is only printed.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network or server error the progress dialog closes and no message is shown.
                mProgressDialog.dismiss();
            }
        });
    }

    /** Deletes the observation at this position, then reloads the unfiltered list on "yes". */
    public void deleteObservation(int position) {
        Map<String, String> map = new HashMap<>();
        // The position must be valid in mObservationList as last loaded, because the row is read
        // by index here.
        map.put("observation_id", mObservationList.get(position).getId());

        postChange(Singleton.getInstance().getUrlDeleteStaffObservation(), map, "Deleted");
    }

    /**
     * Sends the edited text with the observation's staff id and its date turned from dd-MM-yyyy
     * into yyyy-MM-dd, then reloads the unfiltered list on "yes".
     */
    public void editObservation(int position, String observation) {
        // The stored date is read as dd-MM-yyyy and sent as yyyy-MM-dd. For example, day 07 of
        // month 08 becomes year-08-07: the same fields in reverse order.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date date = null;
        try {
            date = sdf.parse(mObservationList.get(position).getDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        Map<String, String> map = new HashMap<>();
        map.put("observation_id", mObservationList.get(position).getId());
        // The teacher id is the signed-in teacher from preferences, not the observation's adder
        // name.
        map.put("teacher_id", sp.getString("teacher_id", ""));
        map.put("staff_id", mObservationList.get(position).getStaffId());
        map.put("observation", observation);
        map.put("observation_date", format.format(date));

        postChange(Singleton.getInstance().getUrlEditStaffObservation(), map, "Edit Success");
    }

    /** Posts a change to the server and, on "yes", shows the message and reloads the unfiltered list. */
    private void postChange(String url, Map<String, String> map, final String done) {
        // This uses the same progress dialog as callObservation. It closes on any answer and opens
        // again if reload starts a new load.
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        // The url argument is a path that is appended to the server base URL.
        mApiRequest.getPostResponse(this, map, Singleton.getInstance().getUrlBase() + url, new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equalsIgnoreCase("yes")) {
                            // The toast text is the caller's message ("Deleted" or "Edit
                            // Success"), shown before the list is fetched again.
                            Toast.makeText(StaffObservationActivity.this, done, Toast.LENGTH_LONG).show();
                            reload();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A failed change closes the dialog with no message, and the list is not reloaded.
                mProgressDialog.dismiss();
            }
        });
    }

    private void reload() {
        // Repeats the network check from onCreate, so reloading while offline shows the alert
        // instead of posting.
        if (mCheckNetworkConnection.isNetworkAvailable(this)) {
            callObservation("", "");
        } else {
            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so the Calligraphy interceptor set up in onCreate can change
        // fonts during inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
