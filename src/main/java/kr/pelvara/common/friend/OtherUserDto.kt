/*
 * Holds another user's id, gender, nickname, country code, signedAt date and a nullable avatar
 * link.
 */
package kr.pelvara.common.friend

import androidx.annotation.Keep
import kr.pelvara.common.Gender
import java.util.Date

@Keep
data class OtherUserDto(
    val ranchatUserId: Long,
    val gender: Gender,
    val nickname: String,
    val countryCode: String,
    val signedAt: Date,
    val avatarLink: String?
)
