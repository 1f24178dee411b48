/*
 * Feeds a list widget with one row per RequestBean: the ticket id, raise date, issue, comments and
 * status each appear after a text label, and the priority appears as bare text. getView inflates a
 * row once and keeps an HViewHolder in the row's tag so that recycled rows reuse it. It then fills
 * each field from the bean at that position. The priority string also picks one color that is
 * shared by the priority label and the row's top bar. The adapter holds the caller's list
 * reference rather than a copy.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.RequestBean;

import java.util.List;

public class NewRequestsAdapter extends BaseAdapter {


    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<RequestBean> mRequestList;

    /**
     * Keeps the given list by reference, and getCount and getView read it on every call.
     */
    public NewRequestsAdapter(Context applicationContext, List<RequestBean> mList){
        mLayoutInflater = LayoutInflater.from(applicationContext);
        this.mContext = applicationContext;
        this.mRequestList = mList;
    }


    @Override
    public int getCount() {
        return mRequestList.size();
    }

    @Override
    public RequestBean getItem(int position) {
        return mRequestList.get(position);
    }

    /**
     * Row ids are just positions, so they do not stay with an item when items are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A null convertView means no row is free to recycle, so a new row is inflated and its
        // holder is stored as the tag. Otherwise the holder comes back from the tag.
        HViewHolder holder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_new_requests, null);
            holder=new HViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (HViewHolder) convertView.getTag();
        }

        // Views are looked up again on every call, so the holder always points at the views of the
        // row being returned.
        holder.topLayout = convertView.findViewById(R.id.list_item_new_request_top_layout);
        holder.txtTicket = convertView.findViewById(R.id.list_item_new_request_ticket_id);
        holder.txtRaisedon = convertView.findViewById(R.id.list_item_new_request_raised_date);
        holder.txtIssuewith = convertView.findViewById(R.id.list_item_new_request_issue_with);
        holder.txtComment = convertView.findViewById(R.id.list_item_new_request_comments);
        holder.txtStatus = convertView.findViewById(R.id.list_item_new_request_status);
        holder.txtPriority = convertView.findViewById(R.id.list_item_new_request_priority);

        RequestBean mrb = mRequestList.get(position);
        holder.txtTicket.setText("Ticket ID: "+mrb.getTicketid());
        holder.txtRaisedon.setText("Raised on: "+mrb.getRaisedon());
        holder.txtIssuewith.setText("Issue with: "+mrb.getIssuewith());
        holder.txtComment.setText("Comments: "+mrb.getComment());
        holder.txtStatus.setText("Status: "+mrb.getStatus());

        // Priority is shown without a label, unlike the fields above.
        holder.txtPriority.setText(mrb.getPriority());


        String priority = mrb.getPriority();
        // Matching is exact and case-sensitive: only "High", "Medium" and "Low" set colors. Each
        // case gives the priority text and the top bar the same color; any other value resets both.
        switch (priority){
            case "High":
                holder.txtPriority.setTextColor(Color.parseColor("#EB3831"));
                holder.topLayout.setBackgroundColor(Color.parseColor("#EB3831"));
                break;
            case "Medium":
                holder.txtPriority.setTextColor(Color.parseColor("#EBA231"));
                holder.topLayout.setBackgroundColor(Color.parseColor("#EBA231"));
                break;
            case "Low":
                holder.txtPriority.setTextColor(Color.parseColor("#1C76CC"));
                holder.topLayout.setBackgroundColor(Color.parseColor("#1C76CC"));
                break;
            // Resetting here matters because a recycled row may still carry the colors of an
            // earlier High, Medium or Low item.
            default:
                holder.txtPriority.setTextColor(Color.parseColor("#262626"));
                holder.topLayout.setBackgroundColor(Color.TRANSPARENT);
                break;
        }


        return convertView;
    }

    class HViewHolder {
        LinearLayout topLayout;
        TextView txtTicket,txtRaisedon,txtIssuewith,txtComment,txtStatus,txtPriority;

    }
}
