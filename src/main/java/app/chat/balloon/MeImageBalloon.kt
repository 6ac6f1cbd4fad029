package app.chat.balloon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.chat.MessageUtils
import app.util.DensityHelper
import chatting.presenter.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.Date
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kotlinx.coroutines.launch
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.photo.PhotoViewActivity

internal class MeImageBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
        ChatViewHolder(parentView, R.id.ME_IMAGE_BALLOON, notifyDataSetChanged) {

    private val imageView: ImageView = parentView.findViewById(R.id.imageViewMessageMe)
    private val sentAtView: TextView = parentView.findViewById(R.id.textViewImageSentAt)
    private val readCheckView: ImageView = parentView.findViewById(R.id.imageViewImageReadCheck)
    private val errorView: ImageView = parentView.findViewById(R.id.imageViewImageError)

    override fun acceptsType(messageType: MessageType): Boolean = MessageType.ME_IMAGE == messageType

    override fun bindContent(message: Message) {
        // Fixed width of 180 dp; the height keeps the media's aspect ratio.
        val newImageWidth = DensityHelper.dpToPx(180f)
        val localImageMedia = message.mediaEntity!!
        imageView.layoutParams.width = newImageWidth.toInt()
        imageView.layoutParams.height = (newImageWidth * localImageMedia.height / localImageMedia.width).toInt()
        Glide.with(layout.context).clear(imageView)
        Glide.with(layout.context).asBitmap().load(localImageMedia.uri)
                .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(25, 5))).into(imageView)
        bindSentTime(sentAtView)
        bindReadCheck(readCheckView)
        bindErrorIcon(errorView)
        errorView.setOnClickListener { onErrorClick(message, it) }
        imageView.setOnClickListener { onImageClick(message, it) }
    }

    // Marks the failed message as in progress again and resends it
    private fun onErrorClick(message: Message, view: View) {
        message.progress = true
        message.error = false
        message.sentAt = Date()
        notifyDataSetChanged()
        (layout.context as BaseActivity).launch {
            MessageUtils.sendImageMessage(layout.context, message, onComplete = notifyDataSetChanged)
        }
    }

    private fun onImageClick(message: Message, view: View) {
        val intent = Intent(layout.context, PhotoViewActivity::class.java)
        intent.putExtra(PhotoViewActivity.keys.photoPathKey, message.mediaEntity!!.uri)
        layout.context.startActivity(intent)
    }
}
