/*
 * Draws rows straight from the list it is given, reading it by position. Each bind looks its views
 * up by id, because the Holder stores none.
 */
package kr.pelvara.common.room

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kr.pelvara.common.R

/** The friend rooms on the main screen (item_room: picture and nickname); a tap opens the room. */
class RoomListAdapter(private val rooms: List<RoomDto>) : RecyclerView.Adapter<RoomListAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = rooms.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_room, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val room = rooms[position]
        holder.itemView.findViewById<TextView>(R.id.nickname).text = room.nickname
        // The avatar link may be null; Glide loads it into the row's avatar view either way.
        Glide.with(holder.itemView).load(room.avatarLink).into(holder.itemView.findViewById<ImageView>(R.id.avatar))
        // Set on every bind, so a recycled row opens the room it shows now and not the one it
        // showed before.
        holder.itemView.setOnClickListener {
            // The room goes as a Parcelable under "key.room.dto", so RoomDto's write and read
            // order must match.
            it.context.startActivity(Intent(it.context, RoomActivity::class.java).putExtra("key.room.dto", room))
        }
    }
}
