package kr.pelvara.common

import android.view.View
import com.google.android.gms.ads.AdView
import com.google.firebase.messaging.FirebaseMessaging
import kr.pelvara.common.AppTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The main screen's banner follows the user's viewAd from GET /api/v1/ranchatusers, checked again on a PREMIUM push. */
@RunWith(RobolectricTestRunner::class)
class BannerTest {

    @Before
    fun setUp() {
        AppTestSupport.start()
    }

    /**
     * Each call builds a new activity and returns its banner.
     */
    private fun banner() = Robolectric.buildActivity(ChattingActivity::class.java).setup().get().requireViewById<AdView>(R.id.adView)

    @Test
    fun shownToAUserWhoSeesAds() {
        val banner = banner()
        waitFor { banner.visibility == View.VISIBLE }
    }

    @Test
    fun hiddenFromAUserWithoutAds() {
        // Set before the activity exists, so its first user fetch already sees premium.
        AppTestSupport.me().premium = true
        val banner = banner()
        // Waits until no HTTP call is left, so the state checked is the one after the user fetch.
        AppTestSupport.settle()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun goesOnAPremiumPushForAUserWhoNoLongerSeesAds() {
        val banner = banner()
        waitFor { banner.visibility == View.VISIBLE }
        // The server flag is flipped first, so the check the push triggers finds premium.
        AppTestSupport.me().premium = true
        FirebaseMessaging.deliver(RuntimeEnvironment.getApplication(), mapOf("type" to "PREMIUM"))
        waitFor { banner.visibility == View.GONE }
    }
}
