/*
 * Keeps a single analytics Tracker for the whole process, built from the analytics_tracking_id
 * string.
 */
package com.talrilio.wlp.gn7;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class CommonApplication extends Application {

    private Tracker mTracker;

    /**
     * The app's one tracker, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        // Being synchronized, two first callers on different threads get the same tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        }
        return mTracker;
    }
}
