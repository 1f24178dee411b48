/*
 * Robolectric tests for the notification, visitor, student list and student profile screens
 * against the stub school server, plus round-trip checks of Config's cipher helpers. Each screen
 * test signs in and may edit the server's JSON store first. It then builds the activity and waits
 * for the reply to fill a RecyclerView, a view or an alert. One test holds the server's monitor to
 * delay the reply until the profile screen has been destroyed.
 */
package com.lorvarex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.activities.NotificationActivity;
import com.lorvarex.teacher.activities.StudentInfoActivity;
import com.lorvarex.teacher.activities.StudentProfileActivity;
import com.lorvarex.teacher.activities.VisitorActivity;
import com.lorvarex.teacher.stub.SchoolServer;
import com.lorvarex.teacher.utils.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import javax.crypto.SecretKey;


public class CoreScreensTest extends AppTestCase {

    @Test
    public void notificationsShowTheTeachersMessagesWithDateAndTime() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_notification_recyclerView);
        waitFor(() -> list.getAdapter() != null);

        // Teacher 17 has two notifications; the first is from yesterday.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Parent-teacher meeting on Saturday at 10 AM", text(first, R.id.list_item_textView_notification_message));
        assertEquals(day(-1), text(first, R.id.list_item_textView_notification_date));
        // Only the form of the time is checked, as two space-separated parts, and not its value.
        assertEquals(2, text(first, R.id.list_item_textView_notification_time).split(" ").length);
    }

    @Test
    public void noNotificationsShowsTheEmptyView() throws Exception {
        signIn("19");
        Activity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        View empty = activity.findViewById(R.id.activity_notification_textView_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // An empty result shows the empty view and hides the list without raising any alert.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_notification_recyclerView).getVisibility());
        assertNull(alertMessage());
    }

    @Test
    public void visitorsShowEachVisitAndMarkTodays() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(VisitorActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_visitor_recyclerView);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getItemCount());
        View today = row(list, 0);
        // Each visitor field is shown with a ": " prefix.
        assertEquals(": Ravi Menon", text(today, R.id.list_item_visitor_textView_name));
        assertEquals(": 9822000101", text(today, R.id.list_item_visitor_textView_phone));
        assertEquals(": Progress of Anu", text(today, R.id.list_item_visitor_textView_purpose));
        assertEquals(": 2", text(today, R.id.list_item_visitor_textView_people));
        assertEquals(": Parent", text(today, R.id.list_item_visitor_textView_type));
        assertEquals(": Scheduled", text(today, R.id.list_item_visitor_textView_app_type));
        // A visit dated today is wrapped in "Today ( ... )", while the older visit in row 1 shows
        // only its date and time.
        assertEquals(": Today ( " + day(0) + " 10:30 )", text(today, R.id.list_item_visitor_textView_date));
        assertEquals(": " + day(-2) + " 16:15", text(row(list, 1), R.id.list_item_visitor_textView_date));
    }

    @Test
    public void visitorsRefusedShowTheServersMessage() throws Exception {
        signIn("17");
        // Removing the first teacher record makes the server answer "No such employee" for the
        // signed-in teacher.
        store().getJSONArray("teachers").remove(0);
        Activity activity = Robolectric.buildActivity(VisitorActivity.class).setup().get();
        waitFor(() -> alertMessage() != null);

        assertEquals("No such employee", alertMessage());
        // Even on a refusal the empty view is shown, along with the alert.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_visitor_textView_empty).getVisibility());
    }

    @Test
    public void studentsListAndATapOpensTheStudentsProfile() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(StudentInfoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_student_recyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Arjun Das", text(row(list, 1), R.id.list_item_textView_students_name));

        tapRow(list, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(StudentProfileActivity.class.getName(), opened.getComponent().getClassName());
        // Row 1 is Arjun Das, so the tap passes student id 102 to the profile.
        assertEquals("102", opened.getStringExtra("student_id"));

        Activity profile = Robolectric.buildActivity(StudentProfileActivity.class, opened).setup().get();
        // Profile fields are filled only after the reply, so the wait is on the name and not on an
        // adapter.
        waitFor(() -> text(profile.getWindow().getDecorView(), R.id.activity_profile_textview_name).equals("Arjun Das"));
        View root = profile.getWindow().getDecorView();
        assertEquals("Sunil Das", text(root, R.id.activity_profile_textview_father_name));
        assertEquals("9822100102", text(root, R.id.activity_profile_textview_mother_phone));
        assertEquals("Class: VI", text(root, R.id.activity_profile_textview_class));
        assertEquals("Section: A", text(root, R.id.activity_profile_textview_section));
        assertEquals("rita.das@mail.example", text(root, R.id.activity_profile_textview_mother_email));
        // A missing birth date is shown as "---".
        assertEquals("---", text(root, R.id.activity_profile_textview_birth_date));
    }

    @Test
    public void aProfileLeftBeforeItsAnswerClosesItsDialogAndIgnoresTheAnswer() throws Exception {
        signIn("17");
        SchoolServer.find(store().getJSONArray("students"), "id", "102").put("photo", "http://127.0.0.1/photos/102.png");
        Intent intent = new Intent(context(), StudentProfileActivity.class).putExtra("student_id", "102");
        Dialog loading;
        // The server holds its answer until the screen is gone.
        synchronized (server) {
            ActivityController<StudentProfileActivity> controller = Robolectric.buildActivity(StudentProfileActivity.class, intent).setup();
            loading = ShadowDialog.getLatestDialog();
            // While the server is held the reply cannot arrive, so the loading dialog is still up
            // when the screen is destroyed.
            assertTrue(loading.isShowing());
            controller.pause().stop().destroy();
        }
        // Destroying the screen dismisses its loading dialog.
        assertFalse(loading.isShowing());
        // The answer then arrives for a screen that is gone.
        Thread.sleep(500);
        // Running the main looper delivers the late reply. The test passes only if handling it for
        // the destroyed screen throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void studentsRefusedShowTheServersMessage() throws Exception {
        signIn("17");
        // Pointing the teacher's assignid at 99 makes the server find no class for them.
        store().getJSONArray("teachers").getJSONObject(0).put("assignid", "99");
        Robolectric.buildActivity(StudentInfoActivity.class).setup();
        waitFor(() -> alertMessage() != null);

        assertEquals("No class is assigned to you", alertMessage());
    }

    @Test
    public void eachScreenWithNoNetworkShowsNetworkError() throws Exception {
        signIn("17");
        goOffline();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(NotificationActivity.class,
                VisitorActivity.class, StudentInfoActivity.class, StudentProfileActivity.class)) {
            Robolectric.buildActivity(screen).setup();
            // The screen's class name is the assertion message, so a failure shows which screen
            // missed the alert. No wait is needed because the alert is raised during setup().
            assertEquals(screen.getSimpleName(), "Please check your internet connection!", alertMessage());
        }
    }

    @Test
    public void theCipherHelpersReadBackWhatTheyWroteAndHideRepeats() throws Exception {
        // The text repeats one sentence and contains a non-ASCII character.
        String text = "Fees of ₹ 1200 are due. Fees of ₹ 1200 are due. Fees of ₹ 1200 are due.";
        assertEquals(text, Config.decrypt(Config.encrypt(text, Config.SECRET_KEY), Config.SECRET_KEY));
        // Two encryptions of the same text differ, so repeated text cannot be spotted by matching
        // the output.
        assertNotEquals(Config.encrypt(text, Config.SECRET_KEY), Config.encrypt(text, Config.SECRET_KEY));
        SecretKey key = Config.generateKey();
        assertEquals(text, Config.decryptMsg(Config.encryptMsg(text, key), key));
        // encryptMsg returns an array, so outputs are compared with Arrays.equals rather than by
        // reference.
        assertFalse(Arrays.equals(Config.encryptMsg(text, key), Config.encryptMsg(text, key)));
    }
}
