/*
 * Pairs a nonce with a JWS string, kept intact by @Keep.
 */
package kr.pelvara.common.safety

import androidx.annotation.Keep

@Keep
data class AttestVerifyRequest(
    val nonce: String,
    val jws: String
)
