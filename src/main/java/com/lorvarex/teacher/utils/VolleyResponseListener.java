/*
 * Callback pair for a Volley request, which receives either an error or the response body as a
 * string.
 */
package com.lorvarex.teacher.utils;

import com.android.volley.VolleyError;

public interface VolleyResponseListener {

    void onError(VolleyError error);

    void onResponse(String response);

}
