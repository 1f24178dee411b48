/*
 * Robolectric tests for the teacher's competition screens and the SMS screen, run against a stub
 * school server. Each test signs in and may edit the server's JSON store to set up a case. It then
 * builds an activity and waits for the asynchronous reply to fill an adapter, a layout or an
 * alert. The marking tests depend on the type dialog the mark screen opens: a type must be picked
 * before any rows load. Assertions read the "competition" area of the store back to check what the
 * server saved.
 */
package com.lorvarex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.activities.CompAttendanceActivity;
import com.lorvarex.teacher.activities.CompetitionDetailsActivity;
import com.lorvarex.teacher.activities.CompetitionListActivity;
import com.lorvarex.teacher.activities.SMSActivity;
import com.lorvarex.teacher.stub.SchoolServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class CompetitionTest extends AppTestCase {

    /**
     * Polls until the latest dialog is showing and holds the given view. The id check stops a
     * dialog that is still the latest from an earlier step, such as the type dialog, from being
     * returned in place of the expected one.
     */
    private static Dialog showing(int id) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the mark screen for today's Science Quiz as the list's mark link does. */
    private static CompAttendanceActivity markScreen() {
        // These extras match the ones the first test asserts on the list's mark link, so the
        // screen opens for competition 1, sub-id 11, with today's date.
        Intent intent = new Intent(context(), CompAttendanceActivity.class)
                .putExtra("comp_name", "Science Quiz").putExtra("comp_id", "1")
                .putExtra("comp_sub_id", "11").putExtra("comp_date", day(0));
        // setup() runs the activity through to resumed, and the screen then shows its type dialog,
        // which callers wait for with pickType.
        return Robolectric.buildActivity(CompAttendanceActivity.class, intent).setup().get();
    }

    /** Picks a type in the type dialog and waits for the checks to answer. */
    private static void pickType(int typeId) throws InterruptedException {
        // Waits on the radio group rather than on any dialog, so this also works when the dialog
        // is reopened by tapping the type field.
        Dialog dialog = showing(R.id.dialog_box_attendance_type_new_radio_group);
        ((RadioGroup) dialog.findViewById(R.id.dialog_box_attendance_type_new_radio_group)).check(typeId);
        // Done starts the load for the chosen type, so callers must then wait on the adapter, the
        // empty view or an alert.
        dialog.findViewById(R.id.dialog_box_attendance_type_new_button_done).performClick();
    }

    /**
     * Returns the live array inside the store, so entries put here are seen by the server and
     * reads show what it has saved.
     */
    private static JSONArray area(String key) throws Exception {
        return store().getJSONObject("competition").getJSONArray(key);
    }

    /**
     * Appends one stored mark for competition 1, sub-id 11, by teacher 17, with an empty date.
     * Tests use it to make a type count as already marked before the screen opens.
     */
    private static void mark(String typeId, String studentId, String attendance) throws Exception {
        area("marks").put(new JSONObject().put("competition_id", "1").put("subid", "11").put("typeid", typeId)
                .put("date", "").put("student_id", studentId).put("attendance", attendance).put("teacher_id", "17"));
    }

    @Test
    public void competitionListShowsMineWithTheMarkLinkForInChargeToday() throws Exception {
        signIn("17");
        // DateUtils.isToday reads the device clock, which Robolectric starts in 1970: set it to now.
        SystemClock.setCurrentTimeMillis(new Date().getTime());
        Activity activity = Robolectric.buildActivity(CompetitionListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_competition_list_listView);
        waitFor(() -> list.getAdapter() != null);

        // Teacher 17 sees three competitions, in the order today, tomorrow, then one they are not
        // in charge of. Only the first row may show the mark link.
        assertEquals(3, list.getAdapter().getCount());
        // Passing null as the convertView inflates a fresh row each time, so each row's fields are
        // checked on their own view.
        View today = list.getAdapter().getView(0, null, list);
        assertEquals("Science Quiz", text(today, R.id.list_item_comp_textView_name));
        assertEquals(day(0), text(today, R.id.list_item_comp_textView_date));
        assertEquals(View.VISIBLE, today.findViewById(R.id.list_item_comp_textView_mark).getVisibility());
        View tomorrow = list.getAdapter().getView(1, null, list);
        assertEquals(day(1), text(tomorrow, R.id.list_item_comp_textView_date));
        // A hidden link is INVISIBLE rather than GONE, so the row still keeps the link's space.
        assertEquals(View.INVISIBLE, tomorrow.findViewById(R.id.list_item_comp_textView_mark).getVisibility());
        View notInCharge = list.getAdapter().getView(2, null, list);
        assertEquals("Drawing Contest", text(notInCharge, R.id.list_item_comp_textView_name));
        assertEquals(View.INVISIBLE, notInCharge.findViewById(R.id.list_item_comp_textView_mark).getVisibility());

        today.findViewById(R.id.list_item_comp_textView_mark).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call returns the
        // details intent and not this one again.
        Intent mark = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompAttendanceActivity.class.getName(), mark.getComponent().getClassName());
        assertEquals("1", mark.getStringExtra("comp_id"));
        assertEquals("11", mark.getStringExtra("comp_sub_id"));
        assertEquals(day(0), mark.getStringExtra("comp_date"));
        notInCharge.findViewById(R.id.list_item_comp_textView_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(CompetitionDetailsActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("2", more.getStringExtra("comp_id"));
    }

    @Test
    public void detailsShowTheCompetitionAndItsTimings() throws Exception {
        signIn("17");
        Intent intent = new Intent(context(), CompetitionDetailsActivity.class).putExtra("comp_id", "1");
        Activity activity = Robolectric.buildActivity(CompetitionDetailsActivity.class, intent).setup().get();
        LinearLayout timings = activity.findViewById(R.id.activity_competition_details_ll_date_time);
        // The timings layout is filled only after the server replies, so the wait is on its child
        // count.
        waitFor(() -> timings.getChildCount() > 0);

        View root = activity.getWindow().getDecorView();
        assertEquals("SQ-26", text(root, R.id.activity_competition_details_textView_code));
        assertEquals("Science Quiz", text(root, R.id.activity_competition_details_textView_name));
        assertEquals("Asha Rao", text(root, R.id.activity_competition_details_textView_inchagre));
        assertEquals("Science Club", text(root, R.id.activity_competition_details_textView_organizer));
        assertEquals("\u20B9100", text(root, R.id.activity_competition_details_textView_amount));
        assertEquals("Main Hall", text(root, R.id.activity_competition_details_textView_venue));
        assertEquals(day(-2), text(root, R.id.activity_competition_details_textView_last_date));
        // Two timings are listed, and only the first is checked field by field. Its in-charge line
        // joins the teachers' names with ", ".
        assertEquals(2, timings.getChildCount());
        View first = timings.getChildAt(0);
        assertEquals("Date: " + day(0), text(first, R.id.list_item_comp_details_textView_date));
        assertEquals("Start Time: 10:00 AM", text(first, R.id.list_item_comp_details_textView_start_time));
        assertEquals("Reporting Time: 09:30 AM", text(first, R.id.list_item_comp_details_textView_reporting_time));
        assertEquals("Teachers in charge: Asha Rao, Vikram Nair", text(first, R.id.list_item_comp_details_textView_incharge));
    }

    @Test
    public void markingTheFirstTypeStoresItThenOpensTheNextAndRefusesOneOutOfOrder() throws Exception {
        signIn("17");
        CompAttendanceActivity activity = markScreen();
        RecyclerView list = activity.findViewById(R.id.activity_comp_attendance_recyclerView);
        pickType(1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Reporting", ((EditText) activity.findViewById(R.id.activity_comp_attendance_editText_type)).getText().toString());
        // All three participants start out checked as present, so unchecking row 1 leads to a
        // count of 2 present and 1 absent in the confirm dialog.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Class : VI Section: 'A'", text(row(list, 1), R.id.list_item_comp_attendance_textView_class_section));

        tapRow(list, 1);
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.list_item_comp_attendance_checkbox)).isChecked());
        activity.findViewById(R.id.activity_comp_attendance_button_submit).performClick();
        Dialog confirm = showing(R.id.dialog_box_attendance_textView_continue);
        assertEquals("2", text(confirm.getWindow().getDecorView(), R.id.dialog_box_attendance_textView_present_count));
        assertEquals("1", text(confirm.getWindow().getDecorView(), R.id.dialog_box_attendance_textView_absent_count));
        confirm.findViewById(R.id.dialog_box_attendance_textView_continue).performClick();
        // Continue sends the marks, and the screen finishes only after the server accepts them, so
        // the toast is checked after the wait.
        waitFor(activity::isFinishing);
        assertEquals("Attendance has been taken successfully", ShadowToast.getTextOfLatestToast());
        JSONArray marks = area("marks");
        // One mark per participant, all with type 1. Row 1 is student 102, the one unchecked, so
        // it is stored as "A".
        assertEquals(3, marks.length());
        assertEquals("1", SchoolServer.find(marks, "student_id", "102").getString("typeid"));
        assertEquals("A", SchoolServer.find(marks, "student_id", "102").getString("attendance"));
        assertEquals("P", SchoolServer.find(marks, "student_id", "105").getString("attendance"));

        CompAttendanceActivity next = markScreen();
        // Type 3 is refused while type 2 (Performance) is unmarked, so types must be marked in
        // order.
        pickType(3);
        waitFor(() -> alertMessage() != null);
        assertEquals("Please mark Performance attendance first..", alertMessage());
        // After the refusal no type is loaded, so tapping the type field reopens the dialog and
        // type 2 can be picked.
        next.findViewById(R.id.activity_comp_attendance_editText_type).performClick();
        pickType(2);
        RecyclerView nextList = next.findViewById(R.id.activity_comp_attendance_recyclerView);
        waitFor(() -> nextList.getAdapter() != null);
        assertEquals("Performance", ((EditText) next.findViewById(R.id.activity_comp_attendance_editText_type)).getText().toString());
        Button submit = next.findViewById(R.id.activity_comp_attendance_button_submit);
        // An unmarked type enables submit, and its rows start out checked.
        assertTrue(submit.isEnabled());
        assertTrue(((CheckBox) row(nextList, 1).findViewById(R.id.list_item_comp_attendance_checkbox)).isChecked());
    }

    @Test
    public void aMarkedTypeShowsAsStoredWithSubmitDisabled() throws Exception {
        signIn("17");
        // Marks students 101 and 105 present and 102 absent for type 1 before the screen opens.
        mark("1", "101", "P");
        mark("1", "102", "A");
        mark("1", "105", "P");
        CompAttendanceActivity activity = markScreen();
        RecyclerView list = activity.findViewById(R.id.activity_comp_attendance_recyclerView);
        pickType(1);
        waitFor(() -> list.getAdapter() != null);

        Button submit = activity.findViewById(R.id.activity_comp_attendance_button_submit);
        // A type that has stored marks disables submit and relabels it.
        assertFalse(submit.isEnabled());
        assertEquals("Attendance already marked", submit.getText().toString());
        // Rows show the stored values: row 0 (101, P) is checked and row 1 (102, A) is not.
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.list_item_comp_attendance_checkbox)).isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.list_item_comp_attendance_checkbox)).isChecked());
        // Opening a marked type writes nothing.
        assertEquals(3, area("marks").length());
    }

    @Test
    public void aFailedReloadForANewTypeLeavesNothingToSubmit() throws Exception {
        signIn("17");
        mark("1", "101", "P");
        mark("1", "102", "A");
        mark("1", "105", "P");
        CompAttendanceActivity activity = markScreen();
        RecyclerView list = activity.findViewById(R.id.activity_comp_attendance_recyclerView);
        pickType(1);
        waitFor(() -> list.getAdapter() != null);
        // A participant's record goes missing on the server, so the next student load fails.
        area("competitions").getJSONObject(0).getJSONArray("participants").put("999");
        activity.findViewById(R.id.activity_comp_attendance_editText_type).performClick();
        pickType(2);
        // The participant with no record makes the server fail, so the screen shows its generic
        // server alert.
        waitFor(() -> alertMessage() != null);

        assertEquals("The server could not be found. Please try again after some time!!", alertMessage());
        // The type field already reads Performance even though its load failed. Hiding submit
        // stops the type 1 rows still on screen from being sent as type 2.
        assertEquals("Performance", ((EditText) activity.findViewById(R.id.activity_comp_attendance_editText_type)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_comp_attendance_button_submit).getVisibility());
        assertEquals(3, area("marks").length());
    }

    @Test
    public void markRefusalsAndEmptyParticipantsShowAsTheScreenSays() throws Exception {
        signIn("17");
        CompAttendanceActivity activity = markScreen();
        RecyclerView list = activity.findViewById(R.id.activity_comp_attendance_recyclerView);
        pickType(1);
        waitFor(() -> list.getAdapter() != null);
        // Another teacher takes over the timing while the screen is open: the server refuses.
        area("competitions").getJSONObject(0).getJSONArray("timings").getJSONObject(0)
                .put("incharges", new JSONArray().put("18"));
        // The rows loaded for type 1 are still submitted, but the server now finds teacher 17 is
        // not in charge and refuses them.
        activity.findViewById(R.id.activity_comp_attendance_button_submit).performClick();
        showing(R.id.dialog_box_attendance_textView_continue).findViewById(R.id.dialog_box_attendance_textView_continue).performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals("You are not in charge of this competition", alertMessage());
        // A refusal keeps the screen open, so the teacher can retry, and no marks are saved.
        assertFalse(activity.isFinishing());
        assertEquals(0, area("marks").length());

        // With no participants, the type load shows the empty view and hides submit.
        area("competitions").getJSONObject(0).put("participants", new JSONArray());
        CompAttendanceActivity empty = markScreen();
        pickType(1);
        waitFor(() -> empty.findViewById(R.id.activity_comp_attendance_textView_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.activity_comp_attendance_button_submit).getVisibility());
    }

    @Test
    public void noCompetitionsUnknownDetailsAndNoNetwork() throws Exception {
        // Teacher 19 has no competitions, so the list screen shows an AlertDialog, and its
        // positive button closes the screen.
        signIn("19");
        Activity activity = Robolectric.buildActivity(CompetitionListActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There are no competitions as of now. Please come back later...",
                ((TextView) none.findViewById(android.R.id.message)).getText().toString());
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        // An id the server does not know gives the server-side alert.
        Intent intent = new Intent(context(), CompetitionDetailsActivity.class).putExtra("comp_id", "99");
        Robolectric.buildActivity(CompetitionDetailsActivity.class, intent).setup();
        waitFor(() -> alertMessage() != null);
        assertEquals("Something went wrong at server side", alertMessage());

        goOffline();
        Robolectric.buildActivity(CompetitionListActivity.class).setup();
        // No wait is needed because the offline alert is shown during setup(), before any request
        // is sent.
        assertEquals("Please check your internet connection!", alertMessage());
    }

    @Test
    public void smsGoesToTheChosenStudentsByBothChannels() throws Exception {
        signIn("17");
        SMSActivity activity = Robolectric.buildActivity(SMSActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_sms_recyclerView);
        waitFor(() -> list.getAdapter() != null);
        // Three students are listed. Clear all then unchecks every row and select all checks every
        // row again.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Roll No: 2", text(row(list, 1), R.id.list_item_attendance_textView_roll));

        activity.findViewById(R.id.activity_sms_textView_clear_all).performClick();
        for (int i = 0; i < 3; i++) {
            assertFalse(((CheckBox) row(list, i).findViewById(R.id.list_item_attendance_checkbox)).isChecked());
        }
        activity.findViewById(R.id.activity_sms_textView_select_all).performClick();
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) row(list, i).findViewById(R.id.list_item_attendance_checkbox)).isChecked());
        }
        // Unchecking row 1 leaves the first and third students, 101 and 103, so the confirm dialog
        // counts 2.
        tapRow(list, 1);

        activity.findViewById(R.id.activity_sms_textView_send).performClick();
        // A blank message is refused before any dialog opens.
        assertEquals("Enter your message please...", alertMessage());
        ((EditText) activity.findViewById(R.id.activity_sms_editText_message)).setText("  Quiz practice at 3 PM ");
        // The message has spaces around it. It is stored trimmed, as the loop below checks.
        activity.findViewById(R.id.activity_sms_textView_send).performClick();
        Dialog dialog = showing(R.id.dialog_box_sms_textView_both);
        assertEquals("Are you sure want to send message to 2 students?", text(dialog.getWindow().getDecorView(), R.id.dialog_box_sms_textView_title));
        // Both channels gives each student one sms entry and one notification entry: 2 students
        // times 2 channels makes the 4 messages below.
        dialog.findViewById(R.id.dialog_box_sms_textView_both).performClick();
        waitFor(activity::isFinishing);

        assertEquals("Message has been sent successful", ShadowToast.getTextOfLatestToast());
        JSONArray messages = area("messages");
        assertEquals(4, messages.length());
        String sent = "";
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            assertEquals("Quiz practice at 3 PM", message.getString("message"));
            sent += message.getString("student_id") + "/" + message.getString("channel") + " ";
        }
        // Entries are grouped by student in list order, with sms before notification.
        assertEquals("101/sms 101/notification 103/sms 103/notification ", sent);
    }

    @Test
    public void smsNeedsAStudentAndShowsTheServersRefusal() throws Exception {
        signIn("17");
        SMSActivity activity = Robolectric.buildActivity(SMSActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.activity_sms_recyclerView);
        waitFor(() -> list.getAdapter() != null);
        ((EditText) activity.findViewById(R.id.activity_sms_editText_message)).setText("Hello");

        activity.findViewById(R.id.activity_sms_textView_clear_all).performClick();
        activity.findViewById(R.id.activity_sms_textView_send).performClick();
        // With no student chosen, the send is refused on the device.
        assertEquals("Select at least one student to send SMS", alertMessage());

        // Anu moves to another section while the screen is open.
        SchoolServer.find(store().getJSONArray("students"), "id", "101").put("section_id", "5");
        activity.findViewById(R.id.activity_sms_textView_select_all).performClick();
        activity.findViewById(R.id.activity_sms_textView_send).performClick();
        showing(R.id.dialog_box_sms_textView_continue).findViewById(R.id.dialog_box_sms_textView_continue).performClick();
        // The earlier alert stays the latest one until the server's reply replaces it, so the wait
        // also checks the text.
        waitFor(() -> alertMessage() != null && alertMessage().startsWith("Student"));
        assertEquals("Student 101 is not in your class", alertMessage());
        assertFalse(activity.isFinishing());
        // One student outside the class makes the server refuse the whole batch, so no message is
        // saved for the other students either.
        assertEquals(0, area("messages").length());
    }
}
