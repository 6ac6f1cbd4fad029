/*
 * Builds an OTHER_FACE_TALK chat Message from a face-talk push, carrying twilioRoomName into the
 * Message with no media, and gives the face-talk notification text.
 */
package kr.pelvara.common.fcm.dto;

import androidx.annotation.Keep;

import app.common.CommonApp;

import kr.pelvara.common.R;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

@Keep
public final class FaceTalkMessageFcmDto extends AbstractFcmDto {

    /**
     * Never assigned in this class; a null value goes straight into the Message.
     */
    private String twilioRoomName;

    @Override
    public Message getChatMessage() {
        return new Message(null, Message.MessageType.OTHER_FACE_TALK,
                null, new Date(), false, false, false, null, 0L,
                this.twilioRoomName, 501, null);
    }

    @Override
    protected String getNotificationMessage() {
        return CommonApp.INSTANCE.getContext().getString(R.string.notification_face_talk);
    }
}
