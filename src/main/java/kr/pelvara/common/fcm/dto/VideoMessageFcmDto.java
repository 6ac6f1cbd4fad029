/*
 * Maps a video push to an OTHER_VIDEO chat Message whose MediaEntity carries the parsed video URI,
 * the thumbnail URL as a plain string, the VIDEO media type and the width and height, and supplies
 * the video notification text.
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
public final class VideoMessageFcmDto extends AbstractFcmDto {

    private String videoFullUrl;

    private String videoThumbFullUrl;

    private Integer width;

    private Integer height;

    @Override
    public Message getChatMessage() {
        Message.MessageType messageType = Message.MessageType.OTHER_VIDEO;
        // Only the video URL is parsed, and Uri.parse throws NullPointerException if it is null; a
        // null thumbnail URL simply passes through.
        Uri videoUri = Uri.parse(videoFullUrl);
        String thumbUrl = videoThumbFullUrl;
        MediaEntity.MediaType mediaType = MediaEntity.MediaType.VIDEO;
        MediaEntity mediaEntity = new MediaEntity(null, videoUri, thumbUrl, null, null,
                null, null, null, mediaType, null, width, height, 761, null);
        Date now = new Date();
        return new Message(null, messageType, mediaEntity, now, false,
                false, false, null, 0L, null, 1009, null);
    }

    @Override
    protected String getNotificationMessage() {
        return CommonApp.INSTANCE.getContext().getString(R.string.notification_video);
    }
}
