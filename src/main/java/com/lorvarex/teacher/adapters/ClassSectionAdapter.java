/*
 * Supplies a ListView with one text row per ClassSectionBean, reusing recycled rows through an
 * HViewHolder stored as the view tag, and labels each row with the class and section names.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.ClassSectionBean;

import java.util.List;

public class ClassSectionAdapter extends BaseAdapter {
    private Context mContext;
    private List<ClassSectionBean> mClassSectionBeanList;
    private LayoutInflater mLayoutInflater;


    public ClassSectionAdapter(Context context, List<ClassSectionBean> mClassSectionBeanList) {
        mContext = context;
        this.mClassSectionBeanList = mClassSectionBeanList;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mClassSectionBeanList.size();
    }

    @Override
    public ClassSectionBean getItem(int position) {
        return mClassSectionBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they carry no meaning beyond the current order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        HViewHolder hViewHolder;
        // Rows are inflated with no parent, so the layout parameters of the row's XML root are not
        // resolved against the list.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_class, null);
            hViewHolder = new HViewHolder();
            view.setTag(hViewHolder);
        } else {
            hViewHolder = (HViewHolder) view.getTag();
        }


        hViewHolder.txtTitle = view.findViewById(R.id.list_item_class_textView_title);

        // Each name is trimmed before joining with a hyphen, so a class " 10 " and a section "A "
        // become "10-A"; both names must be non-null.
        hViewHolder.txtTitle.setText((mClassSectionBeanList.get(position).getClassName()).trim() + "-"
                + (mClassSectionBeanList.get(position).getSectionName()).trim());


        return view;
    }

    /**
     * holds a row of class_section list item
     */
    static class HViewHolder {
        TextView txtTitle;
    }
}
