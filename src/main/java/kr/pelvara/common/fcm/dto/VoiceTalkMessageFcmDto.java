/*
 * Builds an OTHER_VOICE_TALK chat Message for a voice-talk push, handing twilioRoomName to the
 * Message with no media attached, and provides the voice-talk notification text.
 */
package kr.pelvara.common.fcm.dto;

import androidx.annotation.Keep;

import app.common.CommonApp;

import kr.pelvara.common.R;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

@Keep
public final class VoiceTalkMessageFcmDto extends AbstractFcmDto {

    /**
     * Never set in this class; a null reaches the Message unchanged.
     */
    private String twilioRoomName;

    @Override
    public Message getChatMessage() {
        String roomName = this.twilioRoomName;
        return new Message(null, Message.MessageType.OTHER_VOICE_TALK, null,
                new Date(), false, false, false, null, 0L,
                roomName, 501, null);
    }

    @Override
    protected String getNotificationMessage() {
        return CommonApp.INSTANCE.getContext().getString(R.string.notification_voice_talk);
    }
}
