/*
 * Pairs a message's text with the id of the user receiving it.
 */
package kr.pelvara.common.friend

import androidx.annotation.Keep

@Keep
data class MessageForm(
    val otherUserId: Long,
    val content: String
)
