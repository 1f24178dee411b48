/*
 * Searches external storage for files whose names end in .pdf and shows them in a RecyclerView
 * through a PDFAdapter. initializeViews takes the host DocumentActivity and starts a thread
 * running SearchPDF from the storage root. SearchPDF walks each subfolder recursively and appends
 * a PDFBean with name, path and size text to the shared synchronized list. When a folder's loop
 * ends, it posts a UI-thread task that installs a new adapter over that list.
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
import com.lorvarex.teacher.adapters.PDFAdapter;
import com.lorvarex.teacher.model.PDFBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PDFFragment extends Fragment {

    private View mView;
    private DocumentActivity mActivity;
    private PDFAdapter mPdfAdapter;
    /**
     * One list serves the whole scan; every adapter SearchPDF builds is handed this same object.
     */
    private List<PDFBean> mPdfBeanList;
    private RecyclerView mRecyclerView;

    public PDFFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_pdf, container, false);

        initializeViews();

        return mView;
    }

    private void initializeViews() {

        // The cast requires the host to be a DocumentActivity.
        mActivity = (DocumentActivity) getActivity();

        mRecyclerView = mView.findViewById(R.id.fragment_pdf_recyclerView);

        mPdfBeanList = Collections.synchronizedList(new ArrayList<>());

        // The full scan runs on a background thread, so a large storage tree does not hold up view
        // creation. The list is synchronized because the rows read it while the scan adds to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchPDF(Environment.getExternalStorageDirectory());
            }
        }).start();
    }


    /**
     * Recursion is depth-first, and each call, nested ones included, posts its own adapter, so the
     * view gets a new adapter once per folder that lists. The root call posts last, after the
     * whole tree is read.
     */
    private void SearchPDF(File directory) {
        File listFile[] = directory.listFiles();
        // A null listing, from a folder that cannot be read or a path that is not a folder, ends
        // the call with no entry and no post.
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    SearchPDF(listFile[i]);
                } else {

                    // The match is case-sensitive, so a file named NOTES.PDF is not picked up.
                    if (listFile[i].getName().endsWith(".pdf")) {
                        PDFBean lPDFBean = new PDFBean();
                        lPDFBean.setFileName(listFile[i].getName());
                        lPDFBean.setFilePath(listFile[i].getPath());

                        try {
                            File file = new File(listFile[i].getPath());

                            long length = file.length();

                            // The thresholds are strict: 2097152 bytes becomes "2 MB", 1048576
                            // bytes becomes "1024  KB", 5000 bytes becomes "4  KB", and 1024 bytes
                            // stays "1024 Bytes".
                            if (length > 1048576) {
                                lPDFBean.setFileSize(getFileSizeMegaBytes(file));

                            } else if (length > 1024) {

                                lPDFBean.setFileSize(getFileSizeKiloBytes(file));

                            } else {

                                lPDFBean.setFileSize(getFileSizeBytes(file));
                            }
                        } catch (Exception e) {

                            // If reading the length throws, the file is still listed, with an
                            // empty size.
                            lPDFBean.setFileSize("");
                        }

                        mPdfBeanList.add(lPDFBean);
                    }
                }
            }

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPdfAdapter = new PDFAdapter(mActivity, mPdfBeanList, mActivity);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(mPdfAdapter);
                }
            });
        }
    }

    private static String getFileSizeMegaBytes(File file) {
        return file.length() / (1024 * 1024) + " MB";
    }

    private static String getFileSizeKiloBytes(File file) {
        // Integer division drops the remainder, so sizes are rounded down.
        return file.length() / 1024 + "  KB";
    }

    private static String getFileSizeBytes(File file) {
        return file.length() + " Bytes";
    }

}
