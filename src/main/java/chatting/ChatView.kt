package chatting

import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.fcm.dto.ConnectFcmDto

/**
 * A chat screen as ChattingPresenter drives it: the random chat and the friend room.
 */
interface ChatView {
    /** Redraws the message list; handed to the sends as their completion callback. */
    fun createAdapterRefresher(): () -> Unit

    /**
     * A push is dropped unless this returns true for its room id, which may be null.
     */
    fun isCurrentRoomId(roomId: Long?): Boolean

    fun clearInput()

    fun onConversationOpened()

    fun onConversationClosed()

    fun onConnectFcm(dto: ConnectFcmDto)

    fun onConnectionStatusChanged(status: ChattingActivity.ConnectionStatus)

    /**
     * This also receives own messages, which are shown before their send ends.
     */
    fun onMessageArrived(message: Message)

    fun hideAttachPanel()

    fun markAllRead()

    fun showTyping(message: String?)

    fun hideTypingIndicator()
}
