package kr.pelvara.common.payment

import androidx.annotation.Keep

/** A Play purchase as the server checks it. */
@Keep
data class PurchaseRequest(
    val orderId: String?,
    val packageName: String,
    val sku: String,
    val purchaseTime: Long,
    val purchaseToken: String,
    val purchaseState: Int,
    val developerPayload: String,
    val isAcknowledged: Boolean,
    val isAutoRenewing: Boolean,
    val originalJson: String,
    val signature: String,
    val skus: List<String>
)
