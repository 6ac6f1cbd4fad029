package session;

/**
 * The chat partner as the senders, the rows and the CONNECT push read and write it: the globals of
 * {@code Session}.
 */
public final class AppText {
    private AppText() {
    }

    /**
     * Each getter reads the Session global at call time, so it sees the latest save.
     */
    public static String getOtherToken() { return Session.getOtherGcmToken(); }

    public static String getOtherClientType() { return Session.getOtherClientType(); }

    /** The friend room's id; null in the random chat. */
    public static Long getOtherSessionId() { return Session.getRoomId(); }

    /**
     * A null id becomes the text "null", not a null String.
     */
    public static String getOtherUserId() { return String.valueOf(Session.getOtherUserId()); }

    public static String getStrangerName() { return Session.getOtherNickname(); }

    public static String getGender() { return Session.getOtherGender(); }

    /**
     * The avatar link that saveAvatarLink stores.
     */
    public static String getProfileImageUrl() { return Session.getOtherProfileImageUrl(); }

    /**
     * Null and empty both count as empty. Blank text does not.
     */
    public static boolean isNotEmpty(String s) { return s != null && !s.isEmpty(); }

    public static void saveUserId(long id) { Session.setOtherUserId(id); }

    public static void saveNickname(String nickname) { Session.setOtherNickname(nickname); }

    public static void saveFromToken(String token) { Session.setOtherGcmToken(token); }

    public static void saveClientType(String clientType) { Session.setOtherClientType(clientType); }

    public static void saveGender(String gender) { Session.setOtherGender(gender); }

    public static void saveAvatarLink(String link) { Session.setOtherAvatarLink(link); }
}
