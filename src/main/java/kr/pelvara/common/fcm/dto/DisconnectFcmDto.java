/*
 * Handles a disconnect push: it yields a SYSTEM chat Message holding the localized
 * chat_disconnected text, and its handle announces the disconnect on the RxBus before the
 * inherited handling runs.
 */
package kr.pelvara.common.fcm.dto;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import app.common.CommonApp;

import kr.pelvara.common.R;

import bus.RxBus;

import event.DisconnectEvent;

import java.util.Date;

import kr.pelvara.common.chatting.Message;

@Keep
public final class DisconnectFcmDto extends AbstractFcmDto {

    @Override
    public Message getChatMessage() {
        String content = CommonApp.INSTANCE.getContext().getString(R.string.chat_disconnected);
        return new Message(content,
                Message.MessageType.SYSTEM,
                null, new Date(), false, false, false, null, 0L, null,
                1012, null);
    }

    @Override
    public void handle(Context context, Intent intent) {
        // Posted first, so subscribers learn of the disconnect before the base class processes the
        // push.
        RxBus.getInstance().post(new DisconnectEvent());
        super.handle(context, intent);
    }
}
