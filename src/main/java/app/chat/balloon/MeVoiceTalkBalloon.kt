/*
 * Shows the user's own voice-talk message as a chat row. Binding fills in the sent time, read mark
 * and error icon, and sets up two tap actions. Tapping the error icon puts the message back into
 * its pending state, refreshes the list and sends it again in the activity's coroutine scope.
 * Tapping the text asks for microphone permission and, once it is granted, opens a dialog that
 * joins the message's existing room.
 */
package app.chat.balloon


import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.chat.MessageUtils
import app.twilio.dialog.TwilioVoiceTalkDescriptionDialog
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import com.tbruyelle.rxpermissions3.RxPermissions
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.utils.showToast
import java.util.Date

class MeVoiceTalkBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
    ChatViewHolder(parentView, R.id.layoutVoiceTalkMe, notifyDataSetChanged) {

    private val readCheckView: ImageView = parentView.findViewById(R.id.imageViewVoiceTalkReadCheck)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewVoiceTalkSentAt)
    private val meView: TextView = parentView.findViewById(R.id.textViewVoiceTalkMe)
    private val errorView: ImageView = parentView.findViewById(R.id.imageViewVoiceTalkError)

    override fun bindContent(message: Message) {
        bindMessage(message)
    }

    override fun acceptsType(messageType: Message.MessageType): Boolean {
        return Message.MessageType.ME_VOICE_TALK == messageType
    }

    fun bindMessage(message: Message) {
        bindSentTime(sentAtView)
        bindReadCheck(readCheckView)
        bindErrorIcon(errorView)
        // The listeners are set again on every bind, so a recycled row always acts on the message
        // bound last.
        errorView.setOnClickListener { onErrorClick(message, this, it) }
        meView.setOnClickListener { onTalkClick(this, message, it) }
    }

    // Retries sending the message after a failed attempt.
    private fun onErrorClick(message: Message, holder: MeVoiceTalkBalloon, view: View) {
        // Progress, error and sentAt are reset before the refresh, so the row shows the pending
        // state with a new time at once; the same refresh callback fills both callback parameters
        // of the send.
        message.progress = true
        message.error = false
        message.sentAt = Date()

        holder.notifyDataSetChanged()

        (holder.layout.context as BaseActivity).launch {
            MessageUtils.sendVoiceTalkMessage(
                holder.layout.context,
                message,
                holder.notifyDataSetChanged,
                holder.notifyDataSetChanged
            )
        }
    }

    private fun onTalkClick(holder: MeVoiceTalkBalloon, message: Message, view: View) {
        // RxPermissions needs a FragmentActivity, so the cast fails for any other context.
        val rxPermissions = RxPermissions(holder.layout.context as FragmentActivity)
        rxPermissions
            .request(Manifest.permission.RECORD_AUDIO)
            .subscribe { granted ->
                onRecordPermissionResult(holder, message, granted)
            }
    }

    private fun onRecordPermissionResult(holder: MeVoiceTalkBalloon, message: Message, granted: Boolean) {
        if (!granted) {
            holder.layout.context.showToast(R.string.recordPermissionDenied)
            return
        }

        TwilioVoiceTalkDescriptionDialog().apply {
            setJoinExisting(true)
            // The room name must be set on the message, because the non-null assertion throws
            // NullPointerException when it is null.
            setRoomName(message.twilioRoomName!!)
            (holder.layout.context as RxAppCompatActivity).supportFragmentManager
                .beginTransaction()
                .add(this, "twilioVoicetalkDescriptionDialog")
                .commit()
        }
    }
}
