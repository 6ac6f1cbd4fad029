/*
 * Typing payload that addresses another user by id and token; the room id is nullable.
 */
package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

@Keep
data class TypingForm(
    val fcmOtherToken: String,
    val otherClientType: String,
    val roomId: Long?,
    val otherUserId: Long,
    val message: String,
)
