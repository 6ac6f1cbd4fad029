/*
 * Immutable pair of the user's gender and preferred partner gender.
 */
package kr.pelvara.common.chatting.http

import androidx.annotation.Keep

@Keep
data class ConnectForm(
    val gender: String,
    val preferGender: String
)
