// Stand-in for Firebase Cloud Messaging: a per-install random token, and deliver(), the stand-in's transport.
//
// There is no FCM server: whoever plays it (the chat-server replacement, a test) calls deliver(ctx, data)
// or deliverTo(token, data). The app's service declared in the manifest for action
// com.google.firebase.MESSAGING_EVENT is made once per Application (no-arg constructor, base context =
// the Application, then onCreate). onMessageReceived runs on the caller's thread, one message at a
// time, playing FCM's background delivery thread (Robolectric's startService only records intents,
// so the service is not started through it). newToken(ctx) plays a token refresh (onNewToken).
// getToken()'s task completes on the main looper, so a test must let the looper run.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static FirebaseMessagingService service;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        // Read when the looper runs, so an initializeApp later in the same onCreate is seen.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(token(FirebaseApp.getInstance().getApplicationContext(), false));
            } catch (RuntimeException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** Hands a data message to the app's messaging service. */
    public static synchronized void deliver(Context ctx, Map<String, String> data) {
        service(ctx).onMessageReceived(new RemoteMessage(data));
    }

    /** Delivers only if token is this install's token; returns whether it did. */
    public static boolean deliverTo(String token, Map<String, String> data) {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        if (!token(app, false).equals(token)) return false;
        deliver(app, data);
        return true;
    }

    /** Replaces this install's token and tells the app's service through onNewToken; returns the new token. */
    public static String newToken(Context ctx) {
        String token = token(ctx.getApplicationContext(), true);
        service(ctx).onNewToken(token);
        return token;
    }

    private static synchronized String token(Context app, boolean renew) {
        SharedPreferences prefs = app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null || renew) {
            // Made locally, unlike FCM, whose registration tokens come from Google's servers.
            token = "fcm-" + UUID.randomUUID();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    private static synchronized FirebaseMessagingService service(Context ctx) {
        Context app = ctx.getApplicationContext();
        if (service != null && service.getBaseContext() == app) return service;
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        if (found.isEmpty()) throw new IllegalStateException("No service for com.google.firebase.MESSAGING_EVENT in the manifest");
        try {
            Object made = Class.forName(found.get(0).serviceInfo.name).getDeclaredConstructor().newInstance();
            service = FirebaseMessagingService.attach((FirebaseMessagingService) made, app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return service;
    }
}
