/*
 * Shows one day's periods in a RecyclerView, choosing between a period row and a break row for
 * each entry. Every method reads the period list of the TimeTableBean at mMainPosition.
 * getItemCount takes its size, getItemViewType maps each period's type string to a row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the holder back by
 * the same type string. The type strings "0" and "1" must stay in step across these methods, since
 * a mismatch makes the holder cast in onBindViewHolder fail.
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

public class ClassTimeTableAdapter extends RecyclerView.Adapter{

    /**
     * Row kinds returned by getItemViewType and switched on in onCreateViewHolder; type "0" maps
     * to VIEW_TEXT_TYPE and "1" maps to VIEW_BREAK_TYPE.
     */
    private static final int VIEW_TEXT_TYPE = 0;
    private static final int VIEW_BREAK_TYPE = 1;
    private static final int VIEW_LOADING_TYPE = 2;
    Context mContext;
    private List<TimeTableBean> mTimeTableBeanList;
    private List<PeriodsBean> mPrePeriodsBeanList;


    /**
     * Index into mTimeTableBeanList of the day being shown. It starts at 0, so the list must hold
     * at least one entry before RecyclerView asks for a count.
     */
    private int mMainPosition = 0;

    public ClassTimeTableAdapter(Context context, List<TimeTableBean> timeTableBeanList, int position) {
        this.mContext=context;
        mTimeTableBeanList = timeTableBeanList;
    }




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case VIEW_TEXT_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_class_time_table, parent, false);
                return new PeriodsTypeViewHolder(v);

            case VIEW_BREAK_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_break, parent, false);
                return new BreakTypeViewHolder(v);

            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the same period list as onBindViewHolder, so for an unchanged list a row's kind
        // and its binding agree.
        String type = mTimeTableBeanList.get(mMainPosition).getmPeriodsBeanList().get(position).getType();
        switch (type) {
            case "0":
                return VIEW_TEXT_TYPE;
            case "1":
                return VIEW_BREAK_TYPE;
            default:
                return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PeriodsBean periodsBean = mTimeTableBeanList.get(mMainPosition).getmPeriodsBeanList().get(position);

        if (periodsBean != null) {

            switch (periodsBean.getType()) {

                // Period rows are filled from the bean and then tinted with its colour code.
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException on text it cannot parse.
                case "0":
                    ((PeriodsTypeViewHolder) holder).txtPeriod.setText(periodsBean.getPeriodName());
                    ((PeriodsTypeViewHolder) holder).txtFromTime.setText(periodsBean.getFromTime());
                    ((PeriodsTypeViewHolder) holder).txtToTime.setText(periodsBean.getToTime());
                    ((PeriodsTypeViewHolder) holder).txtSubject.setText(periodsBean.getSubShort());
                    ((PeriodsTypeViewHolder) holder).txtClass.setText(periodsBean.getClassFull());
                    ((PeriodsTypeViewHolder) holder).txtRoom.setText(periodsBean.getRoomName());
                    // An isAllotted value of "0" overwrites the room name just set with "FREE
                    // HOUR", so unallotted periods never show a room.
                    if (periodsBean.getIsAllotted().equalsIgnoreCase("0")) {
                        ((PeriodsTypeViewHolder) holder).txtRoom.setText("FREE HOUR");
                    }
                    ((PeriodsTypeViewHolder) holder).linearLayoutMain.setBackgroundColor(Color.parseColor(periodsBean.getColorCode()));
                    break;
                case "1":
                    // Only the short names "SBr" and "LBr", ignoring case, get a readable title.
                    // Any other break name leaves the title text as the layout or an earlier bind
                    // left it. The times are always set.
                    if (periodsBean.getPeriodName().equalsIgnoreCase("SBr")) {
                        ((BreakTypeViewHolder) holder).txtTitle.setText("Snacks Break");
                    } else if (periodsBean.getPeriodName().equalsIgnoreCase("LBr")) {
                        ((BreakTypeViewHolder) holder).txtTitle.setText("Lunch Break");
                    }
                    ((BreakTypeViewHolder) holder).txtBRFromTime.setText(periodsBean.getFromTime());
                    ((BreakTypeViewHolder) holder).txtBRToTime.setText(periodsBean.getToTime());
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {
        // Counts the periods of the selected day only; other entries of mTimeTableBeanList are not
        // read here.
        return mTimeTableBeanList.get(mMainPosition).getmPeriodsBeanList().size();
    }

    public static class PeriodsTypeViewHolder extends RecyclerView.ViewHolder {
        TextView txtPeriod;
        TextView txtFromTime;
        TextView txtToTime;
        TextView txtSubject;
        TextView txtClass;
        TextView txtRoom;
        TextView txtTeacher;
        LinearLayout linearLayoutMain;

        public PeriodsTypeViewHolder(View itemView) {
            super(itemView);

            txtPeriod = itemView.findViewById(R.id.row_item_class_time_table_period);
            txtFromTime = itemView.findViewById(R.id.row_item_class_time_table_from_time);
            txtToTime = itemView.findViewById(R.id.row_item_class_time_table_to_time);
            txtSubject = itemView.findViewById(R.id.row_item_class_time_table_subject);
            txtClass = itemView.findViewById(R.id.row_item_class_time_table_class);
            txtRoom = itemView.findViewById(R.id.row_item_class_time_table_room_number);
            txtTeacher = itemView.findViewById(R.id.row_item_class_time_table_teacher);
            linearLayoutMain = itemView.findViewById(R.id.row_item_class_time_table_ll_main);
        }
    }

    public static class BreakTypeViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle;
        TextView txtBRFromTime;
        TextView txtBRToTime;

        public BreakTypeViewHolder(View itemView) {
            super(itemView);

            txtTitle = itemView.findViewById(R.id.row_item_break_textView_title);
            txtBRFromTime = itemView.findViewById(R.id.row_item_break_textView_from_time);
            txtBRToTime = itemView.findViewById(R.id.row_item_break_textView_to_time);

        }
    }


}
