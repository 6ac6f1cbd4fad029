package kr.pelvara.common.media

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.server
import kr.pelvara.common.AppTestSupport.tokenOf
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import kr.pelvara.common.chat.ChatScreen
import kr.pelvara.common.widget.AttachView
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.OutputStream

/** What the host gives the media jobs (camera pictures, the MediaStore) and the partner's side of them. */
object MediaHost {
    private val http = OkHttpClient()

    /** Each test's application is a new install with its own cache folder: FileProvider forgets the previous one's. */
    fun newDevice() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** A 40x30 JPEG as a camera writes it. */
    fun photo(out: OutputStream) = out.use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

    fun photo(file: File) = file.also { photo(it.outputStream()) }

    /** The MediaStore holding [rows]: path, date (s), bucket id, bucket name, size, duration (videos only). */
    fun gallery(vararg rows: List<Any?>) {
        val columns = arrayOf("_id", "_data", "date_added", "bucket_id", "bucket_display_name", "_size", "duration")
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(columns).apply {
                // A row with a duration (index 5) is listed only for video URIs, and any other row
                // only for the rest. Its _id is its position, so with [photo, video] the image
                // query returns id 0 and the video query id 1.
                rows.forEachIndexed { i, r -> if ((r[5] != null) == uri.path!!.contains("video")) addRow(listOf(i) + r) }
            }
            override fun onCreate() = true
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
    }

    /** The attach panel, opened as on a phone: the keyboard first shrinks the screen, then the attach button. */
    fun ChatScreen.panel(): AttachView {
        // The same two layouts as in a room: 470 tall, then 200 with the keyboard up.
        activity.requireViewById<View>(R.id.main_layout).apply { layout(0, 0, 320, 470); layout(0, 0, 320, 200) }
        activity.requireViewById<View>(R.id.attach_button).performClick()
        return activity.requireViewById(R.id.attach_view)
    }

    /** The next push of [type] the server sent the partner. */
    fun ChatScreen.partnerGot(type: String): Map<String, String> {
        var push: Map<String, String>? = null
        // Polls until a push of this type arrives; when several match, the last one is kept.
        waitFor { push = server.takePushes(tokenOf(partner)).lastOrNull { it["type"] == type }; push != null }
        return push!!
    }

    /** The player dialog a voice row opens plays [uri] (as the host's player knows it) and closes. */
    fun ChatScreen.playsBack(uri: String) {
        // Without this entry the host player has no duration for the URI; with it the clip is 3000
        // ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), ShadowMediaPlayer.MediaInfo(3000, 0))
        AppTestSupport.idle()
        val view = (activity.supportFragmentManager.findFragmentByTag("GenderSelectDialog") as DialogFragment).requireView()
        view.requireViewById<View>(R.id.playButton).performClick()
        waitFor { view.requireViewById<TextView>(R.id.timeText).text == "00:01" }
        view.requireViewById<View>(R.id.closeButton).performClick()
        AppTestSupport.idle()
    }

    /**
     * A null url fails at once.
     */
    fun download(url: String?): ByteArray = http.newCall(Request.Builder().url(url!!).build()).execute().use { it.body!!.bytes() }

    /** The partner uploads [bytes] as the file part [part] to [path], with the text [fields]. */
    fun ChatScreen.partnerUploads(path: String, part: String, name: String, bytes: ByteArray, vararg fields: Pair<String, String>) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(part, name, bytes.toRequestBody())
        fields.forEach { body.addFormDataPart(it.first, it.second) }
        val request = Request.Builder().url(server.baseUrl() + path.removePrefix("/")).header("X-User-Key", partner)
            .header("X-Fcm-Token", tokenOf(partner)).post(body.build()).build()
        // Anything but a 200 fails the test, with the response body as the message.
        http.newCall(request).execute().use { check(it.code == 200) { it.body!!.string() } }
        AppTestSupport.idle()
    }
}
