/*
 * Sells in-app point products and a subscription through Google Play Billing, while the app server
 * records each purchase and reports the user's points. onCreate builds the BillingClient, and once
 * setup reports OK it loads existing in-app purchases, consumes the purchased ones, and fetches
 * the sellable SKU names from the server. It then matches those names to Play SKU details to fill
 * a two-column grid. A tap in the grid or on the subscribe button starts a billing flow, and Play
 * answers through onPurchasesUpdated, which passes non-renewing purchases to consumeProductId.
 * That method registers the purchase with the server and consumes it in Play only when the server
 * returns a body, then refreshes points and the pending-purchase notice.
 */
package kr.pelvara.common.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import bus.RxBus
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.robinhood.ticker.TickerView
import app.common.AppText
import app.dialog.GridSpacingItemDecoration
import event.RefreshPurchasesEvent
import event.UserPointChangedEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch
import kr.pelvara.common.setting.premium.SubscribeState
import kr.pelvara.common.utils.showToast
import kr.pelvara.common.utils.showToastMessage
import app.util.DensityHelper
import util.NumberFormatter
import app.util.PrefUtils
import app.util.getDefaultProvider
import app.util.launchWithProgress

class PaymentActivity : BaseActivity(), PurchasesUpdatedListener {

    /**
     * Assigned in onCreate. Every query, consume and billing flow in this class goes through it,
     * so none of those paths may run before onCreate has built it.
     */
    private lateinit var billingClient: BillingClient

    /* --------------------------------------------------------
     * Purchases
     * -------------------------------------------------------- */

    private fun queryPurchases() {
        // Looks up the current in-app purchases and passes them to checkPendingPurchases, which
        // only toggles the pending notice and consumes nothing. Called after each consume, after a
        // failed server registration, and on RefreshPurchasesEvent.
        billingClient.queryPurchasesAsync(
            BillingClient.SkuType.INAPP
        ) { billingResult, purchasesList ->
            checkPendingPurchases(billingResult, purchasesList)
        }
    }

    /**
     * A pending purchase only produces a toast and is left in Play. Any other state is registered
     * with the server first, and the Play consume happens only after that call returns a body. The
     * callback may be null, as it is when called from onPurchasesUpdated.
     */
    private fun consumeProductId(purchase: Purchase, callback: (() -> Unit)?) {
        /**
         * See [PurchaseState.PURCHASED] and [PurchaseState.PENDING]
         */
        if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            showToast(R.string.purchase_ing_desc)
        } else {
            // Copies the Play purchase into the server request. The first SKU is sent as its own
            // field besides the full skus list, so the purchase must carry at least one SKU.
            val request = PurchaseRequest(
                purchase.orderId,
                purchase.packageName,
                purchase.skus[0],
                purchase.purchaseTime,
                purchase.purchaseToken,
                purchase.purchaseState,
                purchase.developerPayload,
                purchase.isAcknowledged,
                purchase.isAutoRenewing,
                purchase.originalJson,
                purchase.signature,
                purchase.skus
            )
            // The server call and everything after it run in a coroutine started from this
            // activity.
            launchWithProgress(this) {
                val result = getDefaultProvider()
                    .purchase(request)
                    .body()
                // A null body counts as failure. The purchase then stays unconsumed in Play and
                // appears again in the next queryPurchasesAsync result, where the startup path in
                // onCreate consumes it again.
                if (result != null) {
                    showToast(R.string.purchase_desc)
                    // 성공한 경우에만 구글 플레이에 올바르게 채워졌는지 리턴
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(request.purchaseToken)
                        .build()

                    // The consume result is not inspected. Points, the callback, the preference
                    // and the purchase query all run whatever billingResult reports.
                    billingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                        refreshUserPoint(animate = true)
                        if (callback != null) {
                            callback()
                        }
                        // Resets the boolean preference stored under this key to false after each
                        // registered and consumed purchase.
                        PrefUtils.putBoolean("do.not.ask.gender", false)
                        queryPurchases()
                    }
                } else {
                    // On failure the callback still runs, right after the purchase query is
                    // started, so callers are notified on both outcomes.
                    showToast(R.string.payment_fail, Toast.LENGTH_SHORT)
                    queryPurchases()
                    if (callback != null) {
                        callback()
                    }
                }
            }
        }
    }

    /**
     * Adapter for the point-product grid. Items arrive from onCreate already paired with their
     * SkuDetails, so item.skuDetails is set before any row is bound.
     */
    inner class PurchaseAdapter(private val items: List<SkuItemDto>) :
        RecyclerView.Adapter<PurchaseAdapter.PurchaseViewHolder>() {

        inner class PurchaseViewHolder(parent: ViewGroup) :
            RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_payment_item_purchase, parent, false)
            )

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: PurchaseViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.apply {
                findViewById<TextView>(R.id.product_price).text = item.skuDetails.price
                findViewById<TextView>(R.id.product_point).text = item.formatAmount
                // isTimeType switches between the bonus label and the point icon, so exactly one
                // of the two is visible in each row.
                findViewById<TextView>(R.id.product_bonus).visibility =
                    if (item.isTimeType) View.VISIBLE else View.GONE
                findViewById<ImageView>(R.id.icon_point).visibility =
                    if (item.isTimeType) View.GONE else View.VISIBLE
                // The listener is set on every bind, so a recycled row always buys the item at its
                // current position.
                setOnClickListener {
                    launchPurchaseFlow(item, it)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseViewHolder {
            return PurchaseViewHolder(parent)
        }

        /* --------------------------------------------------------
         * Internal private functions
         * -------------------------------------------------------- */

        private fun launchPurchaseFlow(item: SkuItemDto, view: View) {
            // Account and profile ids are the same string: the app identifier and a resource
            // suffix joined by a hyphen. The subscribe button builds the same pair.
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(item.skuDetails)
                .setObfuscatedAccountId("${AppText.getIdentifier()}-${getString(R.string.account_id_suffix)}")
                .setObfuscatedProfileId("${AppText.getIdentifier()}-${getString(R.string.account_id_suffix)}")
                .build()
            // The outcome of the flow is not returned here; it arrives asynchronously in
            // onPurchasesUpdated.
            billingClient.launchBillingFlow(this@PaymentActivity, flowParams)
        }
    }

    /* --------------------------------------------------------
     * subscription
     * -------------------------------------------------------- */

    private fun refreshPremiumLayout() {
        // Two independent coroutines run here. The first fills the benefit text from the server,
        // and the second looks up the subscription SKU in Play to show its price and wire the
        // subscribe button.
        launch {
            val benefit = getDefaultProvider()
                .getSubscribeBenefit()
                .body()
            if (benefit != null) {
                findViewById<TextView>(R.id.premium_layout_description).text =
                    benefit.benefitDescription
                // Pattern used to print expiredAt in the premium description strings.
                val simpleDateFormat = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
                )
                // The ACTIVE and CANCEL branches read expiredAt with !!, so the server must send
                // it for those states. Any other state only hides the description view.
                when (benefit.state) {
                    SubscribeState.ACTIVE -> {
                        findViewById<TextView>(R.id.premium_this_month_description).apply {
                            visibility = View.VISIBLE
                            text = getString(
                                R.string.premium_this_month_description,
                                simpleDateFormat.format(benefit.expiredAt!!)
                            )
                        }
                        findViewById<TextView>(R.id.premium_this_month_description).apply {
                            visibility = View.VISIBLE
                            text = getString(
                                R.string.premium_next_month_description,
                                simpleDateFormat.format(benefit.expiredAt!!)
                            )
                        }
                        findViewById<TextView>(R.id.premium_this_month_description).visibility =
                            View.GONE
                    }
                    SubscribeState.CANCEL -> {
                        findViewById<TextView>(R.id.premium_this_month_description).apply {
                            visibility = View.VISIBLE
                            text = getString(
                                R.string.premium_next_month_description,
                                simpleDateFormat.format(benefit.expiredAt!!)
                            )
                        }
                        findViewById<TextView>(R.id.premium_this_month_description).visibility =
                            View.GONE
                    }
                    else -> {
                        findViewById<TextView>(R.id.premium_this_month_description).visibility =
                            View.GONE
                    }
                }
            }
        }
        launch {
            val subscription = getDefaultProvider()
                .getSubscription()
                .body()
            if (subscription != null) {
                val params = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.SUBS)
                    .setSkusList(listOf(subscription.productId))
                    .build()
                // Play answers in a callback. The section visibility and price text are set inside
                // runOnUiThread.
                billingClient.querySkuDetailsAsync(params) { billingResult, skuList ->
                    if (skuList.isNullOrEmpty()) {
                        // A null or empty SKU list hides the whole subscribe section.
                        findViewById<LinearLayout>(R.id.subscribe_layout).visibility = View.GONE
                    } else {
                        // Only the first SKU is used, since the query asked for the single product
                        // id the server returned.
                        val sku = skuList.first()
                        runOnUiThread {
                            findViewById<LinearLayout>(R.id.subscribe_layout).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.subscribe_price).text =
                                "${sku.price}/${getString(R.string.subscribe_period)}"
                        }
                        // Starts a subscription flow with the same id pair. Its result also lands
                        // in onPurchasesUpdated, where auto-renewing purchases are not passed to
                        // consumeProductId.
                        findViewById<Button>(R.id.subscribe_button).setOnClickListener {
                            val flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(sku)
                                .setObfuscatedAccountId("${AppText.getIdentifier()}-${getString(R.string.account_id_suffix)}")
                                .setObfuscatedProfileId("${AppText.getIdentifier()}-${getString(R.string.account_id_suffix)}")
                                .build()
                            billingClient.launchBillingFlow(this@PaymentActivity, flowParams)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the user from the server. A non-premium user gets the subscription section
     * refreshed, and a premium user has it hidden. The point total is then shown in the ticker and
     * broadcast. animate is false on the first load and true after a purchase or refresh event.
     */
    private fun refreshUserPoint(animate: Boolean) {
        launch {
            getDefaultProvider()
                .getRanchatUser()
                .body()?.let {
                    if (!it.premium) {
                        refreshPremiumLayout()
                    } else {
                        findViewById<LinearLayout>(R.id.subscribe_layout).visibility = View.GONE
                    }
                    findViewById<TickerView>(R.id.ticker_view).visibility = View.VISIBLE
                    findViewById<TickerView>(R.id.ticker_view).setText(
                        NumberFormatter.format(it.point),
                        animate
                    )
                    // Lets other listeners on the bus pick up the new point total.
                    RxBus.getInstance().post(UserPointChangedEvent(it.point))
                }
        }
    }

    private fun checkPendingPurchases(billingResult: BillingResult, purchasesList: List<Purchase>) {
        // Only PENDING purchases count. The notice is shown when at least one exists and hidden
        // otherwise, and the change is posted to the main thread.
        val purchases = purchasesList.filter {
            it.purchaseState == Purchase.PurchaseState.PENDING
        }
        runOnUiThread {
            setPendingVisibility(purchases.isNotEmpty())
        }
    }

    private fun setPendingVisibility(isVisible: Boolean) {
        findViewById<TextView>(R.id.product_pending_description).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    /* --------------------------------------------------------
     * Android activity
     * -------------------------------------------------------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        setTitle(R.string.payment_title)
        findViewById<RecyclerView>(R.id.recyclerView).run {
            // Two-column grid with 4dp horizontal and vertical spacing between product cards.
            layoutManager = GridLayoutManager(this@PaymentActivity, 2)
            addItemDecoration(
                GridSpacingItemDecoration(
                    DensityHelper.dpToPx(4f).toInt(),
                    DensityHelper.dpToPx(4f).toInt()
                )
            )
        }
        // The activity is the purchases listener, so every billing flow started here reports back
        // to onPurchasesUpdated. Pending purchases are enabled, which is why PENDING states appear
        // in the lists handled below.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            // Set on the first setup result, whether OK or not. The disconnect handler reads it.
            private var isSetupFinished = false

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                isSetupFinished = true
                // Any code other than OK shows a toast and closes the screen, so nothing below
                // runs without a working connection.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    /**
                     * INAPP
                     */
                    fun onInAppPurchasesLoaded(
                        activity: PaymentActivity,
                        billingResult: BillingResult,
                        purchaseList: MutableList<Purchase>
                    ) {
                        // Groups the purchases by state. For example, two PURCHASED and one
                        // PENDING purchase lead to two consume calls and a toast reporting a count
                        // of 1.
                        val purchases = purchaseList.groupBy { it.purchaseState }

                        // 구매한 항목이 있다면 무조건 소모
                        purchases[Purchase.PurchaseState.PURCHASED]?.forEach {
                            // Every purchased item is consumed at startup, and each consume is
                            // followed by another purchase query through its callback.
                            activity.consumeProductId(it) {
                                activity.queryPurchases()
                            }
                        }

                        // 결제 대기가 있다면 메세지 창으로 띄울 것
                        purchases[Purchase.PurchaseState.PENDING]?.let {
                            if (it.isNotEmpty()) {
                                showToastMessage(
                                    getString(
                                        R.string.exist_pendings,
                                        it.size
                                    ),
                                    Toast.LENGTH_LONG
                                )
                            }
                        }

                        // The query updates the pending notice, and points load without animation
                        // because this is the initial display.
                        activity.queryPurchases()
                        activity.refreshUserPoint(animate = false)

                        // The server supplies the SKU names to sell, and Play supplies their
                        // prices and details.
                        activity.launchWithProgress(activity) {
                            getDefaultProvider()
                                .getSkuNames()
                                .body()?.let { items ->
                                    val skuList = items.map { item -> item.skuName }
                                    val params = SkuDetailsParams.newBuilder()
                                        .setSkusList(skuList)
                                        .setType(BillingClient.SkuType.INAPP)
                                        .build()
                                    billingClient.querySkuDetailsAsync(
                                        params,
                                    ) { billingResult, skuDetailsList ->
                                        val list = items.filter {
                                            skuDetailsList?.isNotEmpty() == true && skuDetailsList.any { detail -> detail.sku == it.skuName }
                                        }
                                        list.forEach {
                                            val details = skuDetailsList?.firstOrNull { detail ->
                                                detail.sku == it.skuName
                                            }
                                            it.skuDetails = details!!
                                        }
                                        // The adapter is replaced on the main thread with the
                                        // matched list, so a refresh rebuilds the whole grid.
                                        activity.runOnUiThread {
                                            findViewById<RecyclerView>(R.id.recyclerView).adapter =
                                                PurchaseAdapter(list)
                                        }
                                    }
                                }
                        }
                    }
                    // Entry point of the startup path: fetch in-app purchases, then run the local
                    // handler above.
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchaseList ->
                        onInAppPurchasesLoaded(this@PaymentActivity, result, purchaseList)
                    }
                } else {
                    showToast(R.string.billing_setup_fail)
                    // Closing here also drops the RxBus subscription, since it is bound to this
                    // activity's lifecycle.
                    finish()
                }
            }

            override fun onBillingServiceDisconnected() {
                // 설정이 끝나기 전에 끊기면 다시 연결
                if (!isSetupFinished) {
                    // Reconnects with the same listener only if setup never reported. A disconnect
                    // after setup has finished is not retried here.
                    billingClient.startConnection(this)
                }
            }
        })
        // 구매 갱신 이벤트를 받으면 포인트와 구매 내역을 다시 조회
        RxBus.getInstance()
            .toObservable(RefreshPurchasesEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .compose(bindToLifecycle<RefreshPurchasesEvent>())
            .subscribe {
                // Animated, because this event follows a change in points.
                refreshUserPoint(animate = true)
                queryPurchases()
            }
    }

    /**
     * Play calls this for every billing flow result, including errors and cancellations.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Any non-OK code or an empty list counts as an error. A non-blank debug message is shown,
        // and a report is sent to the server with the code, the message, and each purchase's JSON
        // joined by newlines, or an empty string when purchases is null.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases.isNullOrEmpty()) {
            if (billingResult.debugMessage.isNotBlank()) {
                showToastMessage(billingResult.debugMessage)
            }
            // 에러 내용을 서버로 전송
            launch {
                val parameters = mapOf(
                    "type" to "payment",
                    "error" to billingResult.responseCode.toString(),
                    "message" to billingResult.debugMessage,
                    "payment" to (purchases?.joinToString("\n") { it.originalJson } ?: "")
                )
                getDefaultProvider()
                    .sendError(parameters)
            }
        }
        (purchases?.filter {
            !it.isAutoRenewing
        })?.forEach {
            // A null callback is passed because the refresh steps inside consumeProductId already
            // update points and pending state.
            consumeProductId(it, null)
        }
    }

}
