/*
 * Lists PDFBean files in a RecyclerView by name and size, and turns a tap on a row into a
 * confirmed request to DocumentActivity.chooseFile. The click handler takes the extension from the
 * file path and a base name from the display name. It then asks the user to confirm, and on
 * "Apply" passes the path, base name and extension to the activity.
 */
package com.lorvarex.teacher.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvarex.teacher.R;
import com.lorvarex.teacher.activities.DocumentActivity;
import com.lorvarex.teacher.model.PDFBean;

import java.util.List;

public class ExcelAdapter extends RecyclerView.Adapter<ExcelAdapter.MyViewHolder> {

    private List<PDFBean> mPdfBeanList;
    private Context mContext;

    /**
     * The hosting activity receives the chosen file and also serves as the confirmation dialog's
     * context.
     */
    private DocumentActivity mActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName, txtSize;
        private LinearLayout linearLayoutMain;

        private MyViewHolder(View view) {
            super(view);

            txtName = view.findViewById(R.id.list_item_excel_textView_name);
            txtSize = view.findViewById(R.id.list_item_excel_textView_size);
            linearLayoutMain = view.findViewById(R.id.list_item_excel_ll_main);
        }

    }

    public ExcelAdapter(Context mContext, List<PDFBean> mPdfBeanList, DocumentActivity activity) {
        this.mContext = mContext;
        this.mPdfBeanList = mPdfBeanList;

        this.mActivity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the parent's layout params
        // and leaves attaching the row to RecyclerView.
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.list_item_excel, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final PDFBean mPdfBean = mPdfBeanList.get(position);

        holder.txtName.setText(mPdfBean.getFileName());
        holder.txtSize.setText(mPdfBean.getFileSize());

        // The listener captures this row's bean, so a recycled holder gets a fresh listener on
        // each bind.
        holder.linearLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The extension keeps its dot, so a path ending in "report.xlsx" gives ".xlsx".
                // The path must contain a dot: lastIndexOf returns -1 otherwise, and substring(-1)
                // throws.
                String format = mPdfBean.getFilePath().substring(mPdfBean.getFilePath().lastIndexOf("."));

                String fileName;
                String name = mPdfBean.getFileName();
                // A dot at index 0, as in ".notes", keeps the whole name; otherwise only the last
                // extension is removed, so "a.b.xlsx" becomes "a.b".
                if (name.indexOf(".") > 0) {
                     fileName = name.substring(0, name.lastIndexOf("."));
                } else {
                    fileName = name;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mActivity, R.style.RightButtonsDialog);
                builder.setMessage("Are you sure you want to add this document?");

                final String finalFileName = fileName;
                builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The dialog is dismissed first, then the activity gets the full path, the
                        // base name without extension, and the dotted extension, in that argument
                        // order.
                        dialog.dismiss();

                        mActivity.chooseFile(mPdfBean.getFilePath(), finalFileName, format);

                    }

                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }

                });
                builder.create();
                builder.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mPdfBeanList.size();
    }
}
