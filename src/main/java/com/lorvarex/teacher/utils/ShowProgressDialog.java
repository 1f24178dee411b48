/*
 * Shows a loading dialog with a transparent background that the user cannot dismiss, and hides it
 * on request.
 */
package com.lorvarex.teacher.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.lorvarex.teacher.R;

public class ShowProgressDialog {
    /**
     * Set only by startAnim, so stopAnim throws if called first; each startAnim replaces the
     * reference, leaving an earlier unstopped dialog unreachable from here.
     */
    private Dialog mDialog;

    public void startAnim(Context mContext) {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_box_loading);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }
    public void stopAnim() {
        mDialog.dismiss();
    }
}
