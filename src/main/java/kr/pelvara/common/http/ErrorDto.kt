/*
 * Wraps one error message string, the class's only field.
 */
package kr.pelvara.common.http

import androidx.annotation.Keep

@Keep
data class ErrorDto(
    val message: String
)
