/*
 * Shows the raise-an-issue screen with Poppins as the default font and an up arrow in the action
 * bar, and keeps a reference to the layout's submit button.
 */
package com.lorvarex.teacher.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvarex.teacher.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RaiseIssueActivity extends AppCompatActivity {
    private Button mButtonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPump has to be initialised before setContentView so that the inflated layout picks
        // up the Calligraphy font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_raise_issue);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Raise an Issue");
        initializeViews();
    }

    private void initializeViews(){
        mButtonSubmit = findViewById(R.id.activity_raise_issue_button_submit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After onBackPressed the item still goes to the superclass, so the method returns
        // whatever the superclass reports.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that ViewPump can apply the font during inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
