package kr.pelvara.common.twilio

import androidx.annotation.Keep

/**
 * 트윌리오 액세스 토큰
 *
 * @property token 액세스 토큰
 */
@Keep
data class TwilioAccessTokenDto(
    val token: String
)
