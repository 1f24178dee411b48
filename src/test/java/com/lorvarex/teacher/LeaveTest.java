/*
 * Drives the leave and permission screens end to end under Robolectric and checks both the
 * rendered rows and the records saved in the shared store's "leave" object. Each test signs in as
 * a teacher id, builds an activity, waits for data that arrives asynchronously, then clicks, picks
 * dates or times and submits. Screen-to-screen hand-offs are replayed by hand: the Intent the
 * launching activity started is read from its shadow and used to build the next activity. After
 * that activity finishes, its result Intent goes back through receiveResult, which is what makes
 * the first list reload. The private helpers read stored records, press "Yes" on confirmation
 * dialogs, read the policy path by reflection and wait for lists and dialogs.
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
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.activities.ApplyLeaveActivity;
import com.lorvarex.teacher.activities.ApproveLeaveActivity;
import com.lorvarex.teacher.activities.HomePageActivity;
import com.lorvarex.teacher.activities.ApprovePermissionActivity;
import com.lorvarex.teacher.activities.LeaveActivity;
import com.lorvarex.teacher.activities.LeaveManagementActivity;
import com.lorvarex.teacher.activities.MyPermissionsActivity;
import com.lorvarex.teacher.activities.RequestPermissionActivity;
import com.lorvarex.teacher.model.HomeBean;
import com.lorvarex.teacher.stub.SchoolServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class LeaveTest extends AppTestCase {

    /**
     * Looks a record up by its "id" in the named array under the store's "leave" object, so a test
     * can assert on what was actually saved rather than only on what the screen displays.
     */
    private static JSONObject stored(String array, String id) throws Exception {
        return SchoolServer.find(store().getJSONObject("leave").getJSONArray(array), "id", id);
    }

    /** Presses "Yes" on the latest confirmation dialog, platform or AppCompat. */
    private static void confirm() {
        // Some screens confirm with an AppCompat AlertDialog and others with the platform one, so
        // each needs its own cast before getButton can be called. Call this only after a dialog
        // has been shown: with no dialog the null fails the instanceof check and the platform cast
        // path then throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    /**
     * Reads the activity's private mPolicyPath field. If that field is renamed, this fails with an
     * AssertionError that wraps the reflection error.
     */
    private static String policyPath(LeaveActivity activity) {
        try {
            Field field = LeaveActivity.class.getDeclaredField("mPolicyPath");
            field.setAccessible(true);
            return (String) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static RecyclerView loadedList(Activity activity, int id) throws Exception {
        RecyclerView list = activity.findViewById(id);
        // Waits for an adapter and a visible list together. The adapter alone is not enough,
        // because the list can still be hidden while the screen decides between rows and its empty
        // view.
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static void waitForDialogToClose() throws Exception {
        // Needs at least one dialog to have been shown, because getLatestDialog would otherwise
        // return null. The tests treat the dismissal of the most recent dialog as the end of the
        // screen's first load.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuShowsTheApprovalCardsOnlyToAnApprover() throws Exception {
        // Teacher 17 is not an approver. The own-leave and own-permission cards show, and the
        // leave approval card stays GONE.
        signIn("17");
        Activity teacher = Robolectric.buildActivity(LeaveManagementActivity.class).setup().get();
        // Visibility is checked only after the first load's dialog closes, so the cards are read
        // after the screen has settled which ones to show.
        waitForDialogToClose();
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.activity_leave_management_cardView_my_leaves).getVisibility());
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.activity_leave_management_cardView_my_permissions).getVisibility());
        assertEquals(View.GONE, teacher.findViewById(R.id.activity_leave_management_cardView_leave_approval).getVisibility());

        // The approver signs in and opens Leave Management from Home.
        deliverToken("token-19");
        // The login activity is kept so that the Intent it starts can be replayed into
        // HomePageActivity, with all the extras login put on it.
        Activity login = login("T019", "head19");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = Robolectric.buildActivity(HomePageActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        GridView grid = home.findViewById(R.id.activity_home_gridview);
        waitFor(() -> grid.getAdapter() != null);
        // Guards the grid index: if the grid is reordered, the test fails here instead of opening
        // some other screen at position 5.
        assertEquals("Leave\nManagement", ((HomeBean) grid.getAdapter().getItem(5)).getTitle());
        // A null view is accepted here; position 5 and id 5 are what the grid's item listener
        // receives.
        grid.performItemClick(null, 5, 5);
        Activity approver = Robolectric.buildActivity(LeaveManagementActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View approval = approver.findViewById(R.id.activity_leave_management_cardView_permission_approval);
        // The approval cards appear only after the screen has checked the approver asynchronously,
        // so the test waits before asserting on or clicking them.
        waitFor(() -> approval.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, approver.findViewById(R.id.activity_leave_management_cardView_leave_approval).getVisibility());
        approval.performClick();
        assertEquals(ApprovePermissionActivity.class.getName(), shadowOf(approver).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void historyShowsEachLeaveWithTypeDatesSessionAndStatus() throws Exception {
        signInWithYear("17");
        Activity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        RecyclerView list = loadedList(activity, R.id.activity_leaves_recyclerView);

        // Teacher 17 has four seeded leaves. Row 0 is pending from day(5) to day(6), so it keeps
        // its edit button.
        assertEquals(4, list.getAdapter().getItemCount());
        View pending = row(list, 0);
        // Only the prefix is compared: after the applied-on day come a comma and two spaces, and
        // the rest of the text is left unchecked.
        assertTrue(text(pending, R.id.list_item_leaves_applied_on).startsWith("Applied on : " + day(-1) + ",  "));
        assertEquals("From: " + day(5) + ", To: " + day(6), text(pending, R.id.list_item_leaves_from_to));
        assertEquals("Type : Earned Leave", text(pending, R.id.list_item_leaves_type));
        assertEquals("Session : FULL DAY", text(pending, R.id.list_item_leaves_session));
        assertEquals("Pending", text(pending, R.id.list_item_leaves_textView_status));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.list_item_leaves_edit).getVisibility());
        View halfDay = row(list, 2);
        // A half-day leave shows a single "Date:" line in place of the From/To pair, plus its
        // session name.
        assertEquals("Date: 06-07-2026", text(halfDay, R.id.list_item_leaves_from_to));
        assertEquals("Session : MORNING SESSION", text(halfDay, R.id.list_item_leaves_session));
        assertEquals("Approved", text(halfDay, R.id.list_item_leaves_textView_status));
        // Approved leaves hide the delete button with INVISIBLE rather than GONE, so the row
        // layout keeps its space.
        assertEquals(View.INVISIBLE, halfDay.findViewById(R.id.list_item_leaves_delete).getVisibility());
    }

    @Test
    public void aRecycledApprovedRowShowingAPendingLeaveDropsTheApprovedIcon() throws Exception {
        signInWithYear("17");
        Activity activity = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        RecyclerView list = loadedList(activity, R.id.activity_leaves_recyclerView);
        // Row 2 is an approved leave, so its holder starts with a status icon background set.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(row(list, 2));
        assertTrue(holder.itemView.findViewById(R.id.list_item_leaves_imageView_status).getBackground() != null);

        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, 0);
        // Rebinding that same holder to the pending leave at position 0 must clear the icon. This
        // checks that the adapter resets every bound view instead of leaving the previous row's
        // state in place.
        assertEquals("Pending", text(holder.itemView, R.id.list_item_leaves_textView_status));
        assertEquals(null, holder.itemView.findViewById(R.id.list_item_leaves_imageView_status).getBackground());
    }

    @Test
    public void applyForALeaveAfterAgreeingToThePolicy() throws Exception {
        signInWithYear("17");
        LeaveActivity leaves = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        RecyclerView list = loadedList(leaves, R.id.activity_leaves_recyclerView);
        // The apply button shows the agreement dialog only once a policy path has loaded. Waiting
        // for a non-empty path makes the click take the dialog branch; with an empty policy the
        // form opens directly, as the last test shows.
        waitFor(() -> !policyPath(leaves).isEmpty());

        leaves.findViewById(R.id.activity_leaves_button_apply).performClick();
        Dialog agree = ShadowDialog.getLatestDialog();
        assertTrue(agree.isShowing());
        agree.findViewById(R.id.dialog_box_leave_agree_button_agree).performClick();
        Intent form = shadowOf(leaves).getNextStartedActivity();
        assertEquals(ApplyLeaveActivity.class.getName(), form.getComponent().getClassName());

        Activity apply = Robolectric.buildActivity(ApplyLeaveActivity.class, form).setup().get();
        RadioGroup types = apply.findViewById(R.id.activity_apply_leave_radiogroup_type);
        // The form is ready once all three leave types exist as radio buttons and the balance text
        // has been filled in.
        waitFor(() -> types.getChildCount() == 3 && text(apply.getWindow().getDecorView(), R.id.activity_apply_leave_textView_balance).length() > 0);
        View root = apply.getWindow().getDecorView();
        assertEquals("30", text(root, R.id.activity_apply_leave_textView_total));
        assertEquals("5.5", text(root, R.id.activity_apply_leave_textView_taken));
        // Balance is total minus taken: 30 − 5.5 = 24.5.
        assertEquals("24.5", text(root, R.id.activity_apply_leave_textView_balance));

        ((RadioButton) types.getChildAt(1)).setChecked(true);
        // pickDate's number is a day offset from today, so this picks day(8). The to-date day(10)
        // then gives 3 days, because both ends count (8, 9, 10).
        pickDate(apply.findViewById(R.id.activity_apply_leave_ll_from_date), 8);
        pickDate(apply.findViewById(R.id.activity_apply_leave_ll_to_date), 10);
        assertEquals("3", text(root, R.id.activity_apply_leave_edittext_days));
        // Holidays are fetched for the chosen range; Founders Day falls inside it.
        RecyclerView holidays = loadedList(apply, R.id.activity_apply_leave_recyclerView_holiday);
        assertEquals("Founders Day", text(row(holidays, 0), R.id.list_item_holiday_textView_name));
        ((EditText) apply.findViewById(R.id.activity_apply_leave_editText_message)).setText("Cousin's wedding");
        apply.findViewById(R.id.activity_apply_leave_textView_send).performClick();
        waitFor(apply::isFinishing);

        assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        // The new leave gets id 6, one past the highest seeded id. Radio index 1 was saved as
        // type_id 2, which the list shows as Sick Leave.
        JSONObject leave = stored("leaves", "6");
        assertEquals("17", leave.getString("teacher_id"));
        assertEquals("2", leave.getString("type_id"));
        assertEquals(day(8), leave.getString("from_date"));
        assertEquals(day(10), leave.getString("to_date"));
        assertEquals("1", leave.getString("session"));
        assertEquals("3", leave.getString("days"));
        assertEquals("Pending", leave.getString("status"));

        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
        shadowOf(leaves).receiveResult(form, Activity.RESULT_OK, shadowOf(apply).getResultIntent());
        // Only the result delivered back makes the list refetch. The new leave then sits at row 0,
        // giving five rows.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Type : Sick Leave", text(row(list, 0), R.id.list_item_leaves_type));
        assertEquals("Pending", text(row(list, 0), R.id.list_item_leaves_textView_status));
    }

    @Test
    public void aLaterFromDateAsksForTheToDateAgain() throws Exception {
        signInWithYear("17");
        Activity apply = Robolectric.buildActivity(ApplyLeaveActivity.class).setup().get();
        RadioGroup types = apply.findViewById(R.id.activity_apply_leave_radiogroup_type);
        waitFor(() -> types.getChildCount() == 3);
        View root = apply.getWindow().getDecorView();
        ((RadioButton) types.getChildAt(1)).setChecked(true);
        ((EditText) apply.findViewById(R.id.activity_apply_leave_editText_message)).setText("Family function");
        pickDate(apply.findViewById(R.id.activity_apply_leave_ll_from_date), 8);
        pickDate(apply.findViewById(R.id.activity_apply_leave_ll_to_date), 9);
        // A from-date after the chosen to-date (12 after 9) clears the to-date back to its prompt,
        // so no reversed range can be sent.
        pickDate(apply.findViewById(R.id.activity_apply_leave_ll_from_date), 12);
        assertEquals("Select To Date", text(root, R.id.activity_apply_leave_textView_to_date));
        apply.findViewById(R.id.activity_apply_leave_textView_send).performClick();
        // With the to-date cleared, send is refused locally with a toast and nothing is saved.
        assertEquals("Required from date and to date", ShadowToast.getTextOfLatestToast());

        pickDate(apply.findViewById(R.id.activity_apply_leave_ll_to_date), 14);
        // From day 12 to day 14 inclusive gives 3 days (12, 13, 14).
        assertEquals("3", text(root, R.id.activity_apply_leave_edittext_days));
        apply.findViewById(R.id.activity_apply_leave_textView_send).performClick();
        waitFor(apply::isFinishing);
        JSONObject leave = stored("leaves", "6");
        assertEquals(day(12), leave.getString("from_date"));
        assertEquals(day(14), leave.getString("to_date"));
        assertEquals("3", leave.getString("days"));
    }

    @Test
    public void editThenCancelAPendingLeave() throws Exception {
        signInWithYear("17");
        LeaveActivity leaves = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        RecyclerView list = loadedList(leaves, R.id.activity_leaves_recyclerView);
        row(list, 0).findViewById(R.id.list_item_leaves_edit).performClick();
        Intent form = shadowOf(leaves).getNextStartedActivity();
        // The edit Intent carries the leave's id as a String extra. Row 0 is leave 5.
        assertEquals("5", form.getStringExtra("id"));

        AppCompatActivity edit = Robolectric.buildActivity(ApplyLeaveActivity.class, form).setup().get();
        RadioGroup types = edit.findViewById(R.id.activity_apply_leave_radiogroup_type);
        waitFor(() -> types.getChildCount() == 3);
        assertEquals("Edit Leave", edit.getSupportActionBar().getTitle());
        // Edit mode preselects the leave's saved type, radio index 2, which is stored as type_id
        // 3.
        assertTrue(((RadioButton) types.getChildAt(2)).isChecked());
        // Only the to-date changes: the holiday call still gets the leave's from-date.
        pickDate(edit.findViewById(R.id.activity_apply_leave_ll_to_date), 10);
        RecyclerView holidays = loadedList(edit, R.id.activity_apply_leave_recyclerView_holiday);
        assertEquals("Founders Day", text(row(holidays, 0), R.id.list_item_holiday_textView_name));
        // Day 5 to day 10 inclusive gives 6 days.
        assertEquals("6", text(edit.getWindow().getDecorView(), R.id.activity_apply_leave_edittext_days));
        edit.findViewById(R.id.activity_apply_leave_textView_send).performClick();
        waitFor(edit::isFinishing);

        // The edit overwrites leave 5 in place: from-date and type stay as they were, and the
        // status stays Pending.
        JSONObject leave = stored("leaves", "5");
        assertEquals(day(5), leave.getString("from_date"));
        assertEquals(day(10), leave.getString("to_date"));
        assertEquals("6", leave.getString("days"));
        assertEquals("3", leave.getString("type_id"));
        assertEquals("Pending", leave.getString("status"));

        shadowOf(leaves).receiveResult(form, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The list reloads from the result, so the test waits for row 0 to end with the new
        // to-date before it clicks delete.
        waitFor(() -> text(row(list, 0), R.id.list_item_leaves_from_to).endsWith(day(10)));
        // Delete does not remove the leave. After confirmation the record stays with status
        // Cancelled, and its edit button turns INVISIBLE.
        row(list, 0).findViewById(R.id.list_item_leaves_delete).performClick();
        confirm();
        waitFor(() -> text(row(list, 0), R.id.list_item_leaves_textView_status).equals("Cancelled"));
        assertEquals("Leave cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancelled", stored("leaves", "5").getString("status"));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.list_item_leaves_edit).getVisibility());
    }

    @Test
    public void approverApprovesALeaveAndRejectsAPermission() throws Exception {
        // Teacher 19 is an approver. Five leaves are listed for approval; row 1 is reference
        // LV0004, which is stored record 4.
        signIn("19");
        Activity leaves = Robolectric.buildActivity(ApproveLeaveActivity.class).setup().get();
        RecyclerView leaveList = loadedList(leaves, R.id.activity_approve_leave_recyclerView);
        assertEquals(5, leaveList.getAdapter().getItemCount());
        View request = row(leaveList, 1);
        assertEquals("Staff Name: Vikram Nair", text(request, R.id.list_item_approve_leave_textView_staff_name));
        assertEquals("Ref No: LV0004", text(request, R.id.list_item_approve_leave_textView_ref_no));
        assertEquals("Leave Type: Sick Leave", text(request, R.id.list_item_approve_leave_textView_leave_type));
        assertEquals("30", text(request, R.id.list_item_approve_leave_textView_balance));
        request.findViewById(R.id.list_item_approve_leave_textView_approve).performClick();
        confirm();
        waitFor(() -> text(row(leaveList, 1), R.id.list_item_approve_leave_textView_status).equals("Approved"));
        assertEquals("Leave approved", ShadowToast.getTextOfLatestToast());
        assertEquals("Approved", stored("leaves", "4").getString("status"));
        // Once approved, the row hides its approve button, so the same leave cannot be approved a
        // second time.
        assertEquals(View.INVISIBLE, row(leaveList, 1).findViewById(R.id.list_item_approve_leave_textView_approve).getVisibility());

        Activity permissions = Robolectric.buildActivity(ApprovePermissionActivity.class).setup().get();
        RecyclerView permissionList = loadedList(permissions, R.id.activity_approve_permission_recyclerView);
        // Three permissions await approval. Row 0 maps to stored record 3, which the reject flow
        // marks Rejected.
        assertEquals(3, permissionList.getAdapter().getItemCount());
        View permission = row(permissionList, 0);
        assertEquals("Staff Name: Vikram Nair", text(permission, R.id.list_item_approve_permission_textView_staff_name));
        assertEquals("From Time: 9:00 AM", text(permission, R.id.list_item_approve_permission_textView_from_time));
        permission.findViewById(R.id.list_item_approve_permission_textView_reject).performClick();
        confirm();
        waitFor(() -> text(row(permissionList, 0), R.id.list_item_approve_permission_textView_status).equals("Rejected"));
        assertEquals("Permission rejected", ShadowToast.getTextOfLatestToast());
        assertEquals("Rejected", stored("permissions", "3").getString("status"));
    }

    @Test
    public void requestAPermissionThenCancelAPendingOne() throws Exception {
        signIn("17");
        MyPermissionsActivity mine = Robolectric.buildActivity(MyPermissionsActivity.class).setup().get();
        RecyclerView list = loadedList(mine, R.id.activity_my_permissions_recyclerView);
        // Teacher 17 has two permissions, newest first. Row 1 shows no cancel button because it is
        // not pending.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ref No: PR0002", text(row(list, 0), R.id.list_item_permission_textView_ref_no));
        assertEquals("To Time: 3:30 PM", text(row(list, 0), R.id.list_item_permission_textView_to_time));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.list_item_permission_textView_cancel).getVisibility());

        mine.findViewById(R.id.activity_my_permissions_button_apply).performClick();
        Intent form = shadowOf(mine).getNextStartedActivity();
        Activity request = Robolectric.buildActivity(RequestPermissionActivity.class, form).setup().get();
        pickDate(request.findViewById(R.id.activity_request_permissions_editText_date), 4);
        // Times picked as 9:05 and 10:30 are stored as display text ("9:05 AM"), not as 24-hour
        // values.
        pickTime(request.findViewById(R.id.activity_request_permissions_editText_from_time), 9, 5);
        pickTime(request.findViewById(R.id.activity_request_permissions_editText_to_time), 10, 30);
        ((EditText) request.findViewById(R.id.activity_request_permissions_editText_message)).setText("Passport office");
        request.findViewById(R.id.activity_request_permissions_button_apply).performClick();
        waitFor(request::isFinishing);

        JSONObject permission = stored("permissions", "4");
        assertEquals(day(4), permission.getString("date"));
        assertEquals("9:05 AM", permission.getString("from_time"));
        assertEquals("10:30 AM", permission.getString("to_time"));
        assertEquals("Pending", permission.getString("status"));
        shadowOf(mine).receiveResult(form, Activity.RESULT_OK, shadowOf(request).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The new request PR0004 goes to row 0, which pushes PR0002 down to row 1. That is why the
        // cancel click below targets row 1 and stored record 2.
        assertEquals("Ref No: PR0004", text(row(list, 0), R.id.list_item_permission_textView_ref_no));

        row(list, 1).findViewById(R.id.list_item_permission_textView_cancel).performClick();
        confirm();
        waitFor(() -> text(row(list, 1), R.id.list_item_permission_textView_status).equals("Cancelled"));
        assertEquals("Permission cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancelled", stored("permissions", "2").getString("status"));
    }

    @Test
    public void refusalsShowTheServersMessage() throws Exception {
        signInWithYear("17");
        Activity apply = Robolectric.buildActivity(ApplyLeaveActivity.class).setup().get();
        RadioGroup types = apply.findViewById(R.id.activity_apply_leave_radiogroup_type);
        waitFor(() -> types.getChildCount() == 3);
        ((RadioButton) types.getChildAt(0)).setChecked(true);
        // Days 6 to 7 overlap the existing pending leave's day(6). The server refuses, its message
        // appears in an alert, and the form stays open.
        pickDate(apply.findViewById(R.id.activity_apply_leave_ll_from_date), 6);
        pickDate(apply.findViewById(R.id.activity_apply_leave_ll_to_date), 7);
        ((EditText) apply.findViewById(R.id.activity_apply_leave_editText_message)).setText("Again");
        apply.findViewById(R.id.activity_apply_leave_textView_send).performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals("You have already applied for leave on these dates", alertMessage());
        assertFalse(apply.isFinishing());

        // The fields are filled directly instead of through pickers, so the from-time can come
        // after the to-time (3:00 PM then 2:00 PM).
        Activity request = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        ((EditText) request.findViewById(R.id.activity_request_permissions_editText_date)).setText(day(2));
        ((EditText) request.findViewById(R.id.activity_request_permissions_editText_from_time)).setText("3:00 PM");
        ((EditText) request.findViewById(R.id.activity_request_permissions_editText_to_time)).setText("2:00 PM");
        ((EditText) request.findViewById(R.id.activity_request_permissions_editText_message)).setText("Errand");
        request.findViewById(R.id.activity_request_permissions_button_apply).performClick();
        waitFor(() -> "To time must be after from time".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the permissions array at its seeded three entries.
        assertEquals(3, store().getJSONObject("leave").getJSONArray("permissions").length());

        Activity approvals = Robolectric.buildActivity(ApproveLeaveActivity.class).setup().get();
        View empty = approvals.findViewById(R.id.activity_approve_leave_textView_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // A non-approver opening the approval screen gets the empty view plus a toast explaining
        // why.
        assertEquals("You are not allowed to approve requests", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noLeavesNoPolicyAndNoNetwork() throws Exception {
        signInWithYear("19");
        // The policy is blanked in the store before the screen is built, so the fetch that fills
        // mPolicyPath returns nothing.
        store().getJSONObject("leave").put("policy", "");
        LeaveActivity leaves = Robolectric.buildActivity(LeaveActivity.class).setup().get();
        View empty = leaves.findViewById(R.id.activity_leaves_textView_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, leaves.findViewById(R.id.activity_leaves_recyclerView).getVisibility());
        // The apply click has to wait until the first load's dialog has closed.
        waitForDialogToClose();
        // Without a policy the form opens at once, with no agreement dialog.
        leaves.findViewById(R.id.activity_leaves_button_apply).performClick();
        assertEquals(ApplyLeaveActivity.class.getName(), shadowOf(leaves).getNextStartedActivity().getComponent().getClassName());

        // After goOffline, opening the permissions screen shows an alert with the network message
        // instead of loading.
        goOffline();
        Robolectric.buildActivity(MyPermissionsActivity.class).setup();
        assertEquals("Please check your internet connection!", alertMessage());
    }
}
