/*
 * Loads and lists the class periods of one weekday for the section stored in preferences.
 * newInstance stores the day number as an argument, onCreate reads it back, and onCreateView
 * builds the list and, when a network is available, calls callClassTimeTable. That call posts the
 * day, the hosting activity's current year id and the stored school and section ids. It then turns
 * the JSON reply into a single TimeTableBean holding PeriodsBean entries with 12-hour times, a
 * type flag and a background color, and installs a new ClassTimeTableAdapter. Parse and network
 * failures close the progress dialog and show an alert.
 */
package com.lorvarex.teacher.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.ClassTimeTableActivity;
import com.lorvarex.teacher.adapters.ClassTimeTableAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.PeriodsBean;
import com.lorvarex.teacher.model.TimeTableBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ClassTimeTableFragment extends Fragment {

    private View mView;
    private RecyclerView mRecyclerView;
    /**
     * Holds at most one bean, the requested day.
     */
    private List<TimeTableBean> mTimeTableBeanList;
    private List<PeriodsBean> mPeriodsBeanList;
    private ClassTimeTableAdapter mClassTimeTableAdapter;
    private LinearLayoutManager mLayoutManager;
    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ApiRequest mApiRequest;
    private ProgressDialog mProgressDialog;
    private ClassTimeTableActivity mActivity;
    /**
     * Defaults to 1 when the fragment is created without arguments.
     */
    private int mDayNumber = 1;

    public ClassTimeTableFragment() {
        // Required empty public constructor
    }

    /**
     * Use this instead of the constructor so the day survives fragment re-creation, since the
     * system restores arguments but not fields.
     */
    public static ClassTimeTableFragment newInstance(int dayNumber) {
        ClassTimeTableFragment fragment = new ClassTimeTableFragment();
        Bundle args = new Bundle();
        args.putInt("day_no", dayNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDayNumber = getArguments().getInt("day_no");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_class_time_table, container, false);
        initializeViews();

        // Without a network only an alert is shown, and the list stays empty with no adapter set.
        if (mCheckNetworkConnection.isNetworkAvailable(mActivity))
            callClassTimeTable();
        else
            mDisplayAlert.ShowAlert(mActivity, "Network Error", "Please check your internet connection!");

        return mView;
    }

    private void initializeViews() {

        // Also assigned in onAttach. This cast assumes the host is ClassTimeTableActivity, whose
        // mCurrentYearId feeds the request.
        mActivity = (ClassTimeTableActivity) getActivity();
        mRecyclerView = mView.findViewById(R.id.fragment_class_time_table_recyclerView);

        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        mProgressDialog = new ProgressDialog(mActivity);

        mTimeTableBeanList = new ArrayList<>();
        mPeriodsBeanList = new ArrayList<>();

        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    /**
     * Opens a progress dialog that the response or error callback closes before anything else.
     */
    private void callClassTimeTable() {

        mProgressDialog.setMessage("Loading time table, please wait...");
        mProgressDialog.show();

        Map<String, String> map = new HashMap<>();
        map.put("day_no", String.valueOf(mDayNumber));
        // Read directly from the activity's field, so the request carries whatever value the
        // activity holds when this view is created.
        map.put("year_id", mActivity.mCurrentYearId);
        map.put("school_id", PreferenceManager.getDefaultSharedPreferences(mActivity).getString("school_id", ""));
        map.put("section_id", PreferenceManager.getDefaultSharedPreferences(mActivity).getString("section_id", ""));

        mApiRequest.getPostResponse(mActivity, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlClassTimeTable(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {

                mProgressDialog.dismiss();

                try {

                    // The reply is peeked first; only an object is parsed, and an array reply is
                    // just printed.
                    Object json = new JSONTokener(response).nextValue();
                    if (json instanceof JSONObject) {

                        JSONObject jsonObject = new JSONObject(response);
                        // The object is keyed by the day number as text, e.g. day 3 reads key "3".
                        // A missing or null key leaves the list and adapter as they were.
                        if (!jsonObject.isNull(String.valueOf(mDayNumber))) {

                            JSONObject timeTableObj = jsonObject.getJSONObject(String.valueOf(mDayNumber));
                            // The list is cleared and then gets exactly one bean, so the adapter
                            // always receives one day.
                            mTimeTableBeanList.clear();
                            TimeTableBean timeTableBean = new TimeTableBean();
                            timeTableBean.setDayNumber(timeTableObj.getString("day_no"));
                            timeTableBean.setDayName(timeTableObj.getString("day_name"));
                            JSONArray periodsArray = timeTableObj.getJSONArray("periods");
                            if (periodsArray.length() > 0) {

                                // A fresh list per reply. When the periods array is empty, the
                                // list from initializeViews, which is empty, is attached instead.
                                mPeriodsBeanList = new ArrayList<>();
                                int startIndex = 0;
                                for (int i = 0; i < periodsArray.length(); i++) {

                                    JSONObject periodObject = periodsArray.getJSONObject(i);
                                    PeriodsBean periodsBean = new PeriodsBean();
                                    // Any missing key makes getString throw, which abandons the
                                    // whole reply and shows the parse alert.
                                    periodsBean.setId(periodObject.getString("id"));
                                    periodsBean.setPeriodName(periodObject.getString("period_name"));
                                    periodsBean.setSubShort(periodObject.getString("subject_short"));
                                    periodsBean.setSubFull(periodObject.getString("subject_full"));
                                    periodsBean.setIsAllotted(periodObject.getString("is_alloted"));

                                    String startTime = "";
                                    String endTime = "";

                                    try {
                                        // Server times are 24-hour with seconds, e.g. "13:45:00"
                                        // becomes "01:45 PM". The default locale is used, so the
                                        // replace calls turn forms like "p.m." into "AM"/"PM".
                                        if (!periodObject.getString("from_time").isEmpty()) {
                                            DateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                            Date date = sdf.parse(periodObject.getString("from_time"));
                                            DateFormat outputformat = new SimpleDateFormat("hh:mm aa");
                                            startTime = outputformat.format(date).replace("a.m.", "AM").replace("p.m.", "PM");
                                        }

                                        if (!periodObject.getString("to_time").isEmpty()) {

                                            DateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
                                            Date date1 = sdf1.parse(periodObject.getString("to_time"));
                                            DateFormat outputformat1 = new SimpleDateFormat("hh:mm aa");
                                            endTime = outputformat1.format(date1).replace("a.m.", "AM").replace("p.m.", "PM");
                                        }

                                    } catch (final ParseException e) {
                                        e.printStackTrace();
                                    }
                                    periodsBean.setFromTime(startTime);
                                    periodsBean.setToTime(endTime);

                                    // Check this period is normal period or Small or Large Break
                                    if (periodObject.getString("period_name").equalsIgnoreCase("SBr") || periodObject.getString("period_name").equalsIgnoreCase("LBr")) {
                                        periodsBean.setColorCode("#FFFFFF");
                                        periodsBean.setType("1");
                                    } else {
                                        periodsBean.setType("0");

                                        // set background color.
                                        if (i == 0)
                                            periodsBean.setColorCode("#CC373B");
                                        else if (i == 1)
                                            periodsBean.setColorCode("#E9B222");
                                        else if (i == 2)
                                            periodsBean.setColorCode("#4477E0");
                                        else if (i == 3)
                                            periodsBean.setColorCode("#7CCB31");
                                        else if (i == 4)
                                            periodsBean.setColorCode("#DF52A1");
                                        else {
                                            // startIndex only ever becomes 0 or a multiple of 5,
                                            // so position always equals i % 5. For example i = 7
                                            // gives 2 and the third color, also when index 5 was a
                                            // break and startIndex stayed 0.
                                            if (i % 5 == 0)
                                                startIndex = i;
                                            int position = (i - startIndex) % 5;
                                            if (position == 0)
                                                periodsBean.setColorCode("#CC373B");
                                            else if (position == 1)
                                                periodsBean.setColorCode("#E9B222");
                                            else if (position == 2)
                                                periodsBean.setColorCode("#4477E0");
                                            else if (position == 3)
                                                periodsBean.setColorCode("#7CCB31");
                                            else if (position == 4)
                                                periodsBean.setColorCode("#DF52A1");
                                        }
                                    }
                                    // Periods are added in server order, so list position matches
                                    // array index.
                                    mPeriodsBeanList.add(periodsBean);
                                }
                            }

                            timeTableBean.setmPeriodsBeanList(mPeriodsBeanList);
                            mTimeTableBeanList.add(timeTableBean);

                            // Always true here since one bean was just added. The day number minus
                            // one is passed to the adapter, e.g. day 1 gives 0.
                            if (!mTimeTableBeanList.isEmpty()) {
                                mClassTimeTableAdapter = new ClassTimeTableAdapter(mActivity, mTimeTableBeanList, mDayNumber - 1);
                                mRecyclerView.setAdapter(mClassTimeTableAdapter);
                            }
                        }
                    } else if (json instanceof JSONArray) {
                        System.out.println("JSON Array");
                    }

                } catch (JSONException e) {
                    // A JSONException from any getString, getJSONObject or getJSONArray lands here
                    // after the progress dialog is already closed.
                    e.printStackTrace();
                    mDisplayAlert.ShowAlert(mActivity, "oops!", new HandleVolley().handleError(new ParseError(e)));
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Failures close the progress dialog and show the message HandleVolley builds.
                mProgressDialog.dismiss();
                mDisplayAlert.ShowAlert(mActivity, "oops!", new HandleVolley().handleError(error));
            }
        });
    }

    @Override
    public void onAttach(Context context) {

        // Caches the host only when it is a ClassTimeTableActivity; otherwise mActivity is left
        // for initializeViews to set by cast.
        if(context instanceof ClassTimeTableActivity){
            mActivity = (ClassTimeTableActivity) context;
        }
        super.onAttach(context);
    }
}
