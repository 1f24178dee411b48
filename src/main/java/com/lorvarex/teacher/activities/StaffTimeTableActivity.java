package com.lorvarex.teacher.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.fragments.StaffTimeTableFragment;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows the signed-in teacher's own time table as six day tabs, Monday to Saturday, each with
 * that weekday's date in the current week, and opens on today's tab.
 */
public class StaffTimeTableActivity extends AppCompatActivity {

    private static final String[] DAYS = {"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    public String mCurrentYearId = "";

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
        setContentView(R.layout.activity_new_time_table);

        // Read before the pager adapter is set, because the fragments send it.
        if (getIntent().getStringExtra("current_year_id") != null) {
            mCurrentYearId = getIntent().getStringExtra("current_year_id");
        }
        initializeViews();

        // Monday is tab 0; Sunday asks for tab 6, which the pager keeps on Saturday.
        mViewPager.setCurrentItem((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7);
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Staff Time Table");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTabLayout = findViewById(R.id.activity_new_time_table_tabLayout);
        mViewPager = findViewById(R.id.activity_new_time_table_viwPager);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * The date of the tab's weekday in the current Monday-to-Sunday week, as dd-MM-yyyy.
     */
    private String dateOf(int position) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, position - (day.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        return new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragment takes the day as 1 (Monday) to 6 (Saturday).
            return StaffTimeTableFragment.newInstance(position + 1, dateOf(position));
        }

        @Override
        public int getCount() {
            return DAYS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return DAYS[position];
        }
    }
}
