/*
 * Converts an image push into an OTHER_IMAGE chat Message whose MediaEntity holds the parsed
 * imageFullUrl, the IMAGE media type and the reported width and height, and provides the image
 * notification text.
 */
package kr.pelvara.common.fcm.dto;

import android.net.Uri;

import androidx.annotation.Keep;

import app.common.CommonApp;

import kr.pelvara.common.R;

import java.util.Date;

import kr.pelvara.common.chatting.Message;
import kr.pelvara.common.photo.MediaEntity;

@Keep
public final class ImageMessageFcmDto extends AbstractFcmDto {

    private String imageFullUrl;

    /**
     * Boxed, so an absent dimension stays null and reaches MediaEntity unchanged instead of
     * becoming 0.
     */
    private Integer width;

    private Integer height;

    @Override
    public Message getChatMessage() {
        Message.MessageType messageType = Message.MessageType.OTHER_IMAGE;
        // Throws NullPointerException if imageFullUrl is null.
        Uri imageUri = Uri.parse(imageFullUrl);
        MediaEntity.MediaType mediaType = MediaEntity.MediaType.IMAGE;
        MediaEntity mediaEntity = new MediaEntity(null, imageUri, null, null,
                null, null, null, null, mediaType, null,
                width, height, 765, null);
        Date now = new Date();
        return new Message(null, messageType, mediaEntity, now, false,
                false, false, null, 0L, null,
                1009, null);
    }

    @Override
    protected String getNotificationMessage() {
        return CommonApp.INSTANCE.getContext().getString(R.string.notification_image);
    }
}
