/*
 * Subscription benefit data: point amounts, a description, a count, a state and an optional
 * expiry.
 */
package kr.pelvara.common.setting.premium

import androidx.annotation.Keep
import java.util.Date

@Keep
data class SubscribeBenefitDto(
    val basicPoint: Int,
    val extraPoint: Int,
    val benefitDescription: String,
    val continuousCount: Int,
    val state: SubscribeState,
    val expiredAt: Date?
)
