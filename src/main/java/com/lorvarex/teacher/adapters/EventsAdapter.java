/*
 * Renders a list of EventObjects as rows with a date line, the message, an "Applicable for:" line
 * and a colored dot. Each row reads the event at its position. The date line shows one day when
 * start and end fall on the same calendar day and a from-to range otherwise. The event's category
 * picks the color of the message text and of the dot.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.EventObjects;

import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.DateTimeComparator;

public class EventsAdapter extends BaseAdapter {

    private Context mContext;
    private List<EventObjects> mEvents;

    private LayoutInflater mLayoutInflater;

    /**
     * Date-only comparison ignores time of day, so an event running from 09:00 to 17:00 on one day
     * compares as 0.
     */
    DateTimeComparator comparator = DateTimeComparator.getDateOnlyInstance();

    public EventsAdapter(Context mContext, List<EventObjects> mEvents) {
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mEvents = mEvents;
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public EventObjects getItem(int position) {
        return mEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HViewHolder mViewHolder;

        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.list_item_cal_envent, null);
            mViewHolder = new HViewHolder();
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (HViewHolder) convertView.getTag();
        }

        // The view references are looked up on every bind and stored in the holder, for new and
        // recycled rows alike.
        mViewHolder.img = convertView.findViewById(R.id.event_icon);
        mViewHolder.txtDate = convertView.findViewById(R.id.event_date);
        mViewHolder.txtText = convertView.findViewById(R.id.event_text);
        mViewHolder.txtApplicable = convertView.findViewById(R.id.event_applicable);

        // Single-day events show one date, others show a range
        int dateCompare = comparator.compare(mEvents.get(position).getFromDate(), mEvents.get(position).getToDate());

        if (dateCompare == 0){
            // "MMMM dd" gives the full month name and a two-digit day, such as "March 05" for the
            // fifth of March, in the device's default locale.
            mViewHolder.txtDate.setText(new SimpleDateFormat("MMMM dd").format(mEvents.get(position).getFromDate()));
        } else {
            // A multi-day event, for example the fifth to the seventh of March, renders as "March
            // 05 - March 07".
            mViewHolder.txtDate.setText(new SimpleDateFormat("MMMM dd").format(mEvents.get(position).getFromDate()) + " - " + new SimpleDateFormat("MMMM dd").format(mEvents.get(position).getToDate()));
        }


        mViewHolder.txtText.setText(mEvents.get(position).getMessage());

        // If getApplicable returns null, concatenation shows "Applicable for: null".
        mViewHolder.txtApplicable.setText("Applicable for: " + mEvents.get(position).getApplicable());

        // Matching is exact and case-sensitive. A category other than these three strings leaves
        // the text color and dot as the row last had them, which on a recycled row are the
        // previous event's. A null category throws NullPointerException, as a switch on a String
        // does.
        switch (mEvents.get(position).getCateg()){

            case "Holidays":

                mViewHolder.txtText.setTextColor(Color.parseColor("#e41a4c"));

                // Each case builds a new oval drawable filled with the same color as the message
                // text.
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                shape.setColor(Color.parseColor("#e41a4c"));
                mViewHolder.img.setBackgroundDrawable(shape);

                break;

            case "Events":

                mViewHolder.txtText.setTextColor(Color.parseColor("#52b9db"));

                GradientDrawable shape1 = new GradientDrawable();
                shape1.setShape(GradientDrawable.OVAL);
                shape1.setColor(Color.parseColor("#52b9db"));
                mViewHolder.img.setBackgroundDrawable(shape1);

                break;

            case "Exams":

                mViewHolder.txtText.setTextColor(Color.parseColor("#3e61b0"));

                GradientDrawable shape2 = new GradientDrawable();
                shape2.setShape(GradientDrawable.OVAL);
                shape2.setColor(Color.parseColor("#3e61b0"));
                mViewHolder.img.setBackgroundDrawable(shape2);

                break;
        }

        return convertView;
    }

    /**
     * Holds the four views of one row; one instance is attached to each inflated row through
     * setTag.
     */
    class HViewHolder {
        ImageView img;
        TextView txtDate, txtText, txtApplicable;
    }
}
