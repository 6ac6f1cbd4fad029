package app.chat.balloon;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import kotlin.Unit;

import java.text.SimpleDateFormat;

import kr.pelvara.common.chatting.Message;

import kotlin.jvm.functions.Function0;

import kr.pelvara.common.R;

/**
 * 알 수 없는 메시지 뷰 홀더
 * 누르면 마켓의 앱 페이지를 연다.
 */
public final class UnknownMessageViewHolder extends ChatViewHolder {

    /**
     * The row's unknown-message container, so a tap on it opens the store page; hidden for other
     * types, so a recycled row does not keep the link.
     */
    private final View itemView;
    private final TextView unknownReceivedAtView;

    public UnknownMessageViewHolder(View parentView, Function0<Unit> notifyDataSetChanged) {
        super(parentView, R.id.layoutUnknownMessage, notifyDataSetChanged);
        itemView = getLayout();
        unknownReceivedAtView = parentView.findViewById(R.id.textViewUnknownReceivedAt);

    }

    @Override
    public boolean acceptsType(Message.MessageType messageType) {
        return Message.MessageType.UNKNOWN == messageType;
    }

    @Override
    public void bindContent(Message message) {
        // Same format as bindSentTime, but it reads the message parameter instead of the stored
        // message.
        SimpleDateFormat sentTimeFormat = new SimpleDateFormat("a hh:mm");

        unknownReceivedAtView.setText(sentTimeFormat.format(message.getSentAt()));

        // Set again on every bind, replacing the previous listener.
        itemView.setOnClickListener(view -> onMarketClick(UnknownMessageViewHolder.this, view));
    }

    private static final void onMarketClick(UnknownMessageViewHolder holder, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + holder.itemView.getContext().getPackageName()));
        holder.itemView.getContext().startActivity(intent);
    }

}
