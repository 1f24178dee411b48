/*
 * Robolectric tests of the school calendar and the three timetable screens. Each test signs in
 * with a staff id, sometimes edits the timetable data held by store() before the activity is
 * built, then builds the activity and waits until its asynchronous results reach the views. It
 * then checks texts, colours, visibility and started intents. The helpers find the view to check:
 * cell turns a date into its calendar grid child, eventNames reads the event list, and dayList
 * turns the pager to a weekday and polls the fragments until that day's list has an adapter.
 * Expected dates and the selected tab are worked out from the current date, so the tests follow
 * the real calendar.
 */
package com.lorvarex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.teacher.activities.CalendarActivity;
import com.lorvarex.teacher.activities.ClassTimeTableActivity;
import com.lorvarex.teacher.activities.RoomTimeTableActivity;
import com.lorvarex.teacher.activities.StaffTimeTableActivity;
import com.lorvarex.teacher.activities.TimeTableActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TimetableTest extends AppTestCase {

    /** Today's tab, Monday 0 to Saturday 5 (Sunday stays on Saturday). */
    private static final int TODAY_TAB = Math.min((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7, 5);

    /**
     * Locale.ENGLISH keeps month names from "MMMM" in English whatever the default locale is, so
     * they match the English text the screens show.
     */
    private static String format(String pattern, Calendar day) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(day.getTime());
    }

    /** The 10th of the month that is months away from this one. */
    private static Calendar tenth(int months) {
        // Calendar.getInstance starts from the current moment, so the result keeps today's year
        // and time of day until the lines below change the day and month.
        Calendar day = Calendar.getInstance();
        // The day is set to 10 before the month is moved, because every month has a 10th and
        // Calendar.add would otherwise clamp a day such as the 31st into a shorter month. For
        // example, tenth(1) called in December gives the 10th of January of the next year, because
        // add carries into the year.
        day.set(Calendar.DAY_OF_MONTH, 10);
        day.add(Calendar.MONTH, months);
        return day;
    }

    /**
     * Appends a one-day event (event_from equals event_to, both in dd-MM-yyyy) for school year
     * 2026-2027, open to all classes, with the name also used as its id; the tests call it before
     * building the activity.
     */
    private static void addEvent(Calendar day, String category, String name) throws Exception {
        store().getJSONObject("timetable").getJSONArray("events").put(new JSONObject().put("id", name)
                .put("year", "2026-2027").put("event_from", format("dd-MM-yyyy", day)).put("event_to", format("dd-MM-yyyy", day))
                .put("category", category).put("event_name", name).put("applicable_classes", "All"));
    }

    /**
     * Collects the event_text of each child of event_list in child order, so get(0) is the first
     * event shown.
     */
    private static List<String> eventNames(Activity activity) {
        LinearLayout events = activity.findViewById(R.id.event_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < events.getChildCount(); i++) {
            names.add(text(events.getChildAt(i), R.id.event_text));
        }
        return names;
    }

    /** The grid cell of the day: the grid starts on the Sunday on or before the 1st. */
    private static View cell(Activity activity, Calendar day) {
        // The date is cloned because set would otherwise move the caller's Calendar to the 1st.
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        GridView grid = activity.findViewById(R.id.calendar_grid);
        // DAY_OF_WEEK counts Sunday as 1, so the 1st sits at index DAY_OF_WEEK(1st) - 1 and day d
        // at DAY_OF_WEEK(1st) - 2 + d. If the 1st is a Wednesday (4), the 10th is at 4 - 2 + 10 =
        // 12, which is the sixth cell of the second row (7 to 13), a Friday.
        return grid.getChildAt(first.get(Calendar.DAY_OF_WEEK) - 2 + day.get(Calendar.DAY_OF_MONTH));
    }

    private static int background(View view, int id) {
        // The background must be a ColorDrawable; any other drawable throws ClassCastException,
        // and a view with no background throws NullPointerException.
        return ((ColorDrawable) view.findViewById(id).getBackground()).getColor();
    }

    private static int colour(String code) {
        // parseColor reads a six-digit code as fully opaque ARGB, which is the form
        // getCurrentTextColor and ColorDrawable.getColor return, so the ints can be compared
        // directly.
        return android.graphics.Color.parseColor(code);
    }

    /** Shows the weekday's tab and returns its list once the server's answer is in it. */
    private static RecyclerView dayList(AppCompatActivity activity, int dayNo, int listId) throws Exception {
        ((ViewPager) activity.findViewById(R.id.activity_new_time_table_viwPager)).setCurrentItem(dayNo - 1);
        // A one-element array lets the lambda below store the list it finds, because a lambda can
        // only capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Fragments are matched by their "day_no" argument and not by pager position;
                // dayNo starts at 1 while the pager item above is dayNo - 1. A fragment whose view
                // is not yet created returns null from getView and is skipped on this poll.
                if (fragment.getArguments().getInt("day_no") == dayNo && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(listId);
                }
            }
            // The list alone is not enough: it has to have an adapter, which the tests take to
            // mean its data has been filled in.
            return list[0] != null && list[0].getAdapter() != null;
        });
        return list[0];
    }

    private static Intent withYear(Class<? extends Activity> screen) {
        // The timetable screens read "current_year_id" from the intent; "7" is the value the menu
        // test below expects TimeTableActivity to pass on.
        return new Intent(context(), screen).putExtra("current_year_id", "7");
    }

    /**
     * Checks the month header, the order and colour of the month's events, the matching grid cell,
     * the stored school year, and that tapping today's cell scrolls the page.
     */
    @Test
    public void calendarShowsTheMonthsEventsColouredAndATapScrollsToTheEvent() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Events come in asynchronously after setup(), so the checks wait until the list has at
        // least one row.
        waitFor(() -> !eventNames(activity).isEmpty());

        Calendar today = Calendar.getInstance();
        assertEquals(format("yyyy MMMM", today), ((TextView) activity.findViewById(R.id.display_current_date)).getText().toString());
        // This school year's events of this month only, not last year's nor a later month's.
        assertEquals("School Foundation Day", eventNames(activity).get(0));
        assertTrue(!eventNames(activity).contains("Science Fair") && !eventNames(activity).contains("Last Year's Sports Day"));
        View row = ((LinearLayout) activity.findViewById(R.id.event_list)).getChildAt(0);
        assertEquals(format("MMMM dd", today), text(row, R.id.event_date));
        assertEquals("Applicable for: All", text(row, R.id.event_applicable));
        assertEquals(colour("#e41a4c"), ((TextView) row.findViewById(R.id.event_text)).getCurrentTextColor());
        assertEquals(colour("#e41a4c"), background(cell(activity, today), R.id.single_cell_main_layout));
        // After loading, the screen saves the school year it used under the "current_year"
        // preference.
        assertEquals("2026-2027", PreferenceManager.getDefaultSharedPreferences(context()).getString("current_year", ""));

        GridView grid = activity.findViewById(R.id.calendar_grid);
        View todayCell = cell(activity, today);
        // performItemClick sends the click to the grid's item click listener with today's
        // position, as a tap on that cell would.
        grid.performItemClick(todayCell, grid.indexOfChild(todayCell), 0);
        // The paused main looper is moved on by one second so that posted or delayed scroll work
        // runs before scrollY is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((ScrollView) activity.findViewById(R.id.calendar_layout_scrollview)).getScrollY() > 0);
    }

    @Test
    public void calendarOpenedWithLastYearStoredShowsThisYearsEvents() throws Exception {
        signIn("17");
        // commit() writes the old year synchronously, so it is already stored when the activity
        // starts and reads its preferences.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("current_year", "2025-2026").commit();
        Activity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        waitFor(() -> !eventNames(activity).isEmpty());

        assertEquals("School Foundation Day", eventNames(activity).get(0));
        assertTrue(!eventNames(activity).contains("Last Year's Sports Day"));
    }

    @Test
    public void calendarMovesToTheNextAndPreviousMonthWithTheirEvents() throws Exception {
        signIn("17");
        // One event is placed a month ahead and one a month back, each with its own category, so
        // both navigation and category colours can be checked.
        addEvent(tenth(1), "Events", "Annual Day");
        addEvent(tenth(-1), "Exams", "Term Exam");
        Activity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        TextView month = activity.findViewById(R.id.display_current_date);
        waitFor(() -> !eventNames(activity).isEmpty());

        activity.findViewById(R.id.next_month).performClick();
        // The header changes once the new month is shown, so waiting for its text makes sure the
        // event list below belongs to that month.
        waitFor(() -> month.getText().toString().equals(format("yyyy MMMM", tenth(1))));
        assertTrue(eventNames(activity).contains("Annual Day"));
        assertTrue(!eventNames(activity).contains("School Foundation Day"));
        assertEquals(colour("#52b9db"), background(cell(activity, tenth(1)), R.id.single_cell_main_layout));

        activity.findViewById(R.id.previous_month).performClick();
        // Two clicks back are needed: the first returns to the current month and the second
        // reaches the month before.
        waitFor(() -> month.getText().toString().equals(format("yyyy MMMM", Calendar.getInstance())));
        activity.findViewById(R.id.previous_month).performClick();
        waitFor(() -> month.getText().toString().equals(format("yyyy MMMM", tenth(-1))));
        // The previous month's events may arrive after its header, so the test waits for them
        // separately.
        waitFor(() -> eventNames(activity).contains("Term Exam"));
        assertEquals(colour("#3e61b0"), background(cell(activity, tenth(-1)), R.id.single_cell_main_layout));
    }

    @Test
    public void calendarColoursTheMiddleMonthOfAThreeMonthEvent() throws Exception {
        signIn("17");
        // The event runs from the 10th two months back to the 10th of this month. One click back
        // shows the middle month, where neither its first nor its last day falls, yet its 10th is
        // still expected to be coloured.
        store().getJSONObject("timetable").getJSONArray("events").put(new JSONObject().put("id", "Term Break")
                .put("year", "2026-2027").put("event_from", format("dd-MM-yyyy", tenth(-2))).put("event_to", format("dd-MM-yyyy", tenth(0)))
                .put("category", "Holidays").put("event_name", "Term Break").put("applicable_classes", "All"));
        Activity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        TextView month = activity.findViewById(R.id.display_current_date);
        waitFor(() -> !eventNames(activity).isEmpty());

        activity.findViewById(R.id.previous_month).performClick();
        waitFor(() -> month.getText().toString().equals(format("yyyy MMMM", tenth(-1))));
        waitFor(() -> eventNames(activity).contains("Term Break"));
        assertEquals(colour("#e41a4c"), background(cell(activity, tenth(-1)), R.id.single_cell_main_layout));
    }

    @Test
    public void timeTableMenuShowsTheStaffTileWhenAllowedAndEachTileOpensItsScreen() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        View staff = activity.findViewById(R.id.activity_time_table_type_ll_staff);
        // Whether the staff tile may be shown is settled asynchronously, so the test waits for it
        // to become visible before clicking.
        waitFor(() -> staff.getVisibility() == View.VISIBLE);

        int[] tiles = {R.id.activity_time_table_type_ll_staff, R.id.activity_time_table_type_ll_class, R.id.activity_time_table_type_ll_room};
        Class<?>[] screens = {StaffTimeTableActivity.class, ClassTimeTableActivity.class, RoomTimeTableActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            activity.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes and returns the oldest intent not yet read, so each
            // loop pass sees the intent its own click started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals("7", opened.getStringExtra("current_year_id"));
        }
    }

    @Test
    public void staffTileIsHiddenWhenNotAllowedAndARefusalSaysSo() throws Exception {
        signIn("19");
        Activity activity = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        // With id 19 the tile ends as GONE, which differs from the INVISIBLE that the refusal
        // below leaves.
        waitFor(() -> activity.findViewById(R.id.activity_time_table_type_ll_staff).getVisibility() == View.GONE);

        signIn("18");
        // With id 18 signed in, the teachers entry at index 1 is removed before the screen loads,
        // so the request is expected to fail and show the server error toast.
        store().getJSONArray("teachers").remove(1);
        Activity refused = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        // Only a non-null latest toast is awaited; the message is then checked on its own.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong at server side, please try later", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, refused.findViewById(R.id.activity_time_table_type_ll_staff).getVisibility());
    }

    @Test
    public void classTimeTableShowsTheDaysPeriodsSubjectsTimesAndBreaks() throws Exception {
        signIn("17");
        ClassTimeTableActivity activity = Robolectric.buildActivity(ClassTimeTableActivity.class, withYear(ClassTimeTableActivity.class)).setup().get();
        TabLayout tabs = activity.findViewById(R.id.activity_new_time_table_tabLayout);
        // Six tabs, Monday to Saturday, with no Sunday tab.
        assertEquals(6, tabs.getTabCount());
        assertEquals("MONDAY", tabs.getTabAt(0).getText().toString());
        assertEquals("SATURDAY", tabs.getTabAt(5).getText().toString());
        // TODAY_TAB maps DAY_OF_WEEK (Sunday 1 to Saturday 7) with (d + 5) % 7: Monday 2 gives 0
        // and Saturday 7 gives 5, while Sunday 1 gives 6 and is capped to 5.
        assertEquals(TODAY_TAB, tabs.getSelectedTabPosition());

        // Day number 1 is Monday, pager item 0.
        RecyclerView list = dayList(activity, 1, R.id.fragment_class_time_table_recyclerView);
        // The eight rows of Monday include the two break rows at indices 3 and 5.
        assertEquals(8, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("P1", text(first, R.id.row_item_class_time_table_period));
        assertEquals("08:30 AM", text(first, R.id.row_item_class_time_table_from_time));
        assertEquals("09:10 AM", text(first, R.id.row_item_class_time_table_to_time));
        assertEquals("SCI", text(first, R.id.row_item_class_time_table_subject));
        assertEquals(colour("#CC373B"), background(first, R.id.row_item_class_time_table_ll_main));
        // The row at index 2 is expected to show "FREE HOUR" in its room field.
        assertEquals("FREE HOUR", text(row(list, 2), R.id.row_item_class_time_table_room_number));
        assertEquals("Snacks Break", text(row(list, 3), R.id.row_item_break_textView_title));
        assertEquals("10:30 AM", text(row(list, 3), R.id.row_item_break_textView_from_time));
        assertEquals("Lunch Break", text(row(list, 5), R.id.row_item_break_textView_title));
        // The period after the lunch break at index 5 keeps cycling the colours.
        View afterLunch = row(list, 6);
        assertEquals("MAT", text(afterLunch, R.id.row_item_class_time_table_subject));
        assertEquals("12:05 PM", text(afterLunch, R.id.row_item_class_time_table_from_time));
        assertEquals(colour("#E9B222"), background(afterLunch, R.id.row_item_class_time_table_ll_main));
        assertEquals(colour("#4477E0"), background(row(list, 7), R.id.row_item_class_time_table_ll_main));
    }

    @Test
    public void staffTimeTableShowsMyClassesOtherStaffAndTheDaysSubstitution() throws Exception {
        signIn("17");
        Calendar monday = Calendar.getInstance();
        // (DAY_OF_WEEK + 5) % 7 is the number of days since Monday, so subtracting it moves back
        // to this week's Monday. For example, a Wednesday (4) gives 9 % 7 = 2 days back, and a
        // Sunday (1) gives 6 days back to the Monday before it.
        monday.add(Calendar.DAY_OF_MONTH, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        // The substitution puts the signed-in id 17 in place of absent staff 18 for period 8 of
        // section 3 on that Monday; it is added before the activity is built.
        store().getJSONObject("timetable").getJSONArray("substitutions").put(new JSONObject().put("date", format("dd-MM-yyyy", monday))
                .put("period_id", "8").put("section_id", "3").put("absent_staff_id", "18").put("staff_id", "17"));
        StaffTimeTableActivity activity = Robolectric.buildActivity(StaffTimeTableActivity.class, withYear(StaffTimeTableActivity.class)).setup().get();
        TabLayout tabs = activity.findViewById(R.id.activity_new_time_table_tabLayout);
        assertEquals("THURSDAY", tabs.getTabAt(3).getText().toString());
        assertEquals(TODAY_TAB, tabs.getSelectedTabPosition());

        RecyclerView list = dayList(activity, 1, R.id.fragment_staff_time_table_recyclerView);
        // Six rows: own classes, a row with another staff member, a combined row of two classes, a
        // free hour and the substitution.
        assertEquals(6, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("P1", text(first, R.id.row_item_staff_time_table_period));
        assertEquals("08:30 AM", text(first, R.id.row_item_staff_time_table_from_time));
        assertEquals("VI A", text(first, R.id.list_item_multiple_class_class));
        assertEquals("SCI", text(first, R.id.list_item_multiple_class_subject));
        // The other-staff line is hidden on a row that has no other staff member.
        assertEquals(View.GONE, first.findViewById(R.id.row_item_staff_time_table_other_staff).getVisibility());
        assertEquals(colour("#66BB6A"), background(first, R.id.row_item_staff_time_table_ll_main));
        assertEquals("Other Staff: Vikram Nair", text(row(list, 2), R.id.row_item_staff_time_table_other_staff));
        // A combined period lists each class as its own child of the ll_multiple layout, so two
        // classes give two children.
        LinearLayout combined = row(list, 3).findViewById(R.id.row_item_staff_time_table_ll_multiple);
        assertEquals(2, combined.getChildCount());
        assertEquals("VI B", text(combined.getChildAt(1), R.id.list_item_multiple_class_class));
        assertEquals("PE", text(combined.getChildAt(1), R.id.list_item_multiple_class_subject));
        View free = row(list, 4);
        assertEquals("FREE HOUR", text(free, R.id.row_item_staff_time_table_subject));
        assertEquals(colour("#9E9E9E"), background(free, R.id.row_item_staff_time_table_ll_main));
        // The last row is expected to carry the substitution added above, with its message shown
        // and the orange colour.
        View substitute = row(list, 5);
        assertEquals(View.VISIBLE, substitute.findViewById(R.id.row_item_staff_time_table_class_substitute_message).getVisibility());
        assertEquals("XI A", text(substitute, R.id.list_item_multiple_class_class));
        assertEquals("MAT", text(substitute, R.id.list_item_multiple_class_subject));
        assertEquals(colour("#FFA726"), background(substitute, R.id.row_item_staff_time_table_ll_main));
    }

    @Test
    public void roomTimeTableShowsTheRooms() throws Exception {
        signIn("17");
        AppCompatActivity activity = Robolectric.buildActivity(RoomTimeTableActivity.class, withYear(RoomTimeTableActivity.class)).setup().get();
        // The room screen is checked for its action bar title and for its five room tiles being
        // visible.
        assertEquals("Room Time Table", activity.getSupportActionBar().getTitle());
        for (int id : new int[]{R.id.activity_room_time_table_ll_audi, R.id.activity_room_time_table_ll_art,
                R.id.activity_room_time_table_ll_dance, R.id.activity_room_time_table_ll_reading, R.id.activity_room_time_table_ll_yoga}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void eachScreenWithNoNetworkShowsNetworkError() throws Exception {
        signIn("17");
        // The connection is cut before any screen is built, so each screen's network check fails
        // during setup().
        goOffline();
        Robolectric.buildActivity(CalendarActivity.class).setup();
        // The calendar's alert text differs from the one the timetable screens share.
        assertEquals("Network connection unavailable!\nPlease check your network connection...", alertMessage());
        Robolectric.buildActivity(TimeTableActivity.class).setup();
        assertEquals("Please check your internet connection!", alertMessage());
        Robolectric.buildActivity(ClassTimeTableActivity.class, withYear(ClassTimeTableActivity.class)).setup();
        assertEquals("Please check your internet connection!", alertMessage());
        Robolectric.buildActivity(StaffTimeTableActivity.class, withYear(StaffTimeTableActivity.class)).setup();
        assertEquals("Please check your internet connection!", alertMessage());
    }
}
