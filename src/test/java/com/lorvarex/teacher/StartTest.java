/*
 * Robolectric tests drive the teacher app's start-up and account flow: splash routing, sign-in and
 * its wait for a messaging token, the home grid and fixed tiles, the update prompt, log-out, the
 * profile photo, password change and push notifications. Each test signs in through the base class
 * and builds real activities. It then reads back the next started intent, the default shared
 * preferences, or the JSON from store(), which tests also edit to change what the screens receive.
 * Asynchronous work is awaited with waitFor. Where a test must prove that nothing happens, it
 * sleeps, idles the main looper, and only then checks.
 */
package com.lorvarex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.lorvarex.teacher.activities.*;
import com.lorvarex.teacher.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

public class StartTest extends AppTestCase {

    /**
     * Returns null when the key was never written, and stored flags are compared as strings such
     * as "true" and "false".
     */
    private static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context()).getString(key, null);
    }

    /**
     * getNextStartedActivity consumes the intent, so a second call yields the following start.
     * Tests that only need to wait use peekNextStartedActivity instead, so the intent stays for
     * this helper.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The latest AppCompat AlertDialog shown, or null. */
    private static AlertDialog latestAlertDialog() {
        // Scans every dialog shown so far and keeps the last AlertDialog, skipping dialogs of
        // other types. The result is null if none has appeared.
        AlertDialog latest = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                latest = (AlertDialog) dialog;
            }
        }
        return latest;
    }

    private static Activity home(String from) throws Exception {
        // setup() runs the activity through create, start and resume. The "from" extra is what
        // splash and login pass, and the tests vary it between "splash", "login" and "".
        Activity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent(context(), HomePageActivity.class).putExtra("from", from)).setup().get();
        GridView grid = home.findViewById(R.id.activity_home_gridview);
        // The grid adapter is set only after the module list arrives, so callers can count tiles
        // at once.
        waitFor(() -> grid.getAdapter() != null);
        return home;
    }

    @Test
    public void theSplashLeadsSignedOutToLoginAndSignedInHome() throws Exception {
        // No signIn has happened yet, so the splash must route to login.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        // The splash finishes itself, so it is not left beneath the screen it opened.
        assertTrue(splash.isFinishing());

        signIn("17");
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent opened = next(splash);
        assertEquals(HomePageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("splash", opened.getStringExtra("from"));
    }

    @Test
    public void signingInStoresTheTeacherAndHomeShowsTheAllowedModules() throws Exception {
        // The token arrives before login here, so the sign-in need not wait for it.
        deliverToken("token-17");
        Activity activity = login("T017", "teach123");
        // Peeking leaves the intent in place for next() below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent opened = next(activity);
        assertEquals(HomePageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("login", opened.getStringExtra("from"));
        assertEquals("Login Success", ShadowToast.getTextOfLatestToast());
        // These are teacher 17's ids as saved by a successful login; assign 5 and school 1 come
        // from that teacher's data.
        assertEquals("17", pref("teacher_id"));
        assertEquals("5", pref("assign_id"));
        assertEquals("1", pref("school_id"));
        assertEquals("true", pref("is_logged_in"));
        // The delivered token is saved as the teacher's gcmid.
        assertEquals("token-17", store().getJSONArray("teachers").getJSONObject(0).getString("gcmid"));

        // Sixteen modules are allowed; "Pay Slip" has no tile.
        GridView grid = home("login").findViewById(R.id.activity_home_gridview);
        assertEquals(16, grid.getAdapter().getCount());
        // The current year is stored by a separate request that may complete after the grid is
        // filled, so it is polled.
        waitFor(() -> "2026-2027".equals(pref("current_year")));

        // Teacher 18 gets only two tiles, which shows the grid follows each teacher's allowed
        // modules.
        signIn("18");
        grid = home("").findViewById(R.id.activity_home_gridview);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsRefused() throws Exception {
        deliverToken("token");
        // A wrong password is refused by the server, so the alert is awaited. The empty-field
        // checks below answer at once, with no wait.
        login("T017", "wrong");
        waitFor(() -> alertMessage() != null);
        assertEquals("Invalid login id or password", alertMessage());

        // A user id of one space is refused as empty, so blank input counts as missing.
        login(" ", "teach123");
        assertEquals("Please enter user id", alertMessage());
        login("T017", "");
        assertEquals("Please enter password", alertMessage());
    }

    @Test
    public void aFirstSignInWaitsForTheMessagingToken() throws Exception {
        // No token has been delivered, so the sign-in must hold.
        Activity activity = login("T017", "teach123");
        // Sleeping and then idling the main looper gives any pending start time to run before
        // asserting that none happened.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Delivering the token lets the held sign-in go ahead.
        deliverToken("first-token");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomePageActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("first-token", store().getJSONArray("teachers").getJSONObject(0).getString("gcmid"));

        // A refreshed token after that sign-in starts no second one.
        deliverToken("refreshed-token");
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // The stored gcmid is still the first token, so the refreshed token was not sent through a
        // new sign-in.
        assertEquals("first-token", store().getJSONArray("teachers").getJSONObject(0).getString("gcmid"));
    }

    @Test
    public void loginTappedTwiceBeforeTheTokenSignsInOnce() throws Exception {
        Activity activity = login("T017", "teach123");
        // The second tap comes before any token exists, so two sign-ins could be queued.
        activity.findViewById(R.id.activity_login_button_login).performClick();
        deliverToken("first-token");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomePageActivity.class.getName(), next(activity).getComponent().getClassName());

        deliverToken("refreshed-token");
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the first home start was consumed, nothing else was started, so the two taps
        // produced one sign-in.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals("first-token", store().getJSONArray("teachers").getJSONObject(0).getString("gcmid"));
    }

    @Test
    public void eachHomeTileAndEachFixedEntryOpensItsScreen() throws Exception {
        signIn("17");
        Activity home = home("");
        GridView grid = home.findViewById(R.id.activity_home_gridview);
        // Listed in teacher 17's grid order. Position i must open the i-th class, so this list
        // must follow any change in module order.
        List<Class<?>> gridScreens = Arrays.asList(AttendanceActivity.class, TimeTableActivity.class,
                NotificationActivity.class, CircularActivity.class, CalendarActivity.class, TaskListActivity.class,
                StudentInfoActivity.class, StudentObservationActivity.class, StaffObservationActivity.class,
                TeacherProfileActivity.class, HealthcareListActivity.class, LeaveManagementActivity.class,
                CompetitionListActivity.class, VisitorActivity.class, OnlineAttendanceActivity.class,
                AssignmentActivity.class);
        for (int i = 0; i < gridScreens.size(); i++) {
            // No view is passed, so the click handler must work from the position alone.
            grid.performItemClick(null, i, i);
            opens(next(home), gridScreens.get(i));
        }

        // Seventeen fixed entries are kept parallel with tileScreens: tiles[i] must open
        // tileScreens.get(i). They include entries such as marks, SMS, pay slip and support that
        // the grid does not list.
        int[] tiles = {R.id.activity_home_attendance_layout, R.id.activity_home_marks_layout,
                R.id.activity_home_sms_layout, R.id.activity_home_time_table_layout, R.id.activity_home_leave_layout,
                R.id.activity_home_payslip_layout, R.id.activity_home_calendar_layout,
                R.id.activity_home_notification_layout, R.id.activity_home_student_info_layout,
                R.id.activity_home_support_layout, R.id.activity_home_my_profile, R.id.activity_home_circular_layout,
                R.id.activity_home_healthcare, R.id.activity_home_task, R.id.activity_home_student_observation_layout,
                R.id.activity_home_staff_observation_layout, R.id.activity_home_competition_layout};
        List<Class<?>> tileScreens = Arrays.asList(AttendanceActivity.class, MarksSheetActivity.class,
                SMSActivity.class, TimeTableActivity.class, LeaveActivity.class, PayslipActivity.class,
                CalendarActivity.class, NotificationActivity.class, StudentInfoActivity.class, SupportActivity.class,
                TeacherProfileActivity.class, CircularActivity.class, HealthcareListActivity.class,
                TaskListActivity.class, StudentObservationActivity.class, StaffObservationActivity.class,
                CompetitionListActivity.class);
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            opens(next(home), tileScreens.get(i));
        }
    }

    /** The intent names the screen, and the screen starts from it. */
    private static void opens(Intent intent, Class<?> screen) {
        // Besides the intent's target, the target screen is built from that same intent. It must
        // not finish itself, which catches screens that give up on a missing extra.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get().isFinishing());
    }

    @Test
    public void theUpdatePromptAppearsOnlyWhenTheServersVersionDiffers() throws Exception {
        signIn("17");
        home("splash");
        // The server's version matches the app here, so no prompt is shown.
        assertNull(latestAlertDialog());

        // Raising the version and marking it mandatory makes the versions differ. The prompt then
        // offers only UPDATE NOW, with the negative button hidden.
        store().getJSONObject("start").getJSONObject("app_version").put("version", "1.2.0").put("mandatory", "1");
        home("login");
        waitFor(() -> latestAlertDialog() != null);
        AlertDialog prompt = latestAlertDialog();
        assertEquals("UPDATE NOW", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(prompt.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void logOutFromTheMenuAndFromBack() throws Exception {
        signIn("17");
        Activity home = home("");
        // Logging out from the menu clears the signed-in flag and returns to login.
        shadowOf(home).clickMenuItem(R.id.menu_logout);
        assertEquals("false", pref("is_logged_in"));
        assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());

        signIn("17");
        home = home("");
        // Back on home asks for confirmation first. The positive button finishes the screen and
        // signs out.
        home.onBackPressed();
        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(home::isFinishing);
        assertEquals("false", pref("is_logged_in"));
    }

    @Test
    public void theProfileShowsTheTeacherAndThePhotoCanBeChanged() throws Exception {
        signIn("17");
        Activity profile = Robolectric.buildActivity(TeacherProfileActivity.class).setup().get();
        // The profile loads asynchronously, so the name is polled. The name, department and phone
        // are teacher 17's values.
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.activity_teacher_profile_textView_name).equals("Asha Rao"));
        assertEquals("Department: Science", text(profile.getWindow().getDecorView(), R.id.activity_teacher_profile_textView_department));
        assertEquals("9876500017", text(profile.getWindow().getDecorView(), R.id.activity_teacher_profile_textView_phone));

        profile.findViewById(R.id.activity_teacher_profile_ll_edit).performClick();
        Intent edit = next(profile);
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());

        File picked = new File(context().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Eight bytes are written so the uploaded file can be recognised by its length of 8
            // below.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4});
        }
        Activity editPhoto = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
        editPhoto.findViewById(R.id.activity_edit_photo_button_choose).performClick();
        Intent pick = next(editPhoto);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Stands in for the gallery answering the pick intent with the file's Uri.
        shadowOf(editPhoto).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        editPhoto.findViewById(R.id.activity_edit_photo_button_upload).performClick();
        waitFor(editPhoto::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(editPhoto).getResultCode());
        String photo = store().getJSONArray("teachers").getJSONObject(0).getString("photo");
        // The new photo field names a file in the server's uploads, and its length of 8 shows the
        // whole picked file arrived.
        assertEquals(8, new File(server.uploads(), photo).length());

        // The profile reloads, and the photo it now offers to edit is the uploaded one.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, shadowOf(editPhoto).getResultIntent());
        // The reload is asynchronous, so each poll clicks edit and consumes the intent until its
        // path extra ends with the new photo's name.
        waitFor(() -> {
            profile.findViewById(R.id.activity_teacher_profile_ll_edit).performClick();
            return next(profile).getStringExtra("path").endsWith(photo);
        });
    }

    @Test
    public void leavingTheProfileBeforeItLoadsClosesItsDialog() throws Exception {
        signIn("17");
        android.app.Dialog loading;
        // The server holds its answer until the screen is gone.
        synchronized (server) {
            // While this thread holds the server's monitor, the profile request cannot be
            // answered, so the loading dialog is still up when the screen is destroyed.
            ActivityController<TeacherProfileActivity> controller = Robolectric.buildActivity(TeacherProfileActivity.class).setup();
            loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            controller.pause().stop().destroy();
        }
        // No answer arrived before destroy, so the dialog must be dismissed by the screen's own
        // teardown.
        assertFalse(loading.isShowing());
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndSignsOut() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_change_editText_old_password)).setText("nope");
        ((EditText) activity.findViewById(R.id.activity_change_editText_new_password)).setText("fresh1");
        ((EditText) activity.findViewById(R.id.activity_change_editText_retype_password)).setText("fresh1");
        activity.findViewById(R.id.activity_change_password_button_change).performClick();
        // A wrong old password is reported by toast, and the screen stays open.
        waitFor(() -> "Old password is wrong".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.activity_change_editText_old_password)).setText("teach123");
        // Only the old password changes; both new fields still hold "fresh1". Success signs out,
        // opens login and stores the new password.
        activity.findViewById(R.id.activity_change_password_button_change).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals("false", pref("is_logged_in"));
        assertEquals("fresh1", store().getJSONArray("teachers").getJSONObject(0).getString("password"));
    }

    @Test
    public void aPushMessageOpensNotificationsVisitorsOrSignIn() throws Exception {
        List<Intent> opened = push("{\"message\":\"Parent waiting\",\"type\":\"visitor\"}");
        // When signed out, the second intent the notification opens is login rather than the
        // message's screen.
        assertEquals(LoginActivity.class.getName(), opened.get(1).getComponent().getClassName());

        signIn("17");
        opened = push("{\"message\":\"Parent waiting\",\"type\":\"visitor\"}");
        // When signed in, the notification opens home first and then the screen for its type:
        // visitor opens visitors, and notice opens notifications.
        assertEquals(HomePageActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(VisitorActivity.class.getName(), opened.get(1).getComponent().getClassName());
        opened = push("{\"message\":\"Staff meeting\",\"type\":\"notice\"}");
        assertEquals(NotificationActivity.class.getName(), opened.get(1).getComponent().getClassName());
    }

    @Test
    public void eachPushNotificationOpensOnItsOwnTap() throws Exception {
        signIn("17");
        // The same visitor message is delivered twice, a few milliseconds apart. Both
        // notifications must remain, and each must still open on its own tap.
        Bundle bundle = new Bundle();
        bundle.putString("message", "{\"message\":\"Parent waiting\",\"type\":\"visitor\"}");
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        Thread.sleep(5);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        // PendingIntent.send() throws CanceledException for a cancelled intent, so sending both
        // proves the second notification did not cancel the first one's intent.
        shown.get(0).contentIntent.send();
        shown.get(1).contentIntent.send();
        assertEquals(VisitorActivity.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Delivers a data message as FCM would; returns the intents its notification opens. */
    private static List<Intent> push(String message) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        NotificationManager manager = context().getSystemService(NotificationManager.class);
        // Clearing earlier notifications makes index 0 this message's notification.
        manager.cancelAll();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification text is the "message" field taken from the JSON payload.
        assertEquals(new org.json.JSONObject(message).optString("message"),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntents returns every intent the PendingIntent starts, in order: the back stack
        // first, then the target.
        return Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
    }
}
