/*
 * Turns a Volley request error into a message for the user.
 */
package com.lorvarex.teacher.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class HandleVolley {
    public String handleError(VolleyError error) {
        String mMessage;
        // The checks run top to bottom and the first type that matches picks the text; auth
        // failures share the connection message, and any other type gets the generic text.
        if (error instanceof NetworkError) {
            mMessage = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            mMessage = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            mMessage = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            mMessage = "Parsing error! Please try again after some time!!";
        } else if (error instanceof NoConnectionError) {
            mMessage = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof TimeoutError) {
            mMessage = "Connection TimeOut! Please check your internet connection.";
        } else {
            mMessage = "Some error occurred! Please try again after some time!!";
        }
        return mMessage;
    }
}
