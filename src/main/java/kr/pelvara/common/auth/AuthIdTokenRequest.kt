/*
 * Carries a single token string; @Keep shields the class from code shrinking.
 */
package kr.pelvara.common.auth

import androidx.annotation.Keep

@Keep
data class AuthIdTokenRequest(
    val token: String
)
