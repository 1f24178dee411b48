/*
 * Collects PowerPoint files (names ending in .ppt or .pptx) from the whole of external storage and
 * lists them in a RecyclerView via a PPTAdapter. A thread started in initializeViews runs
 * SearchPPT on the storage root. SearchPPT descends into subfolders and adds a PDFBean with name,
 * path and size label for each match to the shared synchronized list. At the end of each folder's
 * loop, it posts to the UI thread a new adapter built on that list.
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
import com.lorvarex.teacher.adapters.PPTAdapter;
import com.lorvarex.teacher.model.PDFBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PPTFragment extends Fragment {

    private View mView;
    /**
     * Comes from getActivity with a cast, so the fragment only works inside a DocumentActivity; it
     * also serves as the context, the runOnUiThread target and the third adapter argument.
     */
    private DocumentActivity mActivity;
    private PPTAdapter mPptAdapter;

    private List<PDFBean> mPdfBeanList;
    private RecyclerView mRecyclerView;

    public PPTFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_ppt, container, false);

        initializeViews();

        return mView;
    }

    private void initializeViews() {

        mActivity = (DocumentActivity) getActivity();

        mRecyclerView = mView.findViewById(R.id.fragment_ppt_recyclerView);

        mPdfBeanList = Collections.synchronizedList(new ArrayList<>());

        // Walks the whole external storage tree on a background thread, so the view is returned at
        // once. The list is synchronized because the rows read it while the walk adds to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchPPT(Environment.getExternalStorageDirectory());
            }
        }).start();
    }


    /**
     * Every call, including each nested one, posts after its own folder's loop, so the
     * RecyclerView receives a new adapter many times during a scan. The outermost call's post is
     * the last, made once every folder has been read.
     */
    private void SearchPPT(File directory) {
        File listFile[] = directory.listFiles();
        // A null from listFiles, as for a folder without read access, means no entries and no post
        // for this call.
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    SearchPPT(listFile[i]);
                } else {

                    // Only lowercase extensions match, so SLIDES.PPTX is left out.
                    if (listFile[i].getName().endsWith(".ppt") || listFile[i].getName().endsWith(".pptx")) {
                        PDFBean lPDFBean = new PDFBean();
                        lPDFBean.setFileName(listFile[i].getName());
                        lPDFBean.setFilePath(listFile[i].getPath());

                        try {
                            File file = new File(listFile[i].getPath());

                            long length = file.length();

                            // For example, 3145728 bytes gives "3 MB"; 1048576 bytes is not above
                            // the limit and gives "1024  KB"; 1500 bytes gives "1  KB"; 1000 bytes
                            // gives "1000 Bytes".
                            if (length > 1048576) {
                                lPDFBean.setFileSize(getFileSizeMegaBytes(file));

                            } else if (length > 1024) {

                                lPDFBean.setFileSize(getFileSizeKiloBytes(file));

                            } else {

                                lPDFBean.setFileSize(getFileSizeBytes(file));
                            }
                        } catch (Exception e) {

                            // An exception while sizing keeps the entry, with an empty size label.
                            lPDFBean.setFileSize("");
                        }

                        mPdfBeanList.add(lPDFBean);
                    }
                }
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPptAdapter = new PPTAdapter(mActivity, mPdfBeanList, mActivity);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(mPptAdapter);
                }
            });
        }
    }

    private static String getFileSizeMegaBytes(File file) {
        // Integer division, so 1572864 bytes reports "1 MB".
        return file.length() / (1024 * 1024) + " MB";
    }

    private static String getFileSizeKiloBytes(File file) {
        return file.length() / 1024 + "  KB";
    }

    private static String getFileSizeBytes(File file) {
        return file.length() + " Bytes";
    }

}
