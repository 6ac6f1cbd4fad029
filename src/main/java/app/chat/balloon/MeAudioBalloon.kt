/*
 * Binds the user's own audio messages: the sent time, read check and error icon come from
 * inherited helpers, and two listeners handle taps. Tapping the error icon resets the same Message
 * object to in progress, stamps a new send time and redraws. It then resends the message in the
 * activity's coroutine scope. Tapping the text opens an AudioRecordDialog on the media URI.
 */
package app.chat.balloon

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.audio.AudioRecordDialog
import app.chat.MessageUtils
import java.util.Date
import kotlinx.coroutines.launch
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType

internal class MeAudioBalloon(parentView: View, dataSetChanged: () -> Unit) :
        ChatViewHolder(parentView, R.id.ME_AUDIO_BALLOON, dataSetChanged) {
    private val readCheckView: ImageView = parentView.findViewById(R.id.imageViewAudioReadCheck)
    private val messageView: TextView = parentView.findViewById(R.id.textViewAudioMessageMe)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewAudioSentAt)
    private val errorView: ImageView = parentView.findViewById(R.id.imageViewAudioError)

    override fun acceptsType(messageType: MessageType): Boolean = MessageType.ME_AUDIO == messageType
    override fun bindContent(message: Message) {
        errorView.visibility = if (message.error) View.VISIBLE else View.GONE

        bindSentTime(sentAtView)
        bindReadCheck(readCheckView)
        bindErrorIcon(errorView)
        // Both listeners are replaced on each bind and capture the message that was just bound.
        errorView.setOnClickListener { onErrorClick(message, it) }
        messageView.setOnClickListener { showAudioDialog(message, it) }
    }

    private fun onErrorClick(message: Message, view: View) {
        // The flags change before the resend starts, so the redraw shows the message as pending
        // rather than failed.
        message.progress = true
        message.error = false
        message.sentAt = Date()
        notifyDataSetChanged()
        (layout.context as BaseActivity).launch {
            // The same redraw callback is passed for both callback arguments.
            MessageUtils.sendAudioMessage(layout.context, message, notifyDataSetChanged, notifyDataSetChanged)
        }
    }

    private fun showAudioDialog(message: Message, view: View) {
        // This throws if the message carries no media entity.
        val localAudioMedia = message.mediaEntity!!
        val newFragment = AudioRecordDialog(localAudioMedia.uri)
        (layout.context as FragmentActivity).supportFragmentManager.beginTransaction()
                .add(newFragment, "GenderSelectDialog")
                .commit()
    }
}
