/*
 * Holds one user's account state; Keep stops shrinking from removing or renaming the class and its
 * fields.
 */
package kr.pelvara.common.ranchatuser

import androidx.annotation.Keep
import kr.pelvara.common.Gender

/**
 * Fields with defaults may be omitted when constructing; avatarLink is the only nullable field.
 */
@Keep
data class RanchatUserDto(
    val ranchatUserId: Long,
    val point: Int,
    val gender: Gender,
    val freeUntilSeconds: Long,
    val nickname: String,
    val countryCode: String,
    val languageCode: String,
    val unReadMessage: Boolean = false,
    val useAlarm: Boolean = true,
    val useSearch: Boolean = true,
    val useAllowRoomAccept: Boolean = true,
    val premium: Boolean = false,
    val avatarLink: String?,
    val needAuth: Boolean = false,
    val viewAd: Boolean = false,
    val completeAuth: Boolean = false

)
