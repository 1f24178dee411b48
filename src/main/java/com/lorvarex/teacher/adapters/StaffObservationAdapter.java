/*
 * Backs a ListView of observations, one row per Observation in the list passed in, and sends each
 * row's edit and delete icons back to StaffObservationActivity. getView binds the row's text from
 * the Observation at that position and then attaches click listeners that capture that position.
 * The edit icon opens a dialog whose submit hands trimmed text to mActivity.editObservation. The
 * delete icon asks for confirmation before calling mActivity.deleteObservation. The field holds
 * the caller's list reference, so changes the activity makes to that list show once the ListView
 * refreshes.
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
import com.lorvarex.teacher.activities.StaffObservationActivity;
import com.lorvarex.teacher.activities.StudentObservationActivity;
import com.lorvarex.teacher.model.Observation;

import java.util.List;

public class StaffObservationAdapter extends BaseAdapter {

    /**
     * Receives the edit and delete callbacks; mContext, not this, is used for inflating, assets
     * and dialogs.
     */
    private StaffObservationActivity mActivity;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Observation> mObservationList;

    public StaffObservationAdapter(Context context, List<Observation> list, StaffObservationActivity activity) {
        mContext = context;
        mObservationList = list;
        mLayoutInflater = LayoutInflater.from(context);
        mActivity = activity;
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
        // Row ids are positions, so an id means whatever observation currently sits at that index.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HViewHolder holder;

        // A row is inflated only when the ListView has none to recycle; a recycled row brings its
        // holder back through the tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_student_observation, null);
            holder = new HViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (HViewHolder) convertView.getTag();
        }

        // Views are looked up and the bold font loaded on every call, recycled rows included;
        // createFromAsset throws if the font file is not in assets.
        holder.txtName = convertView.findViewById(R.id.list_item_student_observation_textview_name);
        holder.txtName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Poppins_Bold.ttf"));
        holder.txtClass = convertView.findViewById(R.id.list_item_student_observation_textview_class);
        holder.txtObs = convertView.findViewById(R.id.list_item_student_observation_textview_observation);
        holder.txtAdderName = convertView.findViewById(R.id.list_item_student_observation_teacher_name);
        holder.txtAdderName.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Poppins_Bold.ttf"));
        holder.txtDate = convertView.findViewById(R.id.list_item_student_observation_date);
        holder.txtDate.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Poppins_Bold.ttf"));
        holder.imgEdit = convertView.findViewById(R.id.list_item_student_observation_edit);
        holder.imgDelete = convertView.findViewById(R.id.list_item_student_observation_delete);


        holder.txtName.setText(mObservationList.get(position).getName());

        // The class line shows only when the context is StudentObservationActivity, e.g. name 8
        // and section B give Class: 8 "B"; for any other context it is hidden.
        if (mContext instanceof StudentObservationActivity) {
            holder.txtClass.setText("Class: " + mObservationList.get(position).getClassName() + " \"" + mObservationList.get(position).getClassSection() + "\"");
            holder.txtClass.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "Poppins_Bold.ttf"));
        } else {
            holder.txtClass.setVisibility(View.GONE);
        }

        holder.txtObs.setText(mObservationList.get(position).getObservation());
        holder.txtAdderName.setText(mObservationList.get(position).getAdderName());
        holder.txtDate.setText(mObservationList.get(position).getDate());

        // Both listeners close over the position from this bind and are replaced when the row is
        // rebound, so a click acts on the position last bound to the view.
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_box_edit_observation);

                final EditText editTextObservation = dialog.findViewById(R.id.dialog_box_edit_observation_editText_observation);
                // The field gets the trimmed text with the cursor after its last character, e.g. "
                // Late today " becomes "Late today" with selection 10.
                editTextObservation.setText(mObservationList.get(position).getObservation().trim());
                editTextObservation.setSelection(mObservationList.get(position).getObservation().trim().length());

                Button btnSubmit = dialog.findViewById(R.id.dialog_box_edit_observation_button_submit);
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whitespace-only input counts as empty: a toast shows and the dialog
                        // stays open; otherwise the trimmed text goes to the activity and only
                        // then is the dialog dismissed.
                        if (!editTextObservation.getText().toString().trim().isEmpty()) {
                            mActivity.editObservation(position, editTextObservation.getText().toString().trim());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(mContext, "Enter observation", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                dialog.show();
            }
        });

        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // YES deletes through the activity by position and NO only dismisses, so nothing
                // changes unless the user confirms.
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.RightButtonsDialog);
                alertDialogBuilder.setMessage("Are you sure want to delete?");
                alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.deleteObservation(position);
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialogBuilder.create().show();
            }
        });

        return convertView;
    }


    /**
     * Kept as the row's tag so a recycled row finds it again; its fields are reassigned on each
     * getView.
     */
    private class HViewHolder {
        TextView txtName;
        TextView txtClass;
        TextView txtObs;
        TextView txtAdderName;
        TextView txtDate;
        ImageView imgEdit;
        ImageView imgDelete;
    }
}
