package app.api

import kr.pelvara.common.LottieServerProperty;
import kr.pelvara.common.PointProperty;
import kr.pelvara.common.auth.AuthIdTokenRequest;
import kr.pelvara.common.auth.AuthTypeProperty;
import kr.pelvara.common.avatar.AvatarDto;
import kr.pelvara.common.chatting.http.ChatForm;
import kr.pelvara.common.chatting.http.ConnectForm;
import kr.pelvara.common.chatting.http.DisconnectForm;
import kr.pelvara.common.chatting.http.FaceTalkForm;
import kr.pelvara.common.chatting.http.TypingForm;
import kr.pelvara.common.chatting.http.VoiceTalkForm;
import kr.pelvara.common.country.CountryDto;
import kr.pelvara.common.friend.MessageForm;
import kr.pelvara.common.friend.OtherUserDto;
import kr.pelvara.common.friend.SearchProperty;
import kr.pelvara.common.matching.MatchingHistoryDto;
import kr.pelvara.common.message.MessageBulkForm;
import kr.pelvara.common.message.MessageDto;
import kr.pelvara.common.payment.PurchaseRequest;
import kr.pelvara.common.payment.SkuItemDto;
import kr.pelvara.common.payment.SubscribeDto;
import kr.pelvara.common.ranchatuser.RanchatUserDto;
import kr.pelvara.common.room.RoomCountDto;
import kr.pelvara.common.room.RoomDto;
import kr.pelvara.common.safety.AttestKeyDto;
import kr.pelvara.common.safety.AttestVerifyRequest;
import kr.pelvara.common.setting.FaqDto;
import kr.pelvara.common.setting.premium.SubscribeBenefitDto;
import kr.pelvara.common.twilio.TwilioAccessTokenDto;
import kr.pelvara.common.twilio.TwilioRoomDto;
import kr.pelvara.common.twilio.TwilioRoomType;
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body as a_2
import retrofit2.http.DELETE as b_2
import retrofit2.http.Field as c_2
import retrofit2.http.FormUrlEncoded as e_2
import retrofit2.http.GET as f_2
import retrofit2.http.Multipart as l_2
import retrofit2.http.POST as o_2
import retrofit2.http.PUT as p_2
import retrofit2.http.Part as q_2
import retrofit2.http.Path as s_2
import retrofit2.http.Query as t_2

/**
 * Paths are absolute and mix v1, v2 and v3 prefixes per endpoint. Changing one endpoint's version
 * says nothing about the others.
 */
public interface ChattingServerApi {

    @e_2
    @p_2("/api/v1/ranchatusers/nickname")
    suspend fun updateNickname(
        @c_2("nickname") nickname: String,
    ): Response<Unit>

    @e_2
    @p_2("/api/v1/ranchatusers/fcm-token")
    suspend fun updateFcmToken(
        @c_2("fcmToken") fcmToken: String,
    ): Response<Unit>

    /**
     * Shares its path with deleteRanchatUser. Only the annotation tells the two calls apart.
     */
    @f_2("/api/v1/ranchatusers")
    suspend fun getRanchatUser(): Response<RanchatUserDto>

    /**
     * Shares its path with unblockUser.
     */
    @f_2("/api/v1/ranchatusers/blocked")
    suspend fun getBlockedUsers(): Response<List<OtherUserDto>>

    @f_2("/api/v1/ranchatusers/others")
    suspend fun searchOtherUsers(
        @t_2("query") query: String,
    ): Response<List<OtherUserDto>>

    /**
     * Keep the braced name in the path and the string given with s_2 identical, and rename both
     * together.
     */
    @p_2("/api/v1/avatars/{avatarId}")
    suspend fun updateAvatar(
        @s_2("avatarId") avatarId: Long,
    ): Response<Unit>

    @o_2("/api/v1/ranchatusers/attest")
    suspend fun verifyAttest(
        @a_2 request: AttestVerifyRequest,
    ): Response<Unit>

    @o_2("/api/v1/ranchatusers/auth/token")
    suspend fun authenticateWithToken(
        @a_2 request: AuthIdTokenRequest,
    ): Response<Unit>

    /**
     * This and the next two calls all send the field use. Only the path decides which setting
     * changes.
     */
    @e_2
    @p_2("/api/v1/ranchatusers/use-search")
    suspend fun updateSearchUse(
        @c_2("use") use: Boolean,
    ): Response<Unit>

    @e_2
    @p_2("/api/v1/ranchatusers/use-allow-room-accept")
    suspend fun updateAllowRoomAccept(
        @c_2("use") use: Boolean,
    ): Response<Unit>

    @e_2
    @p_2("/api/v1/ranchatusers/use-alarm")
    suspend fun updateAlarmUse(
        @c_2("use") use: Boolean,
    ): Response<Unit>

    @e_2
    @p_2("/api/v1/rooms/allow")
    suspend fun allowRoom(
        @c_2("roomId") roomId: Long?,
    ): Response<Unit>

    /**
     * The reply is declared as Integer, while ids elsewhere in this interface are passed as Long.
     */
    @e_2
    @o_2("/api/v1/rooms")
    suspend fun createRoom(
        @c_2("otherUserId") otherUserId: Long?,
    ): Response<Int>

    @f_2("/api/v2/rooms")
    suspend fun getRooms(): Response<List<RoomDto>>

    /**
     * Shares its path with createRoom. Here roomId goes through xe.t_2, not c_2.
     */
    @b_2("/api/v1/rooms")
    suspend fun deleteRoom(
        @t_2("roomId") roomId: Long?,
    ): Response<Unit>

    @f_2("/api/v2/rooms/count")
    suspend fun getRoomCount(): Response<RoomCountDto>

    @f_2("/api/v1/messages")
    suspend fun getMessages(): Response<List<MessageDto>>

    /**
     * Declares the same reply type as getMessages, a list of MessageDto.
     */
    @b_2("/api/v1/messages")
    suspend fun deleteMessage(
        @t_2("messageId") messageId: Long?,
    ): Response<List<MessageDto>>

    @e_2
    @o_2("/api/v1/read-message")
    suspend fun readMessage(
        @c_2("otherUserId") otherUserId: Long?,
        @c_2("roomId") roomId: Long?,
    ): Response<Unit>

    @f_2("/api/v2/country/me")
    suspend fun getMyCountry(): Response<CountryDto>

    @f_2("/api/v2/enable-languages")
    suspend fun getEnableLanguages(): Response<List<String>>

    /**
     * The file part is the only part here given without a name in its annotation.
     */
    @l_2
    @o_2("/api/v3/audio-message/send")
    suspend fun sendAudioMessage(
        @q_2("fcmOtherToken") fcmToken: RequestBody,
        @q_2 file: MultipartBody.Part,
        @q_2("otherClientType") clientType: RequestBody,
        @q_2("roomId") roomId: Long?,
    ): Response<Unit>

    /**
     * Both file and thumb are passed without a name in their annotations.
     */
    @l_2
    @o_2("/api/v2/video-message/send")
    suspend fun sendVideoMessage(
        @q_2("fcmOtherToken") fcmToken: RequestBody,
        @q_2 file: MultipartBody.Part,
        @q_2 thumb: MultipartBody.Part,
        @q_2("thumbWidth") thumbWidth: Int,
        @q_2("thumbHeight") thumbHeight: Int,
        @q_2("otherClientType") clientType: RequestBody,
        @q_2("roomId") roomId: Long?,
    ): Response<Unit>

    @l_2
    @o_2("/api/v3/image-message/send")
    suspend fun sendImageMessage(
        @q_2("fcmOtherToken") fcmToken: RequestBody,
        @q_2 file: MultipartBody.Part,
        @q_2("width") width: Int,
        @q_2("height") height: Int,
        @q_2("otherClientType") clientType: RequestBody,
        @q_2("roomId") roomId: Long?,
    ): Response<Unit>

    /**
     * The unit of timeout is not fixed here. The media part is named image, where the other media
     * sends use file.
     */
    @l_2
    @o_2("/api/v2/image-timeout-message/send")
    suspend fun sendImageTimeoutMessage(
        @q_2("fcmOtherToken") fcmToken: RequestBody,
        @q_2 image: MultipartBody.Part,
        @q_2("timeout") timeout: Long,
        @q_2("width") width: Int,
        @q_2("height") height: Int,
        @q_2("otherClientType") clientType: RequestBody,
        @q_2("roomId") roomId: Long?,
    ): Response<Unit>

    @o_2("/api/v3/text-message/send")
    suspend fun sendTextMessage(
        @a_2 form: ChatForm,
    ): Response<Unit>

    @o_2("/api/v1/voicetalk-message/send")
    suspend fun sendVoiceTalkMessage(
        @a_2 form: VoiceTalkForm,
    ): Response<Unit>

    @o_2("/api/v1/facetalk-message/send")
    suspend fun sendFaceTalkMessage(
        @a_2 form: FaceTalkForm,
    ): Response<Unit>

    @o_2("/api/v3/typing")
    suspend fun sendTyping(
        @a_2 form: TypingForm,
    ): Response<Unit>

    @o_2("/api/v2/disconnect")
    suspend fun disconnect(
        @a_2 form: DisconnectForm,
    ): Response<Unit>

    @o_2("/api/v3/connect")
    suspend fun connect(
        @a_2 form: ConnectForm,
    ): Response<Unit>

    @e_2
    @o_2("/api/v1/twilio/rooms")
    suspend fun createTwilioRoom(
        @c_2("type") type: TwilioRoomType,
    ): Response<TwilioRoomDto>

    /**
     * The braced roomName matches the string given with s_2.
     */
    @f_2("/api/v1/twilio/token/{roomName}")
    suspend fun getTwilioToken(
        @s_2("roomName") roomName: String,
    ): Response<TwilioAccessTokenDto>

    @f_2("/api/v1/payments/subscribe")
    suspend fun getSubscription(): Response<SubscribeDto>

    @f_2("/api/v1/payments/subscribe/benefit")
    suspend fun getSubscribeBenefit(): Response<SubscribeBenefitDto>

    @o_2("/api/v2/payments/charge")
    suspend fun purchase(
        @a_2 request: PurchaseRequest,
    ): Response<Unit>

    @f_2("/api/v2/payments/skunames")
    suspend fun getSkuNames(): Response<List<SkuItemDto>>

    @o_2("/api/v2/messages")
    suspend fun sendMessage(
        @a_2 message: MessageForm,
    ): Response<Unit>

    @e_2
    @o_2("/api/v1/feedbacks")
    suspend fun sendFeedback(
        @c_2("feedback") feedback: String,
    ): Response<Unit>

    @e_2
    @o_2("/api/v3/report")
    suspend fun reportUser(
        @c_2("otherUserId") otherUserId: Long?,
        @c_2("reasonType") reasonType: String,
        @c_2("reasonDetail") reasonDetail: String,
    ): Response<Unit>

    /**
     * This call sends userId, while blockUser sends otherUserId. The key names differ between the
     * two.
     */
    @b_2("/api/v1/ranchatusers/blocked")
    suspend fun unblockUser(
        @t_2("userId") userId: Long?,
    ): Response<Unit>

    @e_2
    @o_2("/api/v1/ranchatusers/block")
    suspend fun blockUser(
        @c_2("otherUserId") otherUserId: Long?,
    ): Response<Unit>

    @f_2("/api/v1/properties/lottie")
    suspend fun getLottieProperty(): Response<LottieServerProperty>

    @f_2("/api/v1/properties/point")
    suspend fun getPointProperty(): Response<PointProperty>

    @f_2("/api/v1/properties/auth_type")
    suspend fun getAuthTypeProperty(): Response<AuthTypeProperty>

    @f_2("/api/v1/properties/search")
    suspend fun getSearchProperty(): Response<SearchProperty>

    @f_2("/api/v1/properties/attest_key")
    suspend fun getAttestKey(): Response<AttestKeyDto>

    @f_2("/api/v1/faqs")
    suspend fun getFaqs(): Response<List<FaqDto>>

    @e_2
    @o_2("/api/v1/ranchatusers/request_auth_sms")
    suspend fun requestAuthSms(
        @c_2("phone") phone: String,
    ): Response<Unit>

    @e_2
    @o_2("/api/v1/ranchatusers/approve_auth_sms")
    suspend fun approveAuthSms(
        @c_2("phone") phone: String,
        @c_2("code") code: String,
    ): Response<Unit>

    /**
     * The body is a free-form string map, so no set of keys is enforced here.
     */
    @o_2("/api/v1/error")
    suspend fun sendError(
        @a_2 errorDto: Map<String, String>,
    ): Response<Unit>

    @f_2("/api/v1/avatars")
    suspend fun getAvatars(): Response<List<AvatarDto>>

    /**
     * The reply is declared as a list of strings, unlike the other sends, whose reply is typed
     * u_2.
     */
    @o_2("/api/v1/bulk-messages")
    suspend fun sendBulkMessages(
        @a_2 messageBulkForm: MessageBulkForm,
    ): Response<List<String>>

    @b_2("/api/v1/ranchatusers")
    suspend fun deleteRanchatUser(): Response<Unit>

    @f_2("/api/v1/matching/histories")
    suspend fun getMatchingHistories(): Response<List<MatchingHistoryDto>>

    /**
     * otherUserId is a primitive long here, so it can never be null, unlike the boxed Long ids in
     * most other calls. amount is an int.
     */
    @e_2
    @o_2("/api/v1/ranchatusers/{otherUserId}/transfer/point")
    suspend fun transferPoint(
        @s_2("otherUserId") otherUserId: Long,
        @c_2("amount") amount: Int,
    ): Response<Unit>

    /**
     * The braced name id matches the string given with s_2, not the Java parameter name
     * matchingHistoryId.
     */
    @o_2("/api/v1/matching/histories/{id}/ack")
    suspend fun acknowledgeMatchingHistory(
        @s_2("id") matchingHistoryId: Long,
    ): Response<Unit>

}
