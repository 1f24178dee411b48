/*
 * Support menu with three rows, where tapping a row opens the matching screen: raising an issue,
 * listing the user's tickets, or the FAQ. onCreate sets the font, inflates the layout and enables
 * the up arrow. It then binds the rows and registers the activity itself as their one click
 * listener.
 */
package com.lorvarex.teacher.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvarex.teacher.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SupportActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout mRaiseLayout,mTicketsLayout,mFaqLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so that the inflated rows get Poppins as their default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_issue_tracker);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Support");

        initializeViews();

        // One shared listener serves all three rows, and onClick tells them apart by view id.
        mRaiseLayout.setOnClickListener(this);
        mTicketsLayout.setOnClickListener(this);
        mFaqLayout.setOnClickListener(this);
    }

    private void initializeViews() {
        mRaiseLayout = findViewById(R.id.activity_issue_tracker_raise);
        mTicketsLayout = findViewById(R.id.activity_issue_tracker_my_tickets);
        mFaqLayout = findViewById(R.id.activity_issue_tracker_faq);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow triggers Back, and the item is still passed on to the superclass
        // afterwards.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
      // Clicks from any other view id fall through the switch with no effect.
      switch (v.getId()){
          case R.id.activity_issue_tracker_raise:
              startActivity(new Intent(SupportActivity.this,RaiseIssueActivity.class));
              break;

          case R.id.activity_issue_tracker_my_tickets:
              startActivity(new Intent(SupportActivity.this,MyTicketsActivity.class));
              break;

          case R.id.activity_issue_tracker_faq:
              startActivity(new Intent(SupportActivity.this,FaqActivity.class));
              break;
      }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Needed for ViewPump's interceptors to apply to this activity's inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
