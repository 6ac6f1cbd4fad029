/*
 * Drives the app's API layer into HTTP failures and checks what the user then sees: a dialog, a
 * toast or a started activity. Each test runs a Retrofit call inside the activity's coroutine
 * scope and pumps the main looper until the call ends and the expected reaction shows. Status
 * codes come from a one-answer MockWebServer queue, or from the shared chat server for an unknown
 * user. A port nobody listens on and a connection-dropping dispatcher stand for network loss.
 * `call` needs the activity built in setUp, because its coroutines run in that activity's scope.
 */
package chat.network

import android.content.DialogInterface
import android.net.Uri
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.ChattingServerApi
import app.chat.MessageUtils
import app.util.getDefaultProvider
import java.io.File
import java.net.ServerSocket
import java.util.Date
import kotlinx.coroutines.launch
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.photo.MediaEntity
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import session.OtherClientType
import session.OtherGcmToken

/** The app's reactions to HTTP answers and failures (ChatApiManager's ErrorInterceptor, ErrorHandlerInterceptor). */
@RunWith(RobolectricTestRunner::class)
class HttpReactionsTest {
    /**
     * The mock is shut down after each test.
     */
    private val mock = MockWebServer()
    private lateinit var activity: ChattingActivity

    @Before
    fun setUp() {
        // The shared server must be running, with its URL set, before the activity makes its first
        // API call.
        AppTestSupport.start()
        // The activity is the scope `call` launches into, and the owner of the dialogs checked
        // below.
        activity = Robolectric.buildActivity(ChattingActivity::class.java).setup().get()
        // Lets the startup HTTP calls finish, so the dialogs a test provokes are not mixed up with
        // answers to earlier calls.
        AppTestSupport.settle()
    }

    @After
    fun tearDown() = mock.shutdown()

    /**
     * Keeps the app's Retrofit, with its client and interceptors and so its error handling, but
     * aims it at url.
     */
    private fun apiAt(url: String): ChattingServerApi =
        AppTestSupport.retrofit.newBuilder().baseUrl(url).build().create(ChattingServerApi::class.java)

    /**
     * Queues one answer with the given status and body, and returns an API aimed at the mock.
     */
    private fun answering(code: Int, body: String = ""): ChattingServerApi {
        mock.enqueue(MockResponse().setResponseCode(code).setBody(body))
        return apiAt(mock.url("/").toString())
    }

    /**
     * Launches block in the activity's scope and runs the main looper until it ends. runCatching
     * captures any exception, and getOrThrow rethrows it on the test thread.
     */
    private fun <T> call(block: suspend () -> T): T {
        var result: Result<T>? = null
        activity.launch { result = runCatching { block() } }
        waitFor { result != null }
        return result!!.getOrThrow()
    }

    /**
     * Null until some dialog has been shown; the cast assumes the latest dialog is an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun waitForDialog(message: String) =
        waitFor { dialog()?.isShowing == true && dialog()!!.findViewById<TextView>(android.R.id.message)?.text == message }

    @Test
    fun clientErrorShowsTheServersMessageOrServerError() {
        // This call goes to the shared chat server, not the mock, and the dialog must show the
        // message from its error answer.
        call { getDefaultProvider().transferPoint(987654321, 1) }
        waitForDialog("No user 987654321")
        // A 405 whose body is HTML gives no message to show, so the generic server error text is
        // expected.
        call { answering(405, "<html>Not allowed</html>").getRanchatUser() }
        waitForDialog(activity.getString(R.string.server_error))
    }

    @Test
    fun unauthorizedDialogOkClosesTheApp() {
        call { answering(401).getRanchatUser() }
        waitForDialog(activity.getString(R.string.unauthorized_message))
        // Pressing OK must finish the activity; idle runs the work the click posted before the
        // check.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun updateRequiredDialogOpensTheStore() {
        // 426 is HTTP's Upgrade Required.
        call { answering(426).getRanchatUser() }
        waitForDialog(activity.getString(R.string.update_required_message))
        val button = dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.open_store), button.text)
        button.performClick()
        AppTestSupport.idle()
        // The store intent is a market URI carrying the app's package.
        assertEquals("market://details?id=kr.pelvara.common", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun serverFailureShowsServerError() {
        // A 5xx code gets the same generic text as the unreadable client error.
        call { answering(503).getRanchatUser() }
        waitForDialog(activity.getString(R.string.server_error))
    }

    @Test
    fun networkFailureShowsNetworkUnavailableAndAnswersCodeZero() {
        // Binding port 0 yields a free port, and closing it at once leaves nothing listening there
        // when the call is made.
        val closedPort = ServerSocket(0).use { it.localPort }
        // The connection failure does not throw out of the call: it comes back as a response with
        // code 0, and the network-unavailable dialog follows.
        assertEquals(0, call { apiAt("http://127.0.0.1:$closedPort/").getRanchatUser() }.code())
        waitForDialog(activity.getString(R.string.network_unavailable))
    }

    @Test
    fun missingFileShowsInvalidFile() {
        // The part points at a file that was never written, so reading it for the upload fails.
        val file = MultipartBody.Part.createFormData("file", "voice.m4a", File(activity.cacheDir, "gone.m4a").asRequestBody())
        call { getDefaultProvider().sendAudioMessage("token".toRequestBody(), file, "ANDROID".toRequestBody(), null) }
        // This failure is reported as a toast, not a dialog.
        waitFor { ShadowToast.showedToast(activity.getString(R.string.invalid_file)) }
    }

    /** The connection drops before the answer: each send ends, marked failed. */
    @Test
    fun aDroppedConnectionFailsEachSend() {
        // Every request is read, then its connection closed, so each send below fails before any
        // answer arrives.
        mock.dispatcher = AppTestSupport.dropsEachConnection
        // Gives the session a partner token and client type before any send.
        OtherGcmToken = "token"
        OtherClientType = "ANDROID"
        // A real file on disk for the video; all five messages share this media.
        val clip = File(activity.cacheDir, "clip.mp4").apply { writeText("clip") }
        val media = MediaEntity(null, Uri.fromFile(clip), clip.path, null, null, "mp4", null, null, MediaEntity.MediaType.VIDEO, null, 64, 48)
        // Five messages, one for each send method below.
        val sent = List(5) { Message("hi", Message.MessageType.ME_VIDEO, media, Date(), true, false, false, null, 0L, "room") }
        // The same lambda is passed as both success and failure, so the count only shows that each
        // send ended, and the error flags show how.
        var ended = 0
        val end: () -> Unit = { ended++ }
        // The MessageUtils sends use the app's own Retrofit, so withApi swaps in one aimed at the
        // mock and puts the app's back afterwards.
        AppTestSupport.withApi(AppTestSupport.retrofit.newBuilder().baseUrl(mock.url("/")).build()) {
            call { MessageUtils.sendTextMessage(activity, sent[0], onSuccess = end, onFailure = end) }
            call { MessageUtils.sendAudioMessage(activity, sent[1], end, end) }
            call { MessageUtils.sendFaceTalkMessage(activity, sent[2], end, end) }
            call { MessageUtils.sendVideoMessage(activity, sent[3], end) }
            call { MessageUtils.sendVoiceTalkMessage(activity, sent[4], end, end) }
            waitFor { ended == 5 }
            // Every message must end with its error flag set, meaning each send was marked failed.
            assertEquals(List(5) { true }, sent.map { it.error })
        }
    }
}
