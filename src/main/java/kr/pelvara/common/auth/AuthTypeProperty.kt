/*
 * Carries one AuthType value; @Keep shields the class from code shrinking.
 */
package kr.pelvara.common.auth

import androidx.annotation.Keep

@Keep
data class AuthTypeProperty(
    val authType: AuthType
)
