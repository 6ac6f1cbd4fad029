/*
 * Robolectric tests of shared utilities: blur, root and VPN checks, string helpers, image
 * compression and the loading dialog of launchWithProgress. Tests that use preferences or cache
 * files call CommonApp.init with the test application first.
 */
package app.util

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import app.blur.FastBlur
import app.common.CommonApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilitiesTest {
    @Test fun blurSpreadsAPixelToItsNeighboursAndLeavesTheSource() {
        // A transparent 5x1 row with one white pixel at x=2, so the blur can be read along one
        // line.
        val source = Bitmap.createBitmap(5, 1, Bitmap.Config.ARGB_8888).apply { setPixel(2, 0, Color.WHITE) }
        val blurred = FastBlur.blur(source, 1, false)
        // The source pixel is still white, so blur wrote its result elsewhere.
        assertEquals(Color.WHITE, source.getPixel(2, 0))
        // Radius 1 mixes the white centre with its dark neighbours, so its red falls strictly
        // between 0 and 255.
        assertTrue(Color.red(blurred.getPixel(2, 0)) in 1..254)
        assertTrue(Color.red(blurred.getPixel(1, 0)) > 0)
        // x=0 and x=4 lie two pixels from the white one, beyond radius 1, so their red stays 0.
        assertEquals(0, Color.red(blurred.getPixel(0, 0)) + Color.red(blurred.getPixel(4, 0)))
        // Radius 0 yields null.
        assertNull(FastBlur.blur(source, 0, false))
    }

    @Test fun rootCheckHonoursTheStoredAnswerAndVpnFollowsTheActiveNetwork() {
        val app = RuntimeEnvironment.getApplication()
        CommonApp.init(app)
        PrefUtils.init()
        // The stored answer under "rooting.device" decides isRooted.
        PrefUtils.putBoolean("rooting.device", false)
        assertFalse(RootUtils.isRooted())

        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // No VPN transport is set on the active network yet.
        assertFalse(RootUtils.isVpnConnected())
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        // Giving the active network VPN transport flips isVpnConnected.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, vpn)
        assertTrue(RootUtils.isVpnConnected())
    }

    @Test fun joinAndCompareStrings() {
        assertEquals("a, b, c", ListJoiner.INSTANCE.join(listOf("a", "b", "c"), ", "))
        assertTrue(StringUtils.allEqual("x", "x"))
        assertFalse(StringUtils.allEqual("x", "y"))
        // An empty argument list counts as not all equal.
        assertFalse(StringUtils.allEqual())
    }

    /**
     * Native graphics, so images are really decoded.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anImageThatCannotBeDecodedLeavesNoFile() {
        CommonApp.init(RuntimeEnvironment.getApplication())
        CacheFiles.clearTempFiles()
        val notImage = CacheFiles.newCacheFile("jpg").apply { writeText("not an image") }
        // Text named as a jpg cannot be decoded, and no output file may remain after both steps.
        assertFalse(CacheFiles.compressToSize(CacheFiles.compressImage(notImage), 1L shl 20).exists())
    }

    @Test fun loadingDialogGoesWhenItsBlockIsCancelled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The block only ends when cancelled, so the dialog stays up until then.
        val job = CoroutineScope(Dispatchers.Main).launchWithProgress(activity) { awaitCancellation() }
        // Runs the main looper so the coroutine starts and shows the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        job.cancel()
        // Runs the cancellation's completion so the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
