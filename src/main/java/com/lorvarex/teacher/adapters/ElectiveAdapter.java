/*
 * Adapts a list of ElectiveBean items to an AdapterView, one row per item showing the bean's
 * course code. getView reuses a recycled row and reads its holder from the view tag, or inflates
 * list_item_elective and tags it with a new holder.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.ElectiveBean;

import java.util.List;

public class ElectiveAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, not copied; getCount, getItem and getView all read it
     * directly.
     */
    private List<ElectiveBean> mElectiveBeanList;
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    public ElectiveAdapter(Context mContext, List<ElectiveBean> mElectiveBeanList){
        this.mContext = mContext;
        this.mElectiveBeanList = mElectiveBeanList;

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mElectiveBeanList.size();
    }

    @Override
    public ElectiveBean getItem(int position) {
        return mElectiveBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HViewHolder mHViewHolder;

        if (convertView == null){

            // With a null root, layout_ attributes on the row layout's root are ignored and the
            // list gives the row default params.
            convertView = mLayoutInflater.inflate(R.layout.list_item_elective, null);

            mHViewHolder = new HViewHolder();
            convertView.setTag(mHViewHolder);

        } else {
            mHViewHolder = (HViewHolder) convertView.getTag();
        }

        mHViewHolder.txtTitle = convertView.findViewById(R.id.list_item_elective_textView_title);
        mHViewHolder.txtTitle.setText(mElectiveBeanList.get(position).getCourseCode());

        return convertView;
    }

    class HViewHolder{

        TextView txtTitle;
    }
}
