package kr.pelvara.common.message

import androidx.annotation.Keep
import kr.pelvara.common.Gender

/** option: only users of my country. */
@Keep
data class MessageBulkForm(val gender: Gender, val count: Int, val option: Boolean, val message: String)
