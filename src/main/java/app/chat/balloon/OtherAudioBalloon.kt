/*
 * Binds the partner's audio messages: it shows the received time and opens an AudioRecordDialog on
 * the message's media URI when the text is tapped.
 */
package app.chat.balloon

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.audio.AudioRecordDialog
import java.text.SimpleDateFormat
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType

internal class OtherAudioBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
        ChatViewHolder(parentView, R.id.OTHER_AUDIO_BALLOON, notifyDataSetChanged) {
    private val messageView: TextView = parentView.findViewById(R.id.textViewAudioMessageOther)
    private val timeView: TextView = parentView.findViewById(R.id.textViewOtherAudioReceivedAt)


    override fun acceptsType(messageType: MessageType): Boolean = MessageType.OTHER_AUDIO == messageType
    override fun bindContent(message: Message) {
        // The pattern gives the AM/PM marker and then the 12-hour time in the default locale, so
        // 14:05 shows as PM 02:05 in English.
        val dateFormat = SimpleDateFormat("a hh:mm")
        // sentAt must be set, or this line throws.
        timeView.text = dateFormat.format(message.sentAt!!)

        messageView.setOnClickListener { showAudioDialog(message, it) }
    }

    private fun showAudioDialog(message: Message, view: View) {
        // This throws if the message has no media entity.
        val localAudioMedia = message.mediaEntity!!
        val newFragment = AudioRecordDialog(localAudioMedia.uri)
        (layout.context as FragmentActivity).supportFragmentManager.beginTransaction()
                .add(newFragment, "GenderSelectDialog")
                .commit()
    }
}
