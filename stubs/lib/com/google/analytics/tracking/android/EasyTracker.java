// Stand-in for com.google.analytics.tracking.android.EasyTracker (Google Analytics for Android v3, not
// served): tracks screen starts and stops. There is no Analytics server, so each screen view is logged
// (tag "GAV3", as the real library logs) instead of sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    private static EasyTracker instance;

    private int activitiesActive = 0;

    /**
     * The context is ignored here; the real tracker reads its settings from app resources.
     */
    private EasyTracker(Context context) {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker(context);
        }
        return instance;
    }

    public synchronized void activityStart(Activity activity) {
        activitiesActive++;
        Log.i("GAV3", "screen view: " + activity.getClass().getCanonicalName());
    }

    public synchronized void activityStop(Activity activity) {
        if (activitiesActive > 0) {
            activitiesActive--;
        }
        if (activitiesActive == 0) {
            Log.i("GAV3", "app in background, dispatching");
        }
    }
}
