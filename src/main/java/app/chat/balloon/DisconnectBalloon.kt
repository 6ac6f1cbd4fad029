/*
 * Binds chat messages of the DISCONNECT type to a line of underlined text made from a string
 * resource and the recommended mail address. A tap fetches a user record through the default
 * provider under the screen's progress launcher. When the response has a body, it adds a
 * SendMailDialog addressed to the current user.
 */
package app.chat.balloon

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import app.common.CommonApp
import app.common.currentUserId
import app.common.recommendMailAddress
import mail.SendMailDialog
import app.util.getDefaultProvider
import app.util.StringUtils.emptyIfBlank
import app.util.launchWithProgress
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import chatting.presenter.BaseActivity
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType

internal class DisconnectBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
        ChatViewHolder(parentView, R.id.DISCONNECT_BALLOON, notifyDataSetChanged) {

    private val disconnectView: TextView = parentView.findViewById(R.id.textViewDisconnect)
    override fun acceptsType(messageType: MessageType): Boolean = MessageType.DISCONNECT == messageType
    override fun bindContent(message: Message) {
        val recommendFormat = CommonApp.application.getString(R.string.recommend_mail)
        // The message argument is never read here, so every disconnect balloon shows the same
        // text. The address goes through emptyIfBlank before it fills the format's placeholder.
        val recommendText = String.format(recommendFormat, emptyIfBlank(recommendMailAddress()))
        val content = SpannableString(recommendText)
        // The span runs from 0 to the full length, so the whole sentence is underlined.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        disconnectView.text = content
        // This replaces any listener left from an earlier bind of this holder.
        disconnectView.setOnClickListener { onDisconnectClick(it) }
    }

    private fun onDisconnectClick(view: View) {
       // Uses the screen's scope, on the main dispatcher, so the fragment transaction after the
       // request runs on the UI thread and nothing runs once the screen is destroyed.
       (layout.context as BaseActivity).launchWithProgress(layout.context) {
            val response = getDefaultProvider().getRanchatUser()
            val ranchatUserDto = response.body()
            // A response without a body shows nothing and reports nothing to the user.
            if (ranchatUserDto != null) {
                // Because the dialog is added with commitAllowingStateLoss, the transaction still
                // goes through after the activity has saved its state.
                val mailSendDialog = SendMailDialog().apply {
                    receiverId = currentUserId()
                    user = ranchatUserDto
                }
                (layout.context as RxAppCompatActivity).supportFragmentManager.beginTransaction()
                        .add(mailSendDialog, "SendMailDialog")
                        .commitAllowingStateLoss()
            }
        }
    }
}
