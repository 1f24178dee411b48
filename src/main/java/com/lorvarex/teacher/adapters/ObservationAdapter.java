/*
 * Lists Observation items in a list widget and lets the user edit or delete each one through
 * StudentObservationActivity. getView reuses a row and its HViewHolder, then fills in the name,
 * observation, author and date. It shows the class line only when the adapter's context is a
 * StudentObservationActivity. The edit icon opens a dialog prefilled with the trimmed observation;
 * a non-blank submit passes the position and the new text to the activity's editObservation. The
 * delete icon asks for confirmation before calling deleteObservation with the position, and the
 * adapter itself never changes the list.
 */
package com.lorvarex.teacher.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.StudentObservationActivity;
import com.lorvarex.teacher.model.Observation;

import java.util.List;

public class ObservationAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Observation> mObservationList;
    private StudentObservationActivity mActivity;

    /**
     * mContext supplies the inflater, fonts and dialogs, while activity receives the edit and
     * delete calls; the two may be different objects.
     */
    public ObservationAdapter(Context mContext, List<Observation> mObservationList, StudentObservationActivity activity) {
        this.mContext = mContext;
        this.mObservationList = mObservationList;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mObservationList.size();
    }

    @Override
    public Observation getItem(int position) {
        return mObservationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored in a recycled row's tag, or inflates a new row and attaches a
        // fresh holder.
        HViewHolder holder = null;
        if(convertView==null){
            convertView = mLayoutInflater.inflate(R.layout.list_item_student_observation, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        }else{
            holder = (HViewHolder) convertView.getTag();
        }

        holder.txtName = convertView.findViewById(R.id.list_item_student_observation_textview_name);
        // The bold typeface is loaded from the app's assets on each call and applied to the name,
        // author, date and class text.
        holder.txtName.setTypeface(Typeface.createFromAsset(this.mContext.getAssets(), "Poppins_Bold.ttf"));
        holder.txtClass = convertView.findViewById(R.id.list_item_student_observation_textview_class);
        holder.txtObs = convertView.findViewById(R.id.list_item_student_observation_textview_observation);
        holder.txtAdderName = convertView.findViewById(R.id.list_item_student_observation_teacher_name);
        holder.txtAdderName.setTypeface(Typeface.createFromAsset(this.mContext.getAssets(), "Poppins_Bold.ttf"));
        holder.txtDate = convertView.findViewById(R.id.list_item_student_observation_date);
        holder.txtDate.setTypeface(Typeface.createFromAsset(this.mContext.getAssets(), "Poppins_Bold.ttf"));
        holder.imgEdit = convertView.findViewById(R.id.list_item_student_observation_edit);
        holder.imgDelete = convertView.findViewById(R.id.list_item_student_observation_delete);

        holder.txtName.setText(mObservationList.get(position).getName());
        // mContext never changes after construction, so every row of one adapter takes the same
        // branch. The class line reads like Class: 10 "A", built from the class name and the
        // section.
        if(mContext instanceof StudentObservationActivity) {
            holder.txtClass.setText("Class: "+mObservationList.get(position).getClassName()+" \""+mObservationList.get(position).getClassSection()+"\"");
            holder.txtClass.setTypeface(Typeface.createFromAsset(this.mContext.getAssets(), "Poppins_Bold.ttf"));
        }else{
            holder.txtClass.setVisibility(View.GONE);
        }
        holder.txtObs.setText(mObservationList.get(position).getObservation());
        holder.txtAdderName.setText(mObservationList.get(position).getAdderName());
        holder.txtDate.setText(mObservationList.get(position).getDate());

        // Listeners are set again on every getView, so the captured position always matches the
        // row currently shown.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_edit_observation);
                final EditText editTextObservation = dialog.findViewById(R.id.dialog_box_edit_observation_editText_observation);
                // The text is trimmed before it is shown, and the cursor is placed at its end by
                // selecting at the trimmed length.
                editTextObservation.setText(mObservationList.get(position).getObservation().trim());
                editTextObservation.setSelection(mObservationList.get(position).getObservation().trim().length());
                Button btnSubmit = dialog.findViewById(R.id.dialog_box_edit_observation_button_submit);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blank or whitespace-only input keeps the dialog open and shows a toast.
                        // Otherwise the trimmed text goes to the activity and the dialog closes.
                        if(!editTextObservation.getText().toString().trim().isEmpty()){
                            mActivity.editObservation(position,editTextObservation.getText().toString().trim());
                            dialog.dismiss();
                        }else{
                            Toast.makeText(mContext,"Enter observation",Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only YES forwards the position to deleteObservation; NO just closes the dialog
                // and leaves the data untouched.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.RightButtonsDialog);
                builder.setMessage("Are you sure want to delete?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        mActivity.deleteObservation(position);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        });
        return convertView;
    }

    /**
     * Holds a row's views between getView calls and lives in the row view's tag.
     */
    private class HViewHolder{
        TextView txtName,txtClass,txtObs,txtAdderName,txtDate;
        ImageView imgEdit,imgDelete;
    }
}
