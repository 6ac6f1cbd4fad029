package kr.pelvara.common.matching

import androidx.annotation.Keep
import kr.pelvara.common.Gender
import java.util.Date

/**
 * Describes one matched user: id, nickname, gender (MALE unless given), creation date and nullable
 * avatar link.
 */
@Keep
data class MatchingHistoryDto(
    val userId: Long,
    val nickname: String,
    val gender: Gender = Gender.MALE,
    val createdAt: Date,
    val avatarLink: String?
)
