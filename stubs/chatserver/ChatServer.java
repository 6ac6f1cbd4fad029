// Stand-in chat server for tests and the start command: an in-memory HTTP server on 127.0.0.1 answering every ChattingServerApi endpoint.
package chatserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class ChatServer {
    /** A user as the server keeps it; tests may read and set the fields. */
    public static final class User {
        public final long id;
        public final String key;
        public String nickname, gender = "UNKNOWN", countryCode, languageCode, avatarLink, fcmToken;
        public int point, continuous;
        public long freeUntil;
        public boolean useAlarm = true, useSearch = true, useAllowRoomAccept = true, premium, needAuth, completeAuth, unread;
        public Date signedAt = new Date(), premiumUntil;
        public final Set<Long> blocked = new LinkedHashSet<>();
        final List<Long> searches = new ArrayList<>();

        User(long id, String key) {
            this.id = id;
            this.key = key;
            nickname = "user" + id;
        }
    }

    record Room(long id, long master, long other) {
        long peer(long me) { return me == master ? other : master; }
    }
    record Mail(long id, long from, long to, String content, Date at) {}
    record Hist(long id, long owner, long other, Date at) {}
    record Wait(String gender, String pref, String result) {}

    static final class Err extends RuntimeException {
        final int code;
        Err(int code, String message) { super(message); this.code = code; }
    }

    static final Map<String, Object> OK = Map.of();
    static final String CLIENT = "ANDROID";
    final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    final SecureRandom rnd = new SecureRandom();
    final JsonObject fixed;
    final HttpServer http;
    final ExecutorService exec = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "chatserver");
        t.setDaemon(true);
        return t;
    });
    final String base, attestKey = hex(16);
    final Map<String, User> byKey = new HashMap<>();
    final Map<Long, User> byId = new LinkedHashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    final Map<Long, Mail> mails = new LinkedHashMap<>();
    final Map<Long, Hist> hist = new LinkedHashMap<>();
    final Map<Long, Wait> waiting = new LinkedHashMap<>();
    final Map<Long, Long> partner = new HashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, Object[]> files = new HashMap<>();
    final Map<String, List<Map<String, String>>> outbox = new HashMap<>();
    final Set<Long> allowed = new HashSet<>(), acked = new HashSet<>();
    final Set<String> twilioRooms = new HashSet<>(), charged = new HashSet<>();
    final List<Map.Entry<String, Map<String, String>>> pending = new ArrayList<>();
    public final List<Map<String, String>> feedbacks = new ArrayList<>(), reports = new ArrayList<>(), errors = new ArrayList<>();
    volatile BiConsumer<String, Map<String, String>> listener;
    /** The phone verification asked for, "sms" or "firebase" (from the fixed lists); tests may set it. */
    public volatile String authType;
    long seq;

    private ChatServer() throws IOException {
        try (Reader r = new InputStreamReader(ChatServer.class.getResourceAsStream("fixed-lists.json"), UTF_8)) {
            fixed = JsonParser.parseReader(r).getAsJsonObject();
        }
        authType = fixed.get("authType").getAsString();
        for (JsonElement e : fixed.getAsJsonArray("avatars")) {
            BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int[] px = new int[64 * 64];
            Arrays.fill(px, Integer.parseInt(e.getAsJsonObject().get("color").getAsString(), 16));
            im.setRGB(0, 0, 64, 64, px, 0, 64);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(im, "png", o);
            files.put("avatar-" + e.getAsJsonObject().get("id").getAsLong() + ".png", new Object[]{"image/png", o.toByteArray()});
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.setExecutor(exec);
        http.start();
    }

    public static ChatServer start() {
        try {
            return new ChatServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        exec.shutdownNow();
    }

    public synchronized String smsCode(String phone) { return sms.get(phone); }

    public synchronized User user(String key) { return byKey.get(key); }

    /** Ends every wait for a partner, so the next two users who connect meet each other. */
    public synchronized void clearWaiting() { waiting.clear(); }

    public synchronized List<Map<String, String>> takePushes(String token) {
        List<Map<String, String>> l = outbox.remove(token);
        return l == null ? new ArrayList<>() : l;
    }

    public void setPushListener(BiConsumer<String, Map<String, String>> l) { listener = l; }

    /** Sends a NOTICE push to every user of the country, as an operator would. */
    public void notice(String countryCode, String message) {
        List<Map.Entry<String, Map<String, String>>> ps;
        synchronized (this) {
            for (User o : byId.values())
                if (o.countryCode.equals(countryCode)) push(o, null, null, "NOTICE", "countryCode", countryCode, "message", message);
            ps = drain();
        }
        deliver(ps);
    }

    List<Map.Entry<String, Map<String, String>>> drain() {
        List<Map.Entry<String, Map<String, String>>> l = new ArrayList<>(pending);
        pending.clear();
        return l;
    }

    void deliver(List<Map.Entry<String, Map<String, String>>> ps) {
        BiConsumer<String, Map<String, String>> l = listener;
        for (Map.Entry<String, Map<String, String>> p : ps) {
            try {
                if (l != null) l.accept(p.getKey(), p.getValue());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    void handle(HttpExchange x) throws IOException {
        int code = 200;
        Object r;
        List<Map.Entry<String, Map<String, String>>> ps = List.of();
        try {
            Req q = new Req(x);
            synchronized (this) {
                try {
                    r = route(q);
                } finally {
                    ps = drain();
                }
            }
        } catch (Err e) {
            code = e.code;
            r = m("message", e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            r = m("message", "Bad request: " + e.getMessage());
        }
        deliver(ps);
        String type = "application/json; charset=UTF-8";
        byte[] b;
        if (r instanceof Object[] f) {
            type = (String) f[0];
            b = (byte[]) f[1];
        } else b = gson.toJson(r).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    Object route(Req q) {
        String path = q.path;
        if (q.m.equals("GET") && path.startsWith("/files/")) {
            Object[] f = files.get(path.substring(7));
            if (f == null) throw new Err(404, "No such file");
            return f;
        }
        String key = q.h.getFirst("X-User-Key"), token = q.h.getFirst("X-Fcm-Token");
        if (key == null || key.isBlank()) throw new Err(401, "Missing X-User-Key");
        User u = byKey.get(key);
        if (u == null) {
            u = new User(++seq, key);
            u.point = fixed.get("startPoints").getAsInt();
            Matcher ml = Pattern.compile("^([a-z]{2})[-_]([A-Z]{2})").matcher(String.valueOf(q.h.getFirst("Accept-Language")));
            JsonObject c = fixed.getAsJsonObject("country");
            boolean given = ml.find();
            u.languageCode = given ? ml.group(1) : c.get("languageCode").getAsString();
            u.countryCode = given ? ml.group(2) : c.get("countryCode").getAsString();
            byKey.put(key, u);
            byId.put(u.id, u);
        }
        if (token != null && !token.isBlank()) u.fcmToken = token;
        if ((q.m + " " + path).startsWith("GET /api/v1/twilio/token/")) {
            String name = path.substring(21);
            if (!twilioRooms.contains(name)) throw new Err(404, "No twilio room " + name);
            return m("token", "twilio-token." + u.id + "." + name + "." + hex(12));
        }
        Matcher mi = Pattern.compile("/(\\d+)(/|$)").matcher(path);
        long id = mi.find() ? Long.parseLong(mi.group(1)) : 0;
        User me = u;
        JsonObject sub = fixed.getAsJsonObject("subscribe"), search = fixed.getAsJsonObject("search");
        return switch (q.m + " " + path.replaceAll("/\\d+(?=/|$)", "/#")) {
            case "GET /api/v1/ranchatusers" -> userDto(u);
            case "DELETE /api/v1/ranchatusers" -> {
                leave(u);
                byKey.remove(u.key);
                byId.remove(u.id);
                rooms.values().removeIf(r -> r.master == me.id || r.other == me.id);
                mails.values().removeIf(x -> x.from == me.id || x.to == me.id);
                hist.values().removeIf(h -> h.owner == me.id || h.other == me.id);
                byId.values().forEach(o -> o.blocked.remove(me.id));
                yield OK;
            }
            case "PUT /api/v1/ranchatusers/nickname" -> {
                String n = q.str("nickname").trim();
                if (n.length() > 20) throw bad("Nickname too long");
                for (User o : byId.values()) if (o != u && o.nickname.equalsIgnoreCase(n)) throw bad("Nickname already used");
                u.nickname = n;
                yield OK;
            }
            case "PUT /api/v1/ranchatusers/fcm-token" -> {
                u.fcmToken = q.str("fcmToken");
                yield OK;
            }
            case "PUT /api/v1/ranchatusers/use-search" -> {
                u.useSearch = q.bool("use");
                yield OK;
            }
            case "PUT /api/v1/ranchatusers/use-allow-room-accept" -> {
                u.useAllowRoomAccept = q.bool("use");
                yield OK;
            }
            case "PUT /api/v1/ranchatusers/use-alarm" -> {
                u.useAlarm = q.bool("use");
                yield OK;
            }
            case "GET /api/v1/ranchatusers/blocked" -> u.blocked.stream().map(byId::get).map(this::otherDto).toList();
            case "POST /api/v1/ranchatusers/block" -> {
                User o = other(u, q.num("otherUserId"));
                u.blocked.add(o.id);
                if (Objects.equals(partner.get(u.id), o.id)) leave(u);
                yield OK;
            }
            case "DELETE /api/v1/ranchatusers/blocked" -> {
                if (!u.blocked.remove(q.num("userId"))) throw new Err(404, "User not blocked");
                yield OK;
            }
            case "GET /api/v1/ranchatusers/others" -> {
                String s = q.str("query").trim().toLowerCase();
                if (!u.premium) {
                    long now = System.currentTimeMillis();
                    u.searches.removeIf(t -> t < now - search.get("hour").getAsLong() * 3600_000);
                    if (u.searches.size() >= search.get("maxCount").getAsInt()) pay(u, search.get("searchPoint").getAsInt());
                    u.searches.add(now);
                }
                yield byId.values().stream().filter(o -> o != me && o.useSearch && !blocks(me, o) && o.nickname.toLowerCase().contains(s))
                        .map(this::otherDto).toList();
            }
            case "GET /api/v1/properties/search" -> m("premium", u.premium, "hour", search.get("hour").getAsInt(),
                    "maxCount", search.get("maxCount").getAsInt(),
                    "remainCount", u.premium ? 0 : Math.max(0, search.get("maxCount").getAsInt() - u.searches.stream()
                            .filter(t -> t >= System.currentTimeMillis() - search.get("hour").getAsLong() * 3600_000).count()),
                    "searchPoint", search.get("searchPoint").getAsInt(), "currentPoint", u.point);
            case "POST /api/v1/ranchatusers/#/transfer/point" -> {
                User o = other(u, id);
                long a = q.num("amount");
                if (a < 1) throw bad("Amount must be positive");
                pay(u, a);
                o.point += a;
                push(o, u, null, "POINT_UPDATE", "point", o.point);
                yield OK;
            }
            case "POST /api/v1/ranchatusers/attest" -> {
                q.str("nonce");
                q.str("jws");
                yield OK;
            }
            case "POST /api/v1/ranchatusers/auth/token" -> {
                q.str("token");
                u.completeAuth = true;
                yield OK;
            }
            case "POST /api/v1/ranchatusers/request_auth_sms" -> {
                sms.put(phone(q), String.format("%06d", rnd.nextInt(1_000_000)));
                yield OK;
            }
            case "POST /api/v1/ranchatusers/approve_auth_sms" -> {
                String p = phone(q);
                if (!q.str("code").equals(sms.get(p))) throw bad("Wrong code");
                sms.remove(p);
                u.completeAuth = true;
                yield OK;
            }
            case "GET /api/v1/avatars" -> fixed.getAsJsonArray("avatars").asList().stream().map(e -> avatarDto(e.getAsJsonObject())).toList();
            case "PUT /api/v1/avatars/#" -> {
                JsonObject a = fixed.getAsJsonArray("avatars").asList().stream().map(JsonElement::getAsJsonObject)
                        .filter(e -> e.get("id").getAsLong() == id).findFirst().orElseThrow(() -> new Err(404, "No avatar " + id));
                u.avatarLink = (String) avatarDto(a).get("link");
                u.gender = a.get("gender").getAsString();
                yield OK;
            }
            case "POST /api/v1/rooms" -> {
                User o = other(u, q.num("otherUserId"));
                if (blocks(u, o) || !o.useAllowRoomAccept) throw new Err(403, "The user does not accept rooms");
                Room r = rooms.values().stream().filter(x -> Set.of(x.master, x.other).equals(Set.of(me.id, o.id))).findFirst()
                        .orElseGet(() -> new Room(++seq, me.id, o.id));
                rooms.put(r.id, r);
                yield (int) r.id;
            }
            case "GET /api/v2/rooms" -> rooms.values().stream().filter(r -> r.master == me.id || r.other == me.id).map(r -> {
                User o = byId.get(r.peer(me.id));
                return m("roomId", r.id, "userId", o.id, "nickname", o.nickname, "avatarLink", o.avatarLink, "gender", o.gender,
                        "otherFcmToken", o.fcmToken, "otherClientType", CLIENT, "allow", allowed.contains(r.id), "master", r.master == me.id);
            }).toList();
            case "GET /api/v2/rooms/count" -> m("roomCount", rooms.values().stream().filter(r -> r.master == me.id || r.other == me.id).count());
            case "PUT /api/v1/rooms/allow" -> {
                Room r = room(u, q.num("roomId"));
                if (r.master == u.id) throw bad("Only the invited user allows a room");
                allowed.add(r.id);
                push(byId.get(r.master), u, r.id, "ROOM_ALLOW");
                yield OK;
            }
            case "DELETE /api/v1/rooms" -> {
                Room r = room(u, q.num("roomId"));
                rooms.remove(r.id);
                allowed.remove(r.id);
                yield OK;
            }
            case "POST /api/v1/read-message" -> {
                User o = other(u, q.num("otherUserId"));
                Long rid = q.opt("roomId");
                if (rid != null && room(u, rid).peer(u.id) != o.id) throw new Err(404, "No room " + rid);
                push(o, u, rid, "READ_MESSAGE");
                yield OK;
            }
            case "GET /api/v1/messages" -> inbox(u);
            case "DELETE /api/v1/messages" -> {
                Mail x = mails.get(q.num("messageId"));
                if (x == null || x.to != u.id) throw new Err(404, "No message " + q.num("messageId"));
                mails.remove(x.id);
                yield inbox(u);
            }
            case "POST /api/v2/messages" -> {
                mail(u, other(u, q.num("otherUserId")), q.str("content"));
                yield OK;
            }
            case "POST /api/v1/bulk-messages" -> {
                String g = gender(q.str("gender")), text = q.str("message");
                long count = q.num("count");
                boolean sameCountry = q.bool("option");
                if (count < 1) throw bad("Count must be positive");
                List<User> to = byId.values().stream().filter(o -> o != me && o.gender.equals(g) && !blocks(me, o)
                        && (!sameCountry || o.countryCode.equals(me.countryCode))).limit(count).toList();
                pay(u, (long) to.size() * fixed.getAsJsonObject("pointPrices").get("bulkMessagePrice").getAsInt());
                to.forEach(o -> mail(me, o, text));
                yield to.stream().map(o -> o.nickname).toList();
            }
            case "GET /api/v1/matching/histories" -> hist.values().stream().filter(h -> h.owner == me.id && acked.contains(h.id))
                    .sorted((a, b) -> Long.compare(b.id, a.id)).map(h -> {
                        User o = byId.get(h.other);
                        return m("userId", o.id, "nickname", o.nickname, "gender", o.gender, "createdAt", h.at, "avatarLink", o.avatarLink);
                    }).toList();
            case "POST /api/v1/matching/histories/#/ack" -> {
                Hist h = hist.get(id);
                if (h == null || h.owner != u.id) throw new Err(404, "No matching history " + id);
                acked.add(id);
                yield OK;
            }
            case "POST /api/v3/connect" -> {
                connect(u, gender(q.str("gender")), gender(q.str("preferGender")));
                yield OK;
            }
            case "POST /api/v2/disconnect" -> {
                leave(u);
                yield OK;
            }
            case "POST /api/v3/text-message/send" -> send(peer(u, q), u, q, "MESSAGE", "message", q.str("message"));
            case "POST /api/v3/typing" -> send(peer(u, q), u, q, "TYPING", "message", q.p.get("message"));
            case "POST /api/v1/facetalk-message/send" -> send(peer(u, q), u, q, "FACETALK_MESSAGE", "twilioRoomName", twilio(q));
            case "POST /api/v1/voicetalk-message/send" -> send(peer(u, q), u, q, "VOICETALK_MESSAGE", "twilioRoomName", twilio(q));
            case "POST /api/v3/image-message/send" -> send(peer(u, q), u, q, "IMAGE_MESSAGE", "imageFullUrl", store(q, 0),
                    "width", q.num("width"), "height", q.num("height"));
            case "POST /api/v2/image-timeout-message/send" -> send(peer(u, q), u, q, "IMAGE_TIMEOUT_MESSAGE", "imageFullUrl", store(q, 0),
                    "width", q.num("width"), "height", q.num("height"), "timeout", q.num("timeout"));
            case "POST /api/v2/video-message/send" -> send(peer(u, q), u, q, "VIDEO_MESSAGE", "videoFullUrl", store(q, 0),
                    "videoThumbFullUrl", store(q, 1), "width", q.num("thumbWidth"), "height", q.num("thumbHeight"));
            case "POST /api/v3/audio-message/send" -> send(peer(u, q), u, q, "AUDIO_MESSAGE", "audioFullUrl", store(q, 0));
            case "POST /api/v1/twilio/rooms" -> {
                String t = q.str("type");
                pay(u, fixed.getAsJsonObject("pointPrices").get(switch (t) {
                    case "FACETALK" -> "faceTalkPrice";
                    case "VOICETALK" -> "voiceTalkPrice";
                    default -> throw bad("Unknown room type " + t);
                }).getAsInt());
                String name = t.toLowerCase() + "-" + hex(8);
                twilioRooms.add(name);
                yield m("name", name, "sid", "RM" + hex(16));
            }
            case "GET /api/v1/payments/subscribe" -> m("productId", sub.get("productId").getAsString());
            case "GET /api/v1/payments/subscribe/benefit" -> m("basicPoint", sub.get("basicPoint").getAsInt(),
                    "extraPoint", sub.get("extraPoint").getAsInt(), "benefitDescription", sub.get("benefitDescription").getAsString(),
                    "continuousCount", u.continuous, "state", u.premium ? "ACTIVE" : "NONE", "expiredAt", u.premium ? u.premiumUntil : null);
            case "GET /api/v2/payments/skunames" -> fixed.getAsJsonArray("skus").asList().stream().map(JsonElement::getAsJsonObject)
                    .map(s -> m("skuName", s.get("skuName").getAsString(), "formatAmount", s.get("formatAmount").getAsString(),
                            "isTimeType", s.has("seconds"))).toList();
            case "POST /api/v2/payments/charge" -> {
                String sku = q.p.containsKey("sku") ? q.p.get("sku") : q.json.getAsJsonArray("skus").get(0).getAsString();
                String purchase = q.str("purchaseToken");
                if (!"1".equals(q.p.get("purchaseState"))) throw bad("Purchase not completed");
                JsonObject s = fixed.getAsJsonArray("skus").asList().stream().map(JsonElement::getAsJsonObject)
                        .filter(e -> e.get("skuName").getAsString().equals(sku)).findFirst().orElse(null);
                if (s == null && !sku.equals(sub.get("productId").getAsString())) throw bad("Unknown product " + sku);
                if (!charged.add(purchase)) yield OK;
                long now = System.currentTimeMillis();
                if (s == null) {
                    u.premium = true;
                    u.continuous++;
                    u.premiumUntil = new Date(Math.max(now, u.premiumUntil == null ? 0 : u.premiumUntil.getTime()) + sub.get("days").getAsLong() * 86400_000);
                    u.point += sub.get("basicPoint").getAsInt() + (u.continuous > 1 ? sub.get("extraPoint").getAsInt() : 0);
                    push(u, null, null, "PREMIUM");
                } else if (s.has("seconds")) u.freeUntil = Math.max(now, u.freeUntil) + s.get("seconds").getAsLong() * 1000;
                else u.point += s.get("points").getAsInt();
                push(u, null, null, "POINT_UPDATE", "point", u.point);
                yield OK;
            }
            case "POST /api/v1/feedbacks" -> {
                feedbacks.add(Map.of("userId", "" + u.id, "feedback", q.str("feedback")));
                yield OK;
            }
            case "POST /api/v3/report" -> {
                User o = other(u, q.num("otherUserId"));
                reports.add(Map.of("userId", "" + u.id, "otherUserId", "" + o.id, "reasonType", q.str("reasonType"),
                        "reasonDetail", Objects.toString(q.p.get("reasonDetail"), "")));
                yield OK;
            }
            case "POST /api/v1/error" -> {
                Map<String, String> e = new HashMap<>(q.p);
                e.put("userId", "" + u.id);
                errors.add(e);
                yield OK;
            }
            case "GET /api/v2/country/me" -> m("countryCode", u.countryCode, "languageCode", u.languageCode);
            case "GET /api/v2/enable-languages" -> fixed.get("languages");
            case "GET /api/v1/faqs" -> fixed.get("faqs");
            case "GET /api/v1/properties/lottie" -> fixed.get("lottie");
            case "GET /api/v1/properties/point" -> fixed.get("pointPrices");
            case "GET /api/v1/properties/auth_type" -> m("authType", authType);
            case "GET /api/v1/properties/attest_key" -> m("key", attestKey);
            default -> throw new Err(404, "No endpoint " + q.m + " " + path);
        };
    }

    void connect(User u, String g, String pref) {
        leave(u);
        u.gender = g;
        String result = "NONE";
        if (!pref.equals("UNKNOWN")) {
            result = free(u) || u.point >= fixed.get("preferGenderPrice").getAsInt() ? "SUCCESS" : "FAILURE";
            if (result.equals("FAILURE")) pref = "UNKNOWN";
        }
        Wait w = new Wait(g, pref, result);
        for (Map.Entry<Long, Wait> e : waiting.entrySet()) {
            User o = byId.get(e.getKey());
            Wait ow = e.getValue();
            if (!blocks(u, o) && (w.pref.equals("UNKNOWN") || w.pref.equals(ow.gender)) && (ow.pref.equals("UNKNOWN") || ow.pref.equals(g))) {
                waiting.remove(o.id);
                partner.put(u.id, o.id);
                partner.put(o.id, u.id);
                meet(u, w, o);
                meet(o, ow, u);
                return;
            }
        }
        waiting.put(u.id, w);
    }

    void meet(User u, Wait w, User o) {
        if (w.result.equals("SUCCESS") && !free(u)) u.point = Math.max(0, u.point - fixed.get("preferGenderPrice").getAsInt());
        Hist h = new Hist(++seq, u.id, o.id, new Date());
        hist.put(h.id, h);
        push(u, o, null, "CONNECT", "userId", o.id, "clientType", CLIENT, "countryCode", o.countryCode, "nickname", o.nickname,
                "gender", o.gender, "remainPoint", u.point, "preferGenderResult", w.result,
                "avatarLink", Objects.toString(o.avatarLink, ""), "matchingHistoryId", h.id, "notice", fixed.get("notice").getAsString());
    }

    void leave(User u) {
        waiting.remove(u.id);
        Long p = partner.remove(u.id);
        if (p != null) {
            partner.remove(p);
            push(byId.get(p), u, null, "DISCONNECT");
        }
    }

    User peer(User u, Req q) {
        Long rid = q.opt("roomId"), p = partner.get(u.id);
        if (rid != null) {
            Room r = room(u, rid);
            if (!allowed.contains(r.id)) throw new Err(403, "Room not allowed yet");
            p = r.peer(u.id);
        }
        if (p == null) throw new Err(404, "No chat partner");
        User o = byId.get(p);
        if (blocks(u, o)) throw new Err(403, "Blocked");
        return o;
    }

    Object send(User to, User from, Req q, String type, Object... kv) {
        push(to, from, q.opt("roomId"), type, kv);
        return OK;
    }

    void push(User to, User from, Long roomId, String type, Object... kv) {
        Map<String, String> d = new LinkedHashMap<>();
        d.put("type", type);
        if (from != null && from.fcmToken != null) d.put("fromToken", from.fcmToken);
        if (roomId != null) d.put("roomId", "" + roomId);
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) d.put((String) kv[i], "" + kv[i + 1]);
        if (to.fcmToken == null) return;
        outbox.computeIfAbsent(to.fcmToken, t -> new ArrayList<>()).add(d);
        pending.add(Map.entry(to.fcmToken, d));
    }

    String twilio(Req q) {
        String n = q.str("twilioRoomName");
        if (!twilioRooms.contains(n)) throw new Err(404, "No twilio room " + n);
        return n;
    }

    String store(Req q, int i) {
        if (q.files.size() <= i || ((byte[]) q.files.get(i)[2]).length == 0) throw bad("Missing file");
        Object[] f = q.files.get(i);
        String name = ++seq + ((String) f[0]).replaceAll(".*?(\\.\\w+)?$", "$1");
        files.put(name, new Object[]{f[1], f[2]});
        return base + "files/" + name;
    }

    void mail(User from, User to, String content) {
        if (to.blocked.contains(from.id)) throw new Err(403, "Blocked");
        Mail x = new Mail(++seq, from.id, to.id, content, new Date());
        mails.put(x.id, x);
        to.unread = true;
    }

    List<Map<String, Object>> inbox(User u) {
        u.unread = false;
        return mails.values().stream().filter(x -> x.to == u.id && !u.blocked.contains(x.from)).sorted((a, b) -> Long.compare(b.id, a.id)).map(x -> {
            User f = byId.get(x.from);
            return m("messageId", x.id, "userId", f.id, "nickname", f.nickname, "avatarLink", f.avatarLink, "gender", f.gender,
                    "content", x.content, "createdAt", x.at);
        }).toList();
    }

    Room room(User u, long rid) {
        Room r = rooms.get(rid);
        if (r == null || (r.master != u.id && r.other != u.id)) throw new Err(404, "No room " + rid);
        return r;
    }

    User other(User u, long id) {
        if (id == u.id) throw bad("Not allowed on yourself");
        User o = byId.get(id);
        if (o == null) throw new Err(404, "No user " + id);
        return o;
    }

    void pay(User u, long cost) {
        if (u.point < cost) throw new Err(402, "Not enough points");
        u.point -= cost;
    }

    String phone(Req q) {
        String p = q.str("phone");
        if (!p.matches("\\d{8,15}")) throw bad("Bad phone number");
        return p;
    }

    static String gender(String g) {
        if (!Set.of("MALE", "FEMALE", "UNKNOWN").contains(g)) throw bad("Bad gender " + g);
        return g;
    }

    static boolean blocks(User a, User b) { return a.blocked.contains(b.id) || b.blocked.contains(a.id); }

    static boolean free(User u) { return u.freeUntil > System.currentTimeMillis(); }

    Map<String, Object> userDto(User u) {
        return m("ranchatUserId", u.id, "point", u.point, "gender", u.gender,
                "freeUntilSeconds", Math.max(0, (u.freeUntil - System.currentTimeMillis()) / 1000), "nickname", u.nickname,
                "countryCode", u.countryCode, "languageCode", u.languageCode, "unReadMessage", u.unread, "useAlarm", u.useAlarm,
                "useSearch", u.useSearch, "useAllowRoomAccept", u.useAllowRoomAccept, "premium", u.premium, "avatarLink", u.avatarLink,
                "needAuth", u.needAuth, "viewAd", !u.premium, "completeAuth", u.completeAuth);
    }

    Map<String, Object> otherDto(User o) {
        return m("ranchatUserId", o.id, "gender", o.gender, "nickname", o.nickname, "countryCode", o.countryCode,
                "signedAt", o.signedAt, "avatarLink", o.avatarLink);
    }

    Map<String, Object> avatarDto(JsonObject a) {
        long id = a.get("id").getAsLong();
        return m("id", id, "link", base + "files/avatar-" + id + ".png", "gender", a.get("gender").getAsString());
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static Err bad(String message) { return new Err(400, message); }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** One request: its query, form, JSON and multipart text values in p, its uploaded files as {filename, type, bytes}. */
    static final class Req {
        final String m, path;
        final Headers h;
        final Map<String, String> p = new HashMap<>();
        final List<Object[]> files = new ArrayList<>();
        JsonObject json;

        Req(HttpExchange x) throws IOException {
            m = x.getRequestMethod();
            path = x.getRequestURI().getPath();
            h = x.getRequestHeaders();
            form(x.getRequestURI().getRawQuery());
            byte[] b = x.getRequestBody().readAllBytes();
            String ct = String.valueOf(h.getFirst("Content-Type"));
            if (ct.contains("json")) {
                JsonElement e = JsonParser.parseString(new String(b, UTF_8));
                if (e.isJsonObject()) {
                    json = e.getAsJsonObject();
                    json.entrySet().forEach(en -> { if (en.getValue().isJsonPrimitive()) p.put(en.getKey(), en.getValue().getAsString()); });
                }
            } else if (ct.contains("urlencoded")) form(new String(b, UTF_8));
            else if (ct.contains("multipart"))
                for (String part : new String(b, ISO_8859_1).split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1")))) {
                    int i = part.indexOf("\r\n\r\n");
                    if (i < 0) continue;
                    String head = part.substring(0, i), fn = find(head, "filename=\"([^\"]*)\"");
                    byte[] data = part.substring(i + 4, part.length() - 2).getBytes(ISO_8859_1);
                    if (fn == null) p.put(find(head, "[; ]name=\"([^\"]*)\""), new String(data, UTF_8));
                    else files.add(new Object[]{fn, Objects.toString(find(head, "(?i)content-type: *([^\\r\\n]+)"), "application/octet-stream"), data});
                }
        }

        void form(String s) {
            if (s != null && !s.isEmpty())
                for (String kv : s.split("&")) {
                    int i = kv.indexOf('=');
                    p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
        }

        static String find(String s, String re) {
            Matcher mt = Pattern.compile(re).matcher(s);
            return mt.find() ? mt.group(1) : null;
        }

        String str(String k) {
            String v = p.get(k);
            if (v == null || v.isBlank()) throw bad("Missing " + k);
            return v;
        }

        long num(String k) {
            try {
                return Long.parseLong(str(k));
            } catch (NumberFormatException e) {
                throw bad("Not a number: " + k);
            }
        }

        Long opt(String k) {
            String v = p.get(k);
            return v == null || v.isBlank() || v.equals("null") ? null : num(k);
        }

        boolean bool(String k) {
            String v = str(k);
            if (!v.equals("true") && !v.equals("false")) throw bad("Not a boolean: " + k);
            return v.equals("true");
        }
    }
}
