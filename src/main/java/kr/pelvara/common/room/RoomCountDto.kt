/*
 * Wraps a single count of rooms, kept as is by @Keep.
 */
package kr.pelvara.common.room

import androidx.annotation.Keep

@Keep
data class RoomCountDto(val roomCount: Long)
