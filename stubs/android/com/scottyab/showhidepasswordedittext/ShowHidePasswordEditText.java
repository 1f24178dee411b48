/*
 * Stand-in for the ShowHidePasswordEditText library, which no registry reachable here serves:
 * a plain password EditText, so the login layout inflates and the password can be typed and read.
 */
package com.scottyab.showhidepasswordedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class ShowHidePasswordEditText extends AppCompatEditText {

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
