package app.chat.balloon

import kr.pelvara.common.R.id as IdIds
import app.chat.balloon.ChatViewHolder as BalloonViewHolder
import kr.pelvara.common.R.string as StringIds

import android.content.Intent
import android.view.View
import android.widget.TextView
import id.CommonApp
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.photo.PhotoViewActivity
import kr.pelvara.common.utils.showToast

/**
 * Balloon for an image the partner sent with a view timeout; the image can be opened in the viewer
 * only once.
 */
class OtherImageTimeoutViewHolder(parentView: View, notifyDataSetChanged: () -> Unit) : BalloonViewHolder(parentView, IdIds.layoutOtherImageTimeout, notifyDataSetChanged) {
    private val receivedAtView: TextView = parentView.findViewById(IdIds.textViewOtherImageTimeoutReceivedAt)
    private val photoView: TextView = parentView.findViewById(IdIds.textViewImageTimeoutOther)
    private val descriptionView: TextView = parentView.findViewById(IdIds.textViewOtherTimeoutImageDescription)

    // A timeout photo can be opened only once
    private fun openPhoto(message: Message, holder: OtherImageTimeoutViewHolder, view: View) {
        if (message.viewAt != 0L) {
            holder.layout.context.showToast(StringIds.already_viewed_photo)
        } else {
            val intent = Intent(holder.layout.context, PhotoViewActivity::class.java)
            intent.putExtra(PhotoViewActivity.keys.photoPathKey, message.mediaEntity!!.uri)
            intent.putExtra(PhotoViewActivity.keys.photoTimeoutKey, message.timeout!!)
            holder.layout.context.startActivity(intent)
            message.viewAt = System.currentTimeMillis()
        }
    }

    override fun bindContent(message: Message) {
        loadView(message)
    }

    override fun acceptsType(messageType: MessageType): Boolean {
        return (MessageType.OTHER_IMAGE_TIME_OUT == messageType)
    }

    fun loadView(message: Message) {
        descriptionView.text = String.format(CommonApp.getString(StringIds.timeout_photo_description), message.timeout!! / 1000)
        bindSentTime(receivedAtView)
        photoView.setOnClickListener {
            openPhoto(message, this@OtherImageTimeoutViewHolder, it)
        }
    }
}
