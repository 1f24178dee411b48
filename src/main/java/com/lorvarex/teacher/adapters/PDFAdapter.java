/*
 * Lists PDFBean files in a RecyclerView, showing each file's name and size, and hands a chosen
 * file to DocumentActivity after the user confirms. A tap on the row takes the extension from the
 * file's path and the base name from its display name, then asks for confirmation. Apply calls
 * chooseFile with the path, base name and extension, and No only closes the dialog.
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

public class PDFAdapter extends RecyclerView.Adapter<PDFAdapter.MyViewHolder> {

    private Context mContext;
    private List<PDFBean> mPdfBeanList;
    /**
     * Used both as the context of the confirmation dialog and as the receiver of chooseFile.
     */
    private DocumentActivity mActivity;

    public PDFAdapter(Context c, List<PDFBean> mList, DocumentActivity activity){
        this.mContext = c;
        this.mPdfBeanList = mList;
        this.mActivity = activity;
    }


    @Override
    public PDFAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_pdf, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PDFAdapter.MyViewHolder holder, int position) {
        // Declared final so the click listener, which is set again on each bind, reads the bean
        // now shown in this row when tapped.
        final PDFBean pdfBean = mPdfBeanList.get(position);
        holder.txtName.setText(pdfBean.getFileName());
        holder.txtSize.setText(pdfBean.getFileSize());

        holder.linearLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extension keeps its dot and is taken from the last dot in the path, so
                // /docs/notes.v2.pdf gives .pdf.
                String ext = pdfBean.getFilePath().substring(pdfBean.getFilePath().lastIndexOf("."));
                String fName = pdfBean.getFileName();
                // The name is cut at its last dot only when its first dot is past index 0. So
                // report.v2.pdf becomes report.v2, while .hidden, or a name with no dot, stays
                // whole.
                if(fName.indexOf(".") > 0) {
                    fName = fName.substring(0, fName.lastIndexOf("."));
                }
                final String finalFileName = fName;
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.RightButtonsDialog);
                builder.setMessage("Are you sure you want to add this document?");
                builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before chooseFile runs, so the activity works with the
                        // dialog already gone.
                        dialog.dismiss();
                        mActivity.chooseFile(pdfBean.getFilePath(), finalFileName, ext);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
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

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView txtName,txtSize;
        private LinearLayout linearLayoutMain;

        private MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.list_item_pdf_textView_name);
            txtSize = view.findViewById(R.id.list_item_pdf_textView_size);
            linearLayoutMain = view.findViewById(R.id.list_item_pdf_ll_main);
        }
    }
}
