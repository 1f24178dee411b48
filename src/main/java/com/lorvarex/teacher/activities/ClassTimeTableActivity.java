/*
 * Shows the class time table as swipeable day tabs from Monday to Saturday, each page a
 * ClassTimeTableFragment built from its day number. On start the pager jumps to today's tab, found
 * by matching the weekday at the start of Date.toString() against a fixed list. The tab bar and
 * the pager are linked both ways, so swiping changes the tab and tapping a tab changes the page. A
 * current year id may come in the intent and is kept in a public field.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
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
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.fragments.ClassTimeTableFragment;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassTimeTableActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private ProgressDialog mProgressDialog;
    /**
     * Public, and stays empty when the intent has no current_year_id extra.
     */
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
        // Sets the pager's adapter, which the setCurrentItem call below needs in place.
        initializeViews();

        if (getIntent().getStringExtra("current_year_id") != null) {
            mCurrentYearId = getIntent().getStringExtra("current_year_id");
        }
        @SuppressWarnings("deprecation") long date = System.currentTimeMillis();
        @SuppressWarnings("deprecation") String dateString = new Date(date).toString();

        // Date.toString() starts with the English day abbreviation; select that day's tab
        String[] arrayString = dateString.split(" ");
        // Stays 0, the Monday tab, if no abbreviation matches.
        int currentday = 0;
        String[] daystring = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

        for (int i = 0; i < daystring.length; i++) {
            if (arrayString[0].equalsIgnoreCase(daystring[i])) {
                currentday = i;
                break;
            }
        }
        // Sunday gives index 6, but the adapter has only pages 0 to 5; ViewPager clamps the index
        // to the last page, so Sunday opens on Saturday.
        mViewPager.setCurrentItem(currentday);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Class Time Table");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mProgressDialog = new ProgressDialog(this);
        mTabLayout = findViewById(R.id.activity_new_time_table_tabLayout);
        mViewPager = findViewById(R.id.activity_new_time_table_viwPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Builds the tabs from the adapter's page titles, so the adapter must be set first.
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

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Day numbers start at 1: position 0 gives 1 for Monday and position 5 gives 6 for
            // Saturday. FragmentPagerAdapter calls this only for pages it has not created yet.
            return ClassTimeTableFragment.newInstance(position + 1);
        }

        private void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public int getCount() {
            // Six pages, Monday to Saturday; getPageTitle returns an empty title for any other
            // position.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "MONDAY";
            if (position == 1)
                return "TUESDAY";
            if (position == 2)
                return "WEDNESDAY";
            if (position == 3)
                return "THURSDAY";
            if (position == 4)
                return "FRIDAY";
            if (position == 5)
                return "SATURDAY";
            return "";
        }
    }
}
