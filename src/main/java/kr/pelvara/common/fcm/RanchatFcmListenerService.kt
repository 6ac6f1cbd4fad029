/*
 * Receives Firebase push messages and routes each one by its "type" field. The data map is turned
 * back into JSON and passed to the matching FcmType, and the result is posted on FcmEventBus.
 * Messages with an "uninstall" key are dropped. A missing or unknown type ends in the catch block
 * and sends a local "UNKNOWN" broadcast instead.
 */
package kr.pelvara.common.fcm

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import eventbus.FcmEventBus
import app.util.PrefUtils
import app.util.getDefaultProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RanchatFcmListenerService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data

        if (data.containsKey("uninstall")) return

        val fcmType = try {
            FcmType.valueOf(data["type"] as String)
        } catch (e: Exception) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("UNKNOWN"))
            null
        }

        if (fcmType != null) {
            val json = Gson().toJson(data)
            val fcmDto = fcmType.handle(this, json)
            FcmEventBus.post(fcmDto)
        }
    }

    /**
     * The token is saved to preferences before the server call, so the local value is kept even if
     * the request fails.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PrefUtils.putString("fcm.token", token)
        // The IO scope is created here and is not tied to the service lifecycle. Failures are only
        // printed, with no retry.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                getDefaultProvider().updateFcmToken(token)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
