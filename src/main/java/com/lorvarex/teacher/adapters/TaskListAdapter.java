/*
 * Backs a ListView of tasks, one row per TaskBean, showing its title, description, date and time.
 * getView reuses a row when one is offered, finds the four text views again and copies the bean's
 * strings into them. It reads from the list passed to the constructor on every call.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.TaskBean;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {

    private Context mContext;
    private List<TaskBean> mTaskList;
    private LayoutInflater mLayoutInflater;

    public TaskListAdapter(Context context, List<TaskBean> list) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mTaskList = list;
    }

    @Override
    public int getCount() {
        return mTaskList.size();
    }

    @Override
    public TaskBean getItem(int position) {
        return mTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        // The holder lives in the row's tag, so a reused row must have been made by this adapter
        // for the cast to succeed.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_task, null);
            holder = new HViewHolder();
            convertView.setTag(holder);

        } else {
            holder = (HViewHolder) convertView.getTag();
        }

        holder.txtTitle = convertView.findViewById(R.id.list_item_task_title);
        holder.txtDesc = convertView.findViewById(R.id.list_item_task_desc);
        holder.txtDate = convertView.findViewById(R.id.list_item_task_date);
        holder.txtTime = convertView.findViewById(R.id.list_item_task_time);

        TaskBean taskBean =  mTaskList.get(position);

        // Every field is set on each bind, so a reused row keeps none of the previous task's text.
        holder.txtTitle.setText(taskBean.getTitle());
        holder.txtDesc.setText(taskBean.getDesc());
        holder.txtTime.setText(taskBean.getTime());
        holder.txtDate.setText(taskBean.getDate());

        return convertView;
    }
    class HViewHolder{
        TextView txtTitle;
        TextView txtDesc;
        TextView txtTime;
        TextView txtDate;
    }
}
