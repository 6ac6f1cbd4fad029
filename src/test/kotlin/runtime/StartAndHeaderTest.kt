/*
 * Checks two helpers. d_2 asks a list of Glide ImageHeaderParsers in turn for an image's type or
 * orientation, and startCoroutineCancellable and startCoroutine run a suspend block and report its
 * outcome to a completion. The header test feeds small hand-made JPEG and PNG headers and a parser
 * that consumes bytes without answering. It shows that later parsers still read from the start and
 * that the first definite answer ends the search. The coroutine test checks that a result, a
 * thrown exception and a later resumption all reach the completion, and that a context
 * thread-local is set only while the block runs.
 */
package runtime

import app.coroutines.startCoroutineCancellable
import android.app.Application
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.d_2
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import java.io.ByteArrayInputStream
import java.io.FilterInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.asContextElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StartAndHeaderTest {
    // SOI, then an APP1 Exif segment (big-endian TIFF) whose IFD0 holds Orientation = 6, then EOI.
    private val jpeg = bytes(
        0xFF, 0xD8, 0xFF, 0xE1, 0x00, 0x22, 'E'.code, 'x'.code, 'i'.code, 'f'.code, 0, 0,
        'M'.code, 'M'.code, 0x00, 0x2A, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
        0xFF, 0xD9
    )
    // PNG signature and an IHDR chunk of a 1x1 RGB image (colour type 2, no alpha).
    private val png = bytes(0x89, 'P'.code, 'N'.code, 'G'.code, 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 13,
        'I'.code, 'H'.code, 'D'.code, 'R'.code, 0, 0, 0, 1, 0, 0, 0, 1, 8, 2, 0, 0, 0, 0, 0, 0, 0, 0)
    private val pool = LruArrayPool()

    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }
    // A stream without mark/reset, so d_2 has to buffer it itself.
    private fun unmarkable(data: ByteArray): InputStream =
        object : FilterInputStream(ByteArrayInputStream(data)) { override fun markSupported() = false }

    /** Reads ahead and answers nothing definite, like a parser for another format. */
    private class Skimming(val type: ImageType = ImageType.UNKNOWN, val orientation: Int = -1) : ImageHeaderParser {
        /**
         * calls counts both stream methods and getType on a buffer, but not getOrientation on a
         * buffer.
         */
        var calls = 0
        /**
         * Reads 12 bytes before answering, so the next parser would see a spent stream unless d_2
         * rewinds it.
         */
        override fun getType(`is`: InputStream): ImageType { calls++; `is`.read(ByteArray(12)); return type }
        /**
         * Moves the buffer position to 12, so the next parser would start past the header unless
         * d_2 resets it.
         */
        override fun getType(byteBuffer: ByteBuffer): ImageType { calls++; byteBuffer.position(12); return type }
        override fun getOrientation(`is`: InputStream, byteArrayPool: ArrayPool): Int { calls++; `is`.read(ByteArray(12)); return orientation }
        override fun getOrientation(byteBuffer: ByteBuffer, byteArrayPool: ArrayPool) = orientation
    }

    @Test fun headerParsersFirstDefiniteAnswerWinsOnARewoundStream() {
        val glide = DefaultImageHeaderParser()
        val skim = Skimming()
        // The skimmer has already read 12 bytes of a stream without mark support, yet Glide still
        // finds the JPEG. So d_2 gave Glide the stream from its start.
        assertEquals(ImageType.JPEG, d_2.getType(listOf(skim, glide), unmarkable(jpeg), pool))
        assertEquals(ImageType.PNG, d_2.getType(listOf(skim, glide), ByteArrayInputStream(png), pool))
        assertEquals(6, d_2.getOrientation(listOf(skim, glide), unmarkable(jpeg), pool))
        // PNG carries no orientation here, so every parser answers -1 and that is the result.
        assertEquals(-1, d_2.getOrientation(listOf(skim, glide), unmarkable(png), pool))
        assertEquals(ImageType.PNG, d_2.getType(listOf(skim, glide), ByteBuffer.wrap(png)))
        // Four stream calls plus one buffer call make 5, so the skimmer was asked every time and
        // its unknown answers never ended the search.
        assertEquals(5, skim.calls)

        val gif = Skimming(ImageType.GIF, 3)
        val last = Skimming()
        // The first parser answers GIF even for PNG bytes, and that definite answer wins over
        // Glide's.
        assertEquals(ImageType.GIF, d_2.getType(listOf(gif, glide, last), unmarkable(png), pool))
        // Orientation 3 from the first parser likewise beats the 6 that Glide would read from the
        // JPEG.
        assertEquals(3, d_2.getOrientation(listOf(gif, glide, last), unmarkable(jpeg), pool))
        // last is never asked, because the search stops at the first definite answer.
        assertEquals(0, last.calls)

        // A null stream or buffer gives the unknown answers without an exception, and so does an
        // empty parser list.
        assertEquals(ImageType.UNKNOWN, d_2.getType(listOf(glide), null as InputStream?, pool))
        assertEquals(-1, d_2.getOrientation(listOf(glide), null as InputStream?, pool))
        assertEquals(ImageType.UNKNOWN, d_2.getType(listOf(glide), null))
        assertEquals(ImageType.UNKNOWN, d_2.getType(emptyList(), ByteArrayInputStream(png), pool))
    }

    @Test fun startedBlockResumesItsCompletionWithResultOrException() {
        val got = mutableListOf<Result<Int>>()
        val local = ThreadLocal<String>()
        // The completion's context holds a thread-local element with value "inside", and each
        // Result it receives is appended to got.
        val completion = Continuation<Int>(local.asContextElement("inside")) { got += it }
        // Fails unless the thread-local holds "inside" while the block runs.
        val length: suspend (String) -> Int = { assertEquals("inside", local.get()); it.length }
        length.startCoroutineCancellable("four", completion)
        // The block finishes before the call returns, and the thread-local is unset again
        // afterwards.
        assertNull(local.get())
        val failing: suspend (String) -> Int = { throw IllegalStateException(it) }
        // The exception reaches the completion as a failed Result and does not propagate from the
        // call.
        failing.startCoroutineCancellable("broken", completion)
        var later: Continuation<Int>? = null
        // Suspends and stores its continuation, so nothing reaches the completion until it is
        // resumed.
        val suspending: suspend (String) -> Int = { suspendCoroutine { c -> later = c } + it.length }
        suspending.startCoroutineCancellable("ab", completion)
        // Only two results have arrived so far, because the third block is still suspended.
        assertEquals(2, got.size)
        // Resuming with 5 finishes the block, and 5 plus the length of "ab" gives 7.
        later!!.resume(5)

        assertEquals(Result.success(4), got[0])
        assertEquals("broken", (got[1].exceptionOrNull() as IllegalStateException).message)
        assertEquals(Result.success(7), got[2])
        assertEquals(3, got.size)

        // Calls startCoroutine directly through a Function2 cast with a trailing null argument.
        // The block returns 5, the length of "three", which arrives as got[3].
        val count: suspend (String) -> Int = { it.length }
        @Suppress("UNCHECKED_CAST")
        app.coroutines.CoroutinesKt.startCoroutine(count as Function2<String, Continuation<Int>, Any?>, "three",
            Continuation<Int>(EmptyCoroutineContext) { got += it }, null)
        assertEquals(Result.success(5), got[3])
    }
}
