/*
 * Loads the logged-in teacher's upcoming tasks and shows them in a ListView with an empty-state
 * view. onCreateView inflates the layout, builds helpers in initializeViews and posts the stored
 * teacher id, but only when a network is available. The reply fills mTaskList from
 * upcoming_task_list, with HTML-stripped descriptions, and then installs a TaskListAdapter. A
 * static fromHtml helper returns styled Spanned text rather than a plain string.
 */
package com.lorvarex.teacher.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.TaskListActivity;
import com.lorvarex.teacher.adapters.TaskListAdapter;
import com.lorvarex.teacher.contoller.ApiRequest;
import com.lorvarex.teacher.model.TaskBean;
import com.lorvarex.teacher.utils.CheckNetworkConnection;
import com.lorvarex.teacher.utils.DisplayAlert;
import com.lorvarex.teacher.utils.HandleVolley;
import com.lorvarex.teacher.utils.Singleton;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingFragment extends Fragment {
    private View mView;
    private ListView mListView;
    private TextView mEmptyView;
    /**
     * Set in onAttach and again in initializeViews; both casts need a TaskListActivity host.
     */
    private TaskListActivity mActivity;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private HandleVolley mHandle;
    /**
     * Backing list handed to each new adapter; it is cleared only when a reply has status yes.
     */
    private List<TaskBean> mTaskList;
    private ProgressDialog mProgress;
    private SharedPreferences mPrefs;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_upcoming, container, false);
        initializeViews();
        // With no network, nothing is requested and no alert appears.
        if (mCheck.isNetworkAvailable(mActivity)) {
            callUpcomingTaskApi();
        }
        return mView;
    }

    private void initializeViews() {
        mActivity = (TaskListActivity) getActivity();
        mListView = mView.findViewById(R.id.fragment_upcoming_listview);
        mEmptyView = mView.findViewById(R.id.fragment_upcoming_empty_view);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandle = new HandleVolley();
        mProgress = new ProgressDialog(mActivity);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mTaskList = new ArrayList<>();
    }

    private void callUpcomingTaskApi() {
        mProgress.setMessage("Loading, Please wait...");
        mProgress.show();
        Map<String, String> map = new HashMap<>();
        // Sends the id under teacher_id, empty when the preference is unset.
        map.put("teacher_id", mPrefs.getString("teacher_id", ""));
        mApiRequest.getPostResponse(mActivity, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlUpcomingTaskList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgress.dismiss();
                // A null reply skips parsing, but the adapter is still set, so the empty view
                // shows.
                if (response != null) {
                    try {
                        JSONObject root = new JSONObject(response);
                        // Status is compared ignoring case; a reply without a status key throws,
                        // and the catch below reports it.
                        if (root.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = root.getJSONArray("upcoming_task_list");
                            // The list is cleared before parsing, so a failure midway through the
                            // array leaves the entries read so far, and these are still displayed.
                            mTaskList.clear();
                            TaskBean taskBean;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                taskBean = new TaskBean();
                                taskBean.setId(jsonObject.getString("id"));
                                taskBean.setTitle(jsonObject.getString("task_name"));
                                taskBean.setDate(jsonObject.getString("taskdate"));
                                taskBean.setTime(jsonObject.getString("tasktime"));
                                taskBean.setDesc(stripHtml(jsonObject.getString("description")));
                                mTaskList.add(taskBean);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mDisplay.ShowAlert(mActivity, "oops!", mHandle.handleError(new ParseError(e)));
                    }
                }
                // A new adapter is created for every reply, and setEmptyView makes mEmptyView
                // visible when the list has no rows.
                TaskListAdapter adapter = new TaskListAdapter(mActivity, mTaskList);
                mListView.setEmptyView(mEmptyView);
                mListView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {
                mProgress.dismiss();
                mDisplay.ShowAlert(mActivity, "oops!", mHandle.handleError(error));
            }
        });
    }

    /**
     * Returns plain text with tags removed and entities decoded; null input yields an empty string
     * instead of reaching Html.fromHtml.
     */
    public String stripHtml(String html) {
        if (html == null) return "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast is unchecked, so a host other than TaskListActivity throws here.
        mActivity = (TaskListActivity) context;
    }
    /**
     * Unlike stripHtml, keeps the formatting spans, so callers can set styled text on a TextView.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html){
        if (html == null) {
            // return an empty spannable if the html is null
            return new SpannableString("");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            return  Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }
}
