/*
 * Shows a teacher's healthcare entries in a list loaded from a server, and lets the user search,
 * filter by a date range, add, edit and delete them. onCreate builds the views and fetches the
 * full list. callHealthCare and callFilter both post the teacher id and year from shared
 * preferences, then rebuild mHealthcareList and a new adapter from the JSON "list" array. editHC
 * and deleteHC turn a row position into an mHealthcareList entry through the adapter. A successful
 * delete, or an add or edit screen returning "ok", reloads the full list.
 */
package com.lorvarex.teacher.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.HealthcareListAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.HealthcareBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.Config;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick method handles the add, search, filter and switch
 * text views.
 */
public class HealthcareListActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView mListView;
    private TextView mEmptyView;
    private TextView mTextViewFilter, mTextViewSearch, mTextViewAdd, mTextViewSwitch;
    private SearchView mSearchView;
    private ApiRequest mApiRequest;
    private ProgressDialog mProgressDialog;
    private DisplayAlert mDisplayAlert;
    private CheckNetworkConnection mCheckNetworkConnection;
    /**
     * Rebuilt on every load, on a parse failure and on the switch button. It stays null until the
     * first of these happens.
     */
    HealthcareListAdapter adapter;
    /**
     * Holds only the rows of the latest successful response, because it is cleared before each
     * parse. editHC and deleteHC index into it.
     */
    private List<HealthcareBean> mHealthcareList;
    private LinearLayout mLinearLayoutMain, mLinearLayoutSearch;
    /**
     * The chosen dates as dd-MM-yyyy text, with the empty string meaning none chosen yet. As
     * fields, they outlive each filter dialog.
     */
    private String mFromDate = "", mToDate = "";
    /**
     * Today's date as read in initializeViews, with the zero-based month that Calendar gives. Both
     * date pickers open on it.
     */
    private int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The font interceptor is registered before setContentView so that inflating the layout
        // already applies the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_healthcare_list);

        // Must run before the network check below, because it creates mCheckNetworkConnection,
        // mDisplayAlert and the progress dialog that callHealthCare uses.
        initializeViews();

        if (mCheckNetworkConnection.isNetworkAvailable(this)) {
            callHealthCare();
        } else {
            mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling. The results
                // already follow each keystroke in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The list is non-empty only after a load that also set adapter, so this check
                // keeps a null adapter from being used. Typing before any rows arrive does
                // nothing.
                if (!mHealthcareList.isEmpty()) {
                    if (TextUtils.isEmpty(s)) {
                        // An empty query resets the adapter filter with the empty string and also
                        // clears any text filter on the ListView itself.
                        adapter.getFilter().filter("");
                        mListView.clearTextFilter();
                    } else {
                        adapter.getFilter().filter(s);
                    }
                }

                // Returning true marks the change as handled here.
                return true;
            }
        });

        mTextViewAdd.setOnClickListener(this);
        mTextViewSearch.setOnClickListener(this);
        mTextViewFilter.setOnClickListener(this);
        mTextViewSwitch.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initializeViews behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Healthcare");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mListView = findViewById(R.id.activity_healthcare_list_listview);
        mEmptyView = findViewById(R.id.activity_healthcare_list_empty_view);
        mTextViewFilter = findViewById(R.id.activity_healthcare_list_filter);
        mTextViewSearch = findViewById(R.id.activity_healthcare_list_search);
        mTextViewAdd = findViewById(R.id.activity_healthcare_list_add);
        mTextViewSwitch = findViewById(R.id.activity_healthcare_list_switch);
        mSearchView = findViewById(R.id.activity_healthcare_searchView_search);
        // Keeps the search field expanded instead of collapsing it to an icon.
        mSearchView.setIconifiedByDefault(false);
        mLinearLayoutMain = findViewById(R.id.activity_healthcare_ll_main);
        mLinearLayoutSearch = findViewById(R.id.activity_healthcare_ll_search);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(this);
        mHealthcareList = new ArrayList<>();

        // Read only once, so the pickers keep opening on the day the screen was created.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.activity_healthcare_list_add:
                Intent intent = new Intent(this, HealthcareAddActivity.class);
                // Add and edit share Config.REQUEST_CODE, so onActivityResult handles both the
                // same way.
                startActivityForResult(intent, Config.REQUEST_CODE);
                break;

            case R.id.activity_healthcare_list_switch:
                mLinearLayoutSearch.setVisibility(View.GONE);
                mLinearLayoutMain.setVisibility(View.VISIBLE);

                // A new adapter over the whole of mHealthcareList replaces the one that the search
                // box was filtering.
                adapter = new HealthcareListAdapter(this, mHealthcareList, this);
                mListView.setAdapter(adapter);
                break;

            case R.id.activity_healthcare_list_search:
                mLinearLayoutMain.setVisibility(View.GONE);
                mLinearLayoutSearch.setVisibility(View.VISIBLE);
                break;

            case R.id.activity_healthcare_list_filter:
                // A fresh dialog is built on each tap. Only the dates held in mFromDate and
                // mToDate carry over between dialogs.
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_filter);

                final EditText editTextFromDate = dialog.findViewById(R.id.dialog_box_filter_editText_from_date);
                final EditText editTextToDate = dialog.findViewById(R.id.dialog_box_filter_editText_to_date);
                Button buttonFilter = dialog.findViewById(R.id.dialog_box_filter_button_filter);

                editTextFromDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DatePickerDialog datePickerDialog = new DatePickerDialog(HealthcareListActivity.this,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int day) {
                                        // Builds day-month-year with a two-digit day and month,
                                        // adding one because DatePicker months are zero-based. For
                                        // example, day 5 with month 2 gives "05-03-" followed by
                                        // the year, which matches the dd-MM-yyyy pattern parsed
                                        // below.
                                        mFromDate = String.format("%02d-%02d", day, month + 1) + "-" + year;
                                        editTextFromDate.setText(mFromDate);
                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.show();
                    }
                });

                editTextToDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This checks the field rather than this dialog's from box, so a from date
                        // picked in an earlier dialog also opens the to picker.
                        if (mFromDate.equals("")) {
                            Toast.makeText(HealthcareListActivity.this, "Please select from date...", Toast.LENGTH_LONG).show();
                        } else {
                            DatePickerDialog datePickerDialog = new DatePickerDialog(HealthcareListActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int day) {
                                            mToDate = String.format("%02d-%02d", day, month + 1) + "-" + year;
                                            editTextToDate.setText(mToDate);
                                        }
                                    }, mYear, mMonth, mDay);

                            // Parses the from date to local midnight of that day and sets it as
                            // the picker's minimum, so a to date earlier than the from date cannot
                            // be picked. mFromDate is only ever written in this pattern.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                            try {
                                datePickerDialog.getDatePicker().setMinDate(simpleDateFormat.parse(mFromDate).getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            datePickerDialog.show();
                        }
                    }
                });

                buttonFilter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The boxes are filled only by the pickers, so these checks on the box
                        // text decide whether a date was chosen in this dialog.
                        if (editTextFromDate.getText().toString().trim().isEmpty()) {
                            Toast.makeText(HealthcareListActivity.this, "Please select from date...", Toast.LENGTH_LONG).show();
                        } else if (editTextToDate.getText().toString().trim().isEmpty()) {
                            Toast.makeText(HealthcareListActivity.this, "Please select to date...", Toast.LENGTH_LONG).show();
                        } else {
                            if (mCheckNetworkConnection.isNetworkAvailable(HealthcareListActivity.this)) {
                                // The dialog closes only once the request has been sent. Without a
                                // network it stays open and keeps the chosen dates.
                                callFilter(mFromDate, mToDate);
                                dialog.dismiss();
                            } else {
                                mDisplayAlert.ShowAlert(HealthcareListActivity.this, "Network Error", "Please check your internet connection!");
                            }
                        }
                    }
                });

                dialog.show();
                break;
        }
    }

    /**
     * Posts the date range in dd-MM-yyyy form together with the teacher id and year. On a success
     * status it replaces mHealthcareList with the returned rows, just as callHealthCare does.
     */
    private void callFilter(String fromDate, String toDate) {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        // teacher_id and current_year are read from the default shared preferences on every call,
        // and a missing key is sent as an empty string.
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        params.put("fromdate", fromDate);
        params.put("todate", toDate);
        params.put("year", PreferenceManager.getDefaultSharedPreferences(this).getString("current_year", ""));

        // The URL joins the base address and the filter path, both taken from Singleton.
        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlHealthCareFilter(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError volleyError) {
                // An error only closes the progress dialog. No message is shown and the list keeps
                // its current rows.
                mProgressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        // Any status other than "success", compared ignoring case, leaves the list
                        // and adapter as they were, without a message.
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");

                            // Clearing before the loop means rows from an earlier load are gone
                            // even if a later row fails to parse.
                            mHealthcareList.clear();


                            // addedtime is read with a minute-precision pattern and written back
                            // without the time. A day-month-year value followed by " 14:30" keeps
                            // only its dd-MM-yyyy part.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                            SimpleDateFormat simpleDateFormatReturn = new SimpleDateFormat("dd-MM-yyyy");

                            for (int count = 0; count < jsonArray.length(); count++) {

                                JSONObject object = jsonArray.getJSONObject(count);

                                HealthcareBean bean = new HealthcareBean();

                                bean.setId(object.getString("id"));
                                bean.setStudentName(object.getString("studentname"));
                                bean.setEntryTime(object.getString("entry_time"));
                                bean.setExitTime(object.getString("exit_time"));
                                bean.setRemarks(object.getString("remarks"));
                                bean.setClassName(object.getString("classname"));
                                bean.setSection(object.getString("sectionname"));
                                bean.setStudentId(object.getString("student_id"));
                                bean.setSectionId(object.getString("section"));
                                // getString throws JSONException on any missing key, which ends
                                // parsing for the whole response; the catch then shows the rows
                                // read so far.
                                bean.setClassId(object.getString("class"));

                                // A date that does not parse only blanks this row's added date.
                                // Unlike a missing key, it does not stop the loop.
                                try {
                                    bean.setAddedDate(simpleDateFormatReturn.format(simpleDateFormat.parse(object.getString("addedtime"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    bean.setAddedDate("");
                                }
                                mHealthcareList.add(bean);
                            }

                            // A new adapter is set even when the array is empty, so the list
                            // visibly empties before the toast appears.
                            adapter = new HealthcareListAdapter(HealthcareListActivity.this, mHealthcareList, HealthcareListActivity.this);
                            mListView.setAdapter(adapter);

                            if (mHealthcareList.isEmpty()) {
                                Toast.makeText(HealthcareListActivity.this, "Healthcare list not found", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The rows read before the faulty one are shown, over a fresh adapter.
                        mListView.setAdapter(adapter = new HealthcareListAdapter(HealthcareListActivity.this, mHealthcareList, HealthcareListActivity.this));
                    }
                }
            }
        });

    }

    /**
     * Loads the unfiltered entries for the teacher and year. The parsing below matches callFilter
     * field for field, so a change to the response shape has to be made in both places.
     */
    private void callHealthCare() {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        params.put("year", PreferenceManager.getDefaultSharedPreferences(this).getString("current_year", ""));

        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlHealthCareList(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError volleyError) {
                // As in callFilter, an error only closes the progress dialog.
                mProgressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        // Only a success status replaces the rows. Other statuses leave whatever
                        // was shown before.
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");

                            mHealthcareList.clear();


                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                            SimpleDateFormat simpleDateFormatReturn = new SimpleDateFormat("dd-MM-yyyy");

                            for (int count = 0; count < jsonArray.length(); count++) {

                                JSONObject object = jsonArray.getJSONObject(count);

                                HealthcareBean bean = new HealthcareBean();

                                bean.setId(object.getString("id"));
                                bean.setStudentName(object.getString("studentname"));
                                bean.setEntryTime(object.getString("entry_time"));
                                bean.setExitTime(object.getString("exit_time"));
                                bean.setRemarks(object.getString("remarks"));
                                bean.setClassName(object.getString("classname"));
                                bean.setSection(object.getString("sectionname"));
                                bean.setStudentId(object.getString("student_id"));
                                bean.setSectionId(object.getString("section"));
                                bean.setClassId(object.getString("class"));

                                try {
                                    // Same reformatting as in callFilter: the time of day is
                                    // dropped, and a failed parse gives an empty added date.
                                    bean.setAddedDate(simpleDateFormatReturn.format(simpleDateFormat.parse(object.getString("addedtime"))));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    bean.setAddedDate("");
                                }
                                mHealthcareList.add(bean);
                            }

                            // The adapter is rebuilt rather than notified, so the search box
                            // filter starts over on the new rows.
                            adapter = new HealthcareListAdapter(HealthcareListActivity.this, mHealthcareList, HealthcareListActivity.this);
                            mListView.setAdapter(adapter);

                            if (mHealthcareList.isEmpty()) {
                                Toast.makeText(HealthcareListActivity.this, "Healthcare list not found", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The rows read before the faulty one are shown, over a fresh adapter.
                        mListView.setAdapter(adapter = new HealthcareListAdapter(HealthcareListActivity.this, mHealthcareList, HealthcareListActivity.this));
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in this block, including one from reading the key extra when data or the
        // extra is absent, ends as a short toast with the exception text.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only RESULT_OK with a key extra equal to "ok", ignoring case, triggers a reload.
            // Both the add and the edit screens are started with this request code.
            if (requestCode == Config.REQUEST_CODE && resultCode == RESULT_OK && data.getStringExtra("key").equalsIgnoreCase("ok")) {
                // Returns from the search layout to the main layout, as the switch button does.
                // The old adapter stays in place until the reload answers.
                mLinearLayoutSearch.setVisibility(View.GONE);
                mLinearLayoutMain.setVisibility(View.VISIBLE);

                if (mCheckNetworkConnection.isNetworkAvailable(this)) {
                    callHealthCare();
                } else {
                    mDisplayAlert.ShowAlert(this, "Network Error", "Please check your internet connection!");
                }
            }
        } catch (Exception ex) {
            Toast.makeText(this, ex.toString(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Public and taking a position in the shown list, which it maps to an mHealthcareList index
     * through the adapter before posting the delete.
     */
    public void deleteHC(int position) {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(this).getString("teacher_id", ""));
        // The adapter's getItemId result is cast to an int and used as an index into
        // mHealthcareList, so it must fall within that list's bounds. The id of that entry is what
        // the server deletes.
        params.put("entryid", mHealthcareList.get((int) adapter.getItemId(position)).getId());

        mApiRequest.getPostResponse(this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlHealthCareDelete(), new VolleyResponseListener() {
            @Override
            public void onError(VolleyError volleyError) {
                // A failed delete only closes the progress dialog, and the row stays shown.
                mProgressDialog.dismiss();
            }

            @Override
            public void onResponse(String response) {
                mProgressDialog.dismiss();

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");
                        // On success the full list is reloaded, so any date filter in effect is
                        // replaced by the unfiltered rows.
                        if (status.equalsIgnoreCase("success")) {
                            Toast.makeText(HealthcareListActivity.this, "Deleted", Toast.LENGTH_LONG).show();

                            if (mCheckNetworkConnection.isNetworkAvailable(HealthcareListActivity.this)) {
                                callHealthCare();
                            } else {
                                mDisplayAlert.ShowAlert(HealthcareListActivity.this, "Network Error", "Please check your internet connection!");
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON or has no status is only logged.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Looks the row up the same way deleteHC does. It then passes each field the edit screen needs
     * as a string extra, with entry_id naming the row to change. The added date is not passed.
     */
    public void editHC(int position) {
        HealthcareBean bean = mHealthcareList.get((int) adapter.getItemId(position));
        Intent intent = new Intent(this, HealthcareEditActivity.class);

        intent.putExtra("student_name", bean.getStudentName());
        intent.putExtra("student_id", bean.getStudentId());
        intent.putExtra("class_name", bean.getClassName());
        intent.putExtra("class_id", bean.getClassId());
        intent.putExtra("section_name", bean.getSection());
        intent.putExtra("section_id", bean.getSectionId());
        intent.putExtra("entry_time", bean.getEntryTime());
        intent.putExtra("exit_time", bean.getExitTime());
        intent.putExtra("remarks", bean.getRemarks());
        intent.putExtra("entry_id", bean.getId());

        // Uses the same request code as add, so a returned "ok" reloads the full list in
        // onActivityResult.
        startActivityForResult(intent, Config.REQUEST_CODE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that the ViewPump interceptor set up in onCreate can change
        // views as they are inflated.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
