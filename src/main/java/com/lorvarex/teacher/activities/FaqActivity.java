/*
 * Loads the school's FAQ entries from the server and shows each as a two-line list row. onCreate
 * creates the helpers and views in initializeViews, then calls callFaqApi only if a network is
 * available. callFaqApi posts the school id and turns each entry of the reply's "list" array into
 * a map with "question" and "answer" keys, which it hands to a SimpleAdapter. A "status" other
 * than "success", a parse failure or a network error hides the list, shows the empty-state text
 * and raises an alert.
 */
package com.lorvarex.teacher.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the school's frequently asked questions, each with its answer below it.
 */
public class FaqActivity extends AppCompatActivity {
    private ListView mListView;
    private TextView mTextViewEmpty;

    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private HandleVolley mHandleVolley;
    private ProgressDialog mProgressDialog;
    /**
     * Each map holds the keys named in the SimpleAdapter's from array. Renaming a key on only one
     * side leaves that line of every row blank.
     */
    private List<Map<String, String>> mFaqList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the font interceptor before setContentView so this layout gets the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(new CalligraphyConfig.Builder()
                        .setDefaultFontPath("Poppins.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        setContentView(R.layout.activity_faq);

        initializeViews();

        // The only network check. When offline, no request is made and nothing retries it.
        if (mCheckNetworkConnection.isNetworkAvailable(FaqActivity.this)) {
            callFaqApi();
        } else {
            mDisplayAlert.ShowAlert(FaqActivity.this, "Network Error", "Please check your internet connection!");
        }
    }

    private void initializeViews() {
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("FAQ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mDisplayAlert = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandleVolley = new HandleVolley();
        mProgressDialog = new ProgressDialog(FaqActivity.this);

        mListView = findViewById(R.id.activity_faq_listView);
        mTextViewEmpty = findViewById(R.id.activity_faq_textView_empty);

        mFaqList = new ArrayList<>();
    }

    private void callFaqApi() {
        mProgressDialog.setMessage("Loading FAQ...");
        mProgressDialog.show();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Map<String, String> params = new HashMap<>();
        // Only the school id is sent, and a missing one goes as an empty string.
        params.put("schoolid", prefs.getString("school_id", ""));

        mApiRequest.getPostResponse(FaqActivity.this, params, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlFaq(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog closes on every outcome.
                mProgressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("success")) {
                        JSONArray list = object.getJSONArray("list");
                        // Cleared before refilling so entries never pile up across loads.
                        mFaqList.clear();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            Map<String, String> faq = new HashMap<>();
                            // getString throws for an entry missing either key, so one bad entry
                            // sends the whole load to the catch block.
                            faq.put("question", obj.getString("question"));
                            faq.put("answer", obj.getString("answer"));
                            mFaqList.add(faq);
                        }
                        if (mFaqList.size() > 0) {
                            mListView.setVisibility(View.VISIBLE);
                            mTextViewEmpty.setVisibility(View.GONE);
                            // simple_list_item_2 puts the question in text1 and the answer in
                            // text2, paired by position between the two arrays.
                            mListView.setAdapter(new SimpleAdapter(FaqActivity.this, mFaqList,
                                    android.R.layout.simple_list_item_2,
                                    new String[]{"question", "answer"},
                                    new int[]{android.R.id.text1, android.R.id.text2}));
                        } else {
                            mListView.setVisibility(View.GONE);
                            mTextViewEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mListView.setVisibility(View.GONE);
                        mTextViewEmpty.setVisibility(View.VISIBLE);
                        // If "msg" is also missing, getString throws and the generic alert from
                        // the catch block is shown instead.
                        mDisplayAlert.ShowAlert(FaqActivity.this, "FAQ", object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListView.setVisibility(View.GONE);
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                    mDisplayAlert.ShowAlert(FaqActivity.this, "oops!", "Something went wrong at server side, try later");
                }
            }

            @Override
            public void onError(VolleyError error) {
                mProgressDialog.dismiss();
                mListView.setVisibility(View.GONE);
                mTextViewEmpty.setVisibility(View.VISIBLE);
                // HandleVolley supplies the alert text for the Volley failure.
                mDisplayAlert.ShowAlert(FaqActivity.this, "oops!", mHandleVolley.handleError(error));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow set in initializeViews arrives as android.R.id.home and acts like Back.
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
}
