/*
 * Shows one row per saved recording, with its file name. Tapping the row or its delete icon passes
 * the row's current adapter position to applyAudio or deleteRecord on RecordingListActivity, which
 * does the work. The adapter only reads the list; count and names come from the list passed in.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.RecordingListActivity;
import com.lorvarex.teacher.model.Recording;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the saved recordings. Tapping a row hands its position to
 * RecordingListActivity.applyAudio, and the delete icon to RecordingListActivity.deleteRecord.
 */
public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * This is the list given by the caller, kept by reference; the positions sent back to the
     * activity index it.
     */
    private ArrayList<Recording> mRecordingList;
    private RecordingListActivity mActivity;
    /**
     * "1" when opened from the flashcard screen, "2" from the voice note screen.
     */
    private String mType;

    /**
     * c is used only to inflate rows, while activity receives the tap callbacks.
     */
    public RecordingAdapter(Context c, ArrayList<Recording> mList, RecordingListActivity activity, String type) {
        this.mContext = c;
        this.mRecordingList = mList;
        this.mActivity = activity;
        this.mType = type;
    }

    @Override
    public RecordingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_recording, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecordingAdapter.MyViewHolder holder, int position) {
        // Only the file name is shown; other fields of a Recording are not bound.
        holder.txtName.setText(mRecordingList.get(position).getFileName());

        holder.linearLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not when the row is bound, so it
                // stays correct after rows move. RecyclerView returns NO_POSITION (-1) while a
                // layout update is pending.
                mActivity.applyAudio(holder.getAdapterPosition());
            }
        });

        holder.imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same click-time position as the row tap.
                mActivity.deleteRecord(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRecordingList.size();
    }

    /**
     * Looks up the row's views once per holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private ImageView imageViewDelete;
        private LinearLayout linearLayoutMain;

        private MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.list_item_recording_textView_name);
            imageViewDelete = view.findViewById(R.id.list_item_recording_imageView_delete);
            linearLayoutMain = view.findViewById(R.id.list_item_recording_ll_main);
        }
    }
}
