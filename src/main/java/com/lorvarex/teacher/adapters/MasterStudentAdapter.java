/*
 * Backs an AdapterView with MasterStudentBean entries. Each row shows the student's name and a
 * labelled roll number from list_item_pop_students. A recycled row reuses its tagged HViewHolder;
 * otherwise a row is inflated and a fresh holder is attached. Both text views are looked up again
 * on every call before they are filled.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.MasterStudentBean;

import java.util.List;

public class MasterStudentAdapter extends BaseAdapter {

    private Context mContext;
    private List<MasterStudentBean> mMasterStudentBeanList;
    private LayoutInflater mLayoutInflater;

    public MasterStudentAdapter(Context mContext, List<MasterStudentBean> mMasterStudentBeanList) {
        this.mContext = mContext;
        this.mMasterStudentBeanList = mMasterStudentBeanList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mMasterStudentBeanList.size();
    }

    @Override
    public MasterStudentBean getItem(int position) {
        return mMasterStudentBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not anything taken from the student bean.
        return position;
    }

    class HViewHolder {
        TextView txtTitle,txtRollNumber;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the row's root layout parameters are not resolved
            // against the list.
            convertView = mLayoutInflater.inflate(R.layout.list_item_pop_students, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        }
        else{

            holder = (HViewHolder) convertView.getTag();
        }

        holder.txtTitle = convertView.findViewById(R.id.list_item_pop_students_textView_title);
        holder.txtRollNumber = convertView.findViewById(R.id.list_item_pop_students_textView_roll_number);

        holder.txtTitle.setText(mMasterStudentBeanList.get(position).getName());
        // The roll number is concatenated as returned, so a roll number of 12 shows "Roll No: 12".
        holder.txtRollNumber.setText("Roll No: "+mMasterStudentBeanList.get(position).getRollNumber());

        return convertView;
    }
}
