package kr.pelvara.common.fcm

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import kr.pelvara.common.fcm.dto.*

/**
 * The push types, named as the server sends them in "type", each with the DTO its data map becomes.
 */
enum class FcmType(private val dtoClass: Class<out AbstractFcmDto>) {
    // Each constant's name is the action of the Intent it broadcasts, and by the class comment
    // also the server's "type" value. Renaming one changes both at once.
    CONNECT(ConnectFcmDto::class.java),
    DISCONNECT(DisconnectFcmDto::class.java),
    MESSAGE(MessageFcmDto::class.java),
    TYPING(TypingFcmDto::class.java),
    READ_MESSAGE(ReadMessageFcmDto::class.java),
    IMAGE_MESSAGE(ImageMessageFcmDto::class.java),
    IMAGE_TIMEOUT_MESSAGE(ImageTimeoutMessageFcmDto::class.java),
    VIDEO_MESSAGE(VideoMessageFcmDto::class.java),
    AUDIO_MESSAGE(AudioMessageFcmDto::class.java),
    FACETALK_MESSAGE(FaceTalkMessageFcmDto::class.java),
    VOICETALK_MESSAGE(VoiceTalkMessageFcmDto::class.java),
    ROOM_ALLOW(ChatRoomAllowFcmDto::class.java),
    POINT_UPDATE(PointUpdateFcmDto::class.java),
    PREMIUM(PremiumFcmDto::class.java),
    NOTICE(NoticeFcmDto::class.java);

    /** Parses the data map's JSON as this type's DTO and lets it act, broadcasting under this name. */
    fun handle(context: Context, json: String): AbstractFcmDto =
        Gson().fromJson(json, dtoClass).also { it.handle(context, Intent(name)) }
}
