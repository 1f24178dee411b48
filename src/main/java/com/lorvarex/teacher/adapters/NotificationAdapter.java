/*
 * Binds a list of NotifyBean items to a RecyclerView, one list_item_notification row each, showing
 * the message, date and time. onCreateViewHolder inflates a row into the parent without attaching
 * it, and MyViewHolder looks up its text views once. onBindViewHolder then only copies bean fields
 * into those views.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.NotifyBean;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private Context mContext;
    private List<NotifyBean> mNotifyBeanList;

    public NotificationAdapter(Context ctx, List<NotifyBean> nList){
        this.mContext = ctx;
        this.mNotifyBeanList = nList;
    }


    @Override
    public NotificationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_notification, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.MyViewHolder holder, int position) {
        // All three bound fields are overwritten on each bind, so a recycled holder carries
        // nothing over from the item it showed before.
        NotifyBean nb = mNotifyBeanList.get(position);
        holder.txtMessage.setText(nb.getMessage());
        holder.txtDate.setText(nb.getMyDate());
        holder.txtTime.setText(nb.getMyTime());

    }

    @Override
    public int getItemCount() {
        return mNotifyBeanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView txtTitle,txtMessage,txtDate,txtTime;
        /**
         * Views are found once, when the holder is created, and are reused for each later bind.
         */
        private MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.list_item_textView_notification_title);
            txtMessage = view.findViewById(R.id.list_item_textView_notification_message);
            txtDate = view.findViewById(R.id.list_item_textView_notification_date);
            txtTime = view.findViewById(R.id.list_item_textView_notification_time);
        }
    }
}
