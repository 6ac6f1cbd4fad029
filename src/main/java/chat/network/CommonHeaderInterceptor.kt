package chat.network

import app.util.PrefUtils
import app.common.AppText
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds what every call carries: the user's key (the server knows the user by it), the FCM token once
 * the app has one (pushes go to it), and the language (the server takes the user's country from it).
 */
class CommonHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any existing value, so these override per-call headers with the same
        // names.
        val request = chain.request().newBuilder()
            .header("X-User-Key", AppText.getIdentifier())
            .header("Accept-Language", Locale.getDefault().toLanguageTag())
        // Without a stored token the header is left out, not sent empty.
        PrefUtils.getString("fcm.token", null)?.let { request.header("X-Fcm-Token", it) }
        return chain.proceed(request.build())
    }
}
