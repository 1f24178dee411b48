/*
 * Shows a teacher's leave history in a RecyclerView and routes edit and cancel actions back to the
 * hosting LeaveActivity. onBindViewHolder fills each row from a LeaveHistoryBean and picks the
 * date line by session. It also styles the status and shows the edit and delete icons only for
 * pending leaves. A confirmed delete checks connectivity and then calls the activity's deleteLeave
 * with the row position. callDeleteLeaveApi holds a separate path that posts the delete itself and
 * has the activity reload the history when the server reports success.
 */
package com.lorvarex.teacher.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.LeaveActivity;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.LeaveHistoryBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveAdapter extends RecyclerView.Adapter<LeaveAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Receives the edit and delete callbacks. This is a separate reference from mContext, although
     * the delete API path also casts mContext to LeaveActivity.
     */
    private LeaveActivity mActivity;
    private List<LeaveHistoryBean> mLeaveHistoryBeanList;
    private CheckNetworkConnection mCheck;
    private DisplayAlert mDisplay;
    private ApiRequest mApiRequest;
    private HandleVolley mHandle;
    /**
     * One dialog per adapter. It is shown while a delete request is in flight and dismissed on
     * both response and error.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Default shared preferences; the teacher id sent with a delete request is read from here.
     */
    private SharedPreferences mPrefs;

    public LeaveAdapter(Context mContext, List<LeaveHistoryBean> mLeaveHistoryBeanList, LeaveActivity mActivity) {
        this.mContext = mContext;
        this.mLeaveHistoryBeanList = mLeaveHistoryBeanList;
        this.mActivity = mActivity;
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandle = new HandleVolley();
        mProgressDialog = new ProgressDialog(mContext);
        mPrefs= PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_leaves, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * The position is final because the edit and delete listeners capture it. They act on the
     * index the row had when it was bound, not on one looked up at click time.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder,final int position) {

        final LeaveHistoryBean mLeaveHistoryBean = mLeaveHistoryBeanList.get(position);

        holder.txtAppliedOn.setText("Applied on : "+mLeaveHistoryBean.getAppliedOn());

       // Only the exact, case-sensitive session "FULL DAY" shows a from–to range. Any other
       // session shows the from date alone. A null session would throw here, and a null status
       // would throw in the checks below.
       if(mLeaveHistoryBean.getSession().equals("FULL DAY")) {
           holder.txtFromTo.setText("From: " + mLeaveHistoryBean.getFromDate() + ", To: " + mLeaveHistoryBean.getToDate());
       }
       else {
           holder.txtFromTo.setText("Date: " + mLeaveHistoryBean.getFromDate());
       }
        holder.txtStatus.setText(mLeaveHistoryBean.getStatus());
        holder.txtMessage.setText(mLeaveHistoryBean.getMessage());
        holder.txtType.setText("Type : "+mLeaveHistoryBean.getLeaveName());
        holder.txtSession.setText("Session : "+mLeaveHistoryBean.getSession());

        // Status checks ignore case. Only APPROVED and REJECTED set an icon; any other status
        // clears it. PENDING and CANCELLED set only the text colour. Any other status keeps it.
        holder.imageViewStatus.setBackgroundResource(0);
        // Example: a holder first bound to an "approved" leave gets the approve icon. If it is
        // reused for "Pending", the icon was cleared above and only the text colour changes.
        if(mLeaveHistoryBean.getStatus().equalsIgnoreCase("APPROVED")){
            holder.imageViewStatus.setBackgroundResource(R.mipmap.ic_approve_48);
            holder.txtStatus.setTextColor(Color.parseColor("#43A047"));
        }
        else if(mLeaveHistoryBean.getStatus().equalsIgnoreCase("REJECTED")){
            holder.imageViewStatus.setBackgroundResource(R.mipmap.ic_reject_48);
            holder.txtStatus.setTextColor(Color.parseColor("#E53935"));
        }
        else if(mLeaveHistoryBean.getStatus().equalsIgnoreCase("PENDING")){
            holder.txtStatus.setTextColor(Color.parseColor("#FFB300"));
        }
        else if(mLeaveHistoryBean.getStatus().equalsIgnoreCase("CANCELLED")){
            holder.txtStatus.setTextColor(Color.parseColor("#838180"));
        }

        // Edit and delete are offered only while the status is pending, ignoring case. INVISIBLE
        // rather than GONE keeps their space in the layout, so every row keeps the same shape.
        if(mLeaveHistoryBean.getStatus().equalsIgnoreCase("PENDING")){
            holder.imgEdit.setVisibility(View.VISIBLE);
            holder.imgDelete.setVisibility(View.VISIBLE);
        }
        else{
            holder.imgEdit.setVisibility(View.INVISIBLE);
            holder.imgDelete.setVisibility(View.INVISIBLE);
        }

        // Listeners are replaced on every bind, so a recycled holder never fires the previous
        // row's callback.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                   mActivity.editLeave(position);
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new confirmation dialog is built on each click, and nothing is sent unless
                // "Yes" is pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Are you sure you want to cancel this leave?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Connectivity is checked at confirmation time. Without a network the user
                        // only sees an alert, and deleteLeave is not called.
                        if(mCheck.isNetworkAvailable(mContext)){
                            mActivity.deleteLeave(position);
                        }
                        else{
                            mDisplay.ShowAlert(mContext,"Network Error","Please check your internet connection!");
                        }

                    }
                });

                builder.setNegativeButton("No",new DialogInterface.OnClickListener(){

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
        // The list is shared with the caller, so its size at the moment of the call sets the row
        // count.
        return mLeaveHistoryBeanList.size();
    }

    public class MyViewHolder  extends RecyclerView.ViewHolder {

        /**
         * Each field is looked up once per inflated row and reused across binds.
         */
        private TextView txtAppliedOn,txtFromTo,txtMessage,txtStatus,txtType,txtSession;
        private ImageView imageViewStatus;
        private LinearLayout editLayout;
        private ImageView imgEdit,imgDelete;

        private MyViewHolder(View itemView) {
            super(itemView);

            txtAppliedOn= itemView.findViewById(R.id.list_item_leaves_applied_on);
            txtFromTo= itemView.findViewById(R.id.list_item_leaves_from_to);
            txtMessage= itemView.findViewById(R.id.list_item_leaves_message);
            txtStatus= itemView.findViewById(R.id.list_item_leaves_textView_status);
            txtType= itemView.findViewById(R.id.list_item_leaves_type);
            txtSession= itemView.findViewById(R.id.list_item_leaves_session);
            imageViewStatus= itemView.findViewById(R.id.list_item_leaves_imageView_status);
            editLayout= itemView.findViewById(R.id.list_item_leaves_edit_layout);
            imgEdit= itemView.findViewById(R.id.list_item_leaves_edit);
            imgDelete= itemView.findViewById(R.id.list_item_leaves_delete);


        }
    }

    /**
     * Posts a delete for the leave at the given position and, on a reported success, asks the
     * activity to reload the history. mContext must be a LeaveActivity, since the success path
     * casts it.
     */
    private void callDeleteLeaveApi(final int position){

        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        LeaveHistoryBean mLeaveHistoryBean = mLeaveHistoryBeanList.get(position);

        HashMap params= new HashMap();
        params.put("leaveid", mLeaveHistoryBean.getId());
        // A missing teacher_id preference is sent as an empty string.
        params.put("teacherid", mPrefs.getString("teacher_id",""));

        // The endpoint is the base URL followed by the delete-leave path, both taken from the
        // Singleton.
        mApiRequest.getPostResponse(mContext, params,Singleton.getInstance().getUrlBase()+Singleton.getInstance().getUrlDeleteLeave(),

                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before parsing, so the dialog closes even when the body is not
                        // valid JSON.
                        mProgressDialog.dismiss();

                        try {
                            JSONObject mJsonObject = new JSONObject(response);

                            // The server message is toasted whatever the status. If "msg" is
                            // absent, getString throws and the status check below is skipped.
                            Toast.makeText(mContext,mJsonObject.getString("msg"),Toast.LENGTH_LONG).show();

                            // Only the exact string "success" triggers a reload; any other status
                            // leaves the list as it is.
                            if(mJsonObject.getString("status").equals("success")){
                                ((LeaveActivity)mContext).callLeaveHistoryApi();
                            }


                        } catch (JSONException e) {
                            // A parse failure is only printed, and the user sees no alert for it.
                            e.printStackTrace();
                        }


                    }
                    @Override
                    public void onError(VolleyError message) {
                        mProgressDialog.dismiss();
                        // HandleVolley turns the VolleyError into the alert's message text.
                        mDisplay.ShowAlert(mContext,"oops!!",mHandle.handleError(message));
                    }
                });
    }
}
