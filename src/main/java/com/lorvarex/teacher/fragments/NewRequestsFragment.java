/*
 * Shows a fixed set of three sample support requests in a ListView. onAttach stores the host
 * MyTicketsActivity, which the fragment lifecycle runs before onCreateView. onCreateView then
 * inflates the layout, gets the views and a new list through initializeViews, fills the list and
 * binds a NewRequestsAdapter to it.
 */
package com.lorvarex.teacher.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.MyTicketsActivity;
import com.lorvarex.teacher.adapters.NewRequestsAdapter;
import com.lorvarex.teacher.model.RequestBean;

import java.util.ArrayList;
import java.util.List;

public class NewRequestsFragment extends Fragment {

    private View mView;
    /**
     * Set in onAttach by a cast, so the host must be a MyTicketsActivity; it is the context given
     * to the adapter.
     */
    private MyTicketsActivity mActivity;
    private ListView mListView;
    private TextView mEmptyView;
    private List<RequestBean> mRequests;

    public NewRequestsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_new_requests, container, false);

        // Must run before the adds below, since it creates mRequests; a new list on each view
        // creation keeps entries from piling up when the view is rebuilt.
        initializeViews();

        // All three entries share the ticket id, date, comment and Ongoing status, and differ only
        // in issue type and in priority High, Medium and Low.
        RequestBean request1 = new RequestBean();
        request1.setTicketid("SAIWEB5324");
        request1.setRaisedon("27-01-2019 02:00 PM");
        request1.setIssuewith("Web Application");
        request1.setComment("This is a test comment");
        request1.setStatus("Ongoing");
        request1.setPriority("High");
        mRequests.add(request1);

        RequestBean request2 = new RequestBean();
        request2.setTicketid("SAIWEB5324");
        request2.setRaisedon("27-01-2019 02:00 PM");
        request2.setIssuewith("Mobile Application");
        request2.setComment("This is a test comment");
        request2.setStatus("Ongoing");
        request2.setPriority("Medium");
        mRequests.add(request2);

        RequestBean request3 = new RequestBean();
        request3.setTicketid("SAIWEB5324");
        request3.setRaisedon("27-01-2019 02:00 PM");
        request3.setIssuewith("Desktop Software");
        request3.setComment("This is a test comment");
        request3.setStatus("Ongoing");
        request3.setPriority("Low");
        mRequests.add(request3);

        // The adapter is built only after all three entries are in the list.
        NewRequestsAdapter mNewRequestsAdapter = new NewRequestsAdapter(mActivity, mRequests);
        mListView.setAdapter(mNewRequestsAdapter);

        return mView;
    }

    private void initializeViews() {

        mListView = mView.findViewById(R.id.fragment_new_requests_listview);
        mEmptyView = mView.findViewById(R.id.fragment_new_requests_empty_view);
        mRequests = new ArrayList<>();
    }

    @Override
    public void onAttach(Context mcontext) {
        super.onAttach(mcontext);
        mActivity = (MyTicketsActivity) mcontext;
    }
}
