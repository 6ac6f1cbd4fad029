/*
 * A message with its sender's id, nickname, optional avatar link and gender, its content and
 * creation time.
 */
package kr.pelvara.common.message

import androidx.annotation.Keep
import kr.pelvara.common.Gender
import java.util.Date

@Keep
data class MessageDto(
    val messageId: Long,
    val userId: Long,
    val nickname: String,
    val avatarLink: String?,
    val gender: Gender,
    val content: String,
    val createdAt: Date
)
