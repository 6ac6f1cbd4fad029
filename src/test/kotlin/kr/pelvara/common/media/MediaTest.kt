/*
 * Walks the chat's gallery flow across its three activities: the chat opens MediaPickActivity for
 * albums, which opens MediaListActivity for the grid, and the results are handed back by hand in
 * reverse order because Robolectric doesn't chain them. The MediaStore is replaced by
 * MediaHost.gallery rows, which feed both the album counts and the grid. A pick either finishes
 * the grid and reaches the partner, or leaves the grid open with a toast.
 */
package kr.pelvara.common.media

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.R
import kr.pelvara.common.chat.ChatScreen
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.media.MediaHost.download
import kr.pelvara.common.media.MediaHost.gallery
import kr.pelvara.common.media.MediaHost.panel
import kr.pelvara.common.media.MediaHost.partnerGot
import kr.pelvara.common.media.MediaHost.photo
import kr.pelvara.common.photo.MediaListActivity
import kr.pelvara.common.photo.MediaPickActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The gallery from the attach panel: albums, the grid, and the pick sent by the chat. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaTest {
    /**
     * The test's application, used for its cache folder, strings and the storage permission set in
     * setUp.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var chat: ChatScreen

    @Before
    fun setUp() {
        AppTestSupport.start()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        chat = ChatScreen()
    }

    @After
    fun tearDown() = chat.close()

    /** Row [i] of a loaded list, laid out as on screen. */
    private fun Activity.row(id: Int, count: Int, i: Int): View = requireViewById<RecyclerView>(id).run {
        // Waits for the list to load exactly count items, so the row index refers to loaded data.
        waitFor { adapter?.itemCount == count }
        // An exact 1080x1920 measure and layout make the RecyclerView bind its rows; without it no
        // view holder exists and the lookup returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(vararg ids: Int) = ids.map { requireViewById<TextView>(it).text.toString() }

    /** Gallery → album [album] of [albums] → item [item] of [items], handed back to the chat; returns the grid. */
    private fun pick(album: Int, albums: Int, item: Int, items: Int, check: (MediaPickActivity, MediaListActivity) -> Unit = { _, _ -> }): MediaListActivity {
        chat.panel().requireViewById<View>(R.id.layout_gallery).performClick()
        // The gallery item starts the album picker for a result.
        val opened = shadowOf(chat.activity).nextStartedActivityForResult
        val pick = Robolectric.buildActivity(MediaPickActivity::class.java, opened.intent).setup().get()
        pick.row(R.id.recyclerView, albums, album).performClick()
        // Tapping an album starts the grid for a result.
        val grid = shadowOf(pick).nextStartedActivityForResult
        val list = Robolectric.buildActivity(MediaListActivity::class.java, grid.intent).setup().get()
        // Runs with both screens open, before any item is picked.
        check(pick, list)
        list.row(R.id.media_list, items, item).performClick()
        // Only a grid that finished, i.e. accepted the pick, has results to pass on; a refused
        // pick sends nothing.
        if (list.isFinishing) {
            // The grid's result goes to the album picker, then the picker's result to the chat.
            shadowOf(pick).receiveResult(grid.intent, Activity.RESULT_OK, shadowOf(list).resultIntent)
            shadowOf(chat.activity).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        }
        return list
    }

    @Test
    fun picksFromAnAlbumAndSendsIt() {
        chat.connect()
        // Writes the decoded bytes of a small GIF to c.gif.
        val gif = File(app.cacheDir, "c.gif").apply { writeBytes(Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", 0)) }
        val photo = photo(File(app.cacheDir, "a.jpg"))
        // Images have a null duration, so they answer image queries; the video's 65000 ms answer
        // video queries. Two rows share the "Camera" bucket and one is "Download", giving album
        // counts of 3, 2 and 1.
        gallery(listOf(photo.path, 300, "cam", "Camera", photo.length(), null), listOf("/sdcard/b.mp4", 200, "cam", "Camera", 1000L, 65000L),
            listOf(gif.path, 100, "dl", "Download", gif.length(), null))
        // A GIF goes as it is.
        pick(2, 3, 0, 1) { albums, grid ->
            assertEquals(listOf(listOf("All", "3"), listOf("Camera", "2"), listOf("Download", "1")),
                (0..2).map { albums.row(R.id.recyclerView, 3, it).text(R.id.textViewAlbumName, R.id.textViewMediaCount) })
            assertEquals("Download", grid.title)
        }
        // The GIF reaches the partner with its bytes unchanged.
        assertArrayEquals(gif.readBytes(), download(chat.partnerGot("IMAGE_MESSAGE")["imageFullUrl"]))
        // A still image goes as an image, a video as a video; the grid shows a video's length.
        pick(0, 3, 0, 3) { _, grid -> assertEquals(listOf("Video [01:05]"), grid.row(R.id.media_list, 3, 1).text(R.id.video_duration)) }
        assertEquals(listOf("40", "30"), chat.partnerGot("IMAGE_MESSAGE").let { listOf(it["width"], it["height"]) })
        // The GIF and the photo are both sent as image messages.
        assertEquals(listOf(MessageType.ME_IMAGE, MessageType.ME_IMAGE), chat.messages().takeLast(2).map { it.type })
        // The "Camera" album's video points at /sdcard/b.mp4, which the test never writes.
        pick(1, 3, 1, 2)
        waitFor { ShadowDialog.getLatestDialog() != null }
        // The video's file is gone from the device.
        assertEquals(app.getString(R.string.fileNotFound), (ShadowDialog.getLatestDialog() as AlertDialog)
            .requireViewById<TextView>(android.R.id.message).text)
        assertEquals(MessageType.ME_VIDEO, chat.messages().last().type)
    }

    @Test
    fun refusesAVideoOverThirtyMiB() {
        // 31 shl 20 is 31 × 1,048,576 = 32,505,856 bytes, just over 30 MiB.
        gallery(listOf("/sdcard/big.mp4", 100, "cam", "Camera", 31L shl 20, 1000L))
        // Albums are "All" and "Camera", each with the one video.
        val grid = pick(0, 2, 0, 1)
        assertEquals(app.getString(R.string.video_too_large), ShadowToast.getTextOfLatestToast())
        // The grid stays open, so nothing is handed back to the chat.
        assertFalse(grid.isFinishing)
    }
}
