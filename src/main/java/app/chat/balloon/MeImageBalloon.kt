/*
 * Binds the user's own image balloon: the picture, sent time, read mark and error icon, with taps
 * on the image and on the error icon. A retry resets the message to in progress with a new send
 * time and redraws at once, so the progress state shows before the upload starts on the screen's
 * coroutine scope.
 */
package app.chat.balloon

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.MessageUtils
import chatting.presenter.BaseActivity
import java.util.Date
import kotlinx.coroutines.launch
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType

internal class MeImageBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
        ChatViewHolder(parentView, R.id.ME_IMAGE_BALLOON, notifyDataSetChanged) {

    private val imageView: ImageView = parentView.findViewById(R.id.imageViewMessageMe)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewImageSentAt)
    private val readCheckView: ImageView = parentView.findViewById(R.id.imageViewImageReadCheck)
    private val errorView: ImageView = parentView.findViewById(R.id.imageViewImageError)

    override fun acceptsType(messageType: MessageType): Boolean = MessageType.ME_IMAGE == messageType

    override fun bindContent(message: Message) {
        loadImage(message, imageView)
        bindSentTime(sentAtView)
        bindReadCheck(readCheckView)
        bindErrorIcon(errorView)
        errorView.setOnClickListener { onErrorClick(message, it) }
        imageView.setOnClickListener { onImageClick(message, it) }
    }

    // Marks the failed message as in progress again and resends it
    private fun onErrorClick(message: Message, view: View) {
        message.progress = true
        message.error = false
        message.sentAt = Date()
        notifyDataSetChanged()
        (layout.context as BaseActivity).launch {
            // Only onComplete is given, so the redraw after the send comes from that callback
            // alone.
            MessageUtils.sendImageMessage(layout.context, message, onComplete = notifyDataSetChanged)
        }
    }
}
