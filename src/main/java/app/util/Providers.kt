/*
 * Hands out the chat server API from ChatApiManager for callers that need the default instance.
 */
@file:JvmName("ProvidersKt")

package app.util

import app.api.ChattingServerApi
import chat.network.ChatApiManager

fun getDefaultProvider(): ChattingServerApi = ChatApiManager.getChattingApi()
