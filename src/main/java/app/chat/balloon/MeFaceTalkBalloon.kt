/*
 * Binds the user's own face-talk balloon: sent time, read mark and error icon come from shared
 * ChatViewHolder helpers, and tapping the error icon resends the message. The retry first flips
 * the message back to in progress with a fresh send time and redraws, then launches the send on
 * the screen's coroutine scope, with the redraw passed as both of the send's callbacks.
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

internal class MeFaceTalkBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
        ChatViewHolder(parentView, R.id.ME_FACE_TALK_BALLOON, notifyDataSetChanged) {

    private val readCheckView: ImageView = parentView.findViewById(R.id.imageViewFaceTalkReadCheck)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewFaceTalkSentAt)
    private val faceTalkView: TextView = parentView.findViewById(R.id.textViewFaceTalkMe)
    private val errorView: ImageView = parentView.findViewById(R.id.imageViewFaceTalkError)

    override fun acceptsType(messageType: MessageType): Boolean = MessageType.ME_FACE_TALK == messageType

    override fun bindContent(message: Message) {
        bindSentTime(sentAtView)
        bindReadCheck(readCheckView)
        bindErrorIcon(errorView)
        // Listeners are set again on every bind, so a recycled row always acts on the message
        // bound last.
        errorView.setOnClickListener { onErrorClick(message, it) }
        faceTalkView.setOnClickListener { onFaceTalkClick(message, it) }
    }

    // Retries sending the message after a failed attempt.
    private fun onErrorClick(message: Message, view: View) {
        message.progress = true
        message.error = false
        message.sentAt = Date()
        notifyDataSetChanged()
        (layout.context as BaseActivity).launch {
            MessageUtils.sendFaceTalkMessage(layout.context, message, notifyDataSetChanged, notifyDataSetChanged)
        }
    }
}
