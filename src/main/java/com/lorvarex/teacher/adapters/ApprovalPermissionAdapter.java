/*
 * Binds a list of PermissionBean permission requests to RecyclerView rows, with approve, reject
 * and cancel actions for each row. onBindViewHolder writes the reference, staff name, date, time
 * range, message and status. It then uses the status string to choose the status colour and which
 * action buttons appear. Each button asks for a yes/no confirmation, and "Yes" calls
 * updatePermission on the ApprovePermissionActivity given to the constructor with the row's id and
 * a code: "1" after approve, "2" after reject and "3" after cancel. The list passed in is read on
 * every bind and count.
 */
package com.lorvarex.teacher.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.ApprovePermissionActivity;
import com.lorvarex.teacher.model.PermissionBean;

import java.util.List;

public class ApprovalPermissionAdapter extends RecyclerView.Adapter<ApprovalPermissionAdapter.MyViewHolder> {

    private Context mContext;
    private List<PermissionBean> mPermissionBeanList;
    /**
     * Target of the updatePermission calls. mContext is used separately to inflate rows and to
     * build the dialogs.
     */
    private ApprovePermissionActivity mActivity;

    public ApprovalPermissionAdapter(Context mContext, List<PermissionBean> mPermissionBeanList, ApprovePermissionActivity mActivity) {
        this.mContext = mContext;
        this.mPermissionBeanList = mPermissionBeanList;
        this.mActivity = mActivity;
    }//constructor closed

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Not attached to the parent here (false); RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_approve_permission, viewGroup, false);
        return new MyViewHolder(itemView);
    }//onCreateViewHolder closed

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // Final so the listeners created below keep the item bound to this row.
        final PermissionBean permissionBean = mPermissionBeanList.get(i);
        // Labelled fields get a fixed prefix, while message and status are shown as raw values.
        holder.txtRefNo.setText("Ref No: " + permissionBean.getRefNo());
        holder.txtStaffName.setText("Staff Name: " + permissionBean.getStaffName());
        holder.txtDate.setText("Date: " + permissionBean.getDate());
        holder.txtFromTime.setText("From Time: " + permissionBean.getFromTime());
        holder.txtToTime.setText("To Time: " + permissionBean.getToTime());
        holder.txtMessage.setText(permissionBean.getMessage());
        holder.txtStatus.setText(permissionBean.getStatus());

        // Comparison ignores case. An approved permission hides approve and reject with INVISIBLE,
        // so their space remains, and leaves only cancel.
        if (permissionBean.getStatus().equalsIgnoreCase("Approved")) {
            holder.txtStatus.setTextColor(Color.parseColor("#43A047"));
            holder.txtApprove.setVisibility(View.INVISIBLE);
            holder.txtReject.setVisibility(View.INVISIBLE);
            holder.txtCancel.setVisibility(View.VISIBLE);
        } else if (permissionBean.getStatus().equalsIgnoreCase("Pending")) {
            holder.txtStatus.setTextColor(Color.parseColor("#FFB300"));
            holder.txtApprove.setVisibility(View.VISIBLE);
            holder.txtReject.setVisibility(View.VISIBLE);
            holder.txtCancel.setVisibility(View.VISIBLE);
        } else if (permissionBean.getStatus().equalsIgnoreCase("Cancelled")) {
            holder.txtStatus.setTextColor(Color.parseColor("#838180"));
            holder.txtApprove.setVisibility(View.GONE);
            holder.txtReject.setVisibility(View.GONE);
            holder.txtCancel.setVisibility(View.GONE);
        } else {
            holder.txtStatus.setTextColor(Color.parseColor("#E53935"));
            holder.txtApprove.setVisibility(View.GONE);
            holder.txtReject.setVisibility(View.GONE);
            holder.txtCancel.setVisibility(View.GONE);
        }

        // Rebound on every bind, since recycled holders would otherwise keep listeners for an
        // earlier row's bean.
        holder.txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Do you want to cancel this permission?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Code "3" follows the cancel confirmation.
                        mActivity.updatePermission(permissionBean.getId(),"3");
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // "No" closes the dialog without calling the activity.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        });

        holder.txtReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Do you want to reject this permission?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Code "2" follows the reject confirmation.
                        mActivity.updatePermission(permissionBean.getId(),"2");
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        });

        holder.txtApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Do you want to approve this permission?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Code "1" follows the approve confirmation.
                        mActivity.updatePermission(permissionBean.getId(),"1");
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        });
    }//onBindViewHolder closed

    @Override
    public int getItemCount() {
        // The row count is the current size of the held list.
        return mPermissionBeanList.size();
    }//getItemCount closed

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtRefNo;
        private TextView txtDate;
        private TextView txtFromTime;
        private TextView txtToTime;
        private TextView txtMessage;
        private TextView txtStatus;
        private TextView txtStaffName;
        private LinearLayout linearLayout;
        private TextView txtCancel;
        private TextView txtReject;
        private TextView txtApprove;

        /**
         * Looks up each view once, when the row is inflated, so that binding only updates content
         * and listeners.
         */
        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtRefNo = itemView.findViewById(R.id.list_item_approve_permission_textView_ref_no);
            txtDate = itemView.findViewById(R.id.list_item_approve_permission_textView_date);
            txtFromTime = itemView.findViewById(R.id.list_item_approve_permission_textView_from_time);
            txtToTime = itemView.findViewById(R.id.list_item_approve_permission_textView_to_time);
            txtMessage = itemView.findViewById(R.id.list_item_approve_permission_textView_message);
            txtStatus = itemView.findViewById(R.id.list_item_approve_permission_textView_status);
            txtStaffName = itemView.findViewById(R.id.list_item_approve_permission_textView_staff_name);
            linearLayout = itemView.findViewById(R.id.list_item_approve_permission_ll_approve);
            txtCancel = itemView.findViewById(R.id.list_item_approve_permission_textView_cancel);
            txtReject = itemView.findViewById(R.id.list_item_approve_permission_textView_reject);
            txtApprove = itemView.findViewById(R.id.list_item_approve_permission_textView_approve);
        }//MyViewHolder constructor closed
    }//MyViewHolder closed
}//ApprovalPermissionAdapter class closed
