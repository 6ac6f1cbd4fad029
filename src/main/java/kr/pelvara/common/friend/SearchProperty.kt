/*
 * Premium flag, hour and count limits, and the point figures for friend search.
 */
package kr.pelvara.common.friend

import androidx.annotation.Keep

@Keep
data class SearchProperty(
    val premium: Boolean,
    val hour: Int,
    val maxCount: Int,
    val remainCount: Int,
    val searchPoint: Int,
    val currentPoint: Int
)
