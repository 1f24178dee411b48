/*
 * Feeds a ListView with CircularBean entries, showing title, category, description, a date split
 * into day, month and year fields, and an acknowledgement area. getView reuses a recycled row and
 * its HViewHolder tag when one is given, otherwise inflates a new row, then fills it from the bean
 * at that position. Tapping the acknowledge text calls acknowledge on the hosting CircularActivity
 * with the circular's id, so the adapter must be built with that activity as its context.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.CircularActivity;
import com.lorvarex.teacher.model.CircularBean;

import java.util.List;

public class CircularAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<CircularBean> mCircularList;

    public CircularAdapter(Context context, List<CircularBean> circularBeanList) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mCircularList = circularBeanList;
    }

    @Override
    public int getCount() {
        return mCircularList.size();
    }

    @Override
    public CircularBean getItem(int position) {
        return mCircularList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so they change when the list is reordered or items
        // are removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        HViewHolder holder;
        // A null view means no row is available for reuse; the new holder is stored as the view's
        // tag so later calls with this view fetch it back instead of allocating another.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.list_item_circular, null);
            holder = new HViewHolder();
            view.setTag(holder);
        } else {
            holder = (HViewHolder) view.getTag();
        }

        holder.img = view.findViewById(R.id.list_item_circular_icon);
        holder.txtTitle = view.findViewById(R.id.list_item_circular_title);
        holder.txtCateg = view.findViewById(R.id.list_item_circular_category);
        holder.txtDesc = view.findViewById(R.id.list_item_circular_desc);
        holder.txtDate = view.findViewById(R.id.list_item_circular_date);
        holder.txtMonth = view.findViewById(R.id.list_item_circular_month);
        holder.txtYear = view.findViewById(R.id.list_item_circular_year);
        holder.txtAcknowledge = view.findViewById(R.id.list_item_circular_textView_ack);
        holder.txtAckDate = view.findViewById(R.id.list_item_circular_textView_ack_date);
        holder.txtAckTime = view.findViewById(R.id.list_item_circular_textView_ack_time);
        holder.linearLayoutAck = view.findViewById(R.id.list_item_circular_ll_ack);

        final CircularBean circularBean = mCircularList.get(position);

        holder.txtTitle.setText(circularBean.getTitle());
        holder.txtCateg.setText("Category: " + circularBean.getCateg());
        holder.txtDesc.setText(circularBean.getDesc());
        // A non-empty date must split on spaces into at least three parts, read as day, month and
        // year. Fewer parts throw ArrayIndexOutOfBoundsException. An empty date empties the three
        // fields.
        if (!circularBean.getDate().isEmpty()) {
            String[] mDate = circularBean.getDate().split(" ");
            holder.txtDate.setText(mDate[0]);
            holder.txtMonth.setText(mDate[1]);
            holder.txtYear.setText(mDate[2]);
        } else {
            holder.txtDate.setText("");
            holder.txtMonth.setText("");
            holder.txtYear.setText("");
        }

        // An ack status of "0", compared ignoring case, shows the acknowledge prompt and hides the
        // date and time block. Any other value hides the prompt and fills the block with the ack
        // date and time. Both branches set both visibilities because the row may be recycled.
        if (circularBean.getAckStatus().equalsIgnoreCase("0")) {
            holder.txtAcknowledge.setVisibility(View.VISIBLE);
            holder.linearLayoutAck.setVisibility(View.GONE);
        } else {
            holder.txtAcknowledge.setVisibility(View.GONE);
            holder.linearLayoutAck.setVisibility(View.VISIBLE);
            holder.txtAckDate.setText(circularBean.getAckDate());
            holder.txtAckTime.setText(circularBean.getAckTime());
        }

        // A new listener is set on each bind so it captures this position's bean. The cast to
        // CircularActivity throws ClassCastException on click if the context is anything else.
        holder.txtAcknowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CircularActivity) mContext).acknowledge(circularBean.getId());
            }
        });

        return view;
    }

    static class HViewHolder {
        ImageView img;
        TextView txtTitle;
        TextView txtCateg;
        TextView txtDesc;
        TextView txtDate;
        TextView txtMonth;
        TextView txtYear;
        TextView txtAcknowledge;
        TextView txtAckDate;
        TextView txtAckTime;
        LinearLayout linearLayoutAck;
    }
}
