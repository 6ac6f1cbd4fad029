package app.util;

import chat.network.ChatApiManager;

import hd.ChattingServerApi;

public final class ProvidersKt {
    /**
     * Every caller shares the single chat API instance held by the manager.
     */
    public static final ChattingServerApi getDefaultProvider() {
        return ChatApiManager.INSTANCE.getChattingApi();
    }
}
