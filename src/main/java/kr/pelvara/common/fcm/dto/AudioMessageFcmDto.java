/*
 * Turns an audio push into an OTHER_AUDIO chat Message whose MediaEntity wraps the parsed
 * audioFullUrl, and supplies the audio notification text from the app's string resources.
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
public final class AudioMessageFcmDto extends AbstractFcmDto {

    private String audioFullUrl;

    @Override
    public Message getChatMessage() {
        Date now = new Date();
        Message.MessageType messageType = Message.MessageType.OTHER_AUDIO;
        // Uri.parse throws NullPointerException when audioFullUrl is null, so a push without it
        // fails here.
        Uri audioUri = Uri.parse(audioFullUrl);
        MediaEntity mediaEntity = new MediaEntity(null, audioUri, null, null,
                null, null, null, null, null, null, null, null,
                4093, null);
        return new Message(null, messageType, mediaEntity,
                now, false, false, false, null, 0L, null, 1009, null);
    }

    @Override
    protected String getNotificationMessage() {
        return CommonApp.INSTANCE.getContext().getString(R.string.notification_audio);
    }
}
