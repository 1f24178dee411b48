/*
 * Inflates the room timetable layout and keeps a reference to its host RoomTimeTableActivity; no
 * other views are bound here.
 */
package com.lorvarex.teacher.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.RoomTimeTableActivity;

public class RoomTimeTableFragment extends Fragment {

    private View mView;
    private RoomTimeTableActivity mActivity;

    public RoomTimeTableFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_room_time_table, container, false);

        initializeViews();

        return mView;
    }

    private void initializeViews() {

        // Unlike onAttach, this cast has no type check, so a host of another type fails here.
        mActivity = (RoomTimeTableActivity) getActivity();

    }

    @Override
    public void onAttach(Context mcontext) {
        // Stores the activity only for a matching context, and does so before calling
        // super.onAttach.
        if (mcontext instanceof RoomTimeTableActivity)
            mActivity = (RoomTimeTableActivity) mcontext;

        super.onAttach(mcontext);
    }
}
