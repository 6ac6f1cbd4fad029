package kr.pelvara.common.twilio

import androidx.annotation.Keep

/**
 * 트윌리오 라이브 공간
 *
 * @property name 공간 이름
 * @property sid 공간 SID
 */
@Keep
data class TwilioRoomDto(
    val name: String,
    val sid: String?
)
