/*
 * Application subclass holding the process-wide shared objects. onCreate records the instance in a
 * static field for getInstance and creates the DatabaseHandler singleton before any activity runs.
 * The Volley queue and the Tracker are each built on first use and reused for the rest of the
 * process.
 */
package com.wellarix.epubreader;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.Tracker;
import com.wellarix.epubreader.helper.DatabaseHandler;

/**
 * Holds the app-wide Volley queue and analytics tracker, and opens the database before any
 * activity runs. WorkManager initialises on demand through getWorkManagerConfiguration.
 */
public class EpubReaderApplication extends Application implements Configuration.Provider {

    private static EpubReaderApplication instance;
    private RequestQueue requestQueue;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run, so it only works once the Application
        // has been created.
        instance = this;
        DatabaseHandler.getInstance(this);
    }

    public static synchronized EpubReaderApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The queue is built with the application context on the first request and reused for
        // every later request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // The tag is what Volley's RequestQueue.cancelAll(tag) matches, so requests sharing a tag
        // can be cancelled together.
        request.setTag(tag);
        requestQueue.add(request);
    }

    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
