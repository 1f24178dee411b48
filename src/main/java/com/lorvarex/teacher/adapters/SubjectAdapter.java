/*
 * Supplies one text row per SubjectBean, showing its subject string, to any AdapterView that takes
 * a BaseAdapter.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.SubjectBean;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<SubjectBean> mSubjectBeanList;

    public SubjectAdapter(Context context, List<SubjectBean> list) {
        mContext = context;
        mSubjectBeanList = list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mSubjectBeanList.size();
    }

    @Override
    public SubjectBean getItem(int position) {
        return mSubjectBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not tied to a particular subject if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        // Rows are reused when the AdapterView passes one back; the holder travels as the view's
        // tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_subject, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (HViewHolder) convertView.getTag();
        }

        holder.txtTitle = convertView.findViewById(R.id.list_item_subject_textView_title);

        // The title is rewritten on every call, which replaces the old subject on a recycled row.
        holder.txtTitle.setText(mSubjectBeanList.get(position).getSubject());

        return convertView;
    }


    class HViewHolder {
        TextView txtTitle;
    }
}
