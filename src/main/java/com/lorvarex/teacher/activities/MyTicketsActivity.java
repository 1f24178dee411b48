/*
 * Shows the teacher's support tickets in a ViewPager with two pages, new and resolved, whose tabs
 * are generated from the pager itself. onCreate sets the pager's adapter before calling
 * setupWithViewPager. That call builds one tab per page from getPageTitle and keeps tab taps and
 * swipes in step.
 */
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
import com.lorvarex.teacher.fragments.NewRequestsFragment;
import com.lorvarex.teacher.fragments.ResolvedRequestsFragment;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * The teacher's support tickets on two tabs: new ones and resolved ones.
 */
public class MyTicketsActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_my_tickets);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Tickets");

        mTabLayout = findViewById(R.id.activity_my_tickets_tabLayout);
        mViewPager = findViewById(R.id.activity_my_tickets_viewPager);
        // The adapter must be set before setupWithViewPager below, which reads the page count and
        // titles from it.
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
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

    /**
     * getItem is called for a position only when the fragment manager holds no fragment for it
     * yet, so each page's fragment is created once and then reused.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the resolved list, and getCount limits positions to
            // 0 and 1.
            if (position == 0) {
                return new NewRequestsFragment();
            }
            return new ResolvedRequestsFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These strings become the tab labels through setupWithViewPager.
            if (position == 0) {
                return "NEW";
            }
            return "RESOLVED";
        }
    }
}
