/*
 * Binds a list of StudentBean records to RecyclerView rows that show a name, a roll number, an
 * optional competition label and a present state mirrored on both a check box and a switch. The
 * adapter keeps the caller's list and a status string given at construction. RecyclerView calls
 * onCreateViewHolder to inflate rows, then onBindViewHolder for each position, and getItemCount
 * sizes the view from the same list, so changes to that list show on the next bind.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.StudentBean;

import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.MyViewHolder> {

    private Context mContext;
    private List<StudentBean> mStudentBeanList;
    /**
     * Compared ignoring case with "Yes" on each bind to decide whether the history icon shows; it
     * must be non-null for binding to work.
     */
    private String mStatus;

    public AttendanceAdapter(Context mContext, List<StudentBean> mStudentBeanList, String status) {
        this.mContext = mContext;
        this.mStudentBeanList = mStudentBeanList;
        this.mStatus = status;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_attendance, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final StudentBean studentBean = mStudentBeanList.get(position);

        holder.txtName.setText(studentBean.getName());
        holder.txtRoll.setText("Roll No: " + studentBean.getRollNumber());


        // Both competition views are hidden together when the name is empty and shown together
        // otherwise; getCompName must not return null. Visibility is set in both branches because
        // rows are recycled and would otherwise keep the previous student's state.
        if (studentBean.getCompName().isEmpty()){
            holder.mTextViewCompName.setVisibility(View.GONE);
            holder.mTextViewCompAttendance.setVisibility(View.GONE);
        }
        else {
            holder.mTextViewCompName.setText(studentBean.getCompName());
            holder.mTextViewCompName.setVisibility(View.VISIBLE);
            holder.mTextViewCompAttendance.setVisibility(View.VISIBLE);
        }

        // The check box and the switch always get the same value from isPresent, and both branches
        // set it, so a recycled row never carries another student's check.
        if (studentBean.isPresent()) {
            holder.checkBox.setChecked(true);
            holder.aSwitch.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
            holder.aSwitch.setChecked(false);
        }

        if (mStatus.equalsIgnoreCase("Yes")) {
            holder.mImageViewHistory.setVisibility(View.VISIBLE);
        } else {
            holder.mImageViewHistory.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mStudentBeanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName, txtRoll;
        private CheckBox checkBox;
        private SwitchCompat aSwitch;
        private ImageView mImageViewHistory;
        private TextView mTextViewCompName, mTextViewCompAttendance;

        private MyViewHolder(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.list_item_attendance_textView_name);
            txtRoll = itemView.findViewById(R.id.list_item_attendance_textView_roll);
            checkBox = itemView.findViewById(R.id.list_item_attendance_checkbox);
            aSwitch = itemView.findViewById(R.id.list_item_attendance_switch);
            mImageViewHistory = itemView.findViewById(R.id.list_item_attendance_view_history);
            mTextViewCompName = itemView.findViewById(R.id.list_item_attendance_textView_competition_name);
            mTextViewCompAttendance = itemView.findViewById(R.id.list_item_attendance_textView_comp_attendance);


        }
    }
}
