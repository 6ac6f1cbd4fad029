/*
 * Voice-talk payload with the same fields as the face-talk one, including a nullable room id.
 */
package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

@Keep
data class VoiceTalkForm(
    val fcmOtherToken: String,
    val twilioRoomName: String,
    val otherClientType: String,
    val roomId: Long?,
)
