/*
 * A month calendar view: a 42-cell grid of dates with an event list below it. Only the constructor
 * taking attributes inflates the layout and wires the month buttons; the other two leave every
 * view field null. The previous and next buttons move the shared cal by one month and, in a
 * CalendarActivity, pass it to callCalendarApi; setUpCalendarAdapter rebuilds the grid, heading
 * and event rows for cal's month from the events it is given. Tapping a grid cell scrolls to the
 * row of the first event whose date range covers that day.
 */
package com.lorvarex.teacher.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.CalendarActivity;
import com.lorvarex.teacher.adapters.EventsAdapter;
import com.lorvarex.teacher.adapters.GridAdapter;
import com.lorvarex.teacher.model.EventObjects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeComparator;

public class CalendarCustomView extends LinearLayout {
    /**
     * Six weeks of seven days, so every month fits however its first day falls.
     */
    private static final int MAX_CALENDAR_COLUMN = 42;
    private static final String TAG = "CalendarCustomView";
    private ImageView previousButton, nextButton;
    private TextView currentDate;
    private Button addEventButton;
    private StaticGridView calendarGridView;
    private int month, year;
    /**
     * Formats the heading as the year followed by the full English month name.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy MMMM", Locale.ENGLISH);
    /**
     * Holds the displayed month; both button listeners change it in place, and the grid is always
     * built from a clone of it.
     */
    private Calendar cal = Calendar.getInstance(Locale.ENGLISH);
    private Context context;

    @SuppressWarnings("UnusedDeclaration")
    private GridAdapter mAdapter;
    List<Date> dayValueInCells;
    private LinearLayout mMainLayout;
    private ScrollView mScrollView;
    LinearLayout mEventsLayout;
    /**
     * Starts empty and is replaced by the list passed to setUpCalendarAdapter; grid clicks search
     * it.
     */
    List<EventObjects> mEvents = new ArrayList<EventObjects>();
    /**
     * One view per event row in the order added, so an event's index in mEvents picks its row
     * here.
     */
    List<View> mViewList;
    /**
     * Compares only the calendar date, ignoring time of day, so an event ending at 09:00 still
     * covers that whole day.
     */
    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();

    public CalendarCustomView(Context context) {
        super(context);
    }

    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initializeUILayout();
        // With another host the grid stays without an adapter until setUpCalendarAdapter is called
        // from outside.
        if (context instanceof CalendarActivity) {
            setUpCalendarAdapter(mEvents);
        }
        setPreviousButtonClickEvent(mEvents);
        setNextButtonClickEvent(mEvents);
    }

    public CalendarCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initializeUILayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.calendar_layout, this);

        previousButton = view.findViewById(R.id.previous_month);
        nextButton = view.findViewById(R.id.next_month);
        currentDate = view.findViewById(R.id.display_current_date);
        addEventButton = view.findViewById(R.id.add_calendar_event);
        calendarGridView = view.findViewById(R.id.calendar_grid);
        // Inflating with this as parent returns this, so finding on this or on view searches the
        // same tree.
        mEventsLayout = findViewById(R.id.event_list);
        mMainLayout = findViewById(R.id.activity_custom_calendar);
        mScrollView = findViewById(R.id.calendar_layout_scrollview);

        mViewList = new ArrayList<View>();

        dayValueInCells = new ArrayList<Date>();
        Calendar mCal = (Calendar)cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK counts Sunday as 1, so stepping back one less than it lands on the Sunday on
        // or before the 1st: a 1st falling on Wednesday (4) starts the grid three days earlier.
        mCal.add(Calendar.DAY_OF_MONTH, -(mCal.get(Calendar.DAY_OF_WEEK) - 1));
        while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }

    }

    private void setPreviousButtonClickEvent(final List<EventObjects> events) {
        previousButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Calendar.add carries into the year, so going back from January gives
                        // December of the year before.
                        cal.add(Calendar.MONTH, -1);

                        if (context instanceof CalendarActivity) {
                            ((CalendarActivity)context).callCalendarApi(cal);
                        }
                    }
                });
    }

    private void setNextButtonClickEvent(final List<EventObjects> events) {
        nextButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cal.add(Calendar.MONTH, 1);
                        if (context instanceof CalendarActivity) {
                            ((CalendarActivity)context).callCalendarApi(cal);
                        }
                    }
                });
    }

    private void setGridCellClickEvents() {
        calendarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                                    long id) {
                if (context instanceof CalendarActivity) {
                    int mFromComparision, mToComparision;

                    for (int mIndex = 0; mIndex < mEvents.size(); mIndex++) {
                        // Negative, zero or positive as the cell's date is before, on or after the
                        // event's date.
                        mFromComparision = comparator.compare(dayValueInCells.get(position), mEvents.get(mIndex).getFromDate());
                        mToComparision = comparator.compare(dayValueInCells.get(position), mEvents.get(mIndex).getToDate());

                        // The cell lies in the event's range with both ends included; the return
                        // below means only the first matching event is used.
                        if((mFromComparision >= 0) && (mToComparision <= 0)) {
                            final int mFinalPosition = mIndex;

                            // Posting defers the scroll until queued layout work has run, so row
                            // positions are current.
                            mScrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The offset adds the main layout's top, the row's bottom and
                                    // the row's height, so the scroll goes one row height past the
                                    // row's lower edge.
                                    final int scrollHeight = mMainLayout.getTop() + mViewList.get(mFinalPosition).getBottom() + mViewList.get(mFinalPosition).getHeight();
                                    mScrollView.smoothScrollTo(0, scrollHeight);
                                }
                            });

                            return;
                        }
                    }
                }
            }
        });
    }

    public void setUpCalendarAdapter(List<EventObjects> mEvents) {
        // This local list replaces the field at the end, so the click handler reads the cells of
        // the month now shown.
        List<Date> dayValueInCells = new ArrayList<Date>();
        Calendar mCal = (Calendar) cal.clone();
        mCal.set(Calendar.DAY_OF_MONTH, 1);
        mCal.add(Calendar.DAY_OF_MONTH, -(mCal.get(Calendar.DAY_OF_WEEK) - 1));
        while (dayValueInCells.size() < MAX_CALENDAR_COLUMN) {
            dayValueInCells.add(mCal.getTime());
            mCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        String currentDateString = formatter.format(cal.getTime());
        currentDate.setText(currentDateString);
        mAdapter = new GridAdapter(context, dayValueInCells, cal, mEvents);
        calendarGridView.setAdapter(mAdapter);
        // Old rows are dropped before new ones are added so the row list and mEvents stay in step.
        mEventsLayout.removeAllViews();
        mViewList.clear();
        // From here the field is the caller's own list object, so later changes the caller makes
        // to it are seen by grid clicks.
        this.mEvents = mEvents;
        this.dayValueInCells = dayValueInCells;

        if (mEvents.size() > 0) {
            EventsAdapter adapter = new EventsAdapter(context, mEvents);
            View item;
            for(int mPosition = 0; mPosition < adapter.getCount(); mPosition++) {
                item = adapter.getView(mPosition, null, mEventsLayout);
                item.setTag(Integer.valueOf(mPosition));
                mEventsLayout.addView(item);
                mViewList.add(item);
            }
        }

        // Setting the listener again replaces the previous one, so repeated calls leave one
        // handler.
        setGridCellClickEvents();
    }
}
