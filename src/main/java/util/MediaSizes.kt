package util

import android.graphics.BitmapFactory
import android.util.Pair

/** Width and height of an image file, read from its header. */
object MediaSizes {
    @JvmStatic
    fun measure(path: String): Pair<Int, Int> {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // Only the bounds are decoded. For an undecodable file both sizes are -1.
        BitmapFactory.decodeFile(path, options)
        return Pair(options.outWidth, options.outHeight)
    }
}
