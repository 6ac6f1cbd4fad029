/*
 * Binds the partner's face-talk messages and handles their taps. A tap asks RxPermissions for the
 * microphone and camera. The result leads either to a denial toast or to a
 * TwilioFaceTalkDescriptionDialog set to join the room named in the message. The tap and result
 * handlers are ChatViewHolder extensions, so any holder in the module can reuse the tap handler.
 */
package app.chat.balloon

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions3.RxPermissions
import app.twilio.dialog.TwilioFaceTalkDescriptionDialog
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import java.text.SimpleDateFormat
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.utils.showToast

internal class OtherFaceTalkBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
        ChatViewHolder(parentView, R.id.OTHER_FACE_TALK_BALLOON, notifyDataSetChanged) {
    /**
     * requireViewById throws at construction if the layout lacks this view, unlike findViewById on
     * the next line.
     */
    private val timeView: TextView = parentView.requireViewById(R.id.textViewOtherFaceTalkReceivedAt)
    private val faceTalkView: TextView = parentView.findViewById(R.id.textViewFaceTalkOther)

    override fun acceptsType(messageType: MessageType): Boolean = MessageType.OTHER_FACE_TALK == messageType
    override fun bindContent(message: Message) {
        val dateFormat = SimpleDateFormat("a hh:mm")
        timeView.text = dateFormat.format(message.sentAt!!)
        faceTalkView.setOnClickListener { onFaceTalkClick(message, it) }
    }
}

/**
 * The message is captured here and passed through to the permission result, which reads its room
 * name.
 */
internal fun ChatViewHolder.onFaceTalkClick(message: Message, view: View) {
    RxPermissions(layout.context as FragmentActivity)
            .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            .subscribe { granted -> onPermissionResult(message, granted) }
}

private fun ChatViewHolder.onPermissionResult(message: Message, granted: Boolean) {
    // RxPermissions emits true only when every requested permission is granted.
    if (!granted) {
        layout.context.showToast(R.string.PERMISSION_DENIED_TO_USE)
    } else {
        TwilioFaceTalkDescriptionDialog().apply {
            setJoinExisting(true)
            // The room name must be set, or this line throws.
            setRoomName(message.twilioRoomName!!)
            (layout.context as RxAppCompatActivity).supportFragmentManager.beginTransaction()
                    .add(this, "twilioFacetalkDescriptionDialog")
                    .commit()
        }
    }
}
