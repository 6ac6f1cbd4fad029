/*
 * Binds a received text balloon by putting the message content and its time into the row's two
 * text views.
 */
package app.chat.balloon

import android.view.View
import android.widget.TextView
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType

/** Balloon for a text message from the partner. */
internal class OtherTextViewHolder(parentView: View, notifyDataSetChanged: () -> Unit) :
        ChatViewHolder(parentView, R.id.layoutOtherText, notifyDataSetChanged) {
    /**
     * requireViewById throws at construction if the row lacks the id instead of returning null
     * like findViewById, and it needs API 28.
     */
    private val messageView: TextView = parentView.requireViewById(R.id.textViewMessageOther)
    private val timeView: TextView = parentView.requireViewById(R.id.textViewOtherTextReceivedAt)

    override fun acceptsType(messageType: MessageType): Boolean = MessageType.OTHER_TEXT == messageType

    override fun bindContent(message: Message) {
        messageView.text = message.content
        bindSentTime(timeView)
    }
}
