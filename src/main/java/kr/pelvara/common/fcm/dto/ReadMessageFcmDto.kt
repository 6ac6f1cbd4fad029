package kr.pelvara.common.fcm.dto

import androidx.annotation.Keep

/** The partner has read the messages sent so far. */
@Keep
class ReadMessageFcmDto : AbstractFcmDto()
