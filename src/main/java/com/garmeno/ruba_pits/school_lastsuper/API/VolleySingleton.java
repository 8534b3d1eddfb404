/*
 * Callers get the shared holder from getInstance and pass requests to addToRequestQueue, which
 * builds the Volley queue on its first call, so every request ends up on one queue.
 */
package com.garmeno.ruba_pits.school_lastsuper.API;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, made on first use from the application context.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private RequestQueue mRequestQueue;
    private final Context mContext;

    private VolleySingleton(Context context) {
        // Keeps the application context, so the singleton never holds on to the screen that first
        // asked for it.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; any context passed later is ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
