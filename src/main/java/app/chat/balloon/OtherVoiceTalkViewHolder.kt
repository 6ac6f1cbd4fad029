/*
 * Draws a voice talk invitation from the chat partner, showing its received time in a tappable
 * balloon. A tap asks for the RECORD_AUDIO permission through RxPermissions. When the result
 * arrives, a refusal shows a toast, and a grant adds a TwilioVoiceTalkDescriptionDialog set to
 * join the existing room named in the message.
 */
package app.chat.balloon


import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import kr.pelvara.common.R
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.utils.showToast
import java.text.DateFormat
import java.text.SimpleDateFormat
import com.tbruyelle.rxpermissions3.RxPermissions
import app.twilio.dialog.TwilioVoiceTalkDescriptionDialog

class OtherVoiceTalkViewHolder(parentView: View, notifyDataSetChanged: () -> Unit) : ChatViewHolder(parentView, R.id.layoutOtherVoiceTalk, notifyDataSetChanged) {
    private val voiceTalkView: TextView = parentView.findViewById(R.id.textViewVoiceTalkOther)
    /**
     * requireViewById throws at construction if the layout lacks this view, rather than returning
     * null.
     */
    private val receivedAtView: TextView = parentView.requireViewById(R.id.textViewOtherVoiceTalkReceivedAt)

    override fun bindContent(message: Message) {
        loadView(message)
    }

    override fun acceptsType(messageType: MessageType): Boolean {
        return (MessageType.OTHER_VOICE_TALK == messageType)
    }

    fun loadView(message: Message) {
        // The pattern puts the AM/PM marker before a 12-hour clock, for example PM 03:07, in the
        // default locale.
        val dateFormat: DateFormat = SimpleDateFormat("a hh:mm")
        receivedAtView.text = dateFormat.format(message.sentAt!!)
        voiceTalkView.setOnClickListener {
            requestPermissionAndShow(this@OtherVoiceTalkViewHolder, message, it)
        }


    }

    // Asks for the microphone permission before showing the voice talk dialog
    private fun requestPermissionAndShow(holder: OtherVoiceTalkViewHolder, message: Message, view: View) {
        RxPermissions(holder.layout.context as FragmentActivity)
                .request(Manifest.permission.RECORD_AUDIO)
                .subscribe {
                    showVoiceTalkDialog(holder, message, it)
                }
    }

    private fun showVoiceTalkDialog(holder: OtherVoiceTalkViewHolder, message: Message, isGranted: Boolean) {
        if (!isGranted) {
            holder.layout.context.showToast(R.string.voice_talk_permission_required)
        } else {
            val dialog = TwilioVoiceTalkDescriptionDialog()
            dialog.setJoinExisting(true)
            // A message without twilioRoomName throws here, before the dialog is added.
            dialog.setRoomName(message.twilioRoomName!!)
            (holder.layout.context as RxAppCompatActivity).supportFragmentManager.beginTransaction().add(dialog, "twilioVoicetalkDescriptionDialog").commit()
        }
    }
}
