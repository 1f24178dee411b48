/*
 * Reuses NewRequestsAdapter's row for each RequestBean and then replaces only the status text with
 * the closing time. Rows, count and the other fields come from the parent.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.model.RequestBean;

import java.util.List;

/**
 * List adapter for resolved request rows: as NewRequestsAdapter, with the closing time in the
 * status line.
 */
public class ResolvedRequestsAdapter extends NewRequestsAdapter {
    /**
     * Keeps its own reference to the list it passes to the parent, to read getClosedon by the same
     * position.
     */
    private List<RequestBean> mRequestList;

    public ResolvedRequestsAdapter(Context applicationContext, List<RequestBean> mList) {
        super(applicationContext, mList);
        this.mRequestList = mList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // The parent builds or recycles the row and fills its fields first. Only the status text
        // is overwritten after that.
        View view = super.getView(position, convertView, viewGroup);
        TextView txtStatus = view.findViewById(R.id.list_item_new_request_status);
        txtStatus.setText("Closed on: " + mRequestList.get(position).getClosedon());
        return view;
    }
}
