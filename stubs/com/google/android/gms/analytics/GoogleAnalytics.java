package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK (not served by any registry here): hands out trackers that log
 * each hit instead of sending it.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
