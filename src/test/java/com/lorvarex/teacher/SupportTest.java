/*
 * Robolectric tests cover the support and circular screens. They check the support menu, the
 * ticket tabs, the FAQ list, acknowledging and opening a circular, and the plain title-and-back
 * screens. They also check how server refusals, empty lists and a lost network are shown. Each
 * test signs in as teacher 17, builds the screen, and waits for its adapter or view state. Rows
 * are read through listRow and text from the base class. Several tests edit the JSON from store()
 * first so the screen receives a changed answer.
 */
package com.lorvarex.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.teacher.activities.CircularActivity;
import com.lorvarex.teacher.activities.FaqActivity;
import com.lorvarex.teacher.activities.MarksSheetActivity;
import com.lorvarex.teacher.activities.MyTicketsActivity;
import com.lorvarex.teacher.activities.PayslipActivity;
import com.lorvarex.teacher.activities.RaiseIssueActivity;
import com.lorvarex.teacher.activities.SupportActivity;
import com.lorvarex.teacher.fragments.NewRequestsFragment;
import com.lorvarex.teacher.fragments.ResolvedRequestsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SupportTest extends AppTestCase {

    /**
     * Returns the list of the first fragment of the given type. Both ticket fragments use the same
     * list id, so one lookup serves both. It throws AssertionError when no such fragment is
     * attached.
     */
    private static ListView fragmentList(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.fragment_new_requests_listview);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    @Test
    public void supportOpensItsThreeScreens() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertEquals("Support", activity.getTitle().toString());
        // Parallel with screens: rows[i] must open screens[i].
        int[] rows = {R.id.activity_issue_tracker_raise, R.id.activity_issue_tracker_my_tickets, R.id.activity_issue_tracker_faq};
        Class<?>[] screens = {RaiseIssueActivity.class, MyTicketsActivity.class, FaqActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void myTicketsShowNewAndResolvedOnTwoTabs() throws Exception {
        signIn("17");
        AppCompatActivity activity = Robolectric.buildActivity(MyTicketsActivity.class).setup().get();
        // Both tab fragments attach asynchronously, so their lists are read only once two exist.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        TabLayout tabs = activity.findViewById(R.id.activity_my_tickets_tabLayout);
        assertEquals("NEW", tabs.getTabAt(0).getText().toString());
        assertEquals("RESOLVED", tabs.getTabAt(1).getText().toString());

        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        ListView fresh = fragmentList(fragments, NewRequestsFragment.class);
        // Teacher 17 has three new tickets and four resolved ones.
        assertEquals(3, fresh.getAdapter().getCount());
        View first = listRow(fresh, 0);
        assertEquals("Ticket ID: SAIWEB5324", text(first, R.id.list_item_new_request_ticket_id));
        assertEquals("Issue with: Web Application", text(first, R.id.list_item_new_request_issue_with));
        assertEquals("Status: Ongoing", text(first, R.id.list_item_new_request_status));
        assertEquals("High", text(first, R.id.list_item_new_request_priority));

        ListView resolved = fragmentList(fragments, ResolvedRequestsFragment.class);
        assertEquals(4, resolved.getAdapter().getCount());
        View last = listRow(resolved, 3);
        assertEquals("Ticket ID: SAIWEB5325", text(last, R.id.list_item_new_request_ticket_id));
        // The expected text keeps a space after the colon, exactly as the raised date is shown.
        // For resolved tickets the status view carries the closed date instead.
        assertEquals("Raised on: 24-04-2019 02: 30 PM", text(last, R.id.list_item_new_request_raised_date));
        assertEquals("Closed on: 26-04-2019 10:00 AM", text(last, R.id.list_item_new_request_status));
    }

    @Test
    public void faqShowsTheSchoolsQuestionsAndAnswers() throws Exception {
        signIn("17");
        Activity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_faq_listView);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        View first = listRow(list, 0);
        assertEquals("How do I reset my password?", text(first, android.R.id.text1));
        assertEquals("Open My Profile and choose Change Password.", text(first, android.R.id.text2));
    }

    @Test
    public void circularsAcknowledgeOneAndOpenItsPage() throws Exception {
        signIn("17");
        CircularActivity activity = Robolectric.buildActivity(CircularActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_circular_listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        View first = listRow(list, 0);
        // The first circular is dated one day back, 86400000 ms being 24 hours. Splitting "dd MMM
        // yyyy" on spaces gives day, month and year, so index 1 is the English short month the row
        // shows.
        String[] date = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - 86400000L)).split(" ");
        assertEquals("Annual Day rehearsal", text(first, R.id.list_item_circular_title));
        assertEquals("Category: Events", text(first, R.id.list_item_circular_category));
        assertEquals(date[1], text(first, R.id.list_item_circular_month));
        // The first circular is not yet acknowledged, so its acknowledgement block is hidden,
        // while the second already shows an acknowledgement time.
        assertEquals(View.GONE, first.findViewById(R.id.list_item_circular_ll_ack).getVisibility());
        assertEquals("09:15 AM", text(listRow(list, 1), R.id.list_item_circular_textView_ack_time));

        // Acknowledging installs a new adapter, so the wait compares references rather than
        // counts.
        ListAdapter before = list.getAdapter();
        first.findViewById(R.id.list_item_circular_textView_ack).performClick();
        waitFor(() -> list.getAdapter() != before);
        // Index 1 is the new record, because one acknowledgement exists beforehand.
        JSONObject ack = store().getJSONObject("support").getJSONArray("acknowledgements").getJSONObject(1);
        assertEquals("1", ack.getString("circular_id"));
        assertEquals("17", ack.getString("teacher_id"));
        assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date()), ack.getString("ack_date"));
        View acknowledged = listRow(list, 0);
        assertEquals(View.GONE, acknowledged.findViewById(R.id.list_item_circular_textView_ack).getVisibility());
        assertEquals(ack.getString("ack_date"), text(acknowledged, R.id.list_item_circular_textView_ack_date));
        assertEquals(ack.getString("ack_time"), text(acknowledged, R.id.list_item_circular_textView_ack_time));

        // Tapping the row opens a view intent on the circular's page. The test then fetches that
        // URL itself to check the page content.
        list.performItemClick(acknowledged, 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        String url = page.getDataString();
        assertEquals(System.getProperty("teacher.urlBase") + "adminapi/teachercircular_desc?id=1", url);
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h2>Annual Day rehearsal</h2>"));
            assertTrue(html, html.contains("Rehearsals start at 2 PM in the main hall."));
        }
    }

    @Test
    public void aRecycledCircularRowWithNoDateShowsNoDate() throws Exception {
        signIn("17");
        // The second circular gets an empty date before the screen loads.
        store().getJSONObject("support").getJSONArray("circulars").getJSONObject(1).put("date", "");
        CircularActivity activity = Robolectric.buildActivity(CircularActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_circular_listView);
        waitFor(() -> list.getAdapter() != null);

        // Passing row 0 as the view to reuse makes the adapter recycle it. The date fields must
        // then be cleared, not left holding row 0's values.
        View row = list.getAdapter().getView(1, listRow(list, 0), list);
        assertEquals("Term exam timetable", text(row, R.id.list_item_circular_title));
        for (int id : new int[]{R.id.list_item_circular_date, R.id.list_item_circular_month, R.id.list_item_circular_year}) {
            assertEquals("", text(row, id));
        }
    }

    @Test
    public void raiseIssuePaySlipAndMarksSheetOpenWithTitleAndBack() throws Exception {
        signIn("17");
        Class<?>[] screens = {RaiseIssueActivity.class, PayslipActivity.class, MarksSheetActivity.class};
        String[] titles = {"Raise an Issue", "Pay Slip", "Marks Sheet"};
        for (int i = 0; i < screens.length; i++) {
            AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertEquals(titles[i], activity.getSupportActionBar().getTitle().toString());
            // The up button (android.R.id.home) must finish each of the three screens.
            activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertTrue(titles[i], activity.isFinishing());
        }
    }

    @Test
    public void refusalsShowTheServersMessage() throws Exception {
        signIn("17");
        CircularActivity activity = Robolectric.buildActivity(CircularActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_circular_listView);
        waitFor(() -> list.getAdapter() != null);
        // Circular 2 is already acknowledged, so the server refuses. Its message is shown, and no
        // new record is added.
        activity.acknowledge("2");
        waitFor(() -> alertMessage() != null);
        assertEquals("You have already acknowledged this circular", alertMessage());
        assertEquals(1, store().getJSONObject("support").getJSONArray("acknowledgements").length());

        // With the teacher removed, the load is refused with "No such teacher", and the empty view
        // is shown in place of the list.
        store().getJSONArray("teachers").remove(0);
        Activity refused = Robolectric.buildActivity(CircularActivity.class).setup().get();
        waitFor(() -> "No such teacher".equals(alertMessage()));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.activity_circular_textView_empty).getVisibility());
    }

    @Test
    public void noCircularsOrQuestionsShowTheEmptyViews() throws Exception {
        signIn("17");
        // Both lists come back empty. The empty views replace the lists and no alert appears, so
        // an empty answer is not treated as an error.
        store().getJSONObject("support").put("circulars", new JSONArray()).put("faqs", new JSONArray());
        Activity circulars = Robolectric.buildActivity(CircularActivity.class).setup().get();
        Activity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        View noCirculars = circulars.findViewById(R.id.activity_circular_textView_empty);
        View noQuestions = faq.findViewById(R.id.activity_faq_textView_empty);
        waitFor(() -> noCirculars.getVisibility() == View.VISIBLE && noQuestions.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, circulars.findViewById(R.id.activity_circular_listView).getVisibility());
        assertEquals(View.GONE, faq.findViewById(R.id.activity_faq_listView).getVisibility());
        assertNull(alertMessage());
    }

    @Test
    public void circularsAndFaqWithNoNetworkShowNetworkError() throws Exception {
        signIn("17");
        goOffline();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(CircularActivity.class, FaqActivity.class)) {
            Robolectric.buildActivity(screen).setup();
            // The alert is checked right after setup with no wait, so the network check happens
            // while the screen starts.
            assertEquals(screen.getSimpleName(), "Please check your internet connection!", alertMessage());
        }
    }
}
