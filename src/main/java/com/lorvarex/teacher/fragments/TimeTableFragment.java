/*
 * Inflates a fixed layout and returns it without loading any data; initializeViews has no body, so
 * the screen shows only what the layout defines.
 */
package com.lorvarex.teacher.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvarex.teacher.R;

public class TimeTableFragment extends Fragment {
    private View mView;

    public TimeTableFragment() {
    }

    /**
     * Takes no arguments, so nothing is put in an argument Bundle.
     */
    public static TimeTableFragment newInstance() {
        return new TimeTableFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frament_time_table, container, false);
        initializeViews();
        return mView;
    }

    private void initializeViews() {

    }
}
