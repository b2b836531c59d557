/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach it, and builds one Volley queue on first use; both enqueue methods tag a request before
 * adding it, so requests can later be cancelled as a group by tag.
 */
package com.prilano.systems.app;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The Application: holds the one Volley request queue every screen sends through.
 */
public class App extends Application {

    public static final String TAG = App.class.getSimpleName();

    private static App mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android calls Application.onCreate before any activity or service is created, so
        // getInstance returns null only before this line has run.
        mInstance = this;
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built from the application context rather than an activity, so the queue does not
            // hold on to a screen that may be destroyed.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, which is "App" here.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
