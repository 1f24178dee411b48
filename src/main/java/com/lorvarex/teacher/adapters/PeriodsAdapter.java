/*
 * Shows PeriodsBean items in a list widget, one row per period, with its name, time range,
 * attendance count and subject. getView recycles rows through an HViewHolder stored in the row's
 * tag. It reads every field straight from the bean at that position.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.PeriodsBean;

import java.util.List;

public class PeriodsAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<PeriodsBean> mPeriodsBeanList;

    public PeriodsAdapter(Context applicationContext, List<PeriodsBean>mList) {
        this.mContext = applicationContext;
        mLayoutInflater = LayoutInflater.from(applicationContext);
        this.mPeriodsBeanList = mList;
    }

    @Override
    public int getCount() {
        return mPeriodsBeanList.size();
    }

    @Override
    public PeriodsBean getItem(int position) {
        return mPeriodsBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not keys that stay with an item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup mParent) {
        HViewHolder holder = null;
        if(convertView==null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_periods, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        }else{
            holder = (HViewHolder) convertView.getTag();
        }

        // Lookups run on every call, so the holder always refers to the row being returned.
        holder.txtName = convertView.findViewById(R.id.list_item_periods_textView_name);
        holder.txtFromTime = convertView.findViewById(R.id.list_item_periods_textView_from_time);
        holder.txtToTime = convertView.findViewById(R.id.list_item_periods_textView_to_time);
        holder.txtCount = convertView.findViewById(R.id.list_item_periods_textView_count);
        holder.txtSubject = convertView.findViewById(R.id.list_item_periods_textView_subject);
        holder.txtName.setText(mPeriodsBeanList.get(position).getPeriodName());
        // The from field shows the whole range, e.g. 09:00 To 09:45, while the to field repeats
        // only 09:45.
        holder.txtFromTime.setText(mPeriodsBeanList.get(position).getFromTime()+" To "+mPeriodsBeanList.get(position).getToTime());
        holder.txtToTime.setText(mPeriodsBeanList.get(position).getToTime());
        // The count is shown after a label, e.g. Count: 32 for an attendance count of 32.
        holder.txtCount.setText("Count: "+mPeriodsBeanList.get(position).getAttCount());
        // An empty subject makes the line INVISIBLE, which keeps its space in the layout. A
        // non-empty subject must set VISIBLE again, since the recycled row may have been hidden
        // before.
        if(mPeriodsBeanList.get(position).getSubjectName().isEmpty()){
            holder.txtSubject.setVisibility(View.INVISIBLE);
        }else{
            holder.txtSubject.setText("Subject: "+mPeriodsBeanList.get(position).getSubjectName());
            holder.txtSubject.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class HViewHolder {
        TextView txtName,txtFromTime,txtToTime,txtCount,txtSubject;
    }
}
