/*
 * Starts the chat server replacement, points the app at it, builds the main activity and runs its
 * main looper for three seconds so that answers from network threads can arrive. It then draws the
 * decor view into a bitmap, saves it as a PNG and prints the activity title and every visible
 * non-blank text in the view tree. The server is stopped at the end.
 */
package kr.pelvara.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import chatserver.ChatServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the chat server replacement on this machine, then the real Application and
 * main screen under Robolectric; writes the screen to target/screens/main.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = ChatServer.start()
        // Must be set before the activity's first API call, since the app reads it at that point.
        System.setProperty("chat.api.url", server.baseUrl())
        val activity = Robolectric.buildActivity(ChattingActivity::class.java).setup().get()
        // A fixed three-second window instead of a condition: idling plus short sleeps lets
        // network threads post their results.
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val root = activity.window.decorView
        // Sized from the laid-out decor view; createBitmap throws if the width or height is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // mkdirs creates target/screens when it is missing.
        val file = File("target/screens/main.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath} (${root.width}x${root.height}); it shows:")
        println("  [title] ${activity.title}")
        show(root)
        server.stop()
    }

    private fun show(view: View) {
        // A view that is not visible hides its whole subtree, so the recursion stops here.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  [${view.javaClass.simpleName}] ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
