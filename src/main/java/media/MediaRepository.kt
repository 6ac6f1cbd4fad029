/*
 * Queries the MediaStore image and video tables, builds one MediaEntity per row with a file Uri
 * made from the DATA path, and joins both lists into one sorted list. The Flowable runs the
 * queries only when subscribed, on the thread that subscribes.
 */
package media

import android.net.Uri
import android.provider.MediaStore
import app.util.CacheFiles
import app.common.CommonApp
import io.reactivex.rxjava3.core.Flowable
import kr.pelvara.common.photo.MediaEntity
import java.io.File

/** The device's images and videos from the MediaStore as file Uris, newest first. */
object MediaRepository {
    fun loadMedias(): Flowable<List<MediaEntity>> = Flowable.fromCallable {
        (query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaEntity.MediaType.IMAGE) +
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaEntity.MediaType.VIDEO)).sorted()
    }

    private fun query(table: Uri, type: MediaEntity.MediaType): List<MediaEntity> {
        val video = type == MediaEntity.MediaType.VIDEO
        // Index order matters: positions 0 to 5 are id, path, date, bucket id, bucket name and
        // size. DURATION is appended as position 6 only for videos, which is why i[6] is read only
        // then.
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE) + if (video) arrayOf(MediaStore.Video.VideoColumns.DURATION) else emptyArray()
        val medias = mutableListOf<MediaEntity>()
        // A null cursor skips the loop and yields an empty list; use closes the cursor.
        CommonApp.context.contentResolver.query(table, columns, null, null, null)?.use { c ->
            val i = columns.map { c.getColumnIndexOrThrow(it) }
            while (c.moveToNext()) {
                val path = c.getString(i[1])
                // DATE_ADDED is in seconds, so it is multiplied into milliseconds, e.g. 1,000
                // becomes 1,000,000.
                medias += MediaEntity(c.getLong(i[0]), Uri.fromFile(File(path)), null, if (video) c.getLong(i[6]) else null,
                    c.getLong(i[2]) * 1000, CacheFiles.getExtension(path), c.getString(i[3]), c.getString(i[4]), type,
                    c.getLong(i[5]), null, null)
            }
        }
        return medias
    }
}
