/*
 * Holds the product id of one subscription, kept as is by @Keep.
 */
package kr.pelvara.common.payment

import androidx.annotation.Keep

@Keep
data class SubscribeDto(val productId: String)
