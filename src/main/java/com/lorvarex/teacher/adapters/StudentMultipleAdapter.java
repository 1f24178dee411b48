/*
 * Backs a ListView of students, each row showing name, roll number and a check box that mirrors
 * whether the StudentBean is marked present. The box is set from isPresent on every getView, and
 * this adapter sets no listener on it. As a result, the bean's flag decides what each row shows
 * after a refresh.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.StudentBean;

import java.util.List;

public class StudentMultipleAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<StudentBean> mStudentBeanList;

    public StudentMultipleAdapter(Context context, List<StudentBean> list) {
        mContext = context;
        mStudentBeanList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mStudentBeanList.size();
    }

    @Override
    public StudentBean getItem(int position) {
        return mStudentBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        // A row is inflated only when none is offered for reuse; otherwise its holder comes back
        // from the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_student_multiple, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (HViewHolder) convertView.getTag();
        }

        holder.txtName = convertView.findViewById(R.id.list_item_student_multiple_textView_name);
        holder.txtRoll  = convertView.findViewById(R.id.list_item_student_multiple_textView_roll);
        holder.checkBox = convertView.findViewById(R.id.list_item_student_multiple_checkBox);

        StudentBean studentBean = mStudentBeanList.get(position);

        // Both branches are needed because a recycled row keeps the check state of the student it
        // showed before, so the box must be cleared as well as set.
        if(studentBean.isPresent()){
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.txtName.setText(studentBean.getName());
        // E.g. roll number 5 shows as Roll: 5.
        holder.txtRoll.setText("Roll: " + studentBean.getRollNumber());

        return convertView;
    }

    class HViewHolder {
        TextView txtName;
        TextView txtRoll;
        CheckBox checkBox;
    }
}
