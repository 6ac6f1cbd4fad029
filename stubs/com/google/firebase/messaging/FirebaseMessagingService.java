// Stand-in for Firebase Cloud Messaging: base of the app's push service; FirebaseMessaging.deliver calls it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Gives a service made outside the framework its context and runs onCreate, as the framework would. */
    static FirebaseMessagingService attach(FirebaseMessagingService service, Context base) {
        service.attachBaseContext(base);
        service.onCreate();
        return service;
    }
}
