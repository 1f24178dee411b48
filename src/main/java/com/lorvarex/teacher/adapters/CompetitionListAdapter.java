/*
 * Fills a ListView with Competition rows that show a name and a date, a link to a details screen
 * and, when allowed, a link to mark attendance. getView recycles rows through an HViewHolder tag,
 * binds the text and decides whether the mark link shows. It then attaches click listeners that
 * start CompetitionDetailsActivity or CompAttendanceActivity, passing the competition's fields as
 * intent extras.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.CompAttendanceActivity;
import com.lorvarex.teacher.activities.CompetitionDetailsActivity;
import com.lorvarex.teacher.model.Competition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CompetitionListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Competition> mCompetitionList;
    private LayoutInflater mLayoutInflater;

    public CompetitionListAdapter(Context mContext, List<Competition> mCompetitionList) {
        this.mContext = mContext;
        this.mCompetitionList = mCompetitionList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mCompetitionList.size();
    }

    @Override
    public Competition getItem(int position) {
        return mCompetitionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        HViewHolder holder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_competition, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.txtName = view.findViewById(R.id.list_item_comp_textView_name);
        holder.txtDate = view.findViewById(R.id.list_item_comp_textView_date);
        holder.txtMore = view.findViewById(R.id.list_item_comp_textView_more);
        holder.txtMark = view.findViewById(R.id.list_item_comp_textView_mark);

        holder.txtName.setText(mCompetitionList.get(position).getName());
        holder.txtDate.setText(mCompetitionList.get(position).getDate());
        // The mark link appears only when getIncharge equals "yes" ignoring case and the date,
        // read as dd-MM-yyyy, falls on the device's current day. Every other outcome, including a
        // parse failure, leaves it INVISIBLE so the row keeps its space.
        if (mCompetitionList.get(position).getIncharge().equalsIgnoreCase("yes")) {
            // A new formatter is built on each bind with the default locale and time zone, so the
            // parsed midnight is in local time, which is what the isToday check compares against.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            try {
                long timestamp = formatter.parse(mCompetitionList.get(position).getDate()).getTime();
                if (DateUtils.isToday(timestamp)) {
                    holder.txtMark.setVisibility(View.VISIBLE);
                } else {
                    holder.txtMark.setVisibility(View.INVISIBLE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                holder.txtMark.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.txtMark.setVisibility(View.INVISIBLE);
        }


        // The listeners read the list again at click time using the captured position, so they act
        // on whatever entry sits at that position when tapped.
        holder.txtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, CompetitionDetailsActivity.class);
                i.putExtra("comp_id", mCompetitionList.get(position).getId());
                mContext.startActivity(i);
            }
        });

        holder.txtMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four extras carry the competition's name, id, sub id and date under fixed key
                // strings; the details link sends only "comp_id".
                Intent i = new Intent(mContext, CompAttendanceActivity.class);
                i.putExtra("comp_name", mCompetitionList.get(position).getName());
                i.putExtra("comp_id", mCompetitionList.get(position).getId());
                i.putExtra("comp_sub_id", mCompetitionList.get(position).getSubId());
                i.putExtra("comp_date", mCompetitionList.get(position).getDate());
                mContext.startActivity(i);
            }
        });

        return view;
    }

    private class HViewHolder {
        TextView txtName;
        TextView txtDate;
        TextView txtMore;
        TextView txtMark;
    }
}
