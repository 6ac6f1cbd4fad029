/*
 * Binds a received timed image balloon: a text describing the timeout, the received time, and a
 * tap that hands the message and this holder to openPhoto.
 */
package app.chat.balloon

import kr.pelvara.common.R
import android.view.View
import android.widget.TextView
import app.common.CommonApp
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType

/**
 * Balloon for an image the partner sent with a view timeout; the image can be opened in the viewer
 * only once.
 */
class OtherImageTimeoutViewHolder(parentView: View, notifyDataSetChanged: () -> Unit) : ChatViewHolder(parentView, R.id.layoutOtherImageTimeout, notifyDataSetChanged) {
    private val receivedAtView: TextView = parentView.findViewById(R.id.textViewOtherImageTimeoutReceivedAt)
    private val photoView: TextView = parentView.findViewById(R.id.textViewImageTimeoutOther)
    private val descriptionView: TextView = parentView.findViewById(R.id.textViewOtherTimeoutImageDescription)

    override fun bindContent(message: Message) {
        loadView(message)
    }

    override fun acceptsType(messageType: MessageType): Boolean {
        return (MessageType.OTHER_IMAGE_TIME_OUT == messageType)
    }

    fun loadView(message: Message) {
        // The timeout is divided by 1000 before formatting, e.g. 5000 gives 5, and the string's
        // placeholder must fit that result's type; the !! means a message of this type must carry
        // a timeout.
        descriptionView.text = String.format(CommonApp.getString(R.string.timeout_photo_description), message.timeout!! / 1000)
        bindSentTime(receivedAtView)
        photoView.setOnClickListener {
            openPhoto(message, this@OtherImageTimeoutViewHolder, it)
        }
    }
}
