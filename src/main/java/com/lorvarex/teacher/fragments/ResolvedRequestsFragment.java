/*
 * Shows a fixed set of four sample closed requests in a ListView through a
 * ResolvedRequestsAdapter, reusing the new-requests layout and its view ids. The host
 * MyTicketsActivity is stored in onAttach, ahead of onCreateView. onCreateView builds the list
 * through initializeViews, adds the entries and binds the adapter.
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
import com.lorvarex.teacher.adapters.ResolvedRequestsAdapter;
import com.lorvarex.teacher.model.RequestBean;

import java.util.ArrayList;
import java.util.List;

public class ResolvedRequestsFragment extends Fragment {

    private View mView;
    /**
     * Cast from the attach context, so the fragment must be hosted by a MyTicketsActivity.
     */
    private MyTicketsActivity mActivity;
    private ListView mListView;
    private TextView mEmptyView;
    private List<RequestBean> mRequests;

    public ResolvedRequestsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_new_requests, container, false);

        // Creates mRequests, so it has to come before the first add; each rebuild of the view
        // starts from an empty list.
        initializeViews();

        // These entries set a closed-on time instead of a status. The first three share one ticket
        // id and dates; the fourth uses its own.
        RequestBean request1 = new RequestBean();
        request1.setTicketid("SAIWEB5324");
        request1.setRaisedon("27-01-2019 02:00 PM");
        request1.setIssuewith("Web Application");
        request1.setComment("This is a test comment");
        request1.setPriority("High");
        request1.setClosedon("28-01-2019 02:00 PM");
        mRequests.add(request1);

        RequestBean request2 = new RequestBean();
        request2.setTicketid("SAIWEB5324");
        request2.setRaisedon("27-01-2019 02:00 PM");
        request2.setIssuewith("Mobile Application");
        request2.setComment("This is a test comment");
        request2.setPriority("Medium");
        request2.setClosedon("28-01-2019 02:00 PM");
        mRequests.add(request2);

        RequestBean request3 = new RequestBean();
        request3.setTicketid("SAIWEB5324");
        request3.setRaisedon("27-01-2019 02:00 PM");
        request3.setIssuewith("Desktop Software");
        request3.setComment("This is a test comment");
        request3.setClosedon("28-01-2019 02:00 PM");
        request3.setPriority("Low");
        mRequests.add(request3);

        RequestBean request4 = new RequestBean();
        request4.setTicketid("SAIWEB5325");
        request4.setRaisedon("24-04-2019 02: 30 PM");
        request4.setIssuewith("Mobile Software");
        request4.setComment("Test comment");
        request4.setClosedon("26-04-2019 10:00 AM");
        request4.setPriority("High");
        mRequests.add(request4);


        // The adapter receives the list only after all four entries are in it.
        ResolvedRequestsAdapter mResolvedRequestsAdapter = new ResolvedRequestsAdapter(mActivity, mRequests);
        mListView.setAdapter(mResolvedRequestsAdapter);

        return mView;
    }

    private void initializeViews() {

        // These ids come from the shared new-requests layout inflated above.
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
