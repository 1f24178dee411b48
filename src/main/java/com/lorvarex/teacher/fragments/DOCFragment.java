/*
 * Finds Word files (names ending in .doc or .docx) anywhere under external storage and lists them
 * in a RecyclerView. onCreateView inflates the layout and hands off to initializeViews, which
 * starts a background thread that calls SearchDOC on the storage root. SearchDOC recurses into
 * each subfolder and adds one PDFBean per match to the shared synchronized list. After each
 * folder's loop it posts to the UI thread a fresh WordDocAdapter over that same list.
 */
package com.lorvarex.teacher.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.DocumentActivity;
import com.lorvarex.teacher.adapters.WordDocAdapter;
import com.lorvarex.teacher.model.PDFBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DOCFragment extends Fragment {

    private View mView;
    private DocumentActivity mActivity;
    /**
     * Filled by the scan thread and read by the adapters; every adapter SearchDOC creates is
     * handed this same list object.
     */
    private List<PDFBean> mPdfBeanList;
    private RecyclerView mRecyclerView;
    private WordDocAdapter mWordDocAdapter;

    public DOCFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_word_doc, container, false);

        initializeViews();

        return mView;
    }

    private void initializeViews() {

        // The cast requires the host to be a DocumentActivity, which later serves as the context,
        // the runOnUiThread target and an adapter argument.
        mActivity = (DocumentActivity) getActivity();

        mRecyclerView = mView.findViewById(R.id.fragment_word_doc_recyclerView);

        mPdfBeanList = Collections.synchronizedList(new ArrayList<>());

        // The whole tree is walked on a background thread, so a large storage does not hold up the
        // screen. The list is synchronized because the rows read it while the walk adds to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchDOC(Environment.getExternalStorageDirectory());
            }
        }).start();
    }


    /**
     * The search is depth-first: a subfolder is fully searched, and posts its own adapter, before
     * the parent moves on to its next entry. The parent's post comes last, so the final adapter is
     * set once the whole tree has been read.
     */
    private void SearchDOC(File directory) {
        File listFile[] = directory.listFiles();
        // listFiles gives null for an unreadable folder or a non-folder; such a call adds nothing
        // and posts nothing.
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    SearchDOC(listFile[i]);
                } else {

                    // The match is case-sensitive, so a name such as REPORT.DOC is skipped.
                    if (listFile[i].getName().endsWith(".doc") || listFile[i].getName().endsWith(".docx")) {
                        // Prints each matched file name to standard output.
                        System.out.println(listFile[i].getName());
                        PDFBean lPDFBean = new PDFBean();
                        lPDFBean.setFileName(listFile[i].getName());
                        lPDFBean.setFilePath(listFile[i].getPath());

                        try {
                            File file = new File(listFile[i].getPath());

                            long length = file.length();

                            // The unit is picked by strict comparison: 1048577 bytes shows "1 MB",
                            // exactly 1048576 shows "1024  KB", 2048 shows "2  KB", and exactly
                            // 1024 shows "1024 Bytes".
                            if (length > 1048576) {
                                lPDFBean.setFileSize(getFileSizeMegaBytes(file));

                            } else if (length > 1024) {

                                lPDFBean.setFileSize(getFileSizeKiloBytes(file));

                            } else {

                                lPDFBean.setFileSize(getFileSizeBytes(file));
                            }
                        } catch (Exception e) {

                            // Any exception while reading the length still keeps the entry, with
                            // an empty size.
                            lPDFBean.setFileSize("");
                        }

                        mPdfBeanList.add(lPDFBean);
                    }
                }
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWordDocAdapter = new WordDocAdapter(mActivity, mPdfBeanList, mActivity);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(mWordDocAdapter);
                }
            });
        }
    }

    /**
     * Integer division truncates, so 1572864 bytes gives "1 MB".
     */
    private static String getFileSizeMegaBytes(File file) {
        return file.length() / (1024 * 1024) + " MB";
    }

    private static String getFileSizeKiloBytes(File file) {
        return file.length() / 1024 + "  KB";
    }

    private static String getFileSizeBytes(File file) {
        return file.length() + " Bytes";
    }

}
