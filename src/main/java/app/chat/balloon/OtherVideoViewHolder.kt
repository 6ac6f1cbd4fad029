/*
 * Binds a received video balloon: the thumbnail and received time come from shared ChatViewHolder
 * helpers, and a tap on the thumbnail calls openVideo with this holder.
 */
package app.chat.balloon

import kr.pelvara.common.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType

/**
 * Balloon for a video the partner sent, showing a thumbnail that opens the player.
 */
class OtherVideoViewHolder(parentView: View, notifyDataSetChanged: () -> Unit) : ChatViewHolder(parentView, R.id.layoutOtherVideo, notifyDataSetChanged) {
    private val receivedAtView: TextView = parentView.findViewById(R.id.textViewOtherVideoReceivedAt)
    private val thumbnailView: ImageView = parentView.findViewById(R.id.imageViewThumbnailMessageOther)

    override fun bindContent(message: Message) {
        loadView(message)
    }

    override fun acceptsType(messageType: MessageType): Boolean {
        return (MessageType.OTHER_VIDEO == messageType)
    }

    fun loadView(message: Message) {
        loadThumbnail(message, thumbnailView)
        bindSentTime(receivedAtView)
        // The listener is replaced on each bind, so a tap always opens the message bound last to
        // this recycled row.
        thumbnailView.setOnClickListener {
            openVideo(message, this, it)
        }
    }
}
