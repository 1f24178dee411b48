/*
 * Drives the student and staff observation screens and the task list tabs, and checks rows against
 * the store's "observation" object, which holds student_observations, staff_observations and
 * tasks. Each test signs in, builds a screen, waits for its ListView adapter, then acts through
 * the same dialogs and pickers a user would. The filter, editRow and deleteRow helpers work on
 * ShadowDialog.getLatestDialog(), so each must follow the click that opens its dialog with no
 * other dialog shown in between. Date offsets passed to pickDate count days from today and match
 * the date(...) helper's offsets.
 */
package com.lorvarex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.teacher.activities.AddStudentObservationActivity;
import com.lorvarex.teacher.activities.StaffObservationActivity;
import com.lorvarex.teacher.activities.StudentObservationActivity;
import com.lorvarex.teacher.activities.TaskListActivity;
import com.lorvarex.teacher.stub.SchoolServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class ObservationTest extends AppTestCase {

    /**
     * Returns a named array under the store's "observation" object. Assertions on its length count
     * the saved records directly.
     */
    private static JSONArray block(String name) throws Exception {
        return store().getJSONObject("observation").getJSONArray(name);
    }

    /** Opens the filter dialog, picks the range and applies it. */
    private static void filter(Activity activity, int from, int to) throws Exception {
        activity.findViewById(R.id.activity_obsrevation_filter).performClick();
        // The latest dialog is the filter dialog just opened. Its two date fields take day
        // offsets, and applying the filter reloads the list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        pickDate(dialog.findViewById(R.id.dialog_box_filter_editText_from_date), from);
        pickDate(dialog.findViewById(R.id.dialog_box_filter_editText_to_date), to);
        dialog.findViewById(R.id.dialog_box_filter_button_filter).performClick();
    }

    /**
     * Submits whatever text is given, even blank text, so the caller checks the toast or the list
     * to see whether the edit was accepted.
     */
    private static void editRow(ListView list, int position, String text) {
        listRow(list, position).findViewById(R.id.list_item_student_observation_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_box_edit_observation_editText_observation)).setText(text);
        dialog.findViewById(R.id.dialog_box_edit_observation_button_submit).performClick();
    }

    /**
     * The delete confirmation here is an AppCompat AlertDialog; any other dialog type would fail
     * this cast.
     */
    private static void deleteRow(ListView list, int position) {
        listRow(list, position).findViewById(R.id.list_item_student_observation_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void studentObservationsListAndFilterByDateRange() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(StudentObservationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_observation_listview);
        waitFor(() -> list.getAdapter() != null);

        // Teacher 17 sees two student observations. The first is dated ten days ago and is shown
        // as dd-MM-yyyy.
        assertEquals(2, list.getAdapter().getCount());
        View first = listRow(list, 0);
        assertEquals("Anu Menon", text(first, R.id.list_item_student_observation_textview_name));
        assertEquals("Class: VI \"A\"", text(first, R.id.list_item_student_observation_textview_class));
        assertEquals("Reads well above her grade level", text(first, R.id.list_item_student_observation_textview_observation));
        assertEquals("Asha Rao", text(first, R.id.list_item_student_observation_teacher_name));
        assertEquals(date(-10, "dd-MM-yyyy"), text(first, R.id.list_item_student_observation_date));

        // Both ends of the range are inclusive.
        filter(activity, -2, -2);
        // A range whose ends are both two days ago still matches the one observation from that
        // day, which shows both ends are included.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Rohan Kulkarni", text(listRow(list, 0), R.id.list_item_student_observation_textview_name));
    }

    @Test
    public void addAnObservationOnAStudentAndSeeItListed() throws Exception {
        signIn("17");
        Activity listScreen = Robolectric.buildActivity(StudentObservationActivity.class).setup().get();
        ListView list = listScreen.findViewById(R.id.activity_observation_listview);
        waitFor(() -> list.getAdapter() != null);
        listScreen.findViewById(R.id.activity_obsrevation_add).performClick();
        Intent opened = shadowOf(listScreen).getNextStartedActivity();
        Activity add = Robolectric.buildActivity(AddStudentObservationActivity.class, opened).setup().get();

        add.findViewById(R.id.activity_add_student_observation_edittext_class).performClick();
        // Class index 1 shows as "VI". Section index 0 and student index 1 are saved as section_id
        // 2 and student_id 102.
        pickFromDialog(R.id.dialog_box_class_listView, 1);
        add.findViewById(R.id.activity_add_student_observation_edittext_section).performClick();
        pickFromDialog(R.id.dialog_box_section_listView, 0);
        add.findViewById(R.id.activity_add_student_observation_edittext_student).performClick();
        pickFromDialog(R.id.dialog_box_student_listView, 1);
        assertEquals("Total: 3 students", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_box_students_textView_count));
        pickDate(add.findViewById(R.id.activity_add_student_observation_edittext_date), -1);
        ((EditText) add.findViewById(R.id.activity_add_student_observation_edittext_desc)).setText(" Asks sharp questions ");
        assertEquals("VI", text(add.getWindow().getDecorView(), R.id.activity_add_student_observation_edittext_class));
        assertEquals("Arjun Das", text(add.getWindow().getDecorView(), R.id.activity_add_student_observation_edittext_student));

        add.findViewById(R.id.activity_add_student_observation_button_submit).performClick();
        waitFor(add::isFinishing);
        assertEquals("Student Observation Added Successfully!", ShadowToast.getTextOfLatestToast());
        // The new observation gets id 4. The description is stored trimmed of its surrounding
        // spaces, and the date is stored as yyyy-MM-dd.
        JSONObject stored = SchoolServer.find(block("student_observations"), "id", "4");
        assertEquals("102", stored.getString("student_id"));
        assertEquals("2", stored.getString("section_id"));
        assertEquals("Asks sharp questions", stored.getString("observation"));
        assertEquals(date(-1, "yyyy-MM-dd"), stored.getString("date"));

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(listScreen).receiveResult(opened, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // After the result comes back, the list reloads to three rows with the new observation
        // last.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Arjun Das", text(listRow(list, 2), R.id.list_item_student_observation_textview_name));
        assertEquals(date(-1, "dd-MM-yyyy"), text(listRow(list, 2), R.id.list_item_student_observation_date));
    }

    @Test
    public void aRotatedAddFormSendsWhatWasPickedBeforeIt() throws Exception {
        signIn("17");
        ActivityController<AddStudentObservationActivity> controller = Robolectric.buildActivity(AddStudentObservationActivity.class).setup();
        Activity add = controller.get();
        add.findViewById(R.id.activity_add_student_observation_edittext_class).performClick();
        pickFromDialog(R.id.dialog_box_class_listView, 1);
        add.findViewById(R.id.activity_add_student_observation_edittext_section).performClick();
        pickFromDialog(R.id.dialog_box_section_listView, 0);
        add.findViewById(R.id.activity_add_student_observation_edittext_student).performClick();
        pickFromDialog(R.id.dialog_box_student_listView, 1);
        pickDate(add.findViewById(R.id.activity_add_student_observation_edittext_date), -1);

        // recreate simulates a configuration change. The class, section, student and date picked
        // before it must survive, since the submit that follows saves student 102 in section 2
        // with yesterday's date.
        Activity rotated = controller.recreate().get();
        assertEquals("Arjun Das", text(rotated.getWindow().getDecorView(), R.id.activity_add_student_observation_edittext_student));
        ((EditText) rotated.findViewById(R.id.activity_add_student_observation_edittext_desc)).setText("Helps classmates");
        rotated.findViewById(R.id.activity_add_student_observation_button_submit).performClick();
        waitFor(rotated::isFinishing);
        JSONObject stored = SchoolServer.find(block("student_observations"), "id", "4");
        assertEquals("102", stored.getString("student_id"));
        assertEquals("2", stored.getString("section_id"));
        assertEquals(date(-1, "yyyy-MM-dd"), stored.getString("date"));
    }

    @Test
    public void addFormAsksForEachFieldInOrderAndARefusalKeepsTheForm() throws Exception {
        signIn("17");
        Activity add = Robolectric.buildActivity(AddStudentObservationActivity.class).setup().get();
        View submit = add.findViewById(R.id.activity_add_student_observation_button_submit);
        // The checks run in order: class first, then section, then observation. Opening the
        // student picker before a class is chosen is refused as well.
        submit.performClick();
        assertEquals("Select class", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.activity_add_student_observation_edittext_student).performClick();
        assertEquals("Select class first", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.activity_add_student_observation_edittext_class).performClick();
        pickFromDialog(R.id.dialog_box_class_listView, 1);
        submit.performClick();
        assertEquals("Select section", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.activity_add_student_observation_edittext_section).performClick();
        pickFromDialog(R.id.dialog_box_section_listView, 1);
        add.findViewById(R.id.activity_add_student_observation_edittext_student).performClick();
        pickFromDialog(R.id.dialog_box_student_listView, 0);
        pickDate(add.findViewById(R.id.activity_add_student_observation_edittext_date), 0);
        submit.performClick();
        assertEquals("Please enter observation", ShadowToast.getTextOfLatestToast());

        // The student left the section meanwhile: the server refuses and the form stays.
        store().getJSONArray("students").getJSONObject(3).put("section_id", "2");
        ((EditText) add.findViewById(R.id.activity_add_student_observation_edittext_desc)).setText("Quiet today");
        // Moving the seeded student to another section makes the server refuse. The loading dialog
        // closes, the form stays open, and the store keeps its three observations.
        submit.performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!add.isFinishing());
        assertEquals(3, block("student_observations").length());
    }

    @Test
    public void editAnObservationsTextAndDeleteAnObservation() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(StudentObservationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_observation_listview);
        waitFor(() -> list.getAdapter() != null);

        // Text made only of spaces is rejected as empty, so the check runs on trimmed text.
        editRow(list, 0, "   ");
        assertEquals("Enter observation", ShadowToast.getTextOfLatestToast());
        editRow(list, 0, "  Reads fluently ");
        waitFor(() -> "Edit Success".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(listRow(list, 0), R.id.list_item_student_observation_textview_observation).equals("Reads fluently"));
        JSONObject edited = SchoolServer.find(block("student_observations"), "id", "1");
        assertEquals("Reads fluently", edited.getString("observation"));
        // Editing changes only the text; the original date, ten days ago, is kept.
        assertEquals(date(-10, "yyyy-MM-dd"), edited.getString("date"));

        deleteRow(list, 1);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // Unlike a leave, a deleted observation is removed from the store, so the lookup by id 2
        // finds nothing.
        assertNull(SchoolServer.find(block("student_observations"), "id", "2"));
    }

    @Test
    public void staffObservationsListFilterEditAndDelete() throws Exception {
        signIn("19");
        Activity activity = Robolectric.buildActivity(StaffObservationActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_observation_listview);
        waitFor(() -> list.getAdapter() != null);

        // The staff screen hides the add button and the class line, since staff rows have no
        // class.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_obsrevation_add).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View first = listRow(list, 0);
        assertEquals("Asha Rao", text(first, R.id.list_item_student_observation_textview_name));
        assertEquals(View.GONE, first.findViewById(R.id.list_item_student_observation_textview_class).getVisibility());
        assertEquals("Meera Iyer", text(first, R.id.list_item_student_observation_teacher_name));
        assertEquals(date(-6, "dd-MM-yyyy"), text(first, R.id.list_item_student_observation_date));

        // The range from yesterday to today keeps one of the two staff observations.
        filter(activity, -1, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Vikram Nair", text(listRow(list, 0), R.id.list_item_student_observation_textview_name));

        editRow(list, 0, "Board work is clear now");
        // After the edit the list reloads unfiltered, back to two rows. The edited observation,
        // record 2, now appears at row 1.
        waitFor(() -> "Edit Success".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 2);
        JSONObject edited = SchoolServer.find(block("staff_observations"), "id", "2");
        assertEquals("Board work is clear now", edited.getString("observation"));
        assertEquals(date(-1, "yyyy-MM-dd"), edited.getString("date"));
        assertEquals("Board work is clear now", text(listRow(list, 1), R.id.list_item_student_observation_textview_observation));

        deleteRow(list, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(SchoolServer.find(block("staff_observations"), "id", "1"));
        // Three staff observations were stored and teacher 19 saw two of them. Deleting record 1
        // leaves 3 − 1 = 2.
        assertEquals(2, block("staff_observations").length());
    }

    @Test
    public void noObservationsShowTheNotFoundToast() throws Exception {
        signIn("19");
        ListView list = Robolectric.buildActivity(StudentObservationActivity.class).setup().get()
                .findViewById(R.id.activity_observation_listview);
        waitFor(() -> list.getAdapter() != null);
        // With nothing to show, the adapter is still set, with zero rows, and a toast reports the
        // empty result.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Student observation not found", ShadowToast.getTextOfLatestToast());

        // Signing in again within the same test switches the teacher before the staff screen is
        // built.
        signIn("18");
        ListView staff = Robolectric.buildActivity(StaffObservationActivity.class).setup().get()
                .findViewById(R.id.activity_observation_listview);
        waitFor(() -> staff.getAdapter() != null);
        assertEquals("Staff observation not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void todaysAndUpcomingTasksUnderTheirTabs() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        // The today tab's list is found only after its fragment has loaded an adapter.
        waitFor(() -> ((ListView) activity.findViewById(R.id.fragment_today_listview)).getAdapter() != null);
        ListView today = activity.findViewById(R.id.fragment_today_listview);
        assertEquals(1, today.getAdapter().getCount());
        View task = listRow(today, 0);
        assertEquals("Prepare term test", text(task, R.id.list_item_task_title));
        assertEquals("Chapters 1 to 3", text(task, R.id.list_item_task_desc).trim());
        assertEquals(date(0, "dd-MM-yyyy"), text(task, R.id.list_item_task_date));
        assertEquals("09:30 AM", text(task, R.id.list_item_task_time));

        ((TabLayout) activity.findViewById(R.id.activity_task_list_tablayout)).getTabAt(1).select();
        // The upcoming fragment's view exists only after its tab is selected, so the test waits
        // for the view and its adapter before reading rows.
        waitFor(() -> activity.findViewById(R.id.fragment_upcoming_listview) != null
                && ((ListView) activity.findViewById(R.id.fragment_upcoming_listview)).getAdapter() != null);
        ListView upcoming = activity.findViewById(R.id.fragment_upcoming_listview);
        assertEquals(1, upcoming.getAdapter().getCount());
        assertEquals("Judge the science fair", text(listRow(upcoming, 0), R.id.list_item_task_title));
        assertEquals(date(2, "dd-MM-yyyy"), text(listRow(upcoming, 0), R.id.list_item_task_date));
    }

    @Test
    public void addATaskAndFindItUnderUpcoming() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.activity_task_list_tablayout);
        tabs.getTabAt(2).select();
        waitFor(() -> activity.findViewById(R.id.fragment_add_task_button_submit) != null);
        View submit = activity.findViewById(R.id.fragment_add_task_button_submit);
        ((EditText) activity.findViewById(R.id.fragment_add_task_edittext_name)).setText("Parents meeting");
        submit.performClick();
        // The form asks for the date before it asks for the description; the name is already
        // filled.
        assertEquals("Please enter date", ShadowToast.getTextOfLatestToast());
        pickDate(activity.findViewById(R.id.fragment_add_task_edittext_date), 1);
        activity.findViewById(R.id.fragment_add_task_edittext_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(16, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same 16:45 appears three ways: "4:45 PM" on the form, "16:45:00" in the store and
        // "04:45 PM" in the list.
        assertEquals("4:45 PM", text(activity.getWindow().getDecorView(), R.id.fragment_add_task_edittext_time));
        submit.performClick();
        assertEquals("Please enter description", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.fragment_add_task_edittext_desc)).setText("Room 4");

        submit.performClick();
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful save the form clears its fields, starting with the name.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.fragment_add_task_edittext_name));
        // The new task gets id 5 and is stored under teacher 17 with tomorrow's date.
        JSONObject stored = SchoolServer.find(block("tasks"), "id", "5");
        assertEquals("17", stored.getString("teacher_id"));
        assertEquals(date(1, "yyyy-MM-dd"), stored.getString("task_date"));
        assertEquals("16:45:00", stored.getString("task_time"));
        assertEquals("Room 4", stored.getString("description"));

        tabs.getTabAt(1).select();
        waitFor(() -> activity.findViewById(R.id.fragment_upcoming_listview) != null
                && ((ListView) activity.findViewById(R.id.fragment_upcoming_listview)).getAdapter() != null);
        ListView upcoming = activity.findViewById(R.id.fragment_upcoming_listview);
        // The upcoming list now has two tasks: the seeded one due in two days at row 0 and the new
        // one due tomorrow at row 1.
        assertEquals(2, upcoming.getAdapter().getCount());
        View added = listRow(upcoming, 1);
        assertEquals("Parents meeting", text(added, R.id.list_item_task_title));
        assertEquals(date(1, "dd-MM-yyyy"), text(added, R.id.list_item_task_date));
        assertEquals("04:45 PM", text(added, R.id.list_item_task_time));
    }

    @Test
    public void noNetworkShowsNetworkError() throws Exception {
        signIn("17");
        goOffline();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(StudentObservationActivity.class,
                StaffObservationActivity.class)) {
            Robolectric.buildActivity(screen).setup();
            // Both observation screens report the lost connection in an alert as soon as they are
            // built.
            assertEquals(screen.getSimpleName(), "Please check your internet connection!", alertMessage());
        }
        Activity add = Robolectric.buildActivity(AddStudentObservationActivity.class).setup().get();
        add.findViewById(R.id.activity_add_student_observation_edittext_class).performClick();
        // The add form fetches classes only when its field is clicked, so the network alert
        // appears on that click.
        assertEquals("Please check your internet connection!", alertMessage());

        Robolectric.buildActivity(TaskListActivity.class).setup();
        // The task list reports the same network message as a toast instead of an alert.
        assertEquals("Please check your internet connection!", ShadowToast.getTextOfLatestToast());
    }
}
