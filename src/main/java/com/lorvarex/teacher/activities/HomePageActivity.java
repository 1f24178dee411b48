/*
 * Runs the home screen. On creation it loads the current year and then the user's access list from
 * the server, and turns each access entry whose type is "1" into a titled tile in a GridView.
 * Tapping a tile starts the activity matched to its title, while a fixed set of LinearLayout
 * shortcuts is routed by view id through onClick. When the screen was opened from login or splash,
 * onResume runs a one-time version check that may show an update prompt, which can be made
 * impossible to dismiss. State is shared through the two bean lists and default SharedPreferences,
 * which supply school_id and teacher_id and receive current_year and, on logout, is_logged_in.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.adapters.HomeAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.AccessControlBean;
import com.lorvarex.teacher.model.HomeBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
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
 * Acts as its own click listener for every shortcut layout, so one onClick method tells them apart
 * by view id; grid taps use a separate anonymous listener that goes by tile title.
 */
public class HomePageActivity extends AppCompatActivity implements View.OnClickListener {

    private GridView mGridView;

    /**
     * Fixed shortcut views found in initialize; each is wired to this activity's onClick at the
     * end of onCreate, so each needs a matching id branch there to open anything.
     */
    private LinearLayout mLinearLayoutAttendance, mLinearLayoutMarks, mLinearLayoutMyProfile,
            mLinearLayoutSMS, mLinearLayoutTimeTable, mLinearLayoutLeave,
            mLinearLayoutPayslip, mLinearLayoutCalendar, mLinearLayoutNotification,
            mLinearLayoutStudentInfo, mLinearLayoutSupport, mLinearLayoutCircular,
            mLinearLayoutHealthcare, mLinearLayoutTask,
            mLinearLayoutStudentObservation, mLinearLayoutStaffObservation,
            mLinearLayoutCompetition;

    /**
     * Tiles shown by the grid adapter, filled by setupDashboard in the same order as the server's
     * access list; the grid click handler reads a tile's title back from this list by position.
     */
    private List<HomeBean> mHomeBeanList;
    /**
     * Entries parsed from the access-control response; it is cleared before each refill so that
     * only the latest response's entries reach setupDashboard.
     */
    private List<AccessControlBean> mAccessControlBeanList;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private ProgressDialog mProgressDialog;
    private HandleVolley mHandle;
    private ApiRequest mApiRequest;
    /**
     * Holds the year string from the year API once it succeeds; it stays empty if the call fails
     * or returns a non-success message.
     */
    private String mCurrentYear = "";
    private SharedPreferences mPrefs;
    /**
     * Read from PackageInfo in onResume together with versionName; only versionName takes part in
     * the update comparison.
     */
    private int versionNumber = 0;
    /**
     * Installed version name, compared without regard to case against the server's "version"
     * value; any difference, not only an older install, triggers the update prompt.
     */
    private String versionName = "";
    /**
     * Origin passed by the launching intent under "from"; onResume checks it for "login" or
     * "splash" and then clears it, so the version check runs once per launch from those screens.
     */
    private String mFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the font interceptor before setContentView so the layout inflated next uses the
        // default font; attachBaseContext wraps the context so the interceptor is reached during
        // inflation.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_home);
        // Must follow setContentView, because findViewById returns views only once the layout is
        // inflated, and must precede the listener setup below, which would otherwise dereference
        // null fields.
        initialize();

        // The extra is read twice so that mFrom keeps its empty default when no "from" extra is
        // present, which keeps the equalsIgnoreCase calls in onResume free of null.
        if (getIntent().getStringExtra("from") != null) {
            mFrom = getIntent().getStringExtra("from");
        }

        // Only the year request is started here; callYearApi then chains to the access-control
        // request, which is what fills the grid. Without a connection, neither runs and the grid
        // stays without an adapter.
        if (mCheck.isNetworkAvailable(HomePageActivity.this)) {
            callYearApi();
        } else {
            mDisplay.ShowAlert(HomePageActivity.this, "Network Error", "Please check your internet connection!");
        }

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Titles built by setupDashboard carry a trailing newline for one-word labels, so
                // trim makes them match these cases; for example "Attendance\n".trim() gives
                // "Attendance". Two-line titles keep their inner newline and are matched
                // literally. A title with no case opens nothing.
                switch (mHomeBeanList.get(position).getTitle().trim()) {

                    case "Attendance":
                        startActivity(new Intent(HomePageActivity.this, AttendanceActivity.class));
                        break;

                    case "Time Table":
                        startActivity(new Intent(HomePageActivity.this, TimeTableActivity.class));
                        break;

                    case "Notification":
                        startActivity(new Intent(HomePageActivity.this, NotificationActivity.class));
                        break;

                    case "Circular":
                        startActivity(new Intent(HomePageActivity.this, CircularActivity.class));
                        break;

                    case "Calendar":
                        startActivity(new Intent(HomePageActivity.this, CalendarActivity.class));
                        break;

                    case "Task":
                        startActivity(new Intent(HomePageActivity.this, TaskListActivity.class));
                        break;

                    // Matches the tile built from the server name "Student Information", whose
                    // label is split over two lines.
                    case "Student\nInformation":
                        startActivity(new Intent(HomePageActivity.this, StudentInfoActivity.class));
                        break;

                    case "Student\nObservation":
                        startActivity(new Intent(HomePageActivity.this, StudentObservationActivity.class));
                        break;

                    case "Staff\nObservation":
                        startActivity(new Intent(HomePageActivity.this, StaffObservationActivity.class));
                        break;

                    case "My Profile":
                        startActivity(new Intent(HomePageActivity.this, TeacherProfileActivity.class));
                        break;

                    case "Healthcare":
                        startActivity(new Intent(HomePageActivity.this, HealthcareListActivity.class));
                        break;

                    case "Pay Slip":
                        startActivity(new Intent(HomePageActivity.this, PayslipActivity.class));
                        break;

                    // Reached from the server entry named "Leave"; the grid opens
                    // LeaveManagementActivity here, whereas the leave shortcut layout opens
                    // LeaveActivity in onClick.
                    case "Leave\nManagement":
                        startActivity(new Intent(HomePageActivity.this, LeaveManagementActivity.class));
                        break;

                    case "Support":
                        startActivity(new Intent(HomePageActivity.this, SupportActivity.class));
                        break;

                    case "Competition\nAttendance":
                        startActivity(new Intent(HomePageActivity.this, CompetitionListActivity.class));
                        break;

                    case "Visitor\nInformation":
                        startActivity(new Intent(HomePageActivity.this, VisitorActivity.class));
                        break;

                    case "Assignment":
                        startActivity(new Intent(HomePageActivity.this, AssignmentActivity.class));
                        break;

                    case "Online\nAttendance":
                        startActivity(new Intent(HomePageActivity.this, OnlineAttendanceActivity.class));
                        break;
                }
            }
        });

        // Every layout is registered with the same listener, this activity; onClick picks the
        // destination from the clicked view's id.
        mLinearLayoutNotification.setOnClickListener(this);
        mLinearLayoutAttendance.setOnClickListener(this);
        mLinearLayoutStudentInfo.setOnClickListener(this);
        mLinearLayoutSMS.setOnClickListener(this);
        mLinearLayoutCalendar.setOnClickListener(this);
        mLinearLayoutPayslip.setOnClickListener(this);
        mLinearLayoutMarks.setOnClickListener(this);
        mLinearLayoutTimeTable.setOnClickListener(this);
        mLinearLayoutLeave.setOnClickListener(this);
        mLinearLayoutSupport.setOnClickListener(this);
        mLinearLayoutMyProfile.setOnClickListener(this);
        mLinearLayoutCircular.setOnClickListener(this);
        mLinearLayoutHealthcare.setOnClickListener(this);
        mLinearLayoutTask.setOnClickListener(this);
        mLinearLayoutStudentObservation.setOnClickListener(this);
        mLinearLayoutStaffObservation.setOnClickListener(this);
        mLinearLayoutCompetition.setOnClickListener(this);

    }

    /**
     * Binds views, creates the helpers and prepares the single ProgressDialog that both
     * callVersionApi and callAccessControlApi reuse.
     */
    private void initialize() {
        // Depends on the activity theme providing a support action bar; getSupportActionBar
        // returns null otherwise, and these calls would then throw.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setTitle("  NPS-Teacher");

        mGridView = findViewById(R.id.activity_home_gridview);
        mLinearLayoutAttendance = findViewById(R.id.activity_home_attendance_layout);
        mLinearLayoutMarks = findViewById(R.id.activity_home_marks_layout);
        mLinearLayoutSMS = findViewById(R.id.activity_home_sms_layout);
        mLinearLayoutTimeTable = findViewById(R.id.activity_home_time_table_layout);
        mLinearLayoutLeave = findViewById(R.id.activity_home_leave_layout);
        mLinearLayoutPayslip = findViewById(R.id.activity_home_payslip_layout);
        mLinearLayoutCalendar = findViewById(R.id.activity_home_calendar_layout);
        mLinearLayoutNotification = findViewById(R.id.activity_home_notification_layout);
        mLinearLayoutStudentInfo = findViewById(R.id.activity_home_student_info_layout);
        mLinearLayoutSupport = findViewById(R.id.activity_home_support_layout);
        mLinearLayoutMyProfile = findViewById(R.id.activity_home_my_profile);
        mLinearLayoutCircular = findViewById(R.id.activity_home_circular_layout);
        mLinearLayoutHealthcare = findViewById(R.id.activity_home_healthcare);
        mLinearLayoutTask = findViewById(R.id.activity_home_task);
        mLinearLayoutStudentObservation = findViewById(R.id.activity_home_student_observation_layout);
        mLinearLayoutStaffObservation = findViewById(R.id.activity_home_staff_observation_layout);
        mLinearLayoutCompetition = findViewById(R.id.activity_home_competition_layout);

        mHomeBeanList = new ArrayList<>();
        mAccessControlBeanList = new ArrayList<>();
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mHandle = new HandleVolley();
        mApiRequest = new ApiRequest();
        mProgressDialog = new ProgressDialog(HomePageActivity.this);
        // Default preferences, shared with the code that stores school_id and teacher_id; this
        // activity writes current_year and is_logged_in to it.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(HomePageActivity.this);
    }

    /**
     * Also runs after onCreate on first launch, so the version check starts alongside the year and
     * access requests. On later resumes, such as returning from a child activity, mFrom is already
     * empty and nothing is requested.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Looks up this app's own package, so NameNotFoundException is only logged;
            // versionName then keeps its empty default and would differ from any non-empty server
            // version.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumber = pInfo.versionCode;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (mFrom.equalsIgnoreCase("login") || mFrom.equalsIgnoreCase("splash")) {
            // Cleared before the network check, so a missing connection on first resume shows the
            // alert once and does not retry the version check on later resumes.
            mFrom = "";
            if (mCheck.isNetworkAvailable(HomePageActivity.this)) {
                callVersionApi();
            } else {
                mDisplay.ShowAlert(HomePageActivity.this, "Network Error", "Please check your internet connection!");
            }
        }
    }

    /**
     * Turns the access list into tiles. Only entries whose type equals "1" and whose name matches
     * a known feature, both compared without regard to case, add a tile. For example an entry
     * ("Leave", "1") adds the tile "Leave\nManagement", while ("Leave", "0") or an unknown name
     * adds nothing. The adapter is set only when the access list is non-empty.
     */
    private void setupDashboard() {
        // On an empty list the adapter is never set, so the grid shows nothing and no tile click
        // can occur.
        if (!mAccessControlBeanList.isEmpty()) {
            for (int i = 0; i < mAccessControlBeanList.size(); i++) {
                // getName and getType are called with equalsIgnoreCase on the result, so each bean
                // needs non-null name and type; the parser in callAccessControlApi fills both from
                // getString.
                String name = mAccessControlBeanList.get(i).getName();
                String type = mAccessControlBeanList.get(i).getType();

                // One-word titles get a trailing newline, which gives them the same two-line
                // height as two-word titles; the click handler removes it again with trim.
                if (name.equalsIgnoreCase("Attendance") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Attendance\n", R.mipmap.ic_attendance));
                } else if (name.equalsIgnoreCase("Time Table") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Time Table\n", R.mipmap.ic_time_table_144));
                } else if (name.equalsIgnoreCase("Notification") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Notification\n", R.mipmap.ic_notification));
                } else if (name.equalsIgnoreCase("Circular") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Circular\n", R.mipmap.ic_circular));
                } else if (name.equalsIgnoreCase("Calendar") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Calendar\n", R.mipmap.ic_calendar));
                } else if (name.equalsIgnoreCase("Task") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Task\n", R.mipmap.ic_task));
                } else if (name.equalsIgnoreCase("Student Information") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Student\nInformation", R.mipmap.ic_student_info));
                } else if (name.equalsIgnoreCase("Student Observation") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Student\nObservation", R.mipmap.ic_student_observation));
                } else if (name.equalsIgnoreCase("Staff Observation") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Staff\nObservation", R.mipmap.ic_staff_ovservation));
                } else if (name.equalsIgnoreCase("My Profile") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("My Profile\n", R.mipmap.ic_teacher));
                } else if (name.equalsIgnoreCase("Healthcare") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Healthcare\n", R.mipmap.ic_healthcare));
                }
                else if (name.equalsIgnoreCase("Leave") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Leave\nManagement", R.mipmap.ic_leave_application));
                }
                else if (name.equalsIgnoreCase("Competition Attendance") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Competition\nAttendance", R.mipmap.ic_competition));
                }
                else if (name.equalsIgnoreCase("Visitor Information") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Visitor\nInformation", R.mipmap.ic_visitor_144));
                }
                else if (name.equalsIgnoreCase("Online Attendance") && type.equalsIgnoreCase("1")) {
                    mHomeBeanList.add(new HomeBean("Online\nAttendance", R.mipmap.ic_online_attendance));
                }
                else if (name.equalsIgnoreCase("Assignment") && type.equalsIgnoreCase("1")) {
                    // Shares the task icon with the "Task" tile; only the title tells the two
                    // apart when a tile is clicked.
                    mHomeBeanList.add(new HomeBean("Assignment\n", R.mipmap.ic_task));
                }
            }
            // The adapter gets the tile list itself, built after the loop has finished adding
            // tiles.
            mGridView.setAdapter(new HomeAdapter(HomePageActivity.this, mHomeBeanList));
        }
    }


    //CALL VERSION CHECK API
    private void callVersionApi() {

        // Non-cancelable so the user cannot act on the screen while the version response is
        // pending; both callbacks dismiss it.
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        // Sent with no parameters; the server is expected to answer with the current version for
        // all callers.
        Map<String, String> params = new HashMap<>();

        mApiRequest.getPostResponse(HomePageActivity.this,
                params,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlVersionCheck(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so the dialog closes even when parsing below throws a
                        // JSONException.
                        mProgressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Expects
                            // {"message":"success","result":[{"version":...,"mandatory":...}]};
                            // only the first result element is read, and a missing key throws
                            // JSONException, which is logged with no prompt shown.
                            if (object.getString("message").equalsIgnoreCase("success")) {
                                JSONObject resultObject = object.getJSONArray("result").getJSONObject(0);
                                if (!versionName.equalsIgnoreCase(resultObject.getString("version"))) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomePageActivity.this);
                                    if (!alertDialog.create().isShowing()) {

                                        alertDialog.setTitle("Alert");
                                        alertDialog.setMessage("A newer version of this app is available on play store.\nPlease update your app...");
                                        // Choosing update finishes this activity before opening
                                        // the store listing, so returning from the store does not
                                        // come back to this home screen.
                                        alertDialog.setPositiveButton("UPDATE NOW", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.lorvarex.teacher"));
                                                startActivity(intent);
                                            }
                                        });
                                        // "0" makes the prompt optional, with a DISMISS button and
                                        // back-key cancel. Any other value, such as "1", leaves
                                        // only UPDATE NOW and makes the dialog non-cancelable.
                                        if (resultObject.getString("mandatory").equals("0")) {
                                            alertDialog.setCancelable(true);
                                            alertDialog.setNegativeButton("DISMISS", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();

                                                }
                                            });
                                        } else {
                                            alertDialog.setCancelable(false);
                                        }
                                        alertDialog.show();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // On a network or server error the progress dialog closes and no prompt
                    // appears; the app stays usable.
                    @Override
                    public void onError(VolleyError error) {
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Routes shortcut layout taps by view id; an id with no branch does nothing. The marks and SMS
     * shortcuts open activities that no grid tile reaches, and the leave shortcut opens
     * LeaveActivity rather than LeaveManagementActivity.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_home_attendance_layout) {
            startActivity(new Intent(HomePageActivity.this, AttendanceActivity.class));
        } else if (id == R.id.activity_home_marks_layout) {
            startActivity(new Intent(HomePageActivity.this, MarksSheetActivity.class));
        } else if (id == R.id.activity_home_sms_layout) {
            startActivity(new Intent(HomePageActivity.this, SMSActivity.class));
        } else if (id == R.id.activity_home_time_table_layout) {
            startActivity(new Intent(HomePageActivity.this, TimeTableActivity.class));
        } else if (id == R.id.activity_home_leave_layout) {
            startActivity(new Intent(HomePageActivity.this, LeaveActivity.class));
        } else if (id == R.id.activity_home_payslip_layout) {
            startActivity(new Intent(HomePageActivity.this, PayslipActivity.class));
        } else if (id == R.id.activity_home_calendar_layout) {
            startActivity(new Intent(HomePageActivity.this, CalendarActivity.class));
        } else if (id == R.id.activity_home_notification_layout) {
            startActivity(new Intent(HomePageActivity.this, NotificationActivity.class));
        } else if (id == R.id.activity_home_student_info_layout) {
            startActivity(new Intent(HomePageActivity.this, StudentInfoActivity.class));
        } else if (id == R.id.activity_home_my_profile) {
            startActivity(new Intent(HomePageActivity.this, TeacherProfileActivity.class));
        } else if (id == R.id.activity_home_support_layout) {
            startActivity(new Intent(HomePageActivity.this, SupportActivity.class));
        } else if (id == R.id.activity_home_circular_layout) {
            startActivity(new Intent(HomePageActivity.this, CircularActivity.class));
        } else if (id == R.id.activity_home_healthcare) {
            startActivity(new Intent(HomePageActivity.this, HealthcareListActivity.class));
        } else if (id == R.id.activity_home_task) {
            startActivity(new Intent(HomePageActivity.this, TaskListActivity.class));
        } else if (id == R.id.activity_home_student_observation_layout) {
            startActivity(new Intent(HomePageActivity.this, StudentObservationActivity.class));
        } else if (id == R.id.activity_home_staff_observation_layout) {
            startActivity(new Intent(HomePageActivity.this, StaffObservationActivity.class));
        } else if (id == R.id.activity_home_competition_layout) {
            startActivity(new Intent(HomePageActivity.this, CompetitionListActivity.class));
        }
    }

    /**
     * Requests the current year for the stored school, then starts the access-control request.
     * That second request is issued right after this one is queued, not from its callback, so the
     * grid can be built before current_year is stored.
     */
    private void callYearApi() {

        Map<String, String> params = new HashMap<>();
        // school_id falls back to an empty string when absent, and it is still sent in that case.
        params.put("schoolid", PreferenceManager.getDefaultSharedPreferences(HomePageActivity.this).getString("school_id", ""));

        mApiRequest.getPostResponse(HomePageActivity.this,
                params,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlCurrentYear(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getString("message").equals("success")) {
                                // The year API reports success under "message" with an exact,
                                // case-sensitive match, while the access API uses "status"; a
                                // response lacking the key throws and is only logged.
                                mCurrentYear = object.getString("result");
                                // Saved to preferences so other screens can read current_year;
                                // apply writes in the background.
                                mPrefs.edit().putString("current_year", mCurrentYear).apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Errors are ignored: no alert, and mCurrentYear and the stored current_year
                    // keep their previous values.
                    @Override
                    public void onError(VolleyError error) {

                    }
                });

        // The network is checked again, so a connection lost between the two calls shows the alert
        // and leaves the grid without tiles.
        if (mCheck.isNetworkAvailable(HomePageActivity.this)) {
            callAccessControlApi();
        } else {
            mDisplay.ShowAlert(HomePageActivity.this, "Network Error", "Please check your internet connection!");
        }
    }

    /**
     * Fetches the access list for the stored teacher, rebuilds mAccessControlBeanList from the
     * response and hands it to setupDashboard, which adds the tiles and sets the grid adapter.
     */
    private void callAccessControlApi() {
        mProgressDialog.setMessage("Wait a moment...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // teacher_id falls back to an empty string when absent; the server's answer for that case
        // decides whether any tiles appear.
        params.put("teacherid", PreferenceManager.getDefaultSharedPreferences(HomePageActivity.this).getString("teacher_id", ""));

        mApiRequest.getPostResponse(HomePageActivity.this,
                params,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlAccessControl(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing so that a JSONException cannot leave the
                        // non-cancelable dialog on screen.
                        mProgressDialog.dismiss();
                        try {
                            JSONObject object = new JSONObject(response);
                            // Expects
                            // {"status":"success","accesslist":[{"id","name","accesstype"},...]};
                            // on any other status the server's "msg" text is shown in an alert and
                            // the grid is not built.
                            if (object.getString("status").equalsIgnoreCase("success")) {
                                JSONArray array = object.getJSONArray("accesslist");
                                // Clearing before the loop keeps repeated responses from stacking
                                // beans; mHomeBeanList itself is not cleared here.
                                mAccessControlBeanList.clear();
                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject jsonObject = array.getJSONObject(i);
                                    AccessControlBean bean = new AccessControlBean();
                                    bean.setId(jsonObject.getString("id"));
                                    bean.setName(jsonObject.getString("name"));
                                    // The server's accesstype becomes the bean's type, which
                                    // setupDashboard compares with "1" to enable a tile.
                                    bean.setType(jsonObject.getString("accesstype"));

                                    mAccessControlBeanList.add(bean);
                                }
                                // Runs only after every element has parsed; a missing field in any
                                // element throws, skipping this call and leaving a partly filled
                                // bean list.
                                setupDashboard();
                            } else {
                                mDisplay.ShowAlert(HomePageActivity.this, "oops!", object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request only closes the dialog, leaving the grid without tiles and
                    // showing no message.
                    @Override
                    public void onError(VolleyError error) {
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Fades the view from transparent to opaque over duration milliseconds after an offset delay,
     * then reverses without end, so it pulses in and out; for example duration 500 and offset 20
     * give one fade-in per half second. It returns the same view so calls can be chained.
     */
    public static View makeMeBlink(View v, int duration, int offset) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration);
        anim.setStartOffset(offset);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        v.startAnimation(anim);
        return v;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_menu, menu);

        // Returning the superclass result shows the menu inflated above, since the default
        // implementation returns true.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home icon only finishes this screen, without touching the login flag.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_logout) {
            // The login flag is stored as the string "false", not a boolean, so readers must use
            // getString for is_logged_in.
            PreferenceManager.getDefaultSharedPreferences(HomePageActivity.this).edit().putString("is_logged_in", "false").apply();
            Intent i = new Intent(HomePageActivity.this, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so back from
            // the login screen cannot return here.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        // Logout falls through to the superclass call instead of returning true; the activity is
        // already finishing at that point.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wrapping the base context is what lets the ViewPump interceptor set up in onCreate take part
     * in view inflation.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Replaces the default back action with a three-way choice; only "Logout & Exit" and "Just
     * Exit" call the superclass, which closes the activity, and "Cancel" keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this, R.style.RightButtonsDialog);
        ad.setMessage("Are you sure you want to exit?");
        ad.setPositiveButton("Logout & Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // commit writes synchronously, so the cleared login flag is saved before the
                // superclass closes the activity.
                mPrefs.edit().putString("is_logged_in", "false").commit();
                HomePageActivity.super.onBackPressed();
            }
        });
        // Exits without changing is_logged_in, so a stored login stays valid for the next launch.
        ad.setNegativeButton("Just Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HomePageActivity.super.onBackPressed();
            }
        });
        ad.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad.create();
        ad.show();
    }
}
