/*
 * Backs an AdapterView with MasterSectionBean entries and shows each section name. It uses the
 * same list_item_class layout and title view as MasterClassAdapter, so section and class rows look
 * alike. A recycled row reuses its tagged HViewHolder; otherwise a row is inflated and a holder
 * attached.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.MasterSectionBean;

import java.util.List;

public class MasterSectionAdapter extends BaseAdapter {

    private Context mContext;
    private List<MasterSectionBean> mMasterSectionBeanList;
    private LayoutInflater mLayoutInflater;

    public MasterSectionAdapter(Context mContext, List<MasterSectionBean> mMasterSectionBeanList) {
        this.mContext = mContext;
        this.mMasterSectionBeanList = mMasterSectionBeanList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mMasterSectionBeanList.size();
    }

    @Override
    public MasterSectionBean getItem(int position) {
        return mMasterSectionBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts when sections are added or removed before an item.
        return position;
    }

    class HViewHolder {
        TextView txtTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_class, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        }
        else{

            holder = (HViewHolder) convertView.getTag();
        }

        // Runs on every call, for new and recycled rows, and refreshes the holder's title
        // reference.
        holder.txtTitle = convertView.findViewById(R.id.list_item_class_textView_title);

        // The section name is shown as the bean returns it, with no prefix.
        holder.txtTitle.setText(mMasterSectionBeanList.get(position).getSectionName());

        return convertView;
    }
}
