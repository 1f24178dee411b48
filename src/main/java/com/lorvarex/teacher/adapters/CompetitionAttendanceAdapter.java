/*
 * Binds StudentBean entries to RecyclerView rows for competition attendance, showing each
 * student's name, class and section, and a present state mirrored on a check box and a switch.
 * Rows are inflated once per view holder and rebound for each position from the list handed to the
 * constructor.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.StudentBean;

import java.util.List;

public class CompetitionAttendanceAdapter extends RecyclerView.Adapter<CompetitionAttendanceAdapter.MyViewHolder> {

    private Context mContext;
    private List<StudentBean> mStudentBeanList;

    /**
     * The list is held by reference, so later changes to it show once the adapter is notified.
     */
    public CompetitionAttendanceAdapter(Context mContext, List<StudentBean> mStudentBeanList) {
        this.mContext = mContext;
        this.mStudentBeanList = mStudentBeanList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_comp_attendance, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final StudentBean studentBean = mStudentBeanList.get(position);

        holder.txtName.setText(studentBean.getName());
        // The label is built by concatenation, so class "7" and section "B" read "Class : 7
        // Section: 'B'".
        holder.txtClassSection.setText("Class : " + studentBean.getClasss() + " Section: '" + studentBean.getSection() + "'");

        // Both controls are set in each branch from isPresent, so a recycled row always reflects
        // the student now bound to it.
        if (studentBean.isPresent()) {
            holder.checkBox.setChecked(true);
            holder.aSwitch.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
            holder.aSwitch.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return mStudentBeanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName, txtClassSection;
        private CheckBox checkBox;
        private SwitchCompat aSwitch;

        private MyViewHolder(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.list_item_comp_attendance_textView_name);
            txtClassSection = itemView.findViewById(R.id.list_item_comp_attendance_textView_class_section);
            checkBox = itemView.findViewById(R.id.list_item_comp_attendance_checkbox);
            aSwitch = itemView.findViewById(R.id.list_item_comp_attendance_switch);

        }
    }
}
