/*
 * Sends Google Analytics screen-view and event hits through one lazily created instance.
 * getInstance builds that instance on the first call and returns it on later calls. Each send asks
 * getTracker for a tracker from GoogleAnalytics.newTracker and then sends a freshly built hit on
 * it.
 */
package alrovik.naatcollection.globaldata;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private Context appContext;

    /**
     * Keeps the application context rather than the caller's, because the instance lives in a
     * static field for the whole process.
     */
    private AnalyticsTracker(Context context) {
        appContext = context.getApplicationContext();
    }

    private synchronized Tracker getTracker() {
        GoogleAnalytics analytics =
                GoogleAnalytics.getInstance(appContext);
        return analytics.newTracker("UA-00000000-0");
    }

    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null)
            instance = new AnalyticsTracker(context);
        return instance;
    }

    public void sendScreen(String name) {
        Tracker tracker = getTracker();
        // The screen name is set on the tracker before sending, so the screen-view hit carries it.
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEvent(String category, String action) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }
}
