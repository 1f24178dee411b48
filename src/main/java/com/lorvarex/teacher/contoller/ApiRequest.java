/*
 * Sends each call as a form POST through one shared Volley request queue. getPostResponse builds a
 * StringRequest, turns off caching and queues it. The queue is made on first use from the
 * application context and then reused by every ApiRequest instance. Results reach the caller only
 * through its VolleyResponseListener.
 */
package com.lorvarex.teacher.contoller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorvarex.teacher.utils.VolleyResponseListener;

import java.util.Map;

/**
 * Posts form fields to the school server with Volley. The response body goes to onResponse, any
 * Volley error (no network, time-out, non-2xx answer) to onError, both on the main thread.
 */
public class ApiRequest {
    /**
     * Static, so every ApiRequest instance shares one queue.
     */
    private static RequestQueue mRequestQueue;

    public void getPostResponse(Context context, final Map<String, String> params, String url, final VolleyResponseListener listener) {
        // Volley encodes the map returned by getParams as form fields in the POST body.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as it stands when Volley builds the body.
                return params;
            }
        };
        // Caching is off, so each call goes to the server and is never answered from the cache.
        request.setShouldCache(false);
        getRequestQueue(context).add(request);
    }

    /**
     * Synchronized, so that two first calls cannot create two queues. The application context is
     * used so the queue does not hold on to an activity.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }
}
