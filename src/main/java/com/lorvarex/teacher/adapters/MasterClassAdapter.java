/*
 * Backs an AdapterView with MasterClassBean entries and shows only each class name, using the
 * list_item_class layout. A recycled row reuses its tagged HViewHolder. Otherwise a row is
 * inflated and a holder attached before the title is filled.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.MasterClassBean;

import java.util.List;

public class MasterClassAdapter extends BaseAdapter {

    private Context mContext;
    private List<MasterClassBean> mMasterClassBeanList;
    private LayoutInflater mLayoutInflater;

    public MasterClassAdapter(Context mContext, List<MasterClassBean> mMasterClassBeanList) {
        this.mContext = mContext;
        this.mMasterClassBeanList = mMasterClassBeanList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mMasterClassBeanList.size();
    }

    @Override
    public MasterClassBean getItem(int position) {
        return mMasterClassBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item when the list changes.
        return position;
    }

    class HViewHolder {
        TextView txtTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters of the row are not resolved
            // against the list.
            convertView = mLayoutInflater.inflate(R.layout.list_item_class, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        }
        else{

            holder = (HViewHolder) convertView.getTag();
        }

        // Looked up on every call, so the holder always points at this row's title view.
        holder.txtTitle = convertView.findViewById(R.id.list_item_class_textView_title);

        // The position is below getCount, the size of the shared list at the moment of the call.
        holder.txtTitle.setText(mMasterClassBeanList.get(position).getClassName());

        return convertView;
    }
}
