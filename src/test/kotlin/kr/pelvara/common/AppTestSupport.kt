package kr.pelvara.common

import android.os.Handler
import android.os.Looper
import app.util.PrefUtils
import chat.network.ChatApiManager
import chatserver.ChatServer
import com.google.firebase.messaging.FirebaseMessaging
import app.common.AppText
import app.common.CommonApp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

/**
 * The harness every test shares. The chat server replacement runs once per JVM; the app reads
 * `chat.api.url` once (its first API call in the JVM), so a test that reaches the server calls [start]
 * first (e.g. in `@Before`). Each test has a fresh Application and so a fresh install id: a new user.
 */
object AppTestSupport {
    /** The server replacement on a free loopback port. Its pushes to the app's FCM token reach the app's
     *  `RanchatFcmListenerService` through the Firebase stand-in, on the main looper. */
    val server: ChatServer by lazy {
        // The property must be set before the app's first API call in the JVM, so the server
        // starts lazily on first use.
        ChatServer.start().also {
            System.setProperty("chat.api.url", it.baseUrl())
            // Posting to the main looper makes pushes arrive on the app's main thread. idle() and
            // waitFor then run them.
            it.setPushListener { token, data -> Handler(Looper.getMainLooper()).post { FirebaseMessaging.deliverTo(token, data) } }
        }
    }

    private val http = OkHttpClient()

    /** Starts the server if needed, ends the waits and forgets the partner and screen of earlier tests, runs the main looper (the app
     *  then holds its FCM token, which it sends as `X-Fcm-Token`). */
    fun start(): ChatServer = server.also {
        // These clear state left by an earlier test in the same JVM. The server user and the
        // session fields outlive the Application.
        it.clearWaiting()
        session.OtherGcmToken = null
        session.OtherUserId = null
        session.RoomId = null
        CommonApp.clearCurrentActivity()
        idle()
    }

    /** The app's own user on the server, made now if the app has not called yet. */
    fun me(): ChatServer.User = server.user(AppText.getIdentifier()) ?: run {
        // This GET makes the user on the server. It sends the app's stored token, so the server
        // holds the same token the app sends.
        call(AppText.getIdentifier(), "GET", "/api/v1/ranchatusers", token = PrefUtils.getString("fcm.token", null))
        server.user(AppText.getIdentifier())
    }

    /** The FCM token of a user the test plays: its pushes stay on the server, read by `server.takePushes(tokenOf(key))`. */
    fun tokenOf(key: String) = "fcm-test-$key"

    /**
     * Calls the server over HTTP as the user [key] (made on first sight, with FCM token [token]), with an
     * optional JSON body; returns the status code and the body.
     */
    fun call(key: String, method: String, path: String, json: String? = null, token: String? = tokenOf(key)): Pair<Int, String> {
        // baseUrl() ends in a slash, so "/api/v1/x" and "api/v1/x" give the same URL.
        val request = Request.Builder().url(server.baseUrl() + path.removePrefix("/")).header("X-User-Key", key)
            .method(method, (json ?: "{}".takeIf { method == "POST" || method == "PUT" })?.toRequestBody("application/json".toMediaType()))
        token?.let { request.header("X-Fcm-Token", it) }
        // use closes the response once its body has been read as a string.
        return http.newCall(request.build()).execute().use { it.code to it.body!!.string() }
    }

    /**
     * apiAdapter is a static field on ChatApiManager, hence get(null) and set(null, ...).
     */
    private val apiAdapter = ChatApiManager::class.java.getDeclaredField("apiAdapter").apply { isAccessible = true }

    /** The app's Retrofit (its OkHttp client and interceptors); `retrofit.newBuilder().baseUrl(...)` aims it elsewhere. */
    val retrofit: Retrofit
        get() = apiAdapter.get(null) as Retrofit

    /** Runs [block] with the app's own API calls made through [api], then puts the app's Retrofit back. */
    fun <T> withApi(api: Retrofit, block: () -> T): T {
        val app = retrofit
        apiAdapter.set(null, api)
        try {
            return block()
        } finally {
            apiAdapter.set(null, app)
        }
    }

    /** A MockWebServer dispatcher that drops each connection once the request is read (a connection lost on the way). */
    val dropsEachConnection = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
    }

    /** Runs the main looper until the app has no HTTP call left running or queued (to check that nothing followed). */
    fun settle() {
        val dispatcher = (retrofit.callFactory() as OkHttpClient).dispatcher
        // A finishing call's callback, run by idle(), can start another call. Three rounds that
        // each wait for zero catch such follow-ups.
        repeat(3) { waitFor { dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 } }
    }

    /** Runs what is queued on the main looper. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (with short sleeps for network threads) until [condition] holds; fails after [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Queued callbacks run before each check, so a condition that depends on them can
            // become true.
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Condition not met within $timeoutMs ms")
            Thread.sleep(10)
        }
    }
}
