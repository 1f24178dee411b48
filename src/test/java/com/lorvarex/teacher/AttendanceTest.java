/*
 * Tests the two attendance screens against the school server's store: the daily roll in
 * AttendanceActivity, picked by class section, and the period roll in OnlineAttendanceActivity,
 * picked by class, then period, then elective or language. Each test writes sign-in prefs, drives
 * the screen through dialog picks and row taps, and spins the main looper until the answer lands.
 * It then checks both the views and what was written into the store's attendance arrays. Editing
 * the store in the middle of a test changes what the next request sees, which is how refusals,
 * empty rolls and server failures are set up.
 */
package com.lorvarex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorvarex.teacher.stub.SchoolServer.find;
import static com.lorvarex.teacher.stub.SchoolServer.remove;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.activities.AttendanceActivity;
import com.lorvarex.teacher.activities.OnlineAttendanceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AttendanceTest extends AppTestCase {

    /**
     * Computed once when the class loads, in dd-MM-yyyy with English digits, so every test
     * compares stored dates against one fixed string.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date());

    /** Waits for a dialog holding the list, then picks the row at the position. */
    private static View pick(int listId, int position) throws Exception {
        // Returns only after the latest dialog is showing and contains this list, so a list that
        // fills after a network answer is ready to use.
        ListView list = dialogList(listId);
        // The row view is built fresh from the adapter rather than found on screen, which lets
        // callers read its text even if it was never laid out.
        View row = listRow(list, position);
        // Position is passed as both the position and the id, so the screen's item listener sees
        // the same index either way.
        list.performItemClick(row, position, position);
        return row;
    }

    /** Opens the roll screen and loads the class section at the position (0 VI-A, 1 VI-B, 2 XI-A). */
    private static Activity roll(int position) throws Exception {
        Activity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        // Tapping the class-section field opens the picker dialog that pick then waits for.
        activity.findViewById(R.id.activity_attendance_edittext_class_section).performClick();
        pick(R.id.dialog_box_class_section_listView, position);
        RecyclerView list = activity.findViewById(R.id.activity_attendance_recyclerView);
        // Any of three outcomes ends the wait: the list gets an adapter, an alert appears for a
        // refusal or offline case, or the empty text shows. Callers then check which one happened.
        waitFor(() -> list.getAdapter() != null || alertMessage() != null
                || activity.findViewById(R.id.activity_attendance_textView_empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static RecyclerView rollList(Activity activity) {
        // Not laid out here; tests call row() before reading rows.
        return activity.findViewById(R.id.activity_attendance_recyclerView);
    }

    private static boolean ticked(View row, int id) {
        // The row must come from row() or the layout manager, so its CheckBox reflects the bound
        // state.
        return ((CheckBox) row.findViewById(id)).isChecked();
    }

    /**
     * Filters a store array down to today's entries, so seed entries dated on other days never
     * change the counts the tests check.
     */
    private static JSONArray todaysMarks(String key) throws Exception {
        // The key picks the array under attendance: marks for the daily roll and online for period
        // attendance, as the tests below use them.
        JSONArray all = store().getJSONObject("attendance").getJSONArray(key);
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            // Exact string comparison, so a stored date counts only if it is written in dd-MM-yyyy
            // form.
            if (all.getJSONObject(i).getString("date").equals(TODAY)) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    @Test
    public void pickingAClassLoadsTodaysRollAllTicked() throws Exception {
        // Writes teacher 17's sign-in prefs directly, so the screen opens as signed in without
        // going through the login form.
        signIn("17");
        // Position 0 in the class-section picker is VI-A.
        Activity activity = roll(0);
        RecyclerView list = rollList(activity);

        // VI-A has three students in the store, so the adapter holds three rows.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        // The class field now shows the label of the picked section.
        assertEquals("VI-A", text(activity.getWindow().getDecorView(), R.id.activity_attendance_edittext_class_section));
        assertEquals("Anu Menon", text(first, R.id.list_item_attendance_textView_name));
        assertEquals("Roll No: 1", text(first, R.id.list_item_attendance_textView_roll));
        // All three are in today's competitions: Anu and Arjun in the Science Quiz, Kavya in the Drawing Contest.
        assertEquals("Science Quiz", text(first, R.id.list_item_attendance_textView_competition_name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.list_item_attendance_textView_competition_name).getVisibility());
        assertEquals("Science Quiz", text(row(list, 1), R.id.list_item_attendance_textView_competition_name));
        assertEquals("Drawing Contest", text(row(list, 2), R.id.list_item_attendance_textView_competition_name));
        // A roll not yet saved today starts with every student ticked as present.
        for (int i = 0; i < 3; i++) {
            assertTrue(ticked(row(list, i), R.id.list_item_attendance_checkbox));
        }
        // With no saved attendance today, the status line stays hidden and Submit is offered.
        assertEquals("Total: 3 students", text(activity.getWindow().getDecorView(), R.id.activity_attendance_textView_count));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_attendance_textView_status).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_attendance_button_submit).getVisibility());
    }

    @Test
    public void untickedAbsenteesAreSubmittedAndTheRollThenReadsMarked() throws Exception {
        signIn("17");
        // Position 2 is XI-A, which has two students.
        Activity activity = roll(2);
        RecyclerView list = rollList(activity);
        // Ishaan is in today's Science Quiz; Sara is in no competition today.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.list_item_attendance_textView_competition_name).getVisibility());
        // The second student is in no competition, so a tap clears the box instead of raising an
        // alert.
        tapRow(list, 1);
        assertFalse(ticked(row(list, 1), R.id.list_item_attendance_checkbox));

        // Submit first opens a confirm dialog whose counts come from the ticks: one present, one
        // absent.
        activity.findViewById(R.id.activity_attendance_button_submit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("1", text(confirm.findViewById(android.R.id.content), R.id.dialog_box_attendance_textView_present_count));
        assertEquals("1", text(confirm.findViewById(android.R.id.content), R.id.dialog_box_attendance_textView_absent_count));
        // Continue sends the roll, and the screen finishes once the save succeeds.
        confirm.findViewById(R.id.dialog_box_attendance_textView_continue).performClick();
        // isFinishing turning true marks the end of the request, so no fixed delay is needed.
        waitFor(activity::isFinishing);
        assertEquals("Attendance has been taken successful", ShadowToast.getTextOfLatestToast());

        JSONArray marks = todaysMarks("marks");
        assertEquals(3, marks.length()); // the seed's VI-B mark and the two new ones
        // The daily roll stores present as P and absent as A, and each mark also carries the
        // student's section_id.
        assertEquals("P", find(marks, "student_id", "105").getString("status"));
        assertEquals("A", find(marks, "student_id", "106").getString("status"));
        assertEquals("3", find(marks, "student_id", "106").getString("section_id"));

        // Reopening the same section reads today's saved marks back: status Marked, counts of one
        // and one, Submit hidden, and the absentee still unticked.
        Activity again = roll(2);
        View root = again.getWindow().getDecorView();
        assertEquals("Status: Marked", text(root, R.id.activity_attendance_textView_status));
        assertEquals("Total Present: 1", text(root, R.id.activity_attendance_textView_present));
        assertEquals("Total Absent: 1", text(root, R.id.activity_attendance_textView_absent));
        assertEquals(View.GONE, again.findViewById(R.id.activity_attendance_button_submit).getVisibility());
        assertFalse(ticked(row(rollList(again), 1), R.id.list_item_attendance_checkbox));
    }

    @Test
    public void onAMarkedRollATapShowsTheStudentsHistory() throws Exception {
        signIn("17");
        // Position 1 is VI-B, which already has a seed mark for today, so it opens as Marked.
        Activity activity = roll(1);
        assertEquals("Status: Marked", text(activity.getWindow().getDecorView(), R.id.activity_attendance_textView_status));
        RecyclerView list = rollList(activity);
        // On a marked roll each row shows a history marker.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list_item_attendance_view_history).getVisibility());

        // On a marked roll a tap opens the student's history instead of toggling the box.
        tapRow(list, 0);
        Dialog history = ShadowDialog.getLatestDialog();
        assertEquals("Rohan Kulkarni, VI-B", text(history.findViewById(android.R.id.content), R.id.dialog_box_view_history_textView_title));
        ListView entries = history.findViewById(R.id.dialog_box_view_history_listView);
        // Two history entries, newest first: Present comes before the earlier Absent.
        assertEquals(2, entries.getAdapter().getCount());
        View latest = entries.getAdapter().getView(0, null, entries);
        assertEquals(": Asha Rao", text(latest, R.id.list_item_history_textView_updated_by));
        assertEquals(": Present", text(latest, R.id.list_item_history_textView_status));
        assertEquals(": Assembly", text(latest, R.id.list_item_history_textView_type));
        // The time line joins today's date with the stored time of the mark.
        assertEquals(": " + TODAY + " 09:10 AM", text(latest, R.id.list_item_history_textView_time));
        assertEquals(": Absent", text(entries.getAdapter().getView(1, null, entries), R.id.list_item_history_textView_status));
    }

    @Test
    public void aStudentAtACompetitionCannotBeMarkedAbsent() throws Exception {
        signIn("17");
        Activity activity = roll(0);
        RecyclerView list = rollList(activity);
        // The third student is at a competition today, so the tap is refused with an alert and the
        // box stays ticked.
        tapRow(list, 2);

        assertEquals("This student has been selected for a competition. You can't mark absent!", alertMessage());
        assertTrue(ticked(row(list, 2), R.id.list_item_attendance_checkbox));
        // Closes the alert before Submit opens its confirm dialog.
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.activity_attendance_button_submit).performClick();
        // The refused tap changed nothing, so all three students still count as present.
        assertEquals("3", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.dialog_box_attendance_textView_present_count));
    }

    @Test
    public void aScrolledRollLabelsEveryStudentAtACompetition() throws Exception {
        signIn("17");
        // Eight more XI-A students after Ishaan and Sara; the last two are in today's Science Quiz.
        JSONArray students = store().getJSONArray("students");
        // i runs from 3 to 10, giving ids 203 to 210 and roll numbers 3 to 10.
        for (int i = 3; i <= 10; i++) {
            // Each copy is cloned from student 106 through toString and reparse, so it is a
            // separate object that shares 106's class and section fields.
            students.put(new JSONObject(find(students, "id", "106").toString())
                    .put("id", String.valueOf(200 + i)).put("name", "Student " + i).put("roll_no", String.valueOf(i)));
        }
        // Ids 209 and 210 join the first competition's participants before the roll loads, so the
        // rows at positions 8 and 9 should show its label.
        store().getJSONObject("competition").getJSONArray("competitions").getJSONObject(0)
                .getJSONArray("participants").put("209").put("210");
        RecyclerView list = rollList(roll(2));
        // The height of the first laid-out row sets the viewport to exactly two rows.
        int height = row(list, 0).getHeight();
        // A screen two rows high, scrolled to the end: rows come back for the later students.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2 * height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2 * height);
        // Twenty half-row steps ask for ten rows of scroll against an eight-row maximum for ten
        // students, so the list ends at the bottom after rebinding recycled rows.
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, height / 2);
        }
        // Position 9 is the last copy, id 210, and is reached only through a recycled row, so this
        // checks that binding sets the label on reuse.
        View last = list.getLayoutManager().findViewByPosition(9);
        assertEquals("Science Quiz", text(last, R.id.list_item_attendance_textView_competition_name));
        assertEquals(View.VISIBLE, last.findViewById(R.id.list_item_attendance_textView_comp_attendance).getVisibility());
    }

    @Test
    public void anEmptyRollAfterALoadedOneLeavesNothingToSubmit() throws Exception {
        signIn("17");
        // A full roll loads first, so the empty roll that follows replaces an adapter that already
        // had rows.
        Activity activity = roll(0);
        // Removing student 104 leaves VI-B, the section at position 1, with no students.
        remove(store().getJSONArray("students"), "id", "104");
        activity.findViewById(R.id.activity_attendance_edittext_class_section).performClick();
        pick(R.id.dialog_box_class_section_listView, 1);
        // The empty text appearing marks the end of the second load, and the list itself is
        // hidden.
        waitFor(() -> activity.findViewById(R.id.activity_attendance_textView_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rollList(activity).getVisibility());

        // With no students, Submit alerts instead of sending.
        activity.findViewById(R.id.activity_attendance_button_submit).performClick();
        assertEquals("Student list empty", alertMessage());
        // Only the seed's single entry for today remains, which shows that nothing was saved.
        assertEquals(1, todaysMarks("marks").length());
    }

    @Test
    public void aRefusedRollShowsTheServersMessageAndNoNetworkIsReported() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        activity.findViewById(R.id.activity_attendance_edittext_class_section).performClick();
        // Waits for the picker, so its class list is already fetched before the store changes.
        dialogList(R.id.dialog_box_class_section_listView);
        // Changing the first teacher's teaches list after the picker is filled makes the server
        // refuse the roll request for section 0 with its own message.
        store().getJSONArray("teachers").getJSONObject(0).put("teaches", new JSONArray().put("5"));
        pick(R.id.dialog_box_class_section_listView, 0);
        waitFor(() -> "This class is not assigned to you".equals(alertMessage()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_attendance_textView_empty).getVisibility());

        // Clears the active network, so the next screen's class tap alerts instead of sending a
        // request.
        goOffline();
        Activity offline = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        offline.findViewById(R.id.activity_attendance_edittext_class_section).performClick();
        assertEquals("Please check your internet connection!", alertMessage());
    }

    // Online (period) attendance

    private static Activity online() throws Exception {
        Activity activity = Robolectric.buildActivity(OnlineAttendanceActivity.class).setup().get();
        // The current year loads first, as for a teacher who waits for it: periods are asked for it.
        waitForLoading();
        return activity;
    }

    /** Picks class, then the period at the position, and waits for the students. */
    private static RecyclerView onlineRoll(Activity activity, int classPosition, int periodPosition) throws Exception {
        // The class is picked before the periods field is tapped, following the screen's order.
        activity.findViewById(R.id.activity_online_attendance_edittext_class_section).performClick();
        pick(R.id.dialog_box_class_section_listView, classPosition);
        activity.findViewById(R.id.activity_online_attendance_edittext_periods).performClick();
        pick(R.id.dialog_box_periods_listView, periodPosition);
        return waitForStudents(activity);
    }

    private static RecyclerView waitForStudents(Activity activity) throws Exception {
        // Requiring the list to be visible as well as adapted keeps a hidden list that still holds
        // an earlier adapter from ending the wait.
        RecyclerView list = activity.findViewById(R.id.activity_online_attendance_recyclerView);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // row() lays the list out first, so the row at the position exists before its name is
        // read.
        return text(row(list, position), R.id.list_item_online_attendance_textView_name);
    }

    @Test
    public void onlineRollLoadsByClassPeriodAndElectiveSubjectOrLanguage() throws Exception {
        signIn("17");
        Activity activity = online();
        View root = activity.getWindow().getDecorView();
        // Class position 2 with its first period, which shows as Biology.
        RecyclerView list = onlineRoll(activity, 2, 0);
        assertEquals("Period 2 (Biology)", text(root, R.id.activity_online_attendance_edittext_periods));
        // This class shows the subject row, and class 0 below hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_online_attendance_ll_subject).getVisibility());
        // Two students load for this period, and the count reads plainly as 2.
        assertEquals("2", text(root, R.id.activity_online_attendance_textView_count));

        activity.findViewById(R.id.activity_online_attendance_edittext_elective_language).performClick();
        // The second elective narrows the roll to one student, and the picked row's title confirms
        // which elective was chosen.
        View elective = pick(R.id.dialog_box_elective_listView, 1);
        assertEquals("BIO-EL", text(elective, R.id.list_item_elective_textView_title));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        activity.findViewById(R.id.activity_online_attendance_edittext_subject).performClick();
        View subject = pick(R.id.dialog_box_subjects_listView, 0);
        assertEquals("Biology", text(subject, R.id.list_item_subject_textView_title));
        // Waits for the subject field to update, then for the reload and for a laid-out first row,
        // before reading the name.
        waitFor(() -> text(root, R.id.activity_online_attendance_edittext_subject).equals("Biology"));
        waitForStudents(activity);
        waitFor(() -> row(list, 0) != null);
        assertEquals("Ishaan Verma", name(list, 0));

        // Switching to class 0 hides the subject row again.
        activity.findViewById(R.id.activity_online_attendance_edittext_class_section).performClick();
        pick(R.id.dialog_box_class_section_listView, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_online_attendance_ll_subject).getVisibility());
        activity.findViewById(R.id.activity_online_attendance_edittext_periods).performClick();
        View period = pick(R.id.dialog_box_periods_listView, 0);
        // The period row reports Count: 0 before anything is saved and shows the period's subject.
        assertEquals("Count: 0", text(period, R.id.list_item_periods_textView_count));
        assertEquals("Subject: Science", text(period, R.id.list_item_periods_textView_subject));
        // Class 0's period loads three students before any language filter is applied.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 3);
        activity.findViewById(R.id.activity_online_attendance_edittext_elective_language).performClick();
        View language = pick(R.id.dialog_box_languages_listView, 1);
        assertEquals("HIN-Second Language", text(language, R.id.list_item_language_textView_title));
        // The second language narrows the roll to two, and the field takes the language's title.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2);
        assertEquals("Anu Menon", name(list, 0));
        assertEquals("Kavya Shah", name(list, 1));
        assertEquals("HIN-Second Language", text(root, R.id.activity_online_attendance_edittext_elective_language));
    }

    @Test
    public void onlineMarksPresentFullAndHalfAbsenceThenReadsMarked() throws Exception {
        signIn("17");
        Activity activity = online();
        // Class 0 with its first period, whose three students are marked below.
        RecyclerView list = onlineRoll(activity, 0, 0);
        assertEquals(3, list.getAdapter().getItemCount());
        // A tap opens the session dialog, and Done with its default choice records a full-session
        // absence.
        tapRow(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_box_session_button_done).performClick();
        tapRow(list, 2);
        Dialog session = ShadowDialog.getLatestDialog();
        ((RadioButton) session.findViewById(R.id.dialog_box_session_radioButton_half)).setChecked(true);
        session.findViewById(R.id.dialog_box_session_button_done).performClick();

        activity.findViewById(R.id.activity_online_attendance_button_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Attendance submitted successfully", ShadowToast.getTextOfLatestToast());
        JSONArray marks = todaysMarks("online");
        assertEquals(3, marks.length());
        // Online statuses as the store keeps them: 1 present, 0 absent for the full session, 2
        // absent for half.
        assertEquals("1", find(marks, "student_id", "101").getString("status"));
        assertEquals("0", find(marks, "student_id", "102").getString("status"));
        assertEquals("2", find(marks, "student_id", "103").getString("status"));
        // Each mark also carries the period number and year id, checked here on the first entry
        // only.
        assertEquals("1", marks.getJSONObject(0).getString("period_no"));
        assertEquals("7", marks.getJSONObject(0).getString("year_id"));

        // A fresh screen reads the saved period back: the period row counts 3, Submit is
        // relabelled, and each status line matches what was marked.
        Activity again = online();
        again.findViewById(R.id.activity_online_attendance_edittext_class_section).performClick();
        pick(R.id.dialog_box_class_section_listView, 0);
        again.findViewById(R.id.activity_online_attendance_edittext_periods).performClick();
        assertEquals("Count: 3", text(pick(R.id.dialog_box_periods_listView, 0), R.id.list_item_periods_textView_count));
        RecyclerView marked = waitForStudents(again);
        assertEquals("Already Marked Attendance", text(again.getWindow().getDecorView(), R.id.activity_online_attendance_button_submit));
        assertEquals("Status: Present", text(row(marked, 0), R.id.list_item_online_attendance_textView_status));
        assertEquals("Status: Absent for full session", text(row(marked, 1), R.id.list_item_online_attendance_textView_status));
        assertEquals("Status: Absent for half session", text(row(marked, 2), R.id.list_item_online_attendance_textView_status));
        // The half-session absentee stays unticked.
        assertFalse(ticked(row(marked, 2), R.id.list_item_online_attendance_checkbox));
    }

    @Test
    public void aFailedOnlineSubmitIsReportedAndTheScreenStays() throws Exception {
        signIn("17");
        Activity activity = online();
        onlineRoll(activity, 0, 0);
        // The server breaks before the teacher submits: the save answers with a server error.
        store().getJSONObject("attendance").remove("online");
        activity.findViewById(R.id.activity_online_attendance_button_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error alert appears and the activity does not finish.
        waitFor(() -> alertMessage() != null);
        assertEquals("The server could not be found. Please try again after some time!!", alertMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlineRefusalShowsTheServersMessageAndNoNetworkIsReported() throws Exception {
        signIn("17");
        Activity activity = online();
        activity.findViewById(R.id.activity_online_attendance_edittext_class_section).performClick();
        // The class is picked before the store changes, so only the period's student request is
        // refused.
        pick(R.id.dialog_box_class_section_listView, 0);
        store().getJSONArray("teachers").getJSONObject(0).put("teaches", new JSONArray().put("5"));
        activity.findViewById(R.id.activity_online_attendance_edittext_periods).performClick();
        pick(R.id.dialog_box_periods_listView, 0);
        waitFor(() -> "This class is not assigned to you".equals(alertMessage()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_online_attendance_textView_empty).getVisibility());
        // With no roll loaded, the count shows 00.
        assertEquals("00", text(activity.getWindow().getDecorView(), R.id.activity_online_attendance_textView_count));

        // Offline, a fresh screen raises the connection alert while it starts, which online() lets
        // settle.
        goOffline();
        online();
        assertEquals("Please check your internet connection!", alertMessage());
    }
}
