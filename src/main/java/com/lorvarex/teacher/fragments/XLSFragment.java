/*
 * Lists every .xls and .xlsx file found under the external storage root in a RecyclerView.
 * onCreateView inflates the layout and starts a background thread that walks the directory tree
 * recursively, adding a PDFBean for each spreadsheet to one synchronized list. After each
 * directory's listing is processed, the walk posts to the UI thread, which builds a new
 * ExcelAdapter over that same shared list, so the shown list grows as the scan goes on.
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
import com.lorvarex.teacher.adapters.ExcelAdapter;
import com.lorvarex.teacher.model.PDFBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XLSFragment extends Fragment {

    private DocumentActivity mActivity;
    private View mView;
    private RecyclerView mRecyclerView;
    private ExcelAdapter mExcelAdapter;
    /**
     * Filled from the scan thread and read by the adapter on the UI thread, hence the synchronized
     * wrapper created in initializeViews.
     */
    private List<PDFBean> mPdfBeanList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_excel, container, false);
        initializeViews();
        return mView;
    }

    private void initializeViews() {
        // The host must be a DocumentActivity; any other activity makes this cast throw.
        mActivity = (DocumentActivity) getActivity();
        mRecyclerView = mView.findViewById(R.id.fragment_excel_recyclerView);
        mPdfBeanList = Collections.synchronizedList(new ArrayList<>());
        // The walk can touch many directories, so it runs off the main thread, and all view work
        // is sent back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchXLS(Environment.getExternalStorageDirectory());
            }
        }).start();
    }

    private void SearchXLS(File file) {
        PDFBean pdfBean;
        // listFiles gives null for a path that can't be listed, and such a path is skipped with
        // nothing posted.
        File[] files = file.listFiles();
        if (files != null) {
            for (int j = 0; j < files.length; j++) {
                if (files[j].isDirectory()) {
                    SearchXLS(files[j]);
                } else {
                    // The match is case-sensitive, so a name ending ".XLS" is not listed.
                    if (files[j].getName().endsWith(".xls") || files[j].getName().endsWith(".xlsx")) {
                        pdfBean = new PDFBean();
                        pdfBean.setFileName(files[j].getName());
                        pdfBean.setFilePath(files[j].getPath());
                        try {
                            File file1 = new File(files[j].getPath());
                            // Picks the unit by size: 2,621,440 bytes is over 1,048,576 and shows
                            // "2 MB", while exactly 1024 bytes is not over 1024 and shows "1024
                            // Bytes".
                            if (file1.length() > (1024 * 1024)) {
                                pdfBean.setFileSize(getFileSizeMegaBytes(file1));
                            } else if (file1.length() > 1024) {
                                pdfBean.setFileSize(getFileSizeKiloBytes(file1));
                            } else {
                                pdfBean.setFileSize(getFileSizeBytes(file1));
                            }
                        } catch (Exception e) {
                            pdfBean.setFileSize("");
                        }
                        mPdfBeanList.add(pdfBean);
                    }
                }
            }
            // Runs once for each directory whose listing succeeded, nested ones included, each
            // time replacing the adapter and layout manager on the RecyclerView.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mExcelAdapter = new ExcelAdapter(mActivity, mPdfBeanList, mActivity);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setItemAnimator(new DefaultItemAnimator());
                    mRecyclerView.setAdapter(mExcelAdapter);
                }
            });
        }
    }

    private static String getFileSizeMegaBytes(File file) {
        // Integer division truncates, so 1.9 MiB prints as "1 MB".
        return file.length() / (1024 * 1024) + " MB";
    }

    private static String getFileSizeKiloBytes(File file) {
        return file.length() / 1024 + "  KB";
    }

    private static String getFileSizeBytes(File file) {
        return file.length() + " Bytes";
    }
}
