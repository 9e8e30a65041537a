/*
 * ElnoVikApplication registers one instance. Every activity start and stop moves a static counter
 * shared by all instances, and isAppOnForeground is true while that counter is above zero. The
 * remaining callbacks are required by the interface and do nothing.
 */
package com.elnovik.grow;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started activities, so the app knows whether it is in the foreground.
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks {
    private static int startedActivities;

    public static boolean isAppOnForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Floored at zero, so a stop with no matching start leaves the count at 0 rather than -1.
        startedActivities = Math.max(0, startedActivities - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
