/*
 * Keeps CommonApp's current activity pointed at the most recently resumed BaseActivity and clears
 * it when that same activity is destroyed; the other lifecycle callbacks do nothing.
 */
package kr.pelvara.common.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import chatting.presenter.BaseActivity;

import app.common.CommonApp;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    ActivityLifecycleTracker() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Activities that are not BaseActivity subclasses are ignored, so the previous
        // BaseActivity stays current while they are in front.
        BaseActivity baseActivity = activity instanceof BaseActivity ? (BaseActivity) activity : null;
        if (baseActivity != null) {
            CommonApp.INSTANCE.setCurrentActivity(baseActivity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CommonApp app = CommonApp.INSTANCE;
        BaseActivity currentActivity = app.getCurrentActivity();

        // the current activity is matched by instance, so a newer one of the same class stays
        if (currentActivity == activity) {
            app.clearCurrentActivity();
        }
    }
}
