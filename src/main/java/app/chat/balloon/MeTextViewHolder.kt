/*
 * Draws the user's own text balloon: loadView sets the text, sent time, read mark and error icon,
 * then wires a retry on the error icon and a copy menu on long press. A retry resets the message
 * to in progress, redraws the list and resends the text in the activity's coroutine scope.
 */
package app.chat.balloon

import kr.pelvara.common.R

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import app.chat.MessageUtils
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import menu.ActionMenu
import chatting.presenter.BaseActivity
import kotlinx.coroutines.launch
import java.util.Date

class MeTextViewHolder(parentView: View, dataSetChanged: () -> Unit) : ChatViewHolder(parentView, R.id.layoutMeText, dataSetChanged) {
    private val messageView: TextView = parentView.findViewById(R.id.textViewMessageMe)
    private val errorView: ImageView = parentView.findViewById(R.id.imageViewError)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewSentAt)
    private val readCheckView: ImageView = parentView.findViewById(R.id.imageViewReadCheck)


    // Marks the failed message as in progress again and resends it
    private fun onErrorClick(message: Message, holder: MeTextViewHolder, view: View) {
        message.progress = true
        message.error = false
        message.sentAt = Date()
        holder.notifyDataSetChanged()
        (holder.layout.context as BaseActivity).launch {
            // The same redraw callback is passed for success and failure, so the balloon is
            // refreshed whichever way the send ends.
            MessageUtils.sendTextMessage(holder.layout.context, message, onSuccess = holder.notifyDataSetChanged, onFailure = holder.notifyDataSetChanged)
        }

    }

    private fun showCopyMenu(holder: MeTextViewHolder, message: Message, view: View): Boolean {
        val vibrator = (holder.layout.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // A 5 ms vibration gives feedback that the long press was recognised.
        vibrator.vibrate(5)

        val actionMenu = ActionMenu(holder.layout.context, R.menu.copy, onMenuItemClick = { actionMenuItem ->
            when (actionMenuItem.id) {
                R.id.copy -> {
                    val copyText = message.content
                    (holder.layout.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("CopyText", copyText))
                    val copyCompleteFormat = holder.layout.context.getString(R.string.copy_complete)
                    Toast.makeText(holder.layout.context, String.format(copyCompleteFormat, copyText!!), Toast.LENGTH_SHORT).show()
                }
            }
        })

        actionMenu.show(holder.layout.context)
        // Returning false tells the view the long press was not consumed.
        return false
    }

    override fun bindContent(message: Message) {
        loadView(message)
    }

    override fun acceptsType(messageType: MessageType): Boolean {
        return (MessageType.ME_TEXT == messageType)
    }

    fun loadView(message: Message) {
        messageView.text = message.content
        bindSentTime(sentAtView)
        bindReadCheck(readCheckView)
        bindErrorIcon(errorView)
        errorView.setOnClickListener {
            onErrorClick(message, this@MeTextViewHolder, it)

        }
        // The listener is rebound with each message, so the menu copies the text currently shown.
        messageView.setOnLongClickListener { v ->
            showCopyMenu(this@MeTextViewHolder, message, v)
        }
    }


}
