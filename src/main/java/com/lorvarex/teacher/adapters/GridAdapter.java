/*
 * Builds the cells of a month calendar grid, one per Date in monthlyDates. Each cell is colored by
 * its relation to the reference month in currentDate, to today and to the events in allEvents.
 * getView first clears colors a recycled cell may carry, dims cells outside the reference month
 * and highlights today. It then scans the events in list order, and the first one covering the
 * cell's date sets its colors, but only for cells inside the reference month.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.EventObjects;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class GridAdapter extends ArrayAdapter {
    private LayoutInflater mInflater;
    private List<Date> monthlyDates;
    /**
     * Only its month and year are read; they decide which cells count as inside the displayed
     * month.
     */
    private Calendar currentDate;
    private List<EventObjects> allEvents;
    private DateTimeComparator comparator;
    private static final String TAG = "GridAdapter";

    public GridAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, List<EventObjects> allEvents) {
        // getView inflates its own cells, and getCount, getItem and getPosition read monthlyDates
        // rather than ArrayAdapter's own storage.
        super(context, R.layout.single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        this.allEvents = allEvents;
        mInflater = LayoutInflater.from(context);
        comparator = DateTimeComparator.getDateOnlyInstance();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Date mDate = monthlyDates.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(mDate);
        final int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        int displayDayOfWeek = dateCal.get(Calendar.DAY_OF_WEEK);
        // Calendar.MONTH is zero-based, so one is added to both months to compare them as 1 to 12.
        int displayMonthValue = dateCal.get(Calendar.MONTH) + 1;
        int displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);
        int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);

        if (view == null) {
            view = mInflater.inflate(R.layout.single_cell_layout, parent, false);
        }

        LinearLayout mBackground = view.findViewById(R.id.single_cell_main_layout);

        View disabledView = view.findViewById(R.id.disabled_view);
        TextView dayNo = view.findViewById(R.id.calendar_date_id);
        LinearLayout eventWrapper = view.findViewById(R.id.event_wrapper);
        dayNo.setText(String.valueOf(dayValue));
        // Reset to the default dark color first, because a recycled cell may still carry white or
        // red text from another date.
        dayNo.setTextColor(Color.parseColor("#212121"));

        // Cells from neighboring months get the disabled overlay, and Sundays get red day numbers
        // either way.
        if (displayMonthValue == currentMonth && displayYear == currentYear){
            disabledView.setVisibility(View.GONE);
            if (displayDayOfWeek == Calendar.SUNDAY){
                dayNo.setTextColor(Color.parseColor("#EA394D"));
            }

        } else {
            disabledView.setVisibility(View.VISIBLE);
            if (displayDayOfWeek == Calendar.SUNDAY){
                dayNo.setTextColor(Color.parseColor("#EA394D"));
            }
        }

        LinearLayout mLinearBackGround = view.findViewById(R.id.date_bg);

        TextView eventText = view.findViewById(R.id.event_id);
        // Event text and cell background are cleared to transparent, for the same recycling
        // reason, before any highlight is applied.
        eventText.setTextColor(Color.TRANSPARENT);
        mBackground.setBackgroundColor(Color.TRANSPARENT);

        // Both calendars start at the current moment. The today check below must run before the
        // loop, which overwrites them with event dates.
        Calendar mFirstDate = Calendar.getInstance();
        Calendar mSecondDate = Calendar.getInstance();

        // Highlight today's cell
        if (displayYear == mFirstDate.get(Calendar.YEAR)) {
            if (displayMonthValue == (mFirstDate.get(Calendar.MONTH) + 1)) {
                if (dayValue == mFirstDate.get(Calendar.DAY_OF_MONTH)) {
                    mBackground.setBackgroundColor(Color.parseColor("#FCF8E3"));
                }
            }
        }

        // Pre-filter: the cell passes when its month lies between the event's start and end
        // months, both inclusive.
        for (int i = 0; i < allEvents.size(); i++) {

            mFirstDate.setTime(allEvents.get(i).getFromDate());
            mSecondDate.setTime(allEvents.get(i).getToDate());

            // The month index year*12+month orders months across years. For an event from December
            // of year Y to January of Y+1, the bounds are Y*12+12 and Y*12+13, and a January cell
            // of Y+1 gives Y*12+13, so it passes.
            if (displayYear * 12 + displayMonthValue >= mFirstDate.get(Calendar.YEAR) * 12 + mFirstDate.get(Calendar.MONTH) + 1 &&
                    displayYear * 12 + displayMonthValue <= mSecondDate.get(Calendar.YEAR) * 12 + mSecondDate.get(Calendar.MONTH) + 1) {

                // With date-only comparison, res1 >= 0 means the cell is on or after the start
                // day, and res2 <= 0 means it is on or before the end day.
                int res1 = comparator.compare(
                        dateCal.getTime(),
                        allEvents.get(i).getFromDate()
                );

                int res2 = comparator.compare(
                        dateCal.getTime(),
                        allEvents.get(i).getToDate()
                );
                // The first event covering this date decides the cell's colors
                if (res1 >= 0 && res2 <= 0 ){
                    // Only cells inside the reference month take event colors, but a disabled cell
                    // still stops scanning at its first covering event.
                    if (disabledView.getVisibility() == View.GONE) {
                        // Each listed category fills the cell background and turns the day number
                        // white. Any other category leaves the cleared colors, and a null category
                        // throws.
                        switch (allEvents.get(i).getCateg()) {

                            case "Holidays":
                                eventText.setTextColor(Color.parseColor("#3e61b0"));

                                mBackground.setBackgroundColor(Color.parseColor("#e41a4c"));
                                dayNo.setTextColor(Color.parseColor("#FFFFFF"));
                                break;

                            case "Exams":
                                eventText.setTextColor(Color.parseColor("#e41a4c"));

                                mBackground.setBackgroundColor(Color.parseColor("#3e61b0"));
                                dayNo.setTextColor(Color.parseColor("#FFFFFF"));
                                break;

                            case "Events":
                                eventText.setTextColor(Color.parseColor("#52b9db"));

                                mBackground.setBackgroundColor(Color.parseColor("#52b9db"));
                                dayNo.setTextColor(Color.parseColor("#FFFFFF"));
                                break;
                        }
                    }
                    break;
                }

            }
        }

        return view;
    }

    @Override
    public int getCount() {
        return monthlyDates.size();
    }

    @Override
    public Object getItem(int position) {
        return monthlyDates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        // Lookup uses Date.equals, which compares exact milliseconds, so a Date with another time
        // of day gives -1.
        return monthlyDates.indexOf(item);
    }

}
