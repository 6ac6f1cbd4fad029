/*
 * Holds a single key string, kept through code shrinking by @Keep.
 */
package kr.pelvara.common.safety

import androidx.annotation.Keep

@Keep
data class AttestKeyDto(val key: String)
