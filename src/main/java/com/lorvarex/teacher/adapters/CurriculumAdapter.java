/*
 * Adapts a list of CurriculumBean items to an AdapterView, one row per item showing the bean's
 * name. getView reuses a recycled row when one is passed in and reads its holder from the view
 * tag; otherwise it inflates list_item_curriculum and tags it with a new holder.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.CurriculumBean;

import java.util.List;

public class CurriculumAdapter extends BaseAdapter {

    /**
     * The list is kept by reference, not copied; getCount, getItem and getView all read it
     * directly.
     */
    private List<CurriculumBean> mCurriculumBeanList;
    private Context mContext;

    private LayoutInflater mLayoutInflater;

    public CurriculumAdapter(Context mContext, List<CurriculumBean> mCurriculumBeanList){
        this.mContext = mContext;
        this.mCurriculumBeanList = mCurriculumBeanList;

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCurriculumBeanList.size();
    }

    @Override
    public CurriculumBean getItem(int position) {
        return mCurriculumBeanList.get(position);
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
            convertView = mLayoutInflater.inflate(R.layout.list_item_curriculum, null);

            mHViewHolder = new HViewHolder();
            convertView.setTag(mHViewHolder);

        } else {
            mHViewHolder = (HViewHolder) convertView.getTag();
        }

        mHViewHolder.txtTitle = convertView.findViewById(R.id.list_item_curriculum_textView_title);
        mHViewHolder.txtTitle.setText(mCurriculumBeanList.get(position).getName());

        return convertView;
    }

    class HViewHolder{

        TextView txtTitle;
    }
}
