/*
 * Tracks visibility through the Application's activity lifecycle callbacks, so the count only
 * moves once this object is registered there. Only start and stop change it; the other five
 * callbacks are empty.
 */
package kr.pelvara.common.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities: the app is in the foreground while at least one is started.
 */
final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts at zero, so the app reads as background before any start; e.g. two starts and one
     * stop leave 1, still foreground.
     */
    private int started;

    boolean isForeground() {
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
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
