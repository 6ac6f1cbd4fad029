/*
 * Draws the user's own timed photo balloon. loadView sizes the image box to the media's aspect
 * ratio, loads the picture with Glide, fills the countdown text and wires two click handlers: the
 * error icon retries the send in the activity's coroutine scope, and the image opens the viewer.
 * openPhoto is top-level so any ChatViewHolder can open a timed photo, and it stamps viewAt to
 * block later openings.
 */
package app.chat.balloon

import kr.pelvara.common.R
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.MessageUtils
import app.util.DensityHelper
import chatting.presenter.BaseActivity
import com.bumptech.glide.Glide
import app.common.CommonApp
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.photo.PhotoViewActivity
import kr.pelvara.common.utils.showToast
import java.util.Date

class MeImageTimeoutViewHolder(parentView: View, notifyDataSetChanged: () -> Unit) : ChatViewHolder(parentView, R.id.layoutMeImageTimeout, notifyDataSetChanged) {
    private val readCheckView: ImageView = parentView.findViewById(R.id.imageViewImageTimeoutReadCheck)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewImageTimeoutSentAt)
    private val errorView: ImageView = parentView.findViewById(R.id.imageViewImageTimeoutError)
    private val imageView: ImageView = parentView.findViewById(R.id.imageViewMessageTimeoutMe)
    private val descriptionView: TextView = parentView.findViewById(R.id.textViewMeTimeoutImageDescription)
    private val gifMarkView: TextView = parentView.findViewById(R.id.textViewMeTimeoutGifMark)

    // Marks the failed message as in progress again and resends it
    private fun onErrorClick(message: Message, holder: MeImageTimeoutViewHolder, view: View) {
        // The flags and a fresh sentAt are set and the list is redrawn before the resend is
        // launched, so the balloon shows its in-progress state while the upload runs.
        message.progress = true
        message.error = false
        message.sentAt = Date()
        holder.notifyDataSetChanged()
        (holder.layout.context as BaseActivity).launch {
            MessageUtils.sendImageMessage(holder.layout.context, message, true, holder.notifyDataSetChanged)
        }

    }

    override fun bindContent(message: Message) {
        loadView(message)
    }

    override fun acceptsType(messageType: MessageType): Boolean {
        return (MessageType.ME_IMAGE_TIME_OUT == messageType)
    }

    fun loadView(message: Message) {
        val media = message.mediaEntity!!
        val layoutWidth: Float = DensityHelper.dpToPx(180f)
        // Width is fixed and height keeps the media's aspect ratio: if dpToPx(180f) returns 360, a
        // 1000×750 image gets 750 * 360 / 1000 = 270.
        val layoutHeight: Float = media.height * layoutWidth / media.width
        gifMarkView.visibility = if (media.isGif) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // timeout is divided by 1000 before formatting, so a timeout of 10000 shows as 10; a null
        // timeout throws.
        descriptionView.text = String.format(CommonApp.getString(R.string.timeout_photo_description), message.timeout!! / 1000)
        imageView.layoutParams.width = layoutWidth.toInt()
        imageView.layoutParams.height = layoutHeight.toInt()
        // Clearing first cancels any load still pending from the message this recycled view showed
        // before.
        Glide.with(this.layout.context).clear(imageView)
        Glide.with(this.layout.context)
                .load(media.uri)
                .into(imageView)
        bindSentTime(sentAtView)
        bindReadCheck(readCheckView)
        bindErrorIcon(errorView)
        // Listeners are replaced on every bind so they capture the message now shown, not one from
        // an earlier use of this holder.
        errorView.setOnClickListener {
            onErrorClick(message, this@MeImageTimeoutViewHolder, it)
        }
        imageView.setOnClickListener {
            openPhoto(message, this@MeImageTimeoutViewHolder, it)
        }

    }


}

// A timeout photo can be opened only once
internal fun openPhoto(message: Message, holder: ChatViewHolder, view: View) {
    // A viewAt of 0 means the photo was never opened; any other value shows a toast instead of the
    // viewer.
    if (message.viewAt != 0L) {
        holder.layout.context?.let { context ->
            context.showToast(R.string.already_viewed_photo)
        }

    } else {
        val intent = Intent(holder.layout.context, PhotoViewActivity::class.java)
        intent.putExtra(PhotoViewActivity.keys.photoPathKey, message.mediaEntity!!.uri)
        intent.putExtra(PhotoViewActivity.keys.photoTimeoutKey, message.timeout!!)

        holder.layout.context.startActivity(intent)
        // Stamped after the viewer starts, so a second tap on this same Message object takes the
        // toast branch.
        message.viewAt = System.currentTimeMillis()
    }

}
