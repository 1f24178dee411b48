/*
 * Shows healthcare records in a list with edit and delete buttons on each row, and filters the
 * records by student name. mHealthcareList is the list on screen. The first filter call saves the
 * list shown at that moment in mOriginalList, and every later filter searches that saved list and
 * replaces mHealthcareList with the matches. Edit and delete call back into HealthcareListActivity
 * with the row position; delete runs only after YES in a confirmation dialog.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.HealthcareListActivity;
import com.lorvarex.teacher.model.HealthcareBean;

import java.util.ArrayList;
import java.util.List;

public class HealthcareListAdapter extends BaseAdapter implements Filterable {

    /**
     * getCount, getItem and getView read mHealthcareList. mOriginalList stays null until the first
     * filter call and then holds the list shown at that moment.
     */
    private List<HealthcareBean> mHealthcareList, mOriginalList;
    private Context mContext;

    private LayoutInflater mLayoutInflater;
    private HealthcareListActivity mActivity;

    public HealthcareListAdapter(Context mContext, List<HealthcareBean> mHealthcareList, HealthcareListActivity activity) {
        this.mContext = mContext;
        this.mHealthcareList = mHealthcareList;

        mActivity = activity;

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mHealthcareList.size();
    }

    @Override
    public HealthcareBean getItem(int position) {
        return mHealthcareList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // After filtering, the id is the row's index in the saved list: with A, B, C filtered down
        // to C, position 0 gives id 2. Before any filter, the position is the id. indexOf uses
        // equals and returns the first equal element's index.
        return (mOriginalList == null) ? position : mOriginalList.indexOf(mHealthcareList.get(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HViewHolder mHViewHolder;

        if (convertView == null) {

            convertView = mLayoutInflater.inflate(R.layout.list_item_healthcare, null);

            mHViewHolder = new HViewHolder();
            convertView.setTag(mHViewHolder);

        } else {
            mHViewHolder = (HViewHolder) convertView.getTag();
        }

        mHViewHolder.txtName = convertView.findViewById(R.id.list_item_healthcare_textview_name);
        mHViewHolder.txtClass = convertView.findViewById(R.id.list_item_healthcare_textview_class);
        mHViewHolder.txtEntry = convertView.findViewById(R.id.list_item_healthcare_entry_time);
        mHViewHolder.txtExit = convertView.findViewById(R.id.list_item_healthcare_exit_time);
        mHViewHolder.txtText = convertView.findViewById(R.id.list_item_healthcare_textview_observation);
        mHViewHolder.txtAddedDate = convertView.findViewById(R.id.list_item_healthcare_textView_date);

        mHViewHolder.imgDelete = convertView.findViewById(R.id.list_item_healthcare_delete);
        mHViewHolder.imgEdit = convertView.findViewById(R.id.list_item_healthcare_edit);

        mHViewHolder.txtName.setText(mHealthcareList.get(position).getStudentName());
        // Renders, for example, Class: 5 "B", with the section in double quotes.
        mHViewHolder.txtClass.setText("Class: " + mHealthcareList.get(position).getClassName() + " \"" + mHealthcareList.get(position).getSection() + "\"");
        mHViewHolder.txtEntry.setText(mHealthcareList.get(position).getEntryTime());
        mHViewHolder.txtExit.setText(mHealthcareList.get(position).getExitTime());

        mHViewHolder.txtText.setText(mHealthcareList.get(position).getRemarks());

        mHViewHolder.txtAddedDate.setText(mHealthcareList.get(position).getAddedDate());

        mHViewHolder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position passed is the row's index in mHealthcareList as currently shown,
                // which after filtering can differ from its index in the saved list.
                mActivity.editHC(position);
            }
        });

        mHViewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog uses mContext with the RightButtonsDialog style; deleteHC runs only
                // on YES, before the dialog is dismissed.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mContext, R.style.RightButtonsDialog);
                builder.setMessage("Are you sure want to delete?");

                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        mActivity.deleteHC(position);

                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

                builder.create();
                builder.show();
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                ArrayList<HealthcareBean> tempList = new ArrayList<HealthcareBean>();

                // Set only on the first filter call; later calls leave it as is, so matches always
                // come from that first list.
                if (mOriginalList == null){
                    mOriginalList = mHealthcareList;
                }

                // A null constraint skips the search and leaves count at 0, which publishResults
                // treats as no matches, emptying the list.
                if (constraint != null) {

                    if (mOriginalList != null && mOriginalList.size() > 0){

                        for (HealthcareBean healthcareBean : mOriginalList) {

                            // Case-insensitive substring match: "ar" matches any name containing
                            // "ar", "AR" or "Ar", and an empty constraint matches every name.
                            if (healthcareBean.getStudentName().toLowerCase().contains(constraint.toString().toLowerCase()))
                                tempList.add(healthcareBean);
                        }
                        filterResults.count = tempList.size();
                        filterResults.values = tempList;

                    } else {
                        // Reached when the saved list is empty; the current list is passed back as
                        // is.
                        filterResults.count = mHealthcareList.size();
                        filterResults.values = mHealthcareList;
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // With zero matches the list shown is emptied and the view is invalidated.
                if (results.count == 0) {
                    // A new empty list replaces the shown one, and notifyDataSetInvalidated tells
                    // the AdapterView the data is no longer valid, rather than just changed.
                    mHealthcareList = new ArrayList<HealthcareBean>();
                    notifyDataSetInvalidated();
                } else {
                    // The cast is unchecked. With a nonzero count, values is either the ArrayList
                    // built above or the current list.
                    mHealthcareList = (List<HealthcareBean>) results.values;
                    notifyDataSetChanged();
                }

            }
        };
    }

    private class HViewHolder{

        TextView txtName, txtClass, txtText, txtEntry, txtExit, txtAddedDate;

        ImageView imgDelete, imgEdit;
    }
}
