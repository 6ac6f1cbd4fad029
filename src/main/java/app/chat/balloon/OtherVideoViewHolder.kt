package app.chat.balloon

import kr.pelvara.common.R.id as IdIds
import app.chat.balloon.ChatViewHolder as BalloonViewHolder

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.DensityHelper
import com.bumptech.glide.Glide
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.video.VideoViewActivity

/**
 * Balloon for a video the partner sent, showing a thumbnail that opens the player.
 */
class OtherVideoViewHolder(parentView: View, notifyDataSetChanged: () -> Unit) : BalloonViewHolder(parentView, IdIds.layoutOtherVideo, notifyDataSetChanged) {
    private val receivedAtView: TextView = parentView.findViewById(IdIds.textViewOtherVideoReceivedAt)
    private val thumbnailView: ImageView = parentView.findViewById(IdIds.imageViewThumbnailMessageOther)

    private fun openVideo(message: Message, holder: OtherVideoViewHolder, view: View) {
        val media = message.mediaEntity
        val intent = Intent(holder.layout.context, VideoViewActivity::class.java)
        intent.putExtra(VideoViewActivity.EXTRA_KEYS.urlKey, media!!.uri)
        intent.putExtra(VideoViewActivity.EXTRA_KEYS.widthKey, media.width)
        intent.putExtra(VideoViewActivity.EXTRA_KEYS.heightKey, media.height)
        holder.layout.context.startActivity(intent)
    }

    override fun bindContent(message: Message) {
        loadView(message)
    }

    override fun acceptsType(messageType: MessageType): Boolean {
        return (MessageType.OTHER_VIDEO == messageType)
    }

    fun loadView(message: Message) {
        val media = message.mediaEntity!!
        val layoutWidth: Float = DensityHelper.dpToPx(180f)
        val layoutHeight: Float = media.height * layoutWidth / media.width
        thumbnailView.layoutParams.width = layoutWidth.toInt()
        thumbnailView.layoutParams.height = layoutHeight.toInt()
        Glide.with(this.layout.context).clear(thumbnailView)
        Glide.with(this.layout.context)
                .load(media.thumbnailPath)
                .into(thumbnailView)
        bindSentTime(receivedAtView)
        thumbnailView.setOnClickListener {
            openVideo(message, this, it)
        }
    }
}
