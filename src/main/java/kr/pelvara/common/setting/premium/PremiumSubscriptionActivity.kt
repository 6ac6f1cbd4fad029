/*
 * Drives the premium subscription screen through two independent loads. The first connects a Play
 * Billing client, fetches the product id from the default provider, queries that subscription's
 * details, then shows the price and wires the payment button. The second fetches benefit
 * information and shows the description and, for some states, an expiry date. The payment button
 * gets its click listener here only after the billing query has found the product. A separate row
 * opens the Play Store page for managing subscriptions.
 */
package kr.pelvara.common.setting.premium

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetailsParams
import java.text.SimpleDateFormat
import kotlinx.coroutines.launch
import kr.pelvara.common.payment.PaymentActivity
import kr.pelvara.common.utils.showToast
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import app.util.getDefaultProvider
import app.util.launchWithProgress

class PremiumSubscriptionActivity : BaseActivity() {

    /**
     * Assigned at the start of onCreate; the connection listener below relies on it when it
     * reconnects and queries.
     */
    private lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)
        setTitle(R.string.premium_label)

        // Purchase updates sent to this client are ignored; the payment button hands off to
        // PaymentActivity instead.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener { _, _ -> }
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // 0 is the OK response code, so any other result shows a toast and closes the
                // screen.
                if (billingResult.responseCode != 0) {
                    showToast(R.string.faile_to_login)
                    finish()
                    return
                }
                // Runs in the activity's own coroutine scope, without the progress indicator that
                // the benefit load below uses.
                this@PremiumSubscriptionActivity.launch {
                    getDefaultProvider().getSubscription().body()?.let { subscribe ->
                        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setType(BillingClient.SkuType.SUBS)
                            .setSkusList(
                                listOf(subscribe.productId)
                            ).build()) { _, skuDetailsList ->
                                skuDetailsList?.firstOrNull()?.let {
                                    // runOnUiThread posts the change to the main thread, or runs
                                    // it at once if the callback is already there.
                                    runOnUiThread {
                                        findViewById<TextView>(R.id.premium_price).visibility = View.VISIBLE
                                        // Shows the product's formatted price, a slash, then the
                                        // after_yearly text.
                                        findViewById<TextView>(R.id.premium_price).text = "${it.price}/${getString(R.string.after_yearly)}"
                                    }
                                    // Only the first returned product is used; a null or empty
                                    // result leaves the price hidden and adds no listener.
                                    findViewById<Button>(R.id.premium_payment_button).setOnClickListener {
                                        startActivity(
                                            Intent(this@PremiumSubscriptionActivity, PaymentActivity::class.java))
                                    }
                                }
                            }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                // Reconnects with the same listener, so a later successful setup runs the fetch
                // and query again.
                billingClient.startConnection(this)
            }

        })

        // Runs alongside the billing setup, so either load may finish first.
        launchWithProgress(this) {
            getDefaultProvider().getSubscribeBenefit().body()?.let { subscribeInfo ->
                findViewById<TextView>(R.id.premium_benefit).text = subscribeInfo.benefitDescription

                // Uses the default locale and a 24-hour clock.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // ACTIVE and CANCEL each show the expiry date with their own string; every other
                // state hides the date row.
                when (subscribeInfo.state) {
                    SubscribeState.ACTIVE -> {
                        findViewById<TextView>(R.id.premium_date_info).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.premium_date_info).text = getString(R.string.premium_subscription_date, simpleDateFormat.format(subscribeInfo.expiredAt))
                    }
                    SubscribeState.CANCEL -> {
                        findViewById<TextView>(R.id.premium_date_info).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.premium_date_info).text = getString(R.string.premium_cancel_date, simpleDateFormat.format(subscribeInfo.expiredAt))
                    }
                    else -> {
                        findViewById<TextView>(R.id.premium_date_info).visibility = View.GONE
                    }
                }
            }
        }

        // Opens the subscription page in whichever app handles the view intent for that URL.
        findViewById<LinearLayout>(R.id.premium_manage).setOnClickListener {
            val url = "http://play.google.com/store/account/subscriptions"
            Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }.run(::startActivity)
        }
    }

}
