/*
 * Fills the row's system-message container with the text of messages whose type is SYSTEM.
 */
package app.chat.balloon;

import android.view.View;
import android.widget.TextView;

import kotlin.Unit;

import kr.pelvara.common.chatting.Message;

import kotlin.jvm.functions.Function0;

import kr.pelvara.common.R;

/**
 * 시스템 메시지 뷰 홀더
 */
public final class SystemMessageViewHolder extends ChatViewHolder {
    private final TextView messageText;

    public SystemMessageViewHolder(View parentView, Function0<Unit> notifyDataSetChanged) {
        super(parentView, R.id.layoutSystemMessage, notifyDataSetChanged);
        messageText = parentView.findViewById(R.id.textViewMessageSystem);
    }

    @Override
    public boolean acceptsType(Message.MessageType messageType) {
        // Identity comparison is enough for an enum constant; a null type is simply not accepted.
        return Message.MessageType.SYSTEM == messageType;
    }

    @Override
    public void bindContent(Message message) {
        bindText(message);
    }

    /**
     * Sets only the text and does not store the message, so the base helpers keep the one from the
     * last bind.
     */
    public void bindText(Message message) {
        messageText.setText(message.getContent());
    }

}
