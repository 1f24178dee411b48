/*
 * Shows a one-button message dialog: each ShowAlert call builds a new dialog from the custom
 * layout, fills its title and message, and closes it when the OK text is tapped. The context
 * passed must be able to host a dialog, such as an activity.
 */
package com.lorvarex.teacher.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorvarex.teacher.R;

public class DisplayAlert {

    public void ShowAlert(Context mContext, String mTitle, String mMessage) {
        final Dialog mDialogBox = new Dialog(mContext);
        mDialogBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogBox.setContentView(R.layout.dialog_box_custom);

        TextView mTextTitle = mDialogBox.findViewById(R.id.dialog_box_custom_textView_title);
        TextView mTextMessage = mDialogBox.findViewById(R.id.dialog_box_custom_textView_message);
        TextView mTextYes = mDialogBox.findViewById(R.id.dialog_box_custom_textView_ok);
        mTextTitle.setText(mTitle);
        mTextMessage.setText(mMessage);
        mTextYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogBox.dismiss();
            }
        });
        mDialogBox.show();
    }
}
