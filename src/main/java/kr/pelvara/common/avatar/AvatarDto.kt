/*
 * Describes one avatar by numeric id, image link and gender.
 */
package kr.pelvara.common.avatar

import androidx.annotation.Keep
import kr.pelvara.common.Gender

@Keep
data class AvatarDto(
    val id: Long,
    val link: String,
    val gender: Gender
)
