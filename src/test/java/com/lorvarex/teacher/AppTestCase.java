package com.lorvarex.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.lorvarex.teacher.activities.LoginActivity;
import com.lorvarex.teacher.services.MyFirebaseMessagingService;
import com.lorvarex.teacher.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The test harness: starts the school server stand-in once and points the app at it, resets its
 * store before each test, does the Firebase host's part, signs a seed teacher in as LoginActivity
 * would, and waits for the answers that Volley and loopj deliver on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The system's media documents and MediaStore as the video picker's answer reaches them, and
     * MediaStore's scan, which a camera intent's file output goes through: it answers the file's own uri.
     */
    public static class MediaProvider extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"document_id", "_data"});
            cursor.addRow(new Object[]{"video:42", path});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
    protected static SchoolServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new SchoolServer(0, new File("target/stub-uploads"));
            server.start();
            System.setProperty("teacher.urlBase", "http://127.0.0.1:" + server.getListeningPort() + "/");
        }
    }

    /** Resets the store, and starts Firebase's provider as Android does before the app runs. */
    @Before
    public void resetStore() throws Exception {
        server.reset();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** What FCM does on a phone once it has a token for the app. */
    protected static void deliverToken(String token) {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static JSONObject store() {
        return server.store();
    }

    /** The prefs LoginActivity stores for a seed teacher, as after a successful sign-in. */
    protected static void signIn(String teacherId) throws Exception {
        JSONObject teacher = SchoolServer.teacher(store(), teacherId);
        JSONObject school = store().getJSONObject("school");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context()).edit();
        editor.putString("teacher_id", teacherId);
        editor.putString("login_id", teacher.getString("loginid"));
        editor.putString("assign_id", teacher.getString("assignid"));
        editor.putString("class_id", teacher.getString("class_id"));
        editor.putString("section_id", teacher.getString("section_id"));
        editor.putString("school", school.getString("name"));
        editor.putString("branch_id", school.getString("branchid"));
        editor.putString("school_id", school.getString("id"));
        editor.putString("is_logged_in", "true");
        editor.commit();
    }

    /** Fills in LoginActivity's form and taps Login. */
    protected static Activity login(String userId, String password) {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_login_editText_user_id)).setText(userId);
        ((EditText) activity.findViewById(R.id.activity_login_editText_password)).setText(password);
        activity.findViewById(R.id.activity_login_button_login).performClick();
        return activity;
    }

    /** Signs in and stores the school year as HomePageActivity does from parentapi/getcurrentyear. */
    protected static void signInWithYear(String teacherId) throws Exception {
        signIn(teacherId);
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("current_year", store().getJSONObject("school").getString("current_year")).commit();
    }

    /** Today moved by a number of days. */
    protected static Calendar calendar(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    /** That day in a SimpleDateFormat pattern. */
    protected static String date(int offset, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(calendar(offset).getTime());
    }

    /** That day as dd-MM-yyyy. */
    protected static String day(int offset) {
        return date(offset, "dd-MM-yyyy");
    }

    /** Taps a date field and sets the day, moved from today, in the picker it opens. */
    protected static void pickDate(View field, int offset) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = calendar(offset);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a time field and sets the time in the picker it opens. */
    protected static void pickTime(View field, int hour, int minute) {
        field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a showing dialog that holds the list with this id. */
    protected static ListView dialogList(int listId) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(listId) != null);
        return ShadowDialog.getLatestDialog().findViewById(listId);
    }

    /** Waits for a dialog holding the list with this id and taps its rows. */
    protected static ListView pickFromDialog(int listId, int... positions) throws Exception {
        ListView list = dialogList(listId);
        for (int position : positions) {
            list.performItemClick(listRow(list, position), position, position);
        }
        return list;
    }

    protected static View listRow(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    protected static void goOffline() {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Waits until the screen's progress dialog, if it shows one, has closed. */
    protected static void waitForLoading() throws InterruptedException {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the screen");
            }
            Thread.sleep(20);
        }
    }

    /** The message of the latest DisplayAlert dialog, or null when none is showing. */
    protected static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.dialog_box_custom_textView_message);
        return message == null ? null : message.getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the list out and returns the row at the position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps a list row as a finger would, through the list's touch listeners. */
    protected static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
