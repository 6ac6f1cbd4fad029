package kr.pelvara.common.payment

import androidx.annotation.Keep
import com.android.billingclient.api.SkuDetails

/** A product the server sells; skuDetails is the store's listing, joined in by the payment screen. */
@Keep
data class SkuItemDto(val skuName: String, val formatAmount: String, val isTimeType: Boolean) {
    @Transient
    lateinit var skuDetails: SkuDetails
}
