/*
 * Robolectric tests drive the healthcare list, add and edit screens against the in-memory school
 * data reached through store() and SchoolServer. They check both what the screens show and what
 * ends up in the stored visit records, read back by id through visit(). Add and edit screens are
 * built from the start-for-result intent the list recorded. Their result intents are then handed
 * back to the list with receiveResult so the list reloads. Several tests change the stored data
 * directly, by rewriting or removing fields, teachers or teaches entries, to reach the error and
 * conversion paths.
 */
package com.lorvarex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;

import com.lorvarex.teacher.activities.HealthcareAddActivity;
import com.lorvarex.teacher.activities.HealthcareEditActivity;
import com.lorvarex.teacher.activities.HealthcareListActivity;
import com.lorvarex.teacher.stub.SchoolServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class HealthcareTest extends AppTestCase {

    /**
     * Returns the list only once its adapter exists and holds exactly rows items. The null check
     * comes first so getCount is never called on a missing adapter. A wrong count keeps the wait
     * from succeeding rather than letting later row reads see stale data.
     */
    private static ListView loadedList(Activity activity, int rows) throws Exception {
        ListView list = activity.findViewById(R.id.activity_healthcare_list_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /**
     * Looks up one visit record by its id in the store's healthcare visits array. Tests expect
     * null here when a submit was refused or a delete went through. Other tests put or remove
     * fields on the returned record before a screen loads and expect the screen to see the change.
     */
    private static JSONObject visit(String id) throws Exception {
        return SchoolServer.find(store().getJSONObject("healthcare").getJSONArray("visits"), "id", id);
    }

    @Test
    public void visitsListAndAreSearchedByNameAndFilteredByDate() throws Exception {
        // With year 17 the list is expected to hold three visits; year 19, used later, holds none.
        signInWithYear("17");
        HealthcareListActivity activity = Robolectric.buildActivity(HealthcareListActivity.class).setup().get();
        ListView list = loadedList(activity, 3);
        View first = listRow(list, 0);
        assertEquals("Anu Menon", text(first, R.id.list_item_healthcare_textview_name));
        assertEquals("Class: VI \"A\"", text(first, R.id.list_item_healthcare_textview_class));
        assertEquals("09:30", text(first, R.id.list_item_healthcare_entry_time));
        assertEquals("10:15", text(first, R.id.list_item_healthcare_exit_time));
        assertEquals("Headache, rested", text(first, R.id.list_item_healthcare_textview_observation));
        // The row shows today's date as dd-MM-yyyy, while the stored record keeps yyyy-MM-dd.
        assertEquals(date(0, "dd-MM-yyyy"), text(first, R.id.list_item_healthcare_textView_date));
        assertEquals("Rohan Kulkarni", text(listRow(list, 1), R.id.list_item_healthcare_textview_name));

        // The search button reveals the search bar. The mixed-case query "arJ" still finds "Arjun
        // Das", so the name match ignores case.
        activity.findViewById(R.id.activity_healthcare_list_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_healthcare_ll_search).getVisibility());
        ((SearchView) activity.findViewById(R.id.activity_healthcare_searchView_search)).setQuery("arJ", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Arjun Das", text(listRow(list, 0), R.id.list_item_healthcare_textview_name));
        // The switch closes the search and restores all three rows and the main layout.
        activity.findViewById(R.id.activity_healthcare_list_switch).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_healthcare_ll_main).getVisibility());

        // The filter range runs from five days ago to yesterday, so today's visits drop out and
        // only Rohan Kulkarni's visit remains.
        activity.findViewById(R.id.activity_healthcare_list_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        pickDate(filter.findViewById(R.id.dialog_box_filter_editText_from_date), -5);
        pickDate(filter.findViewById(R.id.dialog_box_filter_editText_to_date), -1);
        assertEquals(date(-5, "dd-MM-yyyy"), text(filter.getWindow().getDecorView(), R.id.dialog_box_filter_editText_from_date));
        filter.findViewById(R.id.dialog_box_filter_button_filter).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Rohan Kulkarni", text(listRow(list, 0), R.id.list_item_healthcare_textview_name));
        assertEquals("Class: VI \"B\"", text(listRow(list, 0), R.id.list_item_healthcare_textview_class));
    }

    @Test
    public void aVisitIsRecordedRefusingAnExitBeforeTheEntryAndThenLists() throws Exception {
        signInWithYear("17");
        HealthcareListActivity listActivity = Robolectric.buildActivity(HealthcareListActivity.class).setup().get();
        loadedList(listActivity, 3);
        listActivity.findViewById(R.id.activity_healthcare_list_add).performClick();
        // The add button starts the add screen for a result with request code 999. The same intent
        // both builds the add activity and later carries its result back.
        ShadowActivity.IntentForResult request = shadowOf(listActivity).getNextStartedActivityForResult();
        assertEquals(999, request.requestCode);

        HealthcareAddActivity add = Robolectric.buildActivity(HealthcareAddActivity.class, request.intent).setup().get();
        add.findViewById(R.id.activity_healthcare_add_edittext_class_section).performClick();
        // The first class-section entry shows as VI-A, and student index 1 is Arjun Das.
        pickFromDialog(R.id.dialog_box_class_section_listView, 0);
        assertEquals("VI-A", text(add.getWindow().getDecorView(), R.id.activity_healthcare_add_edittext_class_section));
        add.findViewById(R.id.activity_healthcare_add_edittext_student).performClick();
        pickFromDialog(R.id.dialog_box_student_listView, 1);
        assertEquals("Arjun Das", text(add.getWindow().getDecorView(), R.id.activity_healthcare_add_edittext_student));
        // Exit 13:30 is set earlier than entry 14:00 on purpose. The entry field shows 12-hour
        // "2:00 PM", while the stored value is expected as 24-hour "14:00".
        pickTime(add.findViewById(R.id.activity_healthcare_add_edittext_entry_time), 14, 0);
        pickTime(add.findViewById(R.id.activity_healthcare_add_edittext_exit_time), 13, 30);
        assertEquals("2:00 PM", text(add.getWindow().getDecorView(), R.id.activity_healthcare_add_edittext_entry_time));
        ((EditText) add.findViewById(R.id.activity_healthcare_add_edittext_remarks)).setText("Nosebleed, stopped");

        // The submit is refused with a toast and nothing is written, so no record with the id the
        // next visit would get exists yet.
        add.findViewById(R.id.activity_healthcare_add_button_submit).performClick();
        assertEquals("Exit time must be greater than entry time", ShadowToast.getTextOfLatestToast());
        assertNull(visit("5"));

        // Moving the exit to 14:45, 45 minutes after entry, lets the same screen submit
        // successfully.
        pickTime(add.findViewById(R.id.activity_healthcare_add_edittext_exit_time), 14, 45);
        add.findViewById(R.id.activity_healthcare_add_button_submit).performClick();
        waitFor(add::isFinishing);
        assertEquals("Added Successfully!", ShadowToast.getTextOfLatestToast());
        JSONObject stored = visit("5");
        // Student 102, class 3 and section 2 are the ids behind the choices VI-A and Arjun Das.
        assertEquals("102", stored.getString("student_id"));
        assertEquals("3", stored.getString("class_id"));
        assertEquals("2", stored.getString("section_id"));
        assertEquals("14:00", stored.getString("entry_time"));
        assertEquals("14:45", stored.getString("exit_time"));
        assertEquals(date(0, "yyyy-MM-dd"), stored.getString("date"));
        assertEquals("Nosebleed, stopped", stored.getString("remarks"));

        // Handing the add screen's result to the list with RESULT_OK makes it reload to four rows,
        // with the new visit first.
        shadowOf(listActivity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ListView list = loadedList(listActivity, 4);
        View first = listRow(list, 0);
        assertEquals("Arjun Das", text(first, R.id.list_item_healthcare_textview_name));
        assertEquals("14:00", text(first, R.id.list_item_healthcare_entry_time));
        assertEquals("14:45", text(first, R.id.list_item_healthcare_exit_time));
    }

    @Test
    public void aVisitsTimesAndRemarksAreEditedAndAVisitIsDeleted() throws Exception {
        signInWithYear("17");
        HealthcareListActivity listActivity = Robolectric.buildActivity(HealthcareListActivity.class).setup().get();
        ListView list = loadedList(listActivity, 3);
        // The first row is Anu Menon's visit, stored with id 1.
        listRow(list, 0).findViewById(R.id.list_item_healthcare_edit).performClick();
        ShadowActivity.IntentForResult request = shadowOf(listActivity).getNextStartedActivityForResult();

        HealthcareEditActivity edit = Robolectric.buildActivity(HealthcareEditActivity.class, request.intent).setup().get();
        View root = edit.getWindow().getDecorView();
        // The edit screen is prefilled from the row; its class reads VI "A", unlike the add
        // screen's VI-A form.
        assertEquals("VI \"A\"", text(root, R.id.activity_healthcare_edit_editText_class_section));
        assertEquals("Anu Menon", text(root, R.id.activity_healthcare_edit_editText_student));
        assertEquals("09:30", text(root, R.id.activity_healthcare_edit_edittext_entry_time));
        // Only exit time and remarks change. The later checks prove the entry time and date are
        // saved back unchanged.
        pickTime(edit.findViewById(R.id.activity_healthcare_edit_edittext_exit_time), 11, 5);
        ((EditText) edit.findViewById(R.id.activity_healthcare_edit_edittext_remarks)).setText("Headache, sent home");
        edit.findViewById(R.id.activity_healthcare_edit_button_update).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Edited Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("09:30", visit("1").getString("entry_time"));
        assertEquals("11:05", visit("1").getString("exit_time"));
        assertEquals("Headache, sent home", visit("1").getString("remarks"));
        assertEquals(date(0, "yyyy-MM-dd"), visit("1").getString("date"));

        shadowOf(listActivity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // After the result arrives, the first row's exit time becomes 11:05 once the list has
        // refreshed.
        waitFor(() -> text(listRow(list, 0), R.id.list_item_healthcare_exit_time).equals("11:05"));
        assertEquals("Headache, sent home", text(listRow(list, 0), R.id.list_item_healthcare_textview_observation));

        // Delete asks for confirmation first. Only the positive button removes record 1, leaving
        // two rows with Rohan Kulkarni on top.
        listRow(list, 0).findViewById(R.id.list_item_healthcare_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loadedList(listActivity, 2);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(visit("1"));
        assertEquals("Rohan Kulkarni", text(listRow(list, 0), R.id.list_item_healthcare_textview_name));
    }

    /** Opens the row's edit screen from the list, changes only the remarks and taps Update. */
    private static HealthcareEditActivity editRemarks(HealthcareListActivity listActivity, ListView list, int position) {
        // Each call takes the next recorded start from the list, so calls must follow the order of
        // the clicks. The method returns without waiting, so callers must wait on isFinishing
        // before reading the store.
        listRow(list, position).findViewById(R.id.list_item_healthcare_edit).performClick();
        Intent intent = shadowOf(listActivity).getNextStartedActivityForResult().intent;
        HealthcareEditActivity edit = Robolectric.buildActivity(HealthcareEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.activity_healthcare_edit_edittext_remarks)).setText("Rested, better");
        edit.findViewById(R.id.activity_healthcare_edit_button_update).performClick();
        return edit;
    }

    @Test
    public void visitsListedWithAmAndPmTimesAreEditedWithTheirTimesKept() throws Exception {
        signInWithYear("17");
        // Stored times are rewritten in 12-hour AM/PM form. Editing only the remarks must save
        // them as 24-hour: 11:00 AM stays 11:00, 01:20 PM becomes 13:20, and 02:10 PM becomes
        // 14:10.
        visit("2").put("entry_time", "11:00 AM").put("exit_time", "01:20 PM");
        visit("3").put("entry_time", "02:10 PM").put("exit_time", "02:40 PM");
        HealthcareListActivity listActivity = Robolectric.buildActivity(HealthcareListActivity.class).setup().get();
        ListView list = loadedList(listActivity, 3);

        // Row 1 holds visit 2 and row 2 holds visit 3, as the following checks show.
        HealthcareEditActivity morning = editRemarks(listActivity, list, 1);
        waitFor(morning::isFinishing);
        assertEquals("11:00", visit("2").getString("entry_time"));
        assertEquals("13:20", visit("2").getString("exit_time"));
        HealthcareEditActivity afternoon = editRemarks(listActivity, list, 2);
        waitFor(afternoon::isFinishing);
        assertEquals("14:10", visit("3").getString("entry_time"));
        assertEquals("14:40", visit("3").getString("exit_time"));
        assertEquals("Rested, better", visit("3").getString("remarks"));
    }

    @Test
    public void aListRowMissingAFieldLeavesTheRowsBeforeItShownAndSearchable() throws Exception {
        signInWithYear("17");
        // Visit 2 loses its addedtime field. The list is then expected to show only the row before
        // it, and search over that row still works.
        visit("2").remove("addedtime");
        HealthcareListActivity activity = Robolectric.buildActivity(HealthcareListActivity.class).setup().get();
        ListView list = loadedList(activity, 1);
        assertEquals("Anu Menon", text(listRow(list, 0), R.id.list_item_healthcare_textview_name));

        activity.findViewById(R.id.activity_healthcare_list_search).performClick();
        ((SearchView) activity.findViewById(R.id.activity_healthcare_searchView_search)).setQuery("anu", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Anu Menon", text(listRow(list, 0), R.id.list_item_healthcare_textview_name));
    }

    @Test
    public void emptyListsAndRefusalsAreReported() throws Exception {
        // Year 19 has no visits, so the list reports a toast instead of rows.
        signInWithYear("19");
        Robolectric.buildActivity(HealthcareListActivity.class).setup();
        waitFor(() -> "Healthcare list not found".equals(ShadowToast.getTextOfLatestToast()));

        signInWithYear("17");
        HealthcareAddActivity add = Robolectric.buildActivity(HealthcareAddActivity.class).setup().get();
        // Asking for a student before a class and section are chosen is refused at once.
        add.findViewById(R.id.activity_healthcare_add_edittext_student).performClick();
        assertEquals("Please select class & section", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.activity_healthcare_add_edittext_class_section).performClick();
        pickFromDialog(R.id.dialog_box_class_section_listView, 0);
        // The teaches entry is removed after the class is picked, so the refusal comes when the
        // student list is requested for that class.
        JSONArray teaches = SchoolServer.teacher(store(), "17").getJSONArray("teaches");
        teaches.remove(0);
        add.findViewById(R.id.activity_healthcare_add_edittext_student).performClick();
        waitFor(() -> "You do not teach this class & section".equals(ShadowToast.getTextOfLatestToast()));

        // With the first teacher removed, a fresh add screen's class picker is expected to report
        // the signed-in teacher as unknown.
        store().getJSONArray("teachers").remove(0);
        HealthcareAddActivity stranger = Robolectric.buildActivity(HealthcareAddActivity.class).setup().get();
        stranger.findViewById(R.id.activity_healthcare_add_edittext_class_section).performClick();
        waitFor(() -> "No such teacher".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachScreenWithNoNetworkShowsNetworkError() throws Exception {
        signInWithYear("17");
        goOffline();
        Robolectric.buildActivity(HealthcareListActivity.class).setup();
        assertEquals("Please check your internet connection!", alertMessage());

        HealthcareAddActivity add = Robolectric.buildActivity(HealthcareAddActivity.class).setup().get();
        // Clearing the recorded dialogs keeps the previous screen's alert from satisfying the next
        // check.
        ShadowDialog.reset();
        add.findViewById(R.id.activity_healthcare_add_edittext_class_section).performClick();
        assertEquals("Please check your internet connection!", alertMessage());

        // The edit screen is built from a hand-made intent carrying the extras the list would
        // pass, because no list rows load while offline.
        Intent intent = new Intent(context(), HealthcareEditActivity.class).putExtra("entry_id", "1")
                .putExtra("section_id", "2").putExtra("student_id", "101").putExtra("entry_time", "09:30")
                .putExtra("exit_time", "10:15").putExtra("remarks", "Headache, rested");
        HealthcareEditActivity edit = Robolectric.buildActivity(HealthcareEditActivity.class, intent).setup().get();
        ShadowDialog.reset();
        edit.findViewById(R.id.activity_healthcare_edit_button_update).performClick();
        assertEquals("Please check your internet connection!", alertMessage());
        // A failed update keeps the edit screen open, so the user's changes are not lost.
        assertFalse(edit.isFinishing());
    }
}
