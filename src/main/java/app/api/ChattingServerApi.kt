/*
 * Declares the chat server's HTTP calls as a Retrofit service whose implementation Retrofit
 * generates. Each suspend function sends one request and returns the raw Response, so a non-2xx
 * status arrives as a value to test with isSuccessful, with body() null and the payload in
 * errorBody(), while network failures are thrown. Every path starts with a slash, so it resolves
 * against the base URL's host and drops any path the base URL has. The calls share no state with
 * each other.
 */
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
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Each parameter's annotation, not its Kotlin name, sets where the value goes and under which
 * name: form field, query, path segment, whole body or multipart part.
 */
public interface ChattingServerApi {

    /**
     * FormUrlEncoded is what allows Field parameters; without it Retrofit rejects the method when
     * it first parses it.
     */
    @FormUrlEncoded
    @PUT("/api/v1/ranchatusers/nickname")
    suspend fun updateNickname(
        @Field("nickname") nickname: String,
    ): Response<Unit>

    @FormUrlEncoded
    @PUT("/api/v1/ranchatusers/fcm-token")
    suspend fun updateFcmToken(
        @Field("fcmToken") fcmToken: String,
    ): Response<Unit>

    @GET("/api/v1/ranchatusers")
    suspend fun getRanchatUser(): Response<RanchatUserDto>

    @GET("/api/v1/ranchatusers/blocked")
    suspend fun getBlockedUsers(): Response<List<OtherUserDto>>

    /**
     * query is appended to the URL as a query parameter named query and is URL-encoded by
     * Retrofit.
     */
    @GET("/api/v1/ranchatusers/others")
    suspend fun searchOtherUsers(
        @Query("query") query: String,
    ): Response<List<OtherUserDto>>

    /**
     * Keep the braced name in the path and the string given with Path identical, and rename both
     * together.
     */
    @PUT("/api/v1/avatars/{avatarId}")
    suspend fun updateAvatar(
        @Path("avatarId") avatarId: Long,
    ): Response<Unit>

    /**
     * The request object is serialized as the whole body by the converter configured on the
     * Retrofit instance, as with every Body parameter here.
     */
    @POST("/api/v1/ranchatusers/attest")
    suspend fun verifyAttest(
        @Body request: AttestVerifyRequest,
    ): Response<Unit>

    @POST("/api/v1/ranchatusers/auth/token")
    suspend fun authenticateWithToken(
        @Body request: AuthIdTokenRequest,
    ): Response<Unit>

    /**
     * The Boolean is sent as the text true or false; this and the next two toggles share the field
     * name use and differ only by path.
     */
    @FormUrlEncoded
    @PUT("/api/v1/ranchatusers/use-search")
    suspend fun updateSearchUse(
        @Field("use") use: Boolean,
    ): Response<Unit>

    @FormUrlEncoded
    @PUT("/api/v1/ranchatusers/use-allow-room-accept")
    suspend fun updateAllowRoomAccept(
        @Field("use") use: Boolean,
    ): Response<Unit>

    @FormUrlEncoded
    @PUT("/api/v1/ranchatusers/use-alarm")
    suspend fun updateAlarmUse(
        @Field("use") use: Boolean,
    ): Response<Unit>

    /**
     * Retrofit skips a Field whose value is null, so a null roomId leaves the form without that
     * field.
     */
    @FormUrlEncoded
    @PUT("/api/v1/rooms/allow")
    suspend fun allowRoom(
        @Field("roomId") roomId: Long?,
    ): Response<Unit>

    /**
     * The reply body is parsed as an Int.
     */
    @FormUrlEncoded
    @POST("/api/v1/rooms")
    suspend fun createRoom(
        @Field("otherUserId") otherUserId: Long?,
    ): Response<Int>

    /**
     * Listing and counting rooms use v2 while creating, allowing and deleting them use v1; each
     * path keeps its own version.
     */
    @GET("/api/v2/rooms")
    suspend fun getRooms(): Response<List<RoomDto>>

    /**
     * Shares its path with createRoom. Here roomId goes through Query, not Field.
     */
    @DELETE("/api/v1/rooms")
    suspend fun deleteRoom(
        @Query("roomId") roomId: Long?,
    ): Response<Unit>

    @GET("/api/v2/rooms/count")
    suspend fun getRoomCount(): Response<RoomCountDto>

    @GET("/api/v1/messages")
    suspend fun getMessages(): Response<List<MessageDto>>

    /**
     * Unlike deleteRoom, this DELETE expects a body back, parsed as a list of messages.
     */
    @DELETE("/api/v1/messages")
    suspend fun deleteMessage(
        @Query("messageId") messageId: Long?,
    ): Response<List<MessageDto>>

    /**
     * Either id may be null and is then left out of the form, leaving only the other.
     */
    @FormUrlEncoded
    @POST("/api/v1/read-message")
    suspend fun readMessage(
        @Field("otherUserId") otherUserId: Long?,
        @Field("roomId") roomId: Long?,
    ): Response<Unit>

    @GET("/api/v2/country/me")
    suspend fun getMyCountry(): Response<CountryDto>

    @GET("/api/v2/enable-languages")
    suspend fun getEnableLanguages(): Response<List<String>>

    /**
     * The RequestBody parts are sent as given; the unnamed file part carries its own form name and
     * file name; roomId, not being a RequestBody, is turned into a part by the configured
     * converter, and a null roomId part is skipped.
     */
    @Multipart
    @POST("/api/v3/audio-message/send")
    suspend fun sendAudioMessage(
        @Part("fcmOtherToken") fcmToken: RequestBody,
        @Part file: MultipartBody.Part,
        @Part("otherClientType") clientType: RequestBody,
        @Part("roomId") roomId: Long?,
    ): Response<Unit>

    /**
     * Like the audio send plus a thumbnail part; thumbWidth and thumbHeight pass through the
     * converter the same way as roomId.
     */
    @Multipart
    @POST("/api/v2/video-message/send")
    suspend fun sendVideoMessage(
        @Part("fcmOtherToken") fcmToken: RequestBody,
        @Part file: MultipartBody.Part,
        @Part thumb: MultipartBody.Part,
        @Part("thumbWidth") thumbWidth: Int,
        @Part("thumbHeight") thumbHeight: Int,
        @Part("otherClientType") clientType: RequestBody,
        @Part("roomId") roomId: Long?,
    ): Response<Unit>

    @Multipart
    @POST("/api/v3/image-message/send")
    suspend fun sendImageMessage(
        @Part("fcmOtherToken") fcmToken: RequestBody,
        @Part file: MultipartBody.Part,
        @Part("width") width: Int,
        @Part("height") height: Int,
        @Part("otherClientType") clientType: RequestBody,
        @Part("roomId") roomId: Long?,
    ): Response<Unit>

    /**
     * The Kotlin name image has no effect on the wire; the MultipartBody.Part itself names the
     * part.
     */
    @Multipart
    @POST("/api/v2/image-timeout-message/send")
    suspend fun sendImageTimeoutMessage(
        @Part("fcmOtherToken") fcmToken: RequestBody,
        @Part image: MultipartBody.Part,
        @Part("timeout") timeout: Long,
        @Part("width") width: Int,
        @Part("height") height: Int,
        @Part("otherClientType") clientType: RequestBody,
        @Part("roomId") roomId: Long?,
    ): Response<Unit>

    /**
     * The text, voice-talk and face-talk sends, typing, connect and disconnect each post one form
     * object as the whole body.
     */
    @POST("/api/v3/text-message/send")
    suspend fun sendTextMessage(
        @Body form: ChatForm,
    ): Response<Unit>

    @POST("/api/v1/voicetalk-message/send")
    suspend fun sendVoiceTalkMessage(
        @Body form: VoiceTalkForm,
    ): Response<Unit>

    @POST("/api/v1/facetalk-message/send")
    suspend fun sendFaceTalkMessage(
        @Body form: FaceTalkForm,
    ): Response<Unit>

    @POST("/api/v3/typing")
    suspend fun sendTyping(
        @Body form: TypingForm,
    ): Response<Unit>

    @POST("/api/v2/disconnect")
    suspend fun disconnect(
        @Body form: DisconnectForm,
    ): Response<Unit>

    @POST("/api/v3/connect")
    suspend fun connect(
        @Body form: ConnectForm,
    ): Response<Unit>

    /**
     * The enum is turned into the field text by Retrofit's string converter, which by default uses
     * toString, the constant's name unless overridden.
     */
    @FormUrlEncoded
    @POST("/api/v1/twilio/rooms")
    suspend fun createTwilioRoom(
        @Field("type") type: TwilioRoomType,
    ): Response<TwilioRoomDto>

    /**
     * The braced roomName matches the string given with Path.
     */
    @GET("/api/v1/twilio/token/{roomName}")
    suspend fun getTwilioToken(
        @Path("roomName") roomName: String,
    ): Response<TwilioAccessTokenDto>

    @GET("/api/v1/payments/subscribe")
    suspend fun getSubscription(): Response<SubscribeDto>

    @GET("/api/v1/payments/subscribe/benefit")
    suspend fun getSubscribeBenefit(): Response<SubscribeBenefitDto>

    @POST("/api/v2/payments/charge")
    suspend fun purchase(
        @Body request: PurchaseRequest,
    ): Response<Unit>

    @GET("/api/v2/payments/skunames")
    suspend fun getSkuNames(): Response<List<SkuItemDto>>

    @POST("/api/v2/messages")
    suspend fun sendMessage(
        @Body message: MessageForm,
    ): Response<Unit>

    @FormUrlEncoded
    @POST("/api/v1/feedbacks")
    suspend fun sendFeedback(
        @Field("feedback") feedback: String,
    ): Response<Unit>

    /**
     * reasonType and reasonDetail are non-null and always sent; only otherUserId can drop out of
     * the form.
     */
    @FormUrlEncoded
    @POST("/api/v3/report")
    suspend fun reportUser(
        @Field("otherUserId") otherUserId: Long?,
        @Field("reasonType") reasonType: String,
        @Field("reasonDetail") reasonDetail: String,
    ): Response<Unit>

    /**
     * Unblocking sends the id as query userId on DELETE, while blockUser posts it as form field
     * otherUserId to another path.
     */
    @DELETE("/api/v1/ranchatusers/blocked")
    suspend fun unblockUser(
        @Query("userId") userId: Long?,
    ): Response<Unit>

    @FormUrlEncoded
    @POST("/api/v1/ranchatusers/block")
    suspend fun blockUser(
        @Field("otherUserId") otherUserId: Long?,
    ): Response<Unit>

    /**
     * The properties calls each read one server setting object; some path segments use
     * underscores, as in auth_type and attest_key.
     */
    @GET("/api/v1/properties/lottie")
    suspend fun getLottieProperty(): Response<LottieServerProperty>

    @GET("/api/v1/properties/point")
    suspend fun getPointProperty(): Response<PointProperty>

    @GET("/api/v1/properties/auth_type")
    suspend fun getAuthTypeProperty(): Response<AuthTypeProperty>

    @GET("/api/v1/properties/search")
    suspend fun getSearchProperty(): Response<SearchProperty>

    @GET("/api/v1/properties/attest_key")
    suspend fun getAttestKey(): Response<AttestKeyDto>

    @GET("/api/v1/faqs")
    suspend fun getFaqs(): Response<List<FaqDto>>

    /**
     * Both SMS calls send phone as a form field; approval adds code as a second field.
     */
    @FormUrlEncoded
    @POST("/api/v1/ranchatusers/request_auth_sms")
    suspend fun requestAuthSms(
        @Field("phone") phone: String,
    ): Response<Unit>

    @FormUrlEncoded
    @POST("/api/v1/ranchatusers/approve_auth_sms")
    suspend fun approveAuthSms(
        @Field("phone") phone: String,
        @Field("code") code: String,
    ): Response<Unit>

    /**
     * The map becomes the whole body through the configured converter, one string value per key.
     */
    @POST("/api/v1/error")
    suspend fun sendError(
        @Body errorDto: Map<String, String>,
    ): Response<Unit>

    @GET("/api/v1/avatars")
    suspend fun getAvatars(): Response<List<AvatarDto>>

    /**
     * The reply is declared as a list of strings, unlike the other sends, whose reply is typed
     * Unit.
     */
    @POST("/api/v1/bulk-messages")
    suspend fun sendBulkMessages(
        @Body messageBulkForm: MessageBulkForm,
    ): Response<List<String>>

    @DELETE("/api/v1/ranchatusers")
    suspend fun deleteRanchatUser(): Response<Unit>

    @GET("/api/v1/matching/histories")
    suspend fun getMatchingHistories(): Response<List<MatchingHistoryDto>>

    /**
     * otherUserId fills the braced path segment and amount goes in the form body; unlike the
     * nullable ids elsewhere it is a non-null Long, and Retrofit throws on a null Path value.
     */
    @FormUrlEncoded
    @POST("/api/v1/ranchatusers/{otherUserId}/transfer/point")
    suspend fun transferPoint(
        @Path("otherUserId") otherUserId: Long,
        @Field("amount") amount: Int,
    ): Response<Unit>

    /**
     * The braced name id matches the string given with Path, not the Java parameter name
     * matchingHistoryId.
     */
    @POST("/api/v1/matching/histories/{id}/ack")
    suspend fun acknowledgeMatchingHistory(
        @Path("id") matchingHistoryId: Long,
    ): Response<Unit>

}
