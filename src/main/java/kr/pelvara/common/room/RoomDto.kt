/*
 * Lets a friend room travel between screens as a Parcelable. writeToParcel flattens the nine
 * fields in constructor order and CREATOR rebuilds them in that same order. Booleans travel as 1
 * or 0 ints, and gender travels as its enum name.
 */
package kr.pelvara.common.room

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import kr.pelvara.common.Gender

/** A friend room as GET /api/v2/rooms lists it; RoomActivity gets it in the "key.room.dto" extra. */
@Keep
data class RoomDto(
    val roomId: Long,
    val userId: Long,
    val nickname: String,
    val avatarLink: String?,
    val gender: Gender,
    val otherFcmToken: String?,
    val otherClientType: String?,
    var allow: Boolean,
    val master: Boolean
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeLong(roomId); p.writeLong(userId); p.writeString(nickname); p.writeString(avatarLink); p.writeString(gender.name)
        p.writeString(otherFcmToken); p.writeString(otherClientType); p.writeInt(if (allow) 1 else 0); p.writeInt(if (master) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<RoomDto> {
        /**
         * Reads must follow the write order exactly, or fields shift into the wrong slots. A
         * gender name not in Gender makes valueOf throw.
         */
        override fun createFromParcel(p: Parcel) = RoomDto(p.readLong(), p.readLong(), p.readString()!!, p.readString(),
            Gender.valueOf(p.readString()!!), p.readString(), p.readString(), p.readInt() == 1, p.readInt() == 1)

        override fun newArray(size: Int) = arrayOfNulls<RoomDto>(size)
    }
}
