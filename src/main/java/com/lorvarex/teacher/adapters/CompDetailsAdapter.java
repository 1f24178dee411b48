/*
 * Lists competition schedule details in a ListView, one row per CompDetailsBean, with the date,
 * the start, end and reporting times, and the staff in charge. getView reuses a recycled row's
 * HViewHolder tag when one is available, inflates a new row otherwise, and writes each field
 * behind a fixed label.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.CompDetailsBean;

import java.util.List;

public class CompDetailsAdapter extends BaseAdapter {

    private Context mContext;
    private List<CompDetailsBean> mCompDetailsBeanList;
    private LayoutInflater mLayoutInflater;

    public CompDetailsAdapter(Context mContext, List<CompDetailsBean> compDetailsBeanList) {
        this.mContext = mContext;
        this.mCompDetailsBeanList = compDetailsBeanList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCompDetailsBeanList.size();
    }

    @Override
    public CompDetailsBean getItem(int position) {
        return mCompDetailsBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a row slot, not a particular entry.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        HViewHolder holder;
        // A fresh holder is attached as the tag only for newly inflated rows; recycled rows hand
        // back the holder they already carry.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_comp_details, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtDate = view.findViewById(R.id.list_item_comp_details_textView_date);
        holder.txtStartTime = view.findViewById(R.id.list_item_comp_details_textView_start_time);
        holder.txtEndTime = view.findViewById(R.id.list_item_comp_details_textView_end_time);
        holder.txtReportingTime = view.findViewById(R.id.list_item_comp_details_textView_reporting_time);
        holder.txtIncharge = view.findViewById(R.id.list_item_comp_details_textView_incharge);

        // Each value follows its label through string concatenation. A start time of "09:30" reads
        // "Start Time: 09:30", and a null value reads as "null" after the label.
        holder.txtDate.setText("Date: " + mCompDetailsBeanList.get(i).getCompDate());
        holder.txtStartTime.setText("Start Time: " + mCompDetailsBeanList.get(i).getStartTime());
        holder.txtEndTime.setText("End Time: " + mCompDetailsBeanList.get(i).getEndTime());
        holder.txtReportingTime.setText("Reporting Time: " + mCompDetailsBeanList.get(i).getReportTime());
        holder.txtIncharge.setText("Teachers in charge: " + mCompDetailsBeanList.get(i).getStaffName());

        return view;
    }

    static class HViewHolder {
        TextView txtDate;
        TextView txtStartTime;
        TextView txtEndTime;
        TextView txtReportingTime;
        TextView txtIncharge;
    }

}
