/*
 * Loads the logged-in teacher's tasks for today and lists them in a ListView with an empty-state
 * view. onCreateView inflates the layout and builds helpers in initializeViews, then posts the
 * stored teacher id, but only when a network is available. The response callback fills mTaskList
 * with TaskBean entries, stripping HTML from each description. It then installs a new
 * TaskListAdapter over that list whatever the parse outcome.
 */
package com.lorvarex.teacher.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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

public class TodayFragment extends Fragment {

    private View mView;
    /**
     * Set by both onAttach and initializeViews, and both casts require the host to be a
     * TaskListActivity.
     */
    private TaskListActivity mActivity;
    private ListView mListView;
    private TextView mEmptyView;
    private ApiRequest mApiRequest;
    private DisplayAlert mDisplay;
    private CheckNetworkConnection mCheck;
    private ProgressDialog mProgress;
    private SharedPreferences mPrefs;
    /**
     * Handed to each new adapter and refilled in place on each reply with status yes.
     */
    private List<TaskBean> mTaskList;
    private HandleVolley mHandle;

    public TodayFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_today, container, false);
        initializeViews();
        // Offline, no request is sent and no alert is shown; the list never gets an adapter, so
        // the empty view is not attached either.
        if (mCheck.isNetworkAvailable(mActivity)) {
            callTodayTaskApi();
        }
        return mView;
    }

    private void initializeViews() {
        mActivity = (TaskListActivity) getActivity();
        mListView = mView.findViewById(R.id.fragment_today_listview);
        mEmptyView = mView.findViewById(R.id.fragment_today_empty_view);
        mProgress = new ProgressDialog(mActivity);
        mCheck = new CheckNetworkConnection();
        mDisplay = new DisplayAlert();
        mApiRequest = new ApiRequest();
        mHandle = new HandleVolley();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mTaskList = new ArrayList<>();
    }

    private void callTodayTaskApi() {
        mProgress.setMessage("Loading, Please wait...");
        mProgress.show();
        Map<String, String> map = new HashMap<>();
        // The teacher id goes out under the key teacherid, read from default shared preferences,
        // with an empty string when unset.
        map.put("teacherid", mPrefs.getString("teacher_id", ""));
        mApiRequest.getPostResponse(mActivity, map, Singleton.getInstance().getUrlBase() + Singleton.getInstance().getUrlTodayTaskList(), new VolleyResponseListener() {
            @Override
            public void onResponse(String response) {
                mProgress.dismiss();
                // A null reply skips parsing but still reaches the adapter code below, which then
                // shows the empty view.
                if (response != null) {
                    try {
                        JSONObject root = new JSONObject(response);
                        // Only a status of yes, in any letter case, rebuilds the list; any other
                        // status keeps the previous entries.
                        if (root.getString("status").equalsIgnoreCase("yes")) {
                            JSONArray jsonArray = root.getJSONArray("today_task_list");
                            // The list is cleared before the loop, so a JSONException partway
                            // through leaves only the tasks parsed so far, and these are still
                            // shown after the alert.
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
                TaskListAdapter adapter = new TaskListAdapter(
                        mActivity,
                        mTaskList
                );
                // With no tasks, the ListView shows mEmptyView instead of rows.
                mListView.setEmptyView(mEmptyView);
                mListView.setAdapter(adapter);
            }

            @Override
            public void onError(VolleyError error) {
                mProgress.dismiss();
                mDisplay.ShowAlert(mActivity, "oops!",    mHandle.handleError(error));
            }
        });
    }

    /**
     * Parses the HTML and drops its spans to give plain text, so "<b>Bring</b> &amp; check"
     * becomes "Bring & check". From API level N the legacy mode flag is passed; older levels use
     * the one-argument call.
     */
    public String stripHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast is unchecked, so attaching to any host other than TaskListActivity throws
        // ClassCastException.
        mActivity = (TaskListActivity) context;
    }
}
