/*
 * Checks the payment screen's product list, point ticker and subscription offer, and what each
 * billing outcome does to the user's points on the server. Billing results are set up front
 * through Testing, which is reset before each test, and the screen is built with Robolectric.
 * Outcomes are read from the ticker, toasts, the server's error log and its user record. Two tests
 * begin elsewhere, from a point transfer on the chat screen and from the premium screen, and
 * follow the path into the payment screen.
 */
package kr.pelvara.common.payment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.getDefaultProvider
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClient.Testing
import com.android.billingclient.api.Purchase.PurchaseState
import com.robinhood.ticker.TickerView
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch
import kr.pelvara.common.AppTestSupport
import kr.pelvara.common.AppTestSupport.me
import kr.pelvara.common.AppTestSupport.waitFor
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.R
import kr.pelvara.common.setting.premium.PremiumSubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The payment and premium screens against the billing stand-in (unpaid unless a test sets a purchase) and the server. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    @Before
    fun setUp() {
        // Billing state is reset before the app starts, so purchases or forced results set by an
        // earlier test do not carry over.
        Testing.reset()
        AppTestSupport.start()
    }

    private fun open() = Robolectric.buildActivity(PaymentActivity::class.java).setup().get()

    private fun PaymentActivity.products() = requireViewById<RecyclerView>(R.id.recyclerView)

    /** The total the ticker shows: its text, once it has columns to draw it in (a width), else none. */
    private fun PaymentActivity.points() = requireViewById<TickerView>(R.id.ticker_view).run {
        // Measuring with no bounds gives the ticker a width from its current text. A width of 0
        // returns null, which keeps waitFor polling.
        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        text.takeIf { measuredWidth > 0 }
    }

    private fun PaymentActivity.tapProduct(position: Int) = products().run {
        // The list is measured and laid out at 1080 by 1920 so that view holders exist for its
        // first positions; findViewHolderForAdapterPosition gives null for rows that are not laid
        // out.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun PaymentActivity.shown(id: Int) = requireViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun showsProductsPointsAndOfferAndChargesNothingUnpaid() {
        val screen = open()
        // All three conditions depend on asynchronous loading: four products, the ticker at 100,
        // and the offer visible.
        waitFor { screen.products().adapter?.itemCount == 4 && screen.points() == "100" && screen.shown(R.id.subscribe_layout) }
        assertEquals("${Testing.DEFAULT_PRICE}/${screen.getString(R.string.subscribe_period)}",
            screen.requireViewById<TextView>(R.id.subscribe_price).text)
        screen.tapProduct(0)
        // With no flow result set, the purchase ends as USER_CANCELED. That shows up on the server
        // as a "payment" error, and the points stay at 100.
        waitFor { AppTestSupport.server.errors.any { it["type"] == "payment" && it["error"] == "${BillingResponseCode.USER_CANCELED}" } }
        assertEquals(100, me().point)
    }

    @Test
    fun aPurchaseIsChargedThenConsumedAndThePointsGrow() {
        val screen = open()
        waitFor { screen.products().adapter?.itemCount == 4 }
        // Only the next purchase flow returns OK with a purchased item, so this tap buys product
        // 0.
        Testing.setNextFlowResult(BillingResponseCode.OK, PurchaseState.PURCHASED)
        screen.tapProduct(0)
        // The ticker goes from 100 to 200, and the server record matches. No in-app purchase is
        // left afterwards.
        waitFor { screen.points() == "200" }
        assertEquals(200, me().point)
        assertTrue(Testing.purchases(SkuType.INAPP).isEmpty())
    }

    @Test
    fun aRefusedChargeLeavesThePurchaseUnconsumed() {
        // An owned purchase of point_unknown exists before the screen opens. The charge fails with
        // payment_fail, and the purchase is still there with the points unchanged.
        Testing.addPurchase(SkuType.INAPP, "point_unknown", PurchaseState.PURCHASED)
        val screen = open()
        waitFor { ShadowToast.showedToast(screen.getString(R.string.payment_fail)) }
        assertEquals(1, Testing.purchases(SkuType.INAPP).size)
        assertEquals(100, me().point)
    }

    @Test
    fun aPendingPurchaseIsShownAndNotCharged() {
        Testing.addPurchase(SkuType.INAPP, "point_500", PurchaseState.PENDING)
        val screen = open()
        // exist_pendings is formatted with the number of pending purchases, 1 here.
        waitFor { ShadowToast.showedToast(screen.getString(R.string.exist_pendings, 1)) && screen.shown(R.id.product_pending_description) }
        // settle lets outstanding work run before the points are read.
        AppTestSupport.settle()
        assertEquals(100, me().point)
    }

    @Test
    fun billingSetupFailureClosesTheScreen() {
        // Billing setup answers SERVICE_DISCONNECTED, so the screen finishes after showing
        // billing_setup_fail.
        Testing.setSetupResult(BillingResponseCode.SERVICE_DISCONNECTED)
        val screen = open()
        waitFor { screen.isFinishing }
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.billing_setup_fail)))
    }

    @Test
    fun notEnoughPointsOpensThePaymentScreen() {
        val chat = Robolectric.buildActivity(ChattingActivity::class.java).setup().get()
        // Fetching users with "other-of-" plus the app user's key creates a second user.
        // Transferring 1000 points to that user is expected to start the payment screen from the
        // chat screen.
        AppTestSupport.call("other-of-${me().key}", "GET", "/api/v1/ranchatusers")
        chat.launch { getDefaultProvider().transferPoint(AppTestSupport.server.user("other-of-${me().key}").id, 1000) }
        // peekNextStartedActivity leaves the intent in the queue, so the check can be polled
        // repeatedly.
        waitFor { shadowOf(chat).peekNextStartedActivity()?.component?.className == PaymentActivity::class.java.name }
    }

    @Test
    fun premiumScreenShowsPriceBenefitAndDateAndLeadsToPaymentAndManagement() {
        // 86,400,000 ms is one day, so the premium end date lies one day ahead.
        val until = Date(System.currentTimeMillis() + 86_400_000)
        me().apply { premium = true; premiumUntil = until }
        val screen = Robolectric.buildActivity(PremiumSubscriptionActivity::class.java).setup().get()
        fun text(id: Int) = screen.requireViewById<TextView>(id).text.toString()
        waitFor { text(R.id.premium_price).isNotEmpty() && text(R.id.premium_date_info).isNotEmpty() }
        assertEquals("${Testing.DEFAULT_PRICE}/${screen.getString(R.string.after_yearly)}", text(R.id.premium_price))
        // The end date is expected in yyyy-MM-dd HH:mm:ss inside the premium_subscription_date
        // text.
        assertEquals(screen.getString(R.string.premium_subscription_date, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(until)),
            text(R.id.premium_date_info))
        assertTrue(text(R.id.premium_benefit).startsWith("No ads"))
        screen.requireViewById<View>(R.id.premium_payment_button).performClick()
        assertEquals(PaymentActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        screen.requireViewById<View>(R.id.premium_manage).performClick()
        // The manage button opens the store's subscriptions page as a URL.
        assertEquals("http://play.google.com/store/account/subscriptions", shadowOf(screen).nextStartedActivity.dataString)

        // With premium set, the payment screen keeps its subscription offer hidden. settle makes
        // the check run after loading has finished, not before the offer could have appeared.
        val payment = open()
        waitFor { payment.points() == "100" }
        AppTestSupport.settle()
        assertEquals(View.GONE, payment.requireViewById<View>(R.id.subscribe_layout).visibility)
    }
}
