/*
 * Shows one student per RecyclerView row with name, roll number and admission number, binding
 * straight from the StudentBean list passed in.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.StudentBean;

import java.util.List;

public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.MyViewHolder> {

    private Context mContext;
    private List<StudentBean> mStudentBeanList;

    public StudentAdapter(Context context, List<StudentBean> list) {
        mContext = context;
        mStudentBeanList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params while leaving the adding to RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_students, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        StudentBean studentBean = mStudentBeanList.get(position);
        holder.txtName.setText(studentBean.getName());
        // Labels are joined by concatenation, e.g. roll 12 and admission A-77 give Roll No: 12 and
        // Admission No: A-77; a null value prints as null.
        holder.txtRoll.setText("Roll No: " + studentBean.getRollNumber());
        holder.txtAdmissionNo.setText("Admission No: " + studentBean.getAdmissionNo());
    }

    @Override
    public int getItemCount() {
        return mStudentBeanList.size();
    }

    /**
     * Finds the three text views once when the holder is created; binding only sets their text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtRoll;
        private TextView txtAdmissionNo;

        private MyViewHolder(View itemView) {
            super(itemView);

            txtName = itemView.findViewById(R.id.list_item_textView_students_name);
            txtRoll = itemView.findViewById(R.id.list_item_textView_students_roll);
            txtAdmissionNo = itemView.findViewById(R.id.list_item_textView_students_admission);
        }
    }
}
