/*
 * Shows visitor entries in a RecyclerView, one card per VisitorBean, with name, phone, purpose,
 * number of people, type, date and appointment type. Each value is written after a colon and a
 * space, and the date text gets one of two colours depending on whether it begins with Today.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.VisitorBean;

import java.util.List;

public class VisitorAdapter extends RecyclerView.Adapter<VisitorAdapter.MyViewHolder> {

    private Context mContext;
    private List<VisitorBean> mVisitorBeanList;

    public VisitorAdapter(Context context, List<VisitorBean> list) {
        mContext = context;
        mVisitorBeanList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_visitor, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        VisitorBean visitorBean = mVisitorBeanList.get(position);

        // Values are concatenated after ": ", e.g. purpose Meeting shows as : Meeting; a null
        // getter value prints as : null.
        holder.txtName.setText(": " + visitorBean.getName());
        holder.txtPhone.setText(": " + visitorBean.getPhone());
        holder.txtPurpose.setText(": " + visitorBean.getPurpose());
        holder.txtPeople.setText(": " + visitorBean.getPeople());
        holder.txtType.setText(": " + visitorBean.getType());
        holder.txtDate.setText(": " + visitorBean.getAppDate());

        // The check is case-sensitive and looks only at the start of the date text, so Today,
        // 10:30 takes the first colour while today or Tomorrow takes the second. Both branches set
        // a colour because a recycled card would otherwise keep its last one. getAppDate must not
        // return null here.
        if (visitorBean.getAppDate().startsWith("Today")) {
            holder.txtDate.setTextColor(Color.parseColor("#88b04b"));
        } else {
            holder.txtDate.setTextColor(Color.parseColor("#262626"));
        }

        holder.txtAppType.setText(": " + visitorBean.getAppType());
    }

    @Override
    public int getItemCount() {
        return mVisitorBeanList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtPhone;
        private TextView txtPurpose;
        private TextView txtPeople;
        private TextView txtType;
        private TextView txtDate;
        private TextView txtAppType;

        /**
         * Finds the seven text views once when the holder is created; binding only sets text and
         * colour.
         */
        private MyViewHolder(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.list_item_visitor_textView_name);
            txtPhone = itemView.findViewById(R.id.list_item_visitor_textView_phone);
            txtPurpose = itemView.findViewById(R.id.list_item_visitor_textView_purpose);
            txtPeople = itemView.findViewById(R.id.list_item_visitor_textView_people);
            txtType = itemView.findViewById(R.id.list_item_visitor_textView_type);
            txtDate = itemView.findViewById(R.id.list_item_visitor_textView_date);
            txtAppType = itemView.findViewById(R.id.list_item_visitor_textView_app_type);
        }
    }
}
