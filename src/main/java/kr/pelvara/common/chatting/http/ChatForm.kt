/*
 * Immutable chat-message payload with the recipient's token, client type and a nullable room id.
 */
package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

@Keep
data class ChatForm(
    val fcmOtherToken: String,
    val message: String,
    val otherClientType: String,
    val roomId: Long?
)
