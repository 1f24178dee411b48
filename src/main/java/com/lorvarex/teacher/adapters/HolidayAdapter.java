/*
 * Feeds a RecyclerView from a list of HolidayBean, one row per entry in list order.
 * onCreateViewHolder inflates list_item_holiday, and MyViewHolder looks up its three TextViews
 * once per inflated row. onBindViewHolder then fills those views from the bean at the bound
 * position and prefixes both dates with fixed labels.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.HolidayBean;

import java.util.List;

public class HolidayAdapter extends RecyclerView.Adapter<HolidayAdapter.MyViewHolder> {

    private Context mContext;
    private List<HolidayBean> mHolidayBeanList;

    /**
     * The list reference is stored as given, so getItemCount follows later changes to that same
     * list.
     */
    public HolidayAdapter(Context mContext, List<HolidayBean> mHolidayBeanList) {
        this.mContext = mContext;
        this.mHolidayBeanList = mHolidayBeanList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.list_item_holiday,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The position comes from RecyclerView and stays below getItemCount. Dates are shown as
        // the bean returns them, so a from date of "01-05" becomes "From Date: 01-05".
        HolidayBean mHolidayBean=mHolidayBeanList.get(position);
        holder.txtName.setText(mHolidayBean.getName());
        holder.txtFromDate.setText("From Date: "+mHolidayBean.getFromDate());
        holder.txtToDate.setText("To Date: "+mHolidayBean.getToDate());
    }

    @Override
    public int getItemCount() {
        return mHolidayBeanList.size();
    }

    public class MyViewHolder  extends RecyclerView.ViewHolder {

        private TextView txtName,txtFromDate,txtToDate;

        /**
         * The constructor is private but still reachable from the enclosing adapter. Its lookups
         * run once per inflated row, not on every bind.
         */
        private MyViewHolder(View itemView) {
            super(itemView);

            txtName= itemView.findViewById(R.id.list_item_holiday_textView_name);
            txtFromDate= itemView.findViewById(R.id.list_item_holiday_textView_from_date);
            txtToDate= itemView.findViewById(R.id.list_item_holiday_textView_to_date);
        }
    }
}
