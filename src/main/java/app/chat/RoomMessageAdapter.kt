/*
 * Backs a ListView of chat messages from an in-memory list that callers grow by appending at the
 * end or inserting a batch at an index; each change redraws the whole list. Every row is inflated
 * once with a full set of balloon holders stored in its tag, and recycled rows reuse that set.
 */
package app.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.chat.balloon.*
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message

/**
 * The chat's message list. Each row holds every balloon of item_room_message with one holder per
 * balloon; binding a message shows the balloon whose holder accepts its type and hides the others.
 */
class RoomMessageAdapter(private val context: Context) : BaseAdapter() {
    private val items = mutableListOf<Message?>()

    override fun getCount() = items.size

    override fun getItem(position: Int): Any? = items[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Returns the live list, not a copy; a change made through it is not drawn until
     * notifyDataSetChanged is called.
     */
    fun getItems(): MutableList<Message?> = items

    fun getLast(): Any? = items.lastOrNull()

    fun append(message: Message) {
        items.add(message)
        notifyDataSetChanged()
    }

    fun insertAll(index: Int, messages: List<Message>) {
        items.addAll(index, messages)
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The holder list is built only for a freshly inflated row; a recycled convertView already
        // carries it in its tag.
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_room_message, parent, false).also { it.tag = holders(it) }
        @Suppress("UNCHECKED_CAST")
        (row.tag as List<ChatViewHolder>).forEach { it.bind(items[position]!!) }
        return row
    }

    private fun holders(row: View): List<ChatViewHolder> {
        // Each holder gets this lambda to redraw the whole list after it changes a message, as the
        // retry handlers do.
        val refresh = { notifyDataSetChanged() }
        return listOf(MeTextViewHolder(row, refresh), MeAudioBalloon(row, refresh), MeVideoViewHolder(row, refresh),
            MeImageTimeoutViewHolder(row, refresh), MeVoiceTalkBalloon(row, refresh), OtherTextViewHolder(row, refresh),
            OtherAudioBalloon(row, refresh), OtherFaceTalkBalloon(row, refresh), OtherVoiceTalkViewHolder(row, refresh),
            OtherImageBalloon(row, refresh), SystemMessageViewHolder(row, refresh), DisconnectBalloon(row, refresh),
            UnknownMessageViewHolder(row, refresh), MeImageBalloon(row, refresh), MeFaceTalkBalloon(row, refresh),
            OtherVideoViewHolder(row, refresh), OtherImageTimeoutViewHolder(row, refresh))
    }
}
