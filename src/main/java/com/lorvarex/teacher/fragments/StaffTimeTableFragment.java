/*
 * Shows one weekday's teaching periods for the logged-in staff member in a vertical RecyclerView.
 * newInstance stores the day number and a date string as arguments, and onCreate reads them back.
 * onCreateView inflates the layout and builds helpers in initializeViews. When a network is
 * available, it posts a request built from those arguments, the stored teacher and school ids, and
 * the host activity's year id. The response callback turns the JSON entry keyed by the day number
 * into one TimeTableBean holding a list of PeriodsBean, then hands that one-item list to
 * StaffTimeTableAdapter.
 */
package com.lorvarex.teacher.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.StaffTimeTableActivity;
import com.lorvarex.teacher.adapters.StaffTimeTableAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.PeriodsBean;
import com.lorvarex.teacher.model.TimeTableBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StaffTimeTableFragment extends Fragment {
    /**
     * Day number sent as day_no and also used as the JSON key looked up in the reply; the default
     * of 1 is replaced in onCreate from the arguments.
     */
    private int mDayNumber = 1;
    private View mView;
    /**
     * Host activity, set in onAttach when the context is a StaffTimeTableActivity and set again by
     * the cast in initializeViews; callStaffTimeTable reads its mCurrentYearId.
     */
    private StaffTimeTableActivity mActivity;
    private RecyclerView mRecyclerView;
    private CheckNetworkConnection mCheckNetworkConnection;
    private DisplayAlert mDisplayAlert;
    private ProgressDialog mProgressDialog;
    private ApiRequest mApiRequest;
    /**
     * Holds at most one entry, the parsed day, and is cleared before each day object is parsed.
     */
    private List<TimeTableBean> mTimeTableBeanList;
    /**
     * Periods of the parsed day; it is replaced with a new list only when the reply has at least
     * one period, otherwise the list it already held is attached to the day.
     */
    private List<PeriodsBean> mPeriodsBeanList;
    private LinearLayoutManager mLayoutManager;
    /**
     * Date string from the arguments, sent unchanged as the date parameter.
     */
    private String mFormatDate = "";

    /**
     * Stores both values in the argument Bundle rather than in fields, so the framework hands them
     * back in onCreate when it recreates the fragment.
     */
    public static StaffTimeTableFragment newInstance(int day_no, String formatDate) {
        StaffTimeTableFragment fragment = new StaffTimeTableFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("day_no", day_no);
        bundle.putString("format_date", formatDate);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments exist, which holds when the fragment was built with newInstance; a
        // Bundle without day_no would yield 0 here.
        mDayNumber = getArguments().getInt("day_no");
        mFormatDate = getArguments().getString("format_date");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_staff_time_table, container, false);
        // Must run before the network check, since it creates mCheckNetworkConnection,
        // mDisplayAlert and the progress dialog used below.
        initializeViews();
        if (mCheckNetworkConnection.isNetworkAvailable(mActivity)) {
            callStaffTimeTable();
        } else {
            // Offline, only an alert is shown: no request is made and the list gets no adapter.
            mDisplayAlert.ShowAlert(mActivity, "Network Error", "Please check your internet connection!");
        }
        return mView;
    }

    private void initializeViews() {
        mActivity = (StaffTimeTableActivity) getActivity();
        mRecyclerView = mView.findViewById(R.id.fragment_staff_time_table_recyclerView);
        mCheckNetworkConnection = new CheckNetworkConnection();
        mApiRequest = new ApiRequest();
        mDisplayAlert = new DisplayAlert();
        // Built with the activity as context, so initializeViews has to run once the fragment has
        // a host.
        mProgressDialog = new ProgressDialog(mActivity);
        mTimeTableBeanList = new ArrayList<>();
        mPeriodsBeanList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL)
        );
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    private void callStaffTimeTable() {
        // The dialog stays up until onResponse or onError dismisses it.
        mProgressDialog.setMessage("Loading time table, please wait...");
        mProgressDialog.show();
        Calendar cc = Calendar.getInstance();
        Date date = cc.getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        df.format(date);

        Map<String, String> map = new HashMap<>();
        // Parameters: day_no as a decimal string, staff_id and school_id from default shared
        // preferences (empty string when unset), year_id from the activity and the date passed in
        // at creation.
        map.put("day_no", String.valueOf(mDayNumber));
        map.put("staff_id", PreferenceManager
                .getDefaultSharedPreferences(mActivity)
                .getString("teacher_id", ""));
        map.put("year_id", mActivity.mCurrentYearId);
        map.put("school_id", PreferenceManager
                .getDefaultSharedPreferences(mActivity)
                .getString("school_id", ""));
        map.put("date", mFormatDate);
        // The URL is the Singleton base plus the staff time table path; the listener below runs
        // when ApiRequest delivers the reply or an error.
        mApiRequest.getPostResponse(mActivity,
                map,
                Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlStaffTimeTable(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        mProgressDialog.dismiss();
                        Log.d("Staff TT Success: ", response);
                        try {
                            // Only an object reply is parsed; an array reply is just logged and
                            // leaves the list and adapter as they were.
                            Object json = new JSONTokener(response).nextValue();
                            if (json instanceof JSONObject) {
                                JSONObject responseObject = new JSONObject(response);
                                // isNull is true both when the key for this day is absent and when
                                // it maps to JSON null; for example, for day 3 the reply must hold
                                // a non-null object under "3".
                                if (!responseObject.isNull(String.valueOf(mDayNumber))) {
                                    JSONObject dayObject = responseObject.getJSONObject(String.valueOf(mDayNumber));
                                    mTimeTableBeanList.clear();
                                    // One day bean is built per reply, holding day_no and day_name
                                    // as the server sent them.
                                    TimeTableBean timeTableBean = new TimeTableBean();
                                    timeTableBean.setDayNumber(dayObject.getString("day_no"));
                                    timeTableBean.setDayName(dayObject.getString("day_name"));

                                    JSONArray periods = dayObject.getJSONArray("periods");
                                    if (periods.length() > 0) {
                                        mPeriodsBeanList = new ArrayList<>();
                                        for (int i = 0; i < periods.length(); i++) {
                                            JSONObject periodObject = periods.getJSONObject(i);
                                            PeriodsBean periodsBean = new PeriodsBean();
                                            periodsBean.setId(periodObject.getString("id"));
                                            periodsBean.setPeriodName(periodObject.getString("period_name"));
                                            String isAlloted = periodObject.getString("is_alloted");
                                            periodsBean.setIsAllotted(isAlloted);
                                            periodsBean.setOtherStaff(periodObject.getString("other_staff"));
                                            // Both times default to empty and stay empty when the
                                            // server sends an empty string.
                                            String fromTime = "", toTime = "";
                                            // Converts 24-hour server times to 12-hour text in the
                                            // default locale, so "14:05:00" becomes "02:05 PM",
                                            // and locales that write a.m. or p.m. are normalised
                                            // to AM and PM. Both conversions share one try, so a
                                            // parse failure in from_time also skips to_time and
                                            // both stay empty.
                                            try {
                                                if (!periodObject.getString("from_time").isEmpty()) {
                                                    SimpleDateFormat format12 = new SimpleDateFormat("hh:mm aa");
                                                    SimpleDateFormat format24 = new SimpleDateFormat("HH:mm:ss");
                                                    fromTime = format12.format(format24.parse(periodObject.getString("from_time")));
                                                    fromTime = fromTime.replace("a.m.", "AM").replace("p.m.", "PM");
                                                } else {
                                                    fromTime = "";
                                                }
                                                if (!periodObject.getString("to_time").isEmpty()) {
                                                    SimpleDateFormat format12 = new SimpleDateFormat("hh:mm aa");
                                                    SimpleDateFormat format24 = new SimpleDateFormat("HH:mm:ss");
                                                    toTime = format12.format(format24.parse(periodObject.getString("to_time")));
                                                    toTime = toTime.replace("a.m.", "AM").replace("p.m.", "PM");
                                                } else {
                                                    toTime = "";
                                                }
                                            } catch (final ParseException e) {
                                                e.printStackTrace();
                                            }

                                            periodsBean.setFromTime(fromTime);
                                            periodsBean.setToTime(toTime);
                                            // is_alloted values 0, 1 and 2 each get a fixed colour
                                            // code; any other value leaves the colour unset.
                                            if (isAlloted.equalsIgnoreCase("0")) {
                                                periodsBean.setColorCode("#9E9E9E");
                                            } else if (isAlloted.equalsIgnoreCase("1")) {
                                                periodsBean.setColorCode("#66BB6A");
                                            } else if (isAlloted.equalsIgnoreCase("2")) {
                                                periodsBean.setColorCode("#FFA726");
                                            }
                                            // class_name and subject_short are arrays of objects;
                                            // only each object's name is kept, in server order.
                                            List<String> classList = new ArrayList<>();
                                            JSONArray classArray = periodObject.getJSONArray("class_name");
                                            for (int j = 0; j < classArray.length(); j++) {
                                                JSONObject classObject = classArray.getJSONObject(j);
                                                classList.add(classObject.getString("name"));
                                            }
                                            periodsBean.setClassList(classList);

                                            List<String> subList = new ArrayList<>();
                                            JSONArray subArray = periodObject.getJSONArray("subject_short");
                                            for (int k = 0; k < subArray.length(); k++) {
                                                JSONObject subJsonObj = subArray.getJSONObject(k);
                                                subList.add(subJsonObj.getString("name"));
                                            }
                                            periodsBean.setSubjectList(subList);
                                            mPeriodsBeanList.add(periodsBean);
                                        }
                                    }
                                    // The period list is attached even when the periods array was
                                    // empty.
                                    timeTableBean.setmPeriodsBeanList(mPeriodsBeanList);
                                    mTimeTableBeanList.add(timeTableBean);

                                    if (!mTimeTableBeanList.isEmpty()) {
                                        // The adapter receives the zero-based day position, so
                                        // day_no 3 becomes 2.
                                        StaffTimeTableAdapter adapter = new StaffTimeTableAdapter(mActivity, mTimeTableBeanList, mDayNumber - 1);
                                        mRecyclerView.setAdapter(adapter);
                                    }
                                } else {
                                    // With no object for this day, only a console message is
                                    // printed and the RecyclerView keeps any adapter it already
                                    // had.
                                    System.out.println("Something json format went wrong");
                                }
                            } else if (json instanceof JSONArray) {
                                System.out.println("JSON Array");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing key or wrong type anywhere in the day, period, class or
                            // subject data lands here and is reported as a ParseError through
                            // HandleVolley; periods parsed before the failure are not shown.
                            mDisplayAlert.ShowAlert(mActivity, "oops!", new HandleVolley().handleError(new ParseError(e)));
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // The dialog is dismissed, an alert shows the message HandleVolley builds
                        // from the error, and the list is left as it was.
                        mProgressDialog.dismiss();
                        mDisplayAlert.ShowAlert(mActivity, "oops!", new HandleVolley().handleError(error));

                    }
                });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Records the host only when it is a StaffTimeTableActivity; initializeViews later casts
        // getActivity() either way.
        if (context instanceof StaffTimeTableActivity) {
            mActivity = (StaffTimeTableActivity) context;
        }
        super.onAttach(context);
    }
}
