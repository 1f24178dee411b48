/*
 * Lists PDFBean entries with the list_item_ppt row and works like PDFAdapter. The name and size
 * are shown, and a tap asks for confirmation before passing the file's path, base name and
 * extension to DocumentActivity.chooseFile. Only the layout, the view ids and the class names
 * differ.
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

public class PPTAdapter extends RecyclerView.Adapter<PPTAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Holds the caller's list by reference, and getItemCount reads its current size.
     */
    private List<PDFBean> mPdfBeanList;
    private DocumentActivity mActivity;

    public PPTAdapter(Context c, List<PDFBean> nList, DocumentActivity activity){
        this.mContext = c;
        this.mPdfBeanList = nList;
        this.mActivity = activity;
    }


    @Override
    public PPTAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.list_item_ppt, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PPTAdapter.MyViewHolder holder, int position) {
        // Captured as final so the tap listener, which is set again on each bind, refers to the
        // bean now in this row.
        final PDFBean pdfBean = mPdfBeanList.get(position);
        holder.txtName.setText(pdfBean.getFileName());
        holder.txtSize.setText(pdfBean.getFileSize());

        holder.linearLayoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken from the file path, not the display name, and it includes the dot:
                // /slides/week1.pptx gives .pptx.
                String ext = pdfBean.getFilePath().substring(pdfBean.getFilePath().lastIndexOf("."));
                String fName = pdfBean.getFileName();
                // indexOf leaves names that start with a dot or have no dot unchanged. The cut
                // itself uses lastIndexOf, so deck.final.pptx becomes deck.final.
                if(fName.indexOf(".") > 0) {
                    fName = fName.substring(0, fName.lastIndexOf("."));
                }
                final String finalFileName = fName;
                // The dialog uses the activity as its context and takes the RightButtonsDialog
                // style.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.RightButtonsDialog);
                builder.setMessage("Are you sure you want to add this document?");
                builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Apply forwards the file, and only after the dialog is dismissed.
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
            txtName = view.findViewById(R.id.list_item_ppt_textView_name);
            txtSize = view.findViewById(R.id.list_item_ppt_textView_size);
            linearLayoutMain = view.findViewById(R.id.list_item_ppt_ll_main);
        }
    }
}
