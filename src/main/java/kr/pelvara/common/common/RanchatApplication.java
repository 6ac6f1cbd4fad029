/*
 * Initializes shared app state, preferences, Firebase messaging and crash reporting, ads, theming
 * and the default HTTPS hostname verifier when the process starts. It registers ForegroundTracker,
 * which answers isInForeground and isInBackground, and ActivityLifecycleTracker, which keeps the
 * current activity.
 */
package kr.pelvara.common.common;

import android.app.Application;

import kr.pelvara.common.R;

import app.util.CacheFiles;
import app.util.PrefUtils;
import app.util.ThemeKt;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.common.AppText;
import app.common.CommonApp;

import javax.net.ssl.HttpsURLConnection;

import chat.network.AppHostnameVerifier;

import setup.AppSetup;

public final class RanchatApplication extends Application {
    private final ForegroundTracker lifecycleTracker = new ForegroundTracker();


    public final boolean isInBackground() {
        return !isInForeground();
    }

    public final boolean isInForeground() {
        return lifecycleTracker.isForeground();
    }


    @Override
    public void onCreate() {
        // These two run first because the token handling below writes through PrefUtils.
        CommonApp.INSTANCE.init(this);
        PrefUtils.init();

        // The old token is removed before the asynchronous fetch, so no "fcm.token" value exists
        // until the success listener runs, and it stays absent if the fetch fails.
        PrefUtils.removeKeys("fcm.token");
        // the base class initialization runs only after the new token has been stored
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                            PrefUtils.putString("fcm.token", token);
                            super.onCreate();
                        }

                );

        FirebaseApp.initializeApp(this);
        CacheFiles.clearTempFiles();
        registerActivityLifecycleCallbacks(lifecycleTracker);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        String crashlyticsKey = AppText.getIdentifier() + "-" + getString(R.string.appName);
        FirebaseCrashlytics.getInstance().setUserId(crashlyticsKey);

        AppSetup.INSTANCE.init(this);
        ThemeKt.applyTheme$default(null, 1, null);

        // the initialization result is not used
        MobileAds.initialize(this, status -> {
        });

        // Each HttpsURLConnection created after this call uses AppHostnameVerifier unless it sets
        // its own.
        HttpsURLConnection.setDefaultHostnameVerifier(AppHostnameVerifier.INSTANCE);

        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }
}
