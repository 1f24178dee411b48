/*
 * Fills a RecyclerView with one card per period of a staff timetable, taking the periods from the
 * TimeTableBean at mMainPosition. Each bind writes the period name and times and rebuilds the
 * nested class views by driving a MultipleClassAdapter by hand into linearLayoutMultiple. It then
 * picks which of the free-hour, substitute and class views show, based on the allotment code, and
 * paints the card in the period's colour. Every row is created with the period layout, because
 * getItemViewType returns the text type for each position.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.PeriodsBean;
import com.lorvarex.teacher.model.TimeTableBean;

import java.util.List;

public class StaffTimeTableAdapter extends RecyclerView.Adapter {

    Context mContext;

    /**
     * The caller's list is kept as given; counting and binding both read the entry at
     * mMainPosition.
     */
    private List<TimeTableBean> mTimeTableBeanList;

    private List<PeriodsBean> mPrePeriodsBeanList;

    private static final int VIEW_TEXT_TYPE = 0;
    private static final int VIEW_BREAK_TYPE = 1;
    private static final int VIEW_LOADING_TYPE = 2;

    /**
     * Starts at 0 and nothing in this class changes it, so the first timetable entry's periods are
     * shown; the list needs at least one entry or getItemCount throws IndexOutOfBoundsException.
     */
    private int mMainPosition = 0;

    public StaffTimeTableAdapter(Context context, List<TimeTableBean> list, int position) {
        mContext = context;
        mTimeTableBeanList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the period and break layouts are inflated; with the current getItemViewType, only
        // the first case is reached.
        switch (viewType) {
            case VIEW_TEXT_TYPE:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_item_staff_titme_table, parent, false);
                return new PeriodsTypeViewHolder(view);
            case VIEW_BREAK_TYPE:
                View breakView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_item_break, parent, false);
                return new BreakTypeViewHolder(breakView);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mTimeTableBeanList.get(mMainPosition).getmPeriodsBeanList().size();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TEXT_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            PeriodsBean periodsBean = mTimeTableBeanList.get(mMainPosition).getmPeriodsBeanList().get(position);

            // The cast holds because every view type is VIEW_TEXT_TYPE, so every holder is a
            // PeriodsTypeViewHolder.
            PeriodsTypeViewHolder periodsTypeViewHolder = (PeriodsTypeViewHolder) holder;
            periodsTypeViewHolder.txtPeriod.setText(periodsBean.getPeriodName());
            periodsTypeViewHolder.txtFromTime.setText(periodsBean.getFromTime());
            periodsTypeViewHolder.txtToTime.setText(periodsBean.getToTime());

            // Clearing first matters because holders are reused: without it, a recycled card would
            // keep the class views of its previous period and gain new ones on top.
            periodsTypeViewHolder.linearLayoutMultiple.removeAllViews();
            if (!periodsBean.getClassList().isEmpty()) {

                MultipleClassAdapter multipleClassAdapter = new MultipleClassAdapter(mContext, periodsBean.getClassList(), periodsBean.getSubjectList());
                // Each view MultipleClassAdapter builds from the class and subject lists is
                // appended in index order; nothing is added when the class list is empty.
                for (int i = 0; i < multipleClassAdapter.getCount(); i++) {
                    View view = multipleClassAdapter.getView(i, null, periodsTypeViewHolder.linearLayoutMultiple);
                    periodsTypeViewHolder.linearLayoutMultiple.addView(view);
                }
            }

        // Allotment codes are compared ignoring case. "0" shows FREE HOUR alone, "2" shows the
        // substitute message with the classes, "1" shows the classes only, and any other value
        // hides all three. getIsAllotted must not return null.
        if (periodsBean.getIsAllotted().equalsIgnoreCase("0")) {
            periodsTypeViewHolder.txtSubject.setText("FREE HOUR");
            periodsTypeViewHolder.txtSubject.setVisibility(View.VISIBLE);
            periodsTypeViewHolder.txtSubstituteMessage.setVisibility(View.GONE);
            periodsTypeViewHolder.linearLayoutMultiple.setVisibility(View.GONE);

        } else if (periodsBean.getIsAllotted().equalsIgnoreCase("2")) {
            periodsTypeViewHolder.txtSubstituteMessage.setVisibility(View.VISIBLE);
            periodsTypeViewHolder.txtSubject.setVisibility(View.GONE);
            periodsTypeViewHolder.linearLayoutMultiple.setVisibility(View.VISIBLE);

        } else if (periodsBean.getIsAllotted().equalsIgnoreCase("1")) {
            periodsTypeViewHolder.txtSubstituteMessage.setVisibility(View.GONE);
            periodsTypeViewHolder.txtSubject.setVisibility(View.GONE);
            periodsTypeViewHolder.linearLayoutMultiple.setVisibility(View.VISIBLE);

        } else {
            periodsTypeViewHolder.txtSubstituteMessage.setVisibility(View.GONE);
            periodsTypeViewHolder.txtSubject.setVisibility(View.GONE);
            periodsTypeViewHolder.linearLayoutMultiple.setVisibility(View.GONE);
        }

        // The other-staff line is hidden for an empty string and otherwise reads Other Staff:
        // followed by the value; the value must not be null.
        if (periodsBean.getOtherStaff().isEmpty()) {
            periodsTypeViewHolder.txtOtherStaff.setVisibility(View.GONE);
        } else {
            periodsTypeViewHolder.txtOtherStaff.setVisibility(View.VISIBLE);
            periodsTypeViewHolder.txtOtherStaff.setText("Other Staff: " + periodsBean.getOtherStaff());
        }

            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on anything it cannot parse, so every period needs a valid
            // colour code.
            periodsTypeViewHolder.linearLayoutMain.setBackgroundColor(Color.parseColor(periodsBean.getColorCode()));
    }

    public static class PeriodsTypeViewHolder extends RecyclerView.ViewHolder {

        TextView txtPeriod;
        TextView txtFromTime;
        TextView txtToTime;
        TextView txtSubject;
        TextView txtClass;
        TextView txtRoom;
        TextView txtSubstituteMessage;

        LinearLayout linearLayoutMain;
        LinearLayout linearLayoutMultiple;
        TextView txtOtherStaff;

        public PeriodsTypeViewHolder(View itemView) {
            super(itemView);

            txtPeriod = itemView.findViewById(R.id.row_item_staff_time_table_period);
            txtFromTime = itemView.findViewById(R.id.row_item_staff_time_table_from_time);
            txtToTime = itemView.findViewById(R.id.row_item_staff_time_table_to_time);
            txtSubject = itemView.findViewById(R.id.row_item_staff_time_table_subject);
            txtClass = itemView.findViewById(R.id.row_item_staff_time_table_class);
            txtRoom = itemView.findViewById(R.id.row_item_staff_time_table_room_number);
            txtSubstituteMessage = itemView.findViewById(R.id.row_item_staff_time_table_class_substitute_message);
            // Marquee text only scrolls while its view is selected or focused, so selecting it
            // here lets a marquee ellipsize from the layout move.
            txtSubstituteMessage.setSelected(true);

            linearLayoutMain = itemView.findViewById(R.id.row_item_staff_time_table_ll_main);
            linearLayoutMultiple = itemView.findViewById(R.id.row_item_staff_time_table_ll_multiple);

            txtOtherStaff = itemView.findViewById(R.id.row_item_staff_time_table_other_staff);
        }
    }

    public static class BreakTypeViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;

        public BreakTypeViewHolder(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.row_item_break_textView_title);
        }
    }
}
