/*
 * Shows a list of document entries as rows of name and size, and on a row tap asks for
 * confirmation before handing the chosen file to the hosting DocumentActivity. onCreateViewHolder
 * inflates each row, MyViewHolder caches its views, and onBindViewHolder fills them from the list
 * entry at that position and attaches the tap handler. The list is held by reference and its size
 * gives the row count, so changes to it only show once the adapter is notified elsewhere.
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

public class WordDocAdapter extends RecyclerView.Adapter<WordDocAdapter.MyViewHolder> {

    private Context mContext;
    private List<PDFBean> mPdfBeanList;
    /**
     * The activity serves both as the dialog's context and as the receiver of chooseFile.
     */
    private DocumentActivity mActivity;

    public WordDocAdapter(Context context, List<PDFBean> pdfBeanList, DocumentActivity activity) {
        this.mContext = context;
        this.mPdfBeanList = pdfBeanList;
        this.mActivity = activity;
    }

    @Override
    public WordDocAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_word_doc, parent, false);
        return new WordDocAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final PDFBean pdfBean = mPdfBeanList.get(position);
        holder.txtName.setText(pdfBean.getFileName());
        holder.txtSize.setText(pdfBean.getFileSize());

        holder.linearLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The extension keeps its dot and is taken from the path, e.g.
                // "/docs/plan.v2.docx" gives ".docx".
                String extension = pdfBean.getFilePath().substring(pdfBean.getFilePath().lastIndexOf("."));
                String fileName = pdfBean.getFileName();
                // Only a dot after the first character strips a suffix, so "notes.v2.docx" becomes
                // "notes.v2" while a name like ".profile" stays whole.
                if (fileName.indexOf(".") > 0) {
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }

                // A separate local holds the result because the dialog listener below captures it,
                // and fileName is reassigned above so it cannot be captured itself.
                String finalFileName = fileName;
                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.RightButtonsDialog);
                builder.setMessage("Are you sure you want to add this document?");
                builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Confirming passes the full path, the name without its suffix and the
                        // dotted extension to chooseFile.
                        mActivity.chooseFile(pdfBean.getFilePath(), finalFileName,
                                extension);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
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

    /**
     * Holds the row's two text views and its clickable container, looked up once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txtName, txtSize;
        private LinearLayout linearLayoutMain;

        private MyViewHolder(View view) {
            super(view);

            txtName = view.findViewById(R.id.list_item_word_doc_textView_name);
            txtSize = view.findViewById(R.id.list_item_word_doc_textView_size);
            linearLayoutMain = view.findViewById(R.id.list_item_word_doc_ll_main);

        }
    }
}
