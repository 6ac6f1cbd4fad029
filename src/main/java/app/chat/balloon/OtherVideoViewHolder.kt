package app.chat.balloon

import kr.pelvara.common.R.id as IdIds
import app.chat.balloon.ChatViewHolder as BalloonViewHolder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType

/**
 * Balloon for a video the partner sent, showing a thumbnail that opens the player.
 */
class OtherVideoViewHolder(parentView: View, notifyDataSetChanged: () -> Unit) : BalloonViewHolder(parentView, IdIds.layoutOtherVideo, notifyDataSetChanged) {
    private val receivedAtView: TextView = parentView.findViewById(IdIds.textViewOtherVideoReceivedAt)
    private val thumbnailView: ImageView = parentView.findViewById(IdIds.imageViewThumbnailMessageOther)

    override fun bindContent(message: Message) {
        loadView(message)
    }

    override fun acceptsType(messageType: MessageType): Boolean {
        return (MessageType.OTHER_VIDEO == messageType)
    }

    fun loadView(message: Message) {
        loadThumbnail(message, thumbnailView)
        bindSentTime(receivedAtView)
        thumbnailView.setOnClickListener {
            openVideo(message, this, it)
        }
    }
}
