/*
 * Works like the plain image push but produces an OTHER_IMAGE_TIME_OUT Message and also passes the
 * timeout field into it, so the chat entry carries a time limit along with the image URI and
 * dimensions; its notification text is the same one used for ordinary images.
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
public final class ImageTimeoutMessageFcmDto extends AbstractFcmDto {

    private String imageFullUrl;

    private Integer width;

    private Integer height;

    /**
     * Boxed, so a push without a timeout reaches the Message as null rather than 0.
     */
    private Long timeout;

    @Override
    public Message getChatMessage() {
        Message.MessageType messageType = Message.MessageType.OTHER_IMAGE_TIME_OUT;
        // NullPointerException here if imageFullUrl is null.
        Uri imageUri = Uri.parse(imageFullUrl);
        MediaEntity.MediaType mediaType = MediaEntity.MediaType.IMAGE;
        MediaEntity mediaEntity = new MediaEntity(null, imageUri, null, null,
                null, null, null, null, mediaType, null,
                width, height, 765, null);
        Long timeout = this.timeout;
        Date now = new Date();
        return new Message(null, messageType, mediaEntity, now, false,
                false, false, timeout, 0L, null,
                881, null);
    }

    @Override
    protected String getNotificationMessage() {
        return CommonApp.INSTANCE.getContext().getString(R.string.notification_image);
    }
}
