/*
 * Task screen with three tabs, TODAY, UPCOMING and ADD TASK, each shown as a fragment in one
 * container. onCreate adds the tabs and gives each a custom view, then shows TodayFragment
 * directly. Only after that does it attach the listener, which swaps fragments and recolours tab
 * text on each selection. The custom views and the listener use the same two colours: the primary
 * colour for the selected tab and #262626 for the rest.
 */
package com.lorvarex.teacher.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.fragments.AddTaskFragment;
import com.lorvarex.teacher.fragments.TodayFragment;
import com.lorvarex.teacher.fragments.UpcomingFragment;
import com.lorvarex.teacher.utils.CheckNetworkConnection;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class TaskListActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private CheckNetworkConnection mCheck;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_task_list);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Task");

        initializeViews();

        // Offline only raises a toast; the tabs and fragments are still built, so each fragment
        // deals with having no network.
        if(!mCheck.isNetworkAvailable(TaskListActivity.this)){
            Toast.makeText(TaskListActivity.this, "Please check your internet connection!", Toast.LENGTH_LONG).show();
        }
        mTabLayout.addTab(mTabLayout.newTab().setText("TODAY").setIcon(R.mipmap.ic_calendar_48));
        mTabLayout.addTab(mTabLayout.newTab().setText("UPCOMING").setIcon(R.mipmap.ic_upcoming));
        mTabLayout.addTab(mTabLayout.newTab().setText("ADD TASK").setIcon(R.mipmap.ic_add));
        // Must follow the three addTab calls, because it loops over getTabCount; position 0 gets
        // the highlighted colour.
        createTabIcons(0);
        // This select happens before the listener is attached and triggers no callback, which is
        // why the next line commits TodayFragment explicitly.
        mTabLayout.getTabAt(0).select();
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_task_list_fragment_container,new TodayFragment()).commit();
        // Selected tab text turns to the primary colour and the deselected one back to #262626,
        // matching what createTabIcons set up.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View root = tab.getCustomView();
                if (root != null) {
                    TextView textView = root.findViewById(R.id.custom_tab_layout_textview);
                    textView.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                // Each selection builds a new fragment and replaces the container without adding
                // to the back stack, so Back leaves the activity rather than returning to the
                // previous tab.
                if (tab.getPosition() == 0){
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_task_list_fragment_container,new TodayFragment()).commit();
                }
                else if (tab.getPosition() == 1){
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_task_list_fragment_container ,new UpcomingFragment()).commit();
                }
                else if (tab.getPosition() == 2){
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_task_list_fragment_container,new AddTaskFragment()).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View root = tab.getCustomView();
                if (root != null) {
                    TextView textView = root.findViewById(R.id.custom_tab_layout_textview);
                    textView.setTextColor(Color.parseColor("#262626"));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initializeViews() {
        mTabLayout = findViewById(R.id.activity_task_list_tablayout);
        mCheck = new CheckNetworkConnection();
    }

    // gives every tab a custom view, highlighting the one at the given position
    private void createTabIcons(int position) {
        // A custom view replaces the tab's default rendering, so the tab's own text and icon are
        // copied into it below.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {

            View root = LayoutInflater.from(this).inflate(R.layout.custom_tab_layout, null);
            TextView textView = root.findViewById(R.id.custom_tab_layout_textview);
            ImageView imageView = root.findViewById(R.id.custom_tab_layout_imageview);
            if(i == position){
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else {
                textView.setTextColor(Color.parseColor("#262626"));
            }
            textView.setText(mTabLayout.getTabAt(i).getText());
            imageView.setImageDrawable(mTabLayout.getTabAt(i).getIcon());

            mTabLayout.getTabAt(i).setCustomView(root);

        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow triggers Back, and the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Needed for ViewPump's font interceptor to reach the views inflated here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
