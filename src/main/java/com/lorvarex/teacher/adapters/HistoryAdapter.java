/*
 * Lists HistoryBean records, one row each, showing who updated the record, its session, status,
 * type and time, and its entry and exit times. Rows are reused through a holder stored in the view
 * tag, and each value is written with a ": " prefix.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.HistoryBean;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, not copied; the getters and getView read it directly, so
     * positions index this same list.
     */
    private List<HistoryBean> mHistoryBeanList;
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    public HistoryAdapter(Context mContext, List<HistoryBean> mHistoryBeanList){
        this.mContext = mContext;
        this.mHistoryBeanList = mHistoryBeanList;

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mHistoryBeanList.size();
    }

    @Override
    public HistoryBean getItem(int position) {
        return mHistoryBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HViewHolder mHViewHolder;

        if (convertView == null){

            // With a null root, layout_ attributes on the row layout's root are ignored and the
            // list gives the row default params.
            convertView = mLayoutInflater.inflate(R.layout.list_item_history, null);

            mHViewHolder = new HViewHolder();
            convertView.setTag(mHViewHolder);

        } else {
            mHViewHolder = (HViewHolder) convertView.getTag();
        }

        // The seven TextViews are looked up again on each bind, for new and recycled rows alike.
        mHViewHolder.textViewUpdateBy = convertView.findViewById(R.id.list_item_history_textView_updated_by);
        mHViewHolder.textViewSession = convertView.findViewById(R.id.list_item_history_textView_session);
        mHViewHolder.textViewStatus = convertView.findViewById(R.id.list_item_history_textView_status);
        mHViewHolder.textViewType = convertView.findViewById(R.id.list_item_history_textView_type);
        mHViewHolder.textViewTime = convertView.findViewById(R.id.list_item_history_textView_time);

        mHViewHolder.textViewEntryTime = convertView.findViewById(R.id.list_item_history_textView_entry_time);
        mHViewHolder.textViewExitTime = convertView.findViewById(R.id.list_item_history_textView_exit_time);

        // String concatenation turns a null getter result into the text ": null" and converts any
        // other value through its toString.
        mHViewHolder.textViewUpdateBy.setText(": "+mHistoryBeanList.get(position).getUpdatedBy());
        mHViewHolder.textViewSession.setText(": "+mHistoryBeanList.get(position).getSession());
        mHViewHolder.textViewStatus.setText(": "+mHistoryBeanList.get(position).getStatus());
        mHViewHolder.textViewType.setText(": "+mHistoryBeanList.get(position).getType());
        mHViewHolder.textViewTime.setText(": "+mHistoryBeanList.get(position).getTime());

        mHViewHolder.textViewEntryTime.setText(": "+mHistoryBeanList.get(position).getEntryTime());
        mHViewHolder.textViewExitTime.setText(": "+mHistoryBeanList.get(position).getExitTime());
        return convertView;
    }

    /**
     * One holder per inflated row, attached by setTag and read back with getTag when the row is
     * recycled.
     */
    class HViewHolder{

        TextView textViewUpdateBy, textViewSession, textViewStatus, textViewType, textViewTime, textViewEntryTime, textViewExitTime;
    }
}
