package app.api;

import be.a0_2;
import be.e0_2;

import dc.u_2;

import coroutine.d_2;

import java.util.List;
import java.util.Map;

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

import ve.t_2;

import xe.b_2;
import xe.c_2;
import xe.e_2;
import xe.f_2;
import xe.l_2;
import xe.o_2;
import xe.p_2;
import xe.q_2;
import xe.s_2;

/**
 * Paths are absolute and mix v1, v2 and v3 prefixes per endpoint. Changing one endpoint's version
 * says nothing about the others.
 */
public interface ChattingServerApi {

    @e_2
    @p_2("/api/v1/ranchatusers/nickname")
    Object updateNickname(
            @c_2("nickname") String nickname,
            d_2<? super t_2<u_2>> continuation
    );

    @e_2
    @p_2("/api/v1/ranchatusers/fcm-token")
    Object updateFcmToken(
            @c_2("fcmToken") String fcmToken,
            d_2<? super t_2<u_2>> continuation
    );

    /**
     * Shares its path with deleteRanchatUser. Only the annotation tells the two calls apart.
     */
    @f_2("/api/v1/ranchatusers")
    Object getRanchatUser(
            d_2<? super t_2<RanchatUserDto>> continuation
    );

    /**
     * Shares its path with unblockUser.
     */
    @f_2("/api/v1/ranchatusers/blocked")
    Object getBlockedUsers(
            d_2<? super t_2<List<OtherUserDto>>> continuation
    );

    @f_2("/api/v1/ranchatusers/others")
    Object searchOtherUsers(
            @xe.t_2("query") String query,
            d_2<? super t_2<List<OtherUserDto>>> continuation
    );

    /**
     * Keep the braced name in the path and the string given with s_2 identical, and rename both
     * together.
     */
    @p_2("/api/v1/avatars/{avatarId}")
    Object updateAvatar(
            @s_2("avatarId") long avatarId,
            d_2<? super t_2<u_2>> continuation
    );

    @o_2("/api/v1/ranchatusers/attest")
    Object verifyAttest(
            @xe.a_2 AttestVerifyRequest request,
            d_2<? super t_2<u_2>> continuation
    );

    @o_2("/api/v1/ranchatusers/auth/token")
    Object authenticateWithToken(
            @xe.a_2 AuthIdTokenRequest request,
            d_2<? super t_2<u_2>> continuation
    );

    /**
     * This and the next two calls all send the field use. Only the path decides which setting
     * changes.
     */
    @e_2
    @p_2("/api/v1/ranchatusers/use-search")
    Object updateSearchUse(
            @c_2("use") boolean use,
            d_2<? super t_2<u_2>> continuation
    );

    @e_2
    @p_2("/api/v1/ranchatusers/use-allow-room-accept")
    Object updateAllowRoomAccept(
            @c_2("use") boolean use,
            d_2<? super t_2<u_2>> continuation
    );

    @e_2
    @p_2("/api/v1/ranchatusers/use-alarm")
    Object updateAlarmUse(
            @c_2("use") boolean use,
            d_2<? super t_2<u_2>> continuation
    );

    @e_2
    @p_2("/api/v1/rooms/allow")
    Object allowRoom(
            @c_2("roomId") Long roomId,
            d_2<? super t_2<u_2>> continuation
    );

    /**
     * The reply is declared as Integer, while ids elsewhere in this interface are passed as Long.
     */
    @e_2
    @o_2("/api/v1/rooms")
    Object createRoom(
            @c_2("otherUserId") Long otherUserId,
            d_2<? super t_2<Integer>> continuation
    );

    @f_2("/api/v2/rooms")
    Object getRooms(
            d_2<? super t_2<List<RoomDto>>> continuation
    );

    /**
     * Shares its path with createRoom. Here roomId goes through xe.t_2, not c_2.
     */
    @b_2("/api/v1/rooms")
    Object deleteRoom(
            @xe.t_2("roomId") Long roomId,
            d_2<? super t_2<u_2>> continuation
    );

    @f_2("/api/v2/rooms/count")
    Object getRoomCount(
            d_2<? super t_2<RoomCountDto>> continuation
    );

    @f_2("/api/v1/messages")
    Object getMessages(
            d_2<? super t_2<List<MessageDto>>> continuation
    );

    /**
     * Declares the same reply type as getMessages, a list of MessageDto.
     */
    @b_2("/api/v1/messages")
    Object deleteMessage(
            @xe.t_2("messageId") Long messageId,
            d_2<? super t_2<List<MessageDto>>> continuation
    );

    @e_2
    @o_2("/api/v1/read-message")
    Object readMessage(
            @c_2("otherUserId") Long otherUserId,
            @c_2("roomId") Long roomId,
            d_2<? super t_2<u_2>> continuation
    );

    @f_2("/api/v2/country/me")
    Object getMyCountry(
            d_2<? super t_2<CountryDto>> continuation
    );

    @f_2("/api/v2/enable-languages")
    Object getEnableLanguages(
            d_2<? super t_2<List<String>>> continuation
    );

    /**
     * The file part is the only part here given without a name in its annotation.
     */
    @l_2
    @o_2("/api/v3/audio-message/send")
    Object sendAudioMessage(
            @q_2("fcmOtherToken") e0_2 fcmToken,
            @q_2 a0_2.c_2 file,
            @q_2("otherClientType") e0_2 clientType,
            @q_2("roomId") Long roomId,
            d_2<? super t_2<u_2>> continuation
    );

    /**
     * Both file and thumb are passed without a name in their annotations.
     */
    @l_2
    @o_2("/api/v2/video-message/send")
    Object sendVideoMessage(
            @q_2("fcmOtherToken") e0_2 fcmToken,
            @q_2 a0_2.c_2 file,
            @q_2 a0_2.c_2 thumb,
            @q_2("thumbWidth") int thumbWidth,
            @q_2("thumbHeight") int thumbHeight,
            @q_2("otherClientType") e0_2 clientType,
            @q_2("roomId") Long roomId,
            d_2<? super t_2<u_2>> continuation
    );

    @l_2
    @o_2("/api/v3/image-message/send")
    Object sendImageMessage(
            @q_2("fcmOtherToken") e0_2 fcmToken,
            @q_2 a0_2.c_2 file,
            @q_2("width") int width,
            @q_2("height") int height,
            @q_2("otherClientType") e0_2 clientType,
            @q_2("roomId") Long roomId,
            d_2<? super t_2<u_2>> continuation
    );

    /**
     * The unit of timeout is not fixed here. The media part is named image, where the other media
     * sends use file.
     */
    @l_2
    @o_2("/api/v2/image-timeout-message/send")
    Object sendImageTimeoutMessage(
            @q_2("fcmOtherToken") e0_2 fcmToken,
            @q_2 a0_2.c_2 image,
            @q_2("timeout") long timeout,
            @q_2("width") int width,
            @q_2("height") int height,
            @q_2("otherClientType") e0_2 clientType,
            @q_2("roomId") Long roomId,
            d_2<? super t_2<u_2>> continuation
    );

    @o_2("/api/v3/text-message/send")
    Object sendTextMessage(
            @xe.a_2 ChatForm form,
            d_2<? super t_2<u_2>> continuation
    );

    @o_2("/api/v1/voicetalk-message/send")
    Object sendVoiceTalkMessage(
            @xe.a_2 VoiceTalkForm form,
            d_2<? super t_2<u_2>> continuation
    );

    @o_2("/api/v1/facetalk-message/send")
    Object sendFaceTalkMessage(
            @xe.a_2 FaceTalkForm form,
            d_2<? super t_2<u_2>> continuation
    );

    @o_2("/api/v3/typing")
    Object sendTyping(
            @xe.a_2 TypingForm form,
            d_2<? super t_2<u_2>> continuation
    );

    @o_2("/api/v2/disconnect")
    Object disconnect(
            @xe.a_2 DisconnectForm form,
            d_2<? super t_2<u_2>> continuation
    );

    @o_2("/api/v3/connect")
    Object connect(
            @xe.a_2 ConnectForm form,
            d_2<? super t_2<u_2>> continuation
    );

    @e_2
    @o_2("/api/v1/twilio/rooms")
    Object createTwilioRoom(
            @c_2("type") TwilioRoomType type,
            d_2<? super t_2<TwilioRoomDto>> continuation
    );

    /**
     * The braced roomName matches the string given with s_2.
     */
    @f_2("/api/v1/twilio/token/{roomName}")
    Object getTwilioToken(
            @s_2("roomName") String roomName,
            d_2<? super t_2<TwilioAccessTokenDto>> continuation
    );

    @f_2("/api/v1/payments/subscribe")
    Object getSubscription(
            d_2<? super t_2<SubscribeDto>> continuation
    );

    @f_2("/api/v1/payments/subscribe/benefit")
    Object getSubscribeBenefit(
            d_2<? super t_2<SubscribeBenefitDto>> continuation
    );

    @o_2("/api/v2/payments/charge")
    Object purchase(
            @xe.a_2 PurchaseRequest request,
            d_2<? super t_2<u_2>> continuation
    );

    @f_2("/api/v2/payments/skunames")
    Object getSkuNames(
            d_2<? super t_2<List<SkuItemDto>>> continuation
    );

    @o_2("/api/v2/messages")
    Object sendMessage(
            @xe.a_2 MessageForm message,
            d_2<? super t_2<u_2>> continuation
    );

    @e_2
    @o_2("/api/v1/feedbacks")
    Object sendFeedback(
            @c_2("feedback") String feedback,
            d_2<? super t_2<u_2>> continuation
    );

    @e_2
    @o_2("/api/v3/report")
    Object reportUser(@c_2("otherUserId") Long otherUserId,
                      @c_2("reasonType") String reasonType,
                      @c_2("reasonDetail") String reasonDetail,
                      d_2<? super t_2<u_2>> continuation
    );

    /**
     * This call sends userId, while blockUser sends otherUserId. The key names differ between the
     * two.
     */
    @b_2("/api/v1/ranchatusers/blocked")
    Object unblockUser(@xe.t_2("userId") Long userId,
                       d_2<? super t_2<u_2>> continuation
    );

    @e_2
    @o_2("/api/v1/ranchatusers/block")
    Object blockUser(@c_2("otherUserId") Long otherUserId,
                     d_2<? super t_2<u_2>> continuation
    );

    @f_2("/api/v1/properties/lottie")
    Object getLottieProperty(
            d_2<? super t_2<LottieServerProperty>> continuation
    );

    @f_2("/api/v1/properties/point")
    Object getPointProperty(
            d_2<? super t_2<PointProperty>> continuation
    );

    @f_2("/api/v1/properties/auth_type")
    Object getAuthTypeProperty(
            d_2<? super t_2<AuthTypeProperty>> continuation
    );

    @f_2("/api/v1/properties/search")
    Object getSearchProperty(
            d_2<? super t_2<SearchProperty>> continuation
    );

    @f_2("/api/v1/properties/attest_key")
    Object getAttestKey(
            d_2<? super t_2<AttestKeyDto>> continuation
    );

    @f_2("/api/v1/faqs")
    Object getFaqs(
            d_2<? super t_2<List<FaqDto>>> continuation
    );

    @e_2
    @o_2("/api/v1/ranchatusers/request_auth_sms")
    Object requestAuthSms(@c_2("phone") String phone,
                          d_2<? super t_2<u_2>> continuation
    );

    @e_2
    @o_2("/api/v1/ranchatusers/approve_auth_sms")
    Object approveAuthSms(@c_2("phone") String phone,
                          @c_2("code") String code,
                          d_2<? super t_2<u_2>> continuation
    );

    /**
     * The body is a free-form string map, so no set of keys is enforced here.
     */
    @o_2("/api/v1/error")
    Object sendError(@xe.a_2 Map<String, String> errorDto,
                     d_2<? super t_2<u_2>> continuation
    );

    @f_2("/api/v1/avatars")
    Object getAvatars(
            d_2<? super t_2<List<AvatarDto>>> continuation
    );

    /**
     * The reply is declared as a list of strings, unlike the other sends, whose reply is typed
     * u_2.
     */
    @o_2("/api/v1/bulk-messages")
    Object sendBulkMessages(
            @xe.a_2 MessageBulkForm messageBulkForm,
            d_2<? super t_2<List<String>>> continuation
    );

    @b_2("/api/v1/ranchatusers")
    Object deleteRanchatUser(
            d_2<? super t_2<u_2>> continuation
    );

    @f_2("/api/v1/matching/histories")
    Object getMatchingHistories(
            d_2<? super t_2<List<MatchingHistoryDto>>> continuation
    );

    /**
     * otherUserId is a primitive long here, so it can never be null, unlike the boxed Long ids in
     * most other calls. amount is an int.
     */
    @e_2
    @o_2("/api/v1/ranchatusers/{otherUserId}/transfer/point")
    Object transferPoint(
            @s_2("otherUserId") long otherUserId,
            @c_2("amount") int amount,
            d_2<? super t_2<u_2>> continuation
    );

    /**
     * The braced name id matches the string given with s_2, not the Java parameter name
     * matchingHistoryId.
     */
    @o_2("/api/v1/matching/histories/{id}/ack")
    Object acknowledgeMatchingHistory(
            @s_2("id") long matchingHistoryId,
            d_2<? super t_2<u_2>> continuation
    );

}
