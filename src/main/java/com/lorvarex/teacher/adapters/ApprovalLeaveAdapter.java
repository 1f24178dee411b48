/*
 * Binds a list of LeaveBean leave requests to RecyclerView rows and lets the user approve, reject
 * or cancel each one. onBindViewHolder fills the row text, then uses the status string to choose a
 * status colour and which of the three action buttons are visible. Each button opens a yes/no
 * dialog. "Yes" calls updateLeave on the ApproveLeaveActivity given to the constructor, passing
 * the row's id and a code: "1" from the approve dialog, "2" from reject and "3" from cancel. The
 * adapter keeps the list reference it receives and reads it on every bind and count.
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
import com.lorvarex.teacher.activities.ApproveLeaveActivity;
import com.lorvarex.teacher.model.LeaveBean;

import java.util.List;

public class ApprovalLeaveAdapter extends RecyclerView.Adapter<ApprovalLeaveAdapter.MyViewHolder> {

    private Context mContext;
    private List<LeaveBean> mLeaveBeanList;
    /**
     * Receives the updateLeave calls. It is a separate argument from mContext, which is used to
     * inflate rows and build dialogs.
     */
    private ApproveLeaveActivity mActivity;

    public ApprovalLeaveAdapter(Context context, List<LeaveBean> mLeaveBeanList, ApproveLeaveActivity mActivity) {
        this.mContext = context;
        this.mLeaveBeanList = mLeaveBeanList;
        this.mActivity = mActivity;
    }//constructor closed

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent for layout params but not attached (false), since
        // RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_approve_leave, viewGroup, false);
        return new MyViewHolder(itemView);
    }//onCreateViewHolder closed

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        // Final so the dialog listeners below act on the item bound to this row at bind time.
        final LeaveBean mLeaveBean = mLeaveBeanList.get(i);
        // Labelled fields get a fixed English prefix, while message, status, total, taken and
        // balance are shown as raw values.
        holder.txtRefNo.setText("Ref No: " + mLeaveBean.getRefNo());
        holder.txtStaffName.setText("Staff Name: " + mLeaveBean.getStaffName());
        holder.txtFromDate.setText("From Date: " + mLeaveBean.getFromDate());
        holder.txtToDate.setText("To Date: " + mLeaveBean.getToDate());
        holder.txtMessage.setText(mLeaveBean.getMessage());
        holder.txtStatus.setText(mLeaveBean.getStatus());
        holder.txtNoDays.setText("No. Days: "+mLeaveBean.getNoDays());
        holder.txtSession.setText("Session: "+mLeaveBean.getSession());
        holder.txtLeaveType.setText("Leave Type: "+mLeaveBean.getType());
        holder.txtTotal.setText(mLeaveBean.getTotal());
        holder.txtTaken.setText(mLeaveBean.getTaken());
        holder.txtBalance.setText(mLeaveBean.getBalance());

        // Status matching ignores case. Approved rows hide approve and reject with INVISIBLE, so
        // the buttons keep their space, and only cancel stays usable.
        if (mLeaveBean.getStatus().equalsIgnoreCase("Approved")) {
            holder.txtStatus.setTextColor(Color.parseColor("#43A047"));
            holder.txtApprove.setVisibility(View.INVISIBLE);
            holder.txtReject.setVisibility(View.INVISIBLE);
            holder.txtCancel.setVisibility(View.VISIBLE);
        } else if (mLeaveBean.getStatus().equalsIgnoreCase("Pending")) {
            holder.txtStatus.setTextColor(Color.parseColor("#FFB300"));
            holder.txtApprove.setVisibility(View.VISIBLE);
            holder.txtReject.setVisibility(View.VISIBLE);
            holder.txtCancel.setVisibility(View.VISIBLE);
        } else if (mLeaveBean.getStatus().equalsIgnoreCase("Cancelled")) {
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

        // Listeners are set on every bind because holders are recycled. Replacing them keeps each
        // click tied to the bean of the row now shown.
        holder.txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Do you want to cancel this leave?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Code "3" is what this adapter sends once the user confirms cancelling.
                        mActivity.updateLeave(mLeaveBean.getId(),"3");
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    // "No" only closes the dialog and sends nothing.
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
                builder.setMessage("Do you want to reject this leave?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Code "2" is sent after the reject confirmation.
                        mActivity.updateLeave(mLeaveBean.getId(),"2");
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
                builder.setMessage("Do you want to approve this leave?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Code "1" is sent after the approve confirmation.
                        mActivity.updateLeave(mLeaveBean.getId(),"1");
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
        return mLeaveBeanList.size();
    }//getItemCount closed

    /**
     * Holds the views of one row so that binding only sets text, colour, visibility and listeners.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtLeaveType;
        private TextView txtFromDate;
        private TextView txtToDate;
        private TextView txtMessage;
        private TextView txtStatus;
        private TextView txtNoDays;
        private TextView txtSession;
        private TextView txtTotal;
        private TextView txtTaken;
        private TextView txtBalance;
        private TextView txtRefNo;
        private TextView txtStaffName;
        private LinearLayout linearLayout;
        private TextView txtCancel;
        private TextView txtReject;
        private TextView txtApprove;

        /**
         * Each view is looked up once, when the row is inflated, rather than on every bind.
         */
        private MyViewHolder(@NonNull View itemView) {
            super(itemView);
            txtLeaveType = itemView.findViewById(R.id.list_item_approve_leave_textView_leave_type);
            txtFromDate = itemView.findViewById(R.id.list_item_approve_leave_textView_from_date);
            txtToDate = itemView.findViewById(R.id.list_item_approve_leave_textView_to_date);
            txtMessage = itemView.findViewById(R.id.list_item_approve_leave_textView_message);
            txtStatus = itemView.findViewById(R.id.list_item_approve_leave_textView_status);
            txtNoDays = itemView.findViewById(R.id.list_item_approve_leave_textView_no_days);
            txtSession = itemView.findViewById(R.id.list_item_approve_leave_textView_session);
            txtTotal = itemView.findViewById(R.id.list_item_approve_leave_textView_total);
            txtTaken = itemView.findViewById(R.id.list_item_approve_leave_textView_taken);
            txtBalance = itemView.findViewById(R.id.list_item_approve_leave_textView_balance);
            txtRefNo = itemView.findViewById(R.id.list_item_approve_leave_textView_ref_no);
            txtStaffName = itemView.findViewById(R.id.list_item_approve_leave_textView_staff_name);
            linearLayout = itemView.findViewById(R.id.list_item_approve_leave_ll_approve);
            txtCancel = itemView.findViewById(R.id.list_item_approve_leave_textView_cancel);
            txtReject = itemView.findViewById(R.id.list_item_approve_leave_textView_reject);
            txtApprove = itemView.findViewById(R.id.list_item_approve_leave_textView_approve);
        }//MyViewHolder constructor closed
    }//MyViewHolder closed
}//ApprovalLeaveAdapter class closed
