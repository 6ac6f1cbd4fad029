/*
 * Binds the partner's image messages: a GIF mark when the media is a GIF, the picture sized and
 * loaded by loadImage, the received time and two tap targets. Tapping the picture opens
 * PhotoViewActivity on the media URI. Tapping the report icon adds a ReportDialog. loadImage and
 * onImageClick are ChatViewHolder extensions, so any holder in the module can call them.
 */
package app.chat.balloon

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.common.currentUserId
import app.dialog.ReportDialog
import app.util.DensityHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import java.text.SimpleDateFormat
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import kr.pelvara.common.R
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.Message.MessageType
import kr.pelvara.common.photo.PhotoViewActivity

internal class OtherImageBalloon(parentView: View, notifyDataSetChanged: () -> Unit) :
        ChatViewHolder(parentView, R.id.OTHER_IMAGE_BALLOON, notifyDataSetChanged) {

    private val imageView: ImageView = parentView.findViewById(R.id.imageViewMessageOther)
    private val timeView: TextView = parentView.findViewById(R.id.textViewOtherImageReceivedAt)
    private val gifMarkView: TextView = parentView.findViewById(R.id.textViewOtherImageGifMark)
    private val reportView: ImageView = parentView.findViewById(R.id.imageViewReportOtherImage)

    override fun acceptsType(messageType: MessageType): Boolean = MessageType.OTHER_IMAGE == messageType

    override fun bindContent(message: Message): Unit {
        // mediaEntity must be set. This line throws first if it is missing, before loadImage reads
        // it.
        gifMarkView.visibility = if (message.mediaEntity!!.isGif) View.VISIBLE else View.GONE

        loadImage(message, imageView)
        // The pattern gives the AM/PM marker and then the 12-hour time in the default locale, and
        // sentAt must not be null.
        val dateFormat = SimpleDateFormat("a hh:mm")
        timeView.text = dateFormat.format(message.sentAt!!)
        imageView.setOnClickListener { onImageClick(message, it) }
        reportView.setOnClickListener { onReportClick(it) }
    }

    private fun onReportClick(view: View) {
        ReportDialog().apply {
            reportedId = currentUserId()
            (layout.context as RxAppCompatActivity).supportFragmentManager.beginTransaction()
                    .add(this, "reportDialog")
                    .commit()
        }
    }
}

// Shows an image balloon's picture, the user's own or the partner's.
internal fun ChatViewHolder.loadImage(message: Message, imageView: ImageView) {
    // The width is dpToPx of 180, and the height keeps the media's aspect ratio. For example, a
    // 1080x720 image with a width of 360 pixels gets a height of 360 * 720 / 1080 = 240.
    val newImageWidth = DensityHelper.dpToPx(150 + 30f)
    val localImageMedia = message.mediaEntity
    val newImageHeight = newImageWidth * localImageMedia!!.height / localImageMedia.width
    imageView.layoutParams.width = newImageWidth.toInt()
    imageView.layoutParams.height = newImageHeight.toInt()
    // Clearing first cancels any earlier Glide request on this view, so an old picture cannot land
    // after the new one.
    Glide.with(layout.context).clear(imageView)
    // Corners are rounded with radius 25 and margin 5 by the wasabeef transformation.
    Glide.with(layout.context).asBitmap().load(localImageMedia.uri)
            .apply(RequestOptions.bitmapTransform(RoundedCornersTransformation(25, 5))).into(imageView)
}

// Opens an image balloon's picture full screen, the user's own or the partner's.
internal fun ChatViewHolder.onImageClick(message: Message, view: View) {
    layout.context.apply {
        // Inside apply, this is the Context, so the label reaches the holder's layout, whose
        // context is the same one.
        val intent = Intent(this@onImageClick.layout.context, PhotoViewActivity::class.java)
        intent.putExtra(PhotoViewActivity.keys.photoPathKey, message.mediaEntity!!.uri)
        startActivity(intent)
    }
}
