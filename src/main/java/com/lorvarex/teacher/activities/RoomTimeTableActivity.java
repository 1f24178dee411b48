/*
 * Sets up a screen titled "Room Time Table": it installs the Calligraphy font interceptor,
 * inflates the layout, turns on the toolbar's up arrow and creates the network, alert, request and
 * progress helpers. It then looks up five LinearLayouts and stores the "current_year_id" intent
 * extra. No request or click handling is wired here, so the helpers and views are held for later
 * use. Up navigation is routed through onOptionsItemSelected to the back action.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RoomTimeTableActivity extends AppCompatActivity{

    private LinearLayout mLinearLayoutAudi, mLinearLayoutArt, mLinearLayoutDance, mLinearLayoutReading, mLinearLayoutYoga;
    private ViewPager mViewPager;

    private ProgressDialog mProgressDialog;
    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private String mCurrentYearId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewPump.init must run before setContentView so the font interceptor is active when the
        // layout is inflated.
        super.onCreate(savedInstanceState);
        // Initialize calligraphy
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("Poppins.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        // The toolbar and view lookups in initializeViews depend on this layout being set first.
        setContentView(R.layout.activity_room_time_table);
        // Initialize all views
        initializeViews();

        // Checking null
        if(getIntent().getStringExtra("current_year_id") != null){
            // The field keeps its empty-string default when the extra is absent, so later readers
            // never see null.
            mCurrentYearId = getIntent().getStringExtra("current_year_id");
        }

    }

    /**
     * The activity's theme must provide an action bar, since getSupportActionBar() is used without
     * a null check.
     */
    private void initializeViews() {
        // Initialize toolbar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Room Time Table");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize all utils here
        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(this);

        // Initialize views
        mLinearLayoutAudi = findViewById(R.id.activity_room_time_table_ll_audi);
        mLinearLayoutArt = findViewById(R.id.activity_room_time_table_ll_art);
        mLinearLayoutDance = findViewById(R.id.activity_room_time_table_ll_dance);
        mLinearLayoutReading = findViewById(R.id.activity_room_time_table_ll_reading);
        mLinearLayoutYoga = findViewById(R.id.activity_room_time_table_ll_yoga);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar up arrow enabled in initializeViews; it behaves like
        // the system back button.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for every layout this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
