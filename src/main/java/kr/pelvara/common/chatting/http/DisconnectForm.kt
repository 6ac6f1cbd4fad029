/*
 * Carries the partner's push token and client type; either may be null.
 */
package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

@Keep
data class DisconnectForm(
    val fcmOtherToken: String?,
    val otherClientType: String?
)
