/*
 * Binds StudentBean items to RecyclerView rows that show the name, roll number and a checkbox for
 * presence. When attendance has already been marked, each row also shows a status line. The marked
 * flag passed in stays fixed for the adapter's life and decides whether status codes are shown at
 * all.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.StudentBean;

import java.util.List;

public class OnlineAttendanceAdapter extends RecyclerView.Adapter<OnlineAttendanceAdapter.MyViewHolder>{
    private Context mContext;
    private List<StudentBean> mStudentBeanList;
    /**
     * Compared case-insensitively with yes in onBindViewHolder; any other value hides every status
     * line.
     */
    private String mMarked = "";

    public OnlineAttendanceAdapter(Context c, List<StudentBean> sList, String marked){
        this.mContext = c;
        this.mStudentBeanList = sList;
        this.mMarked = marked;
    }

    @Override
    public OnlineAttendanceAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_online_attendance, parent, false);
        return new OnlineAttendanceAdapter.MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(OnlineAttendanceAdapter.MyViewHolder holder, int position) {
        StudentBean sb = mStudentBeanList.get(position);
        holder.txtName.setText(sb.getName());
        // The roll number appears after a label, e.g. Roll No: 12 for a roll of 12.
        holder.txtRoll.setText("Roll No: "+sb.getRollNumber());
        // Every branch sets the status visibility explicitly, because a recycled holder may still
        // show the line from its previous student.
        if(mMarked.equalsIgnoreCase("yes")){
            // Status codes: "0" means absent for the full session, "1" present, "2" absent for
            // half. Other codes hide the status line.
            if(sb.getAttStatus().equalsIgnoreCase("0")){
                holder.txtStatus.setText("Status: Absent for full session");
                holder.txtStatus.setVisibility(View.VISIBLE);
            }else if(sb.getAttStatus().equalsIgnoreCase("1")){
                holder.txtStatus.setText("Status: Present");
                holder.txtStatus.setVisibility(View.VISIBLE);
            }else if(sb.getAttStatus().equalsIgnoreCase("2")){
                holder.txtStatus.setText("Status: Absent for half session");
                holder.txtStatus.setVisibility(View.VISIBLE);
            }else{
                holder.txtStatus.setVisibility(View.GONE);
            }
        }else{
            holder.txtStatus.setVisibility(View.GONE);
        }
        // The checkbox is set both ways for the same reason. It only mirrors isPresent, since no
        // listener here writes a change back to the bean.
        if(sb.isPresent()){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return mStudentBeanList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView txtName,txtRoll,txtStatus;
        private CheckBox checkBox;

        /**
         * Views are found once per holder and are reused on later binds.
         */
        private MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.list_item_online_attendance_textView_name);
            txtRoll = view.findViewById(R.id.list_item_online_attendance_textView_roll);
            txtStatus = view.findViewById(R.id.list_item_online_attendance_textView_status);
            checkBox = view.findViewById(R.id.list_item_online_attendance_checkbox);
        }
    }
}
