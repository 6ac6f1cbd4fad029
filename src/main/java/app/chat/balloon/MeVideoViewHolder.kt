/*
 * Draws the user's own video balloon as a thumbnail sized to the video's aspect ratio, with sent
 * time, read mark and error icon. Tapping the error icon resets the message and resends the video
 * in the activity's coroutine scope; tapping the thumbnail opens VideoViewActivity. openVideo and
 * loadThumbnail are top-level and take any ChatViewHolder, so other balloon holders can reuse
 * them.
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
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.video.VideoViewActivity
import java.util.Date

class MeVideoViewHolder(parentView: View, notifyDataSetChanged: () -> Unit) : ChatViewHolder(parentView, R.id.layoutMeVideo, notifyDataSetChanged) {
    private val readCheckView: ImageView = parentView.findViewById(R.id.imageViewVideoReadCheck)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewVideoSentAt)
    private val errorView: ImageView = parentView.findViewById(R.id.imageViewVideoError)
    private val thumbnailView: ImageView = parentView.findViewById(R.id.imageViewThumbnailMessageMe)


    // Marks the failed message as in progress again and resends it
    private fun onErrorClick(message: Message, holder: MeVideoViewHolder, view: View) {
        message.progress = true
        message.error = false
        message.sentAt = Date()
        // The list is redrawn with the reset flags before the upload starts, and the same redraw
        // callback is handed to sendVideoMessage.
        holder.notifyDataSetChanged()

        (holder.layout.context as BaseActivity).launch {
            MessageUtils.sendVideoMessage(holder.layout.context, message, holder.notifyDataSetChanged)
        }

    }

    override fun bindContent(message: Message) {
        loadView(message)
    }

    override fun acceptsType(messageType: MessageType): Boolean {
        return (MessageType.ME_VIDEO == messageType)
    }

    fun loadView(message: Message) {
        loadThumbnail(message, thumbnailView)
        bindSentTime(sentAtView)
        bindReadCheck(readCheckView)
        bindErrorIcon(errorView)
        // Listeners are reset on each bind so a recycled holder acts on the message now shown.
        errorView.setOnClickListener {
            onErrorClick(message, this, it)
        }
        thumbnailView.setOnClickListener {
            openVideo(message, this, it)
        }

    }


}

// Opens the player for a video balloon, the user's own or the partner's.
internal fun openVideo(message: Message, holder: ChatViewHolder, view: View) {
    val media = message.mediaEntity
    val context = holder.layout.context
    val intent = Intent(holder.layout.context, VideoViewActivity::class.java)
    // The player gets the media's uri plus its width and height; a message without mediaEntity
    // throws here.
    intent.putExtra(VideoViewActivity.EXTRA_KEYS.urlKey, media!!.uri)
    intent.putExtra(VideoViewActivity.EXTRA_KEYS.widthKey, media.width)
    intent.putExtra(VideoViewActivity.EXTRA_KEYS.heightKey, media.height)
    context.startActivity(intent)
}

// Loads a video balloon's thumbnail, the user's own or the partner's.
internal fun ChatViewHolder.loadThumbnail(message: Message, thumbnailView: ImageView) {
    val media = message.mediaEntity!!
    val layoutWidth: Float = DensityHelper.dpToPx(180f)
    // Sizing matches the timed photo: if the 180 dp width is 360 px, a 1920×1080 video gets 1080 *
    // 360 / 1920 = 202.5, truncated to 202 by toInt.
    val layoutHeight: Float = media.height * layoutWidth / media.width
    thumbnailView.layoutParams.width = layoutWidth.toInt()
    thumbnailView.layoutParams.height = layoutHeight.toInt()
    Glide.with(this.layout.context).clear(thumbnailView)
    Glide.with(this.layout.context)
            .load(media.thumbnailPath)
            .into(thumbnailView)
}
