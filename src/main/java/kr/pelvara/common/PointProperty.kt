/*
 * Point prices for a face talk, a voice talk and a bulk message.
 */
package kr.pelvara.common

import androidx.annotation.Keep

@Keep
data class PointProperty(val faceTalkPrice: Int, val voiceTalkPrice: Int, val bulkMessagePrice: Int)
