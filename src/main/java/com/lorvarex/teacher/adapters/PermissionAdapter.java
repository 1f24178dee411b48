/*
 * Binds each PermissionBean to a row that shows its reference, date, times, message and a
 * colour-coded status. A Cancel link shows only on pending rows. Tapping it opens a Yes/No dialog,
 * and Yes checks the network, then calls cancelPermission on the activity with the bean's id. The
 * adapter never changes the list itself; the row count follows the list passed in.
 */
package com.lorvarex.teacher.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.MyPermissionsActivity;
import com.lorvarex.teacher.model.PermissionBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;

import java.util.List;

/**
 * Lists the teacher's own permission requests. A pending one can be cancelled, which is handed
 * back to the MyPermissionsActivity passed in, by permission id.
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.MyViewHolder> {

    /**
     * Used to inflate rows, build the confirmation dialog and run the network check.
     */
    private Context mContext;
    private MyPermissionsActivity mActivity;
    private List<PermissionBean> mPermissionBeanList;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;

    /**
     * The list is kept by reference, so getItemCount reflects later changes to it once the adapter
     * is notified.
     */
    public PermissionAdapter(Context mContext, List<PermissionBean> mPermissionBeanList, MyPermissionsActivity mActivity) {
        this.mContext = mContext;
        this.mPermissionBeanList = mPermissionBeanList;
        this.mActivity = mActivity;
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_permission, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Final, so the click listeners capture the bean bound here rather than reading a position
        // later.
        final PermissionBean mPermissionBean = mPermissionBeanList.get(position);

        holder.txtRefNo.setText("Ref No: " + mPermissionBean.getRefNo());
        holder.txtDate.setText("Date: " + mPermissionBean.getDate());
        holder.txtFromTime.setText("From Time: " + mPermissionBean.getFromTime());
        holder.txtToTime.setText("To Time: " + mPermissionBean.getToTime());
        holder.txtMessage.setText(mPermissionBean.getMessage());
        holder.txtStatus.setText(mPermissionBean.getStatus());

        // Status matches ignore case: green for approved, amber for pending, grey for cancelled,
        // and red for any other status.
        if (mPermissionBean.getStatus().equalsIgnoreCase("Approved")) {
            holder.txtStatus.setTextColor(Color.parseColor("#43A047"));
        } else if (mPermissionBean.getStatus().equalsIgnoreCase("Pending")) {
            holder.txtStatus.setTextColor(Color.parseColor("#FFB300"));
        } else if (mPermissionBean.getStatus().equalsIgnoreCase("Cancelled")) {
            holder.txtStatus.setTextColor(Color.parseColor("#838180"));
        } else {
            holder.txtStatus.setTextColor(Color.parseColor("#E53935"));
        }

        // Only a pending request can still be cancelled by the teacher.
        if (mPermissionBean.getStatus().equalsIgnoreCase("Pending")) {
            holder.txtCancel.setVisibility(View.VISIBLE);
        } else {
            holder.txtCancel.setVisibility(View.GONE);
        }

        // The listener is set on every bind, even when the link is hidden. A recycled row
        // therefore gets the new bean and never keeps the previous one.
        holder.txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Are you sure you want to cancel this permission?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The network is checked only after the teacher confirms, not before the
                        // dialog opens.
                        if (mCheck.isNetworkAvailable(mContext)) {
                            // Only the id is passed. The request and any refresh of the list
                            // happen in the activity.
                            mActivity.cancelPermission(mPermissionBean.getId());
                        } else {
                            mDisplay.ShowAlert(mContext, "Network Error", "Please check your internet connection!");
                        }
                    }
                });

                // No only closes the dialog, and nothing is sent.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create();
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPermissionBeanList.size();
    }

    /**
     * Caches the row's text views, so binding does not search the layout again for each row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtRefNo, txtDate, txtFromTime, txtToTime, txtMessage, txtStatus, txtCancel;

        private MyViewHolder(View itemView) {
            super(itemView);

            txtRefNo = itemView.findViewById(R.id.list_item_permission_textView_ref_no);
            txtDate = itemView.findViewById(R.id.list_item_permission_textView_date);
            txtFromTime = itemView.findViewById(R.id.list_item_permission_textView_from_time);
            txtToTime = itemView.findViewById(R.id.list_item_permission_textView_to_time);
            txtMessage = itemView.findViewById(R.id.list_item_permission_textView_message);
            txtStatus = itemView.findViewById(R.id.list_item_permission_textView_status);
            txtCancel = itemView.findViewById(R.id.list_item_permission_textView_cancel);
        }
    }
}
