/*
 * Lists LanguageBean entries in an AdapterView. Each row shows the short name joined to the type,
 * plus a second line naming the type. getView reuses a recycled row and its tagged HViewHolder
 * when one is offered. Otherwise it inflates list_item_language and tags a fresh holder before
 * filling the text.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.LanguageBean;

import java.util.List;

public class LanguagesAdapter extends BaseAdapter {

    private Context mContext;
    private List<LanguageBean> mLanguageBeanList;
    private LayoutInflater mLayoutInflater;

    public LanguagesAdapter(Context mContext, List<LanguageBean> mLanguageBeanList) {
        this.mContext = mContext;
        this.mLanguageBeanList = mLanguageBeanList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mLanguageBeanList.size();
    }

    @Override
    public LanguageBean getItem(int position) {
        return mLanguageBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    class HViewHolder {
        TextView txtTitle,txtType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the root layout parameters of list_item_language are
            // not resolved against the list.
            convertView = mLayoutInflater.inflate(R.layout.list_item_language, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        }
        else{

            holder = (HViewHolder) convertView.getTag();
        }

        // Looked up on every call, so the holder always refers to this row's own views.
        holder.txtTitle = convertView.findViewById(R.id.list_item_language_textView_title);
        holder.txtType = convertView.findViewById(R.id.list_item_language_textView_type);

        // Example: short name "EN" with type "Second" gives the title "EN-Second" and the line
        // "Language Type: Second". The type therefore appears twice in each row.
        holder.txtTitle.setText(mLanguageBeanList.get(position).getShortName()+"-"+mLanguageBeanList.get(position).getType());
        holder.txtType.setText("Language Type: "+mLanguageBeanList.get(position).getType());

        return convertView;
    }
}
