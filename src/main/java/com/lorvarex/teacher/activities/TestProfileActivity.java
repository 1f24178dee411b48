/*
 * Shows the activity_test_profile layout and nothing else, with no state, requests or handlers.
 */
package com.lorvarex.teacher.activities;

import android.app.Activity;
import android.os.Bundle;

import com.lorvarex.teacher.R;

public class TestProfileActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_profile);
    }
}
