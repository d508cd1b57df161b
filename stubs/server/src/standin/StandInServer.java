/*
 * Stand-in for the chat server the app talks to: its web API (/webapi/query.cgi and
 * /webapi/entry.cgi, dispatched on api + method), its socket.io endpoint (/sc/socket.io,
 * Engine.IO v3, long-polling only) and its sticker images (/sc/stickers/<id>/<size>).
 * Everything lives in memory; what to start from comes from a data file (data.json): db_uuid,
 * the socket version it announces (optional "version", default 2.0.0),
 * settings (Admin.Setting), acls, users (a UserVo plus "password", optional "otp" code and
 * "is_admin"; a bot's "url", a relative one on this server: see StandInBot), channels (ChannelVo with "members"),
 * posts (channel_id, creator_id, message) and
 * stickers (categories). Each human user gets a personal bot channel (type synobot).
 * Run: sh stubs/server/run.sh [port] [data.json] [bind address] [PKCS12 key store for https] [its password]
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.imageio.ImageIO;
import org.libsodium.jni.Sodium;
import org.opengraph.OpenGraph;

public class StandInServer {
    static final Gson G = new Gson();
    static final SecureRandom RND = new SecureRandom();

    /** An API failure, answered as {"success":false,"error":{"code":code}}. */
    static class Err extends RuntimeException {
        final int code;
        Err(int code) { super("error " + code, null, false, false); this.code = code; }
    }

    /** A non-JSON answer (file, image). */
    static class Raw {
        final byte[] b; final String type;
        Raw(byte[] b, String type) { this.b = b; this.type = type; }
    }

    interface H { Object run(Call c) throws Exception; }

    /** One request: parameters from query, form and multipart merged, uploaded files, the caller. */
    class Call {
        final Map<String, List<String>> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final HttpExchange ex;
        int uid;
        Call(HttpExchange ex, int uid) { this.ex = ex; this.uid = uid; }
        void add(String k, String v) { p.computeIfAbsent(k, x -> new ArrayList<>()).add(v); }
        String raw(String k) { List<String> v = p.get(k); return v == null || v.isEmpty() ? null : v.get(0); }
        boolean has(String k) { return s(k) != null; }
        /** The value, unquoted if it came JSON-encoded; null for absent or the text null. */
        String s(String k) {
            String v = raw(k);
            if (v == null || v.equals("null")) return null;
            if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) try { return JsonParser.parseString(v).getAsString(); } catch (Exception e) { }
            return v;
        }
        long l(String k) {
            String v = s(k);
            if (v == null || v.isEmpty()) return 0;
            try { return Long.parseLong(v); } catch (NumberFormatException e) { return (long) Double.parseDouble(v); }
        }
        int i(String k) { return (int) l(k); }
        boolean b(String k) { String v = s(k); return "true".equals(v) || "1".equals(v) || "yes".equals(v); }
        /** A list, sent as JSON text or as repeated fields. */
        JsonArray a(String k) {
            JsonArray r = new JsonArray();
            for (String v : p.getOrDefault(k, Collections.emptyList())) {
                if (v.startsWith("\"[")) v = JsonParser.parseString(v).getAsString();
                if (v.startsWith("[")) r.addAll(JsonParser.parseString(v).getAsJsonArray());
                else if (!v.equals("null")) r.add(v);
            }
            return r;
        }
        JsonObject j(String k) { String v = s(k); return v == null ? null : JsonParser.parseString(v).getAsJsonObject(); }
    }

    /** A socket.io connection; its id is the Engine.IO sid, which the app sends as conn_id. */
    class Conn {
        final String id = rand(20);
        final int uid;
        final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<>();
        volatile long seen = now();
        volatile int channel;
        volatile boolean active;
        Conn(int uid) { this.uid = uid; }
    }

    final Map<String, H> api = new HashMap<>();
    final Map<String, Integer> versions = new LinkedHashMap<>();
    final Map<Integer, JsonObject> users = new TreeMap<>(), chans = new TreeMap<>(), crons = new TreeMap<>();
    final TreeMap<Long, JsonObject> posts = new TreeMap<>();
    /** Per channel and user ("cid:uid"): star, read marks, preferences, channel key, followed threads. */
    final Map<String, JsonObject> cu = new HashMap<>();
    final Map<Long, byte[]> blobs = new HashMap<>();
    final Map<Integer, byte[]> avatars = new HashMap<>();
    final Map<String, Long> reminders = new HashMap<>();
    final Map<Integer, Set<Integer>> typing = new HashMap<>();
    final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    final Map<String, Conn> conns = new ConcurrentHashMap<>();
    final Map<Long, Boolean> paired = new ConcurrentHashMap<>();
    final JsonObject data;
    final KeyPair rsa;
    final String cipherKey = "__cIpHeRtExT", cipherToken = "__cIpHeRtOkEn";
    long nextPost = 1;
    int nextChan = 1, nextCron = 1;
    HttpServer http;
    String scheme = "http";
    ScheduledExecutorService timer;
    final ExecutorService pool = Executors.newCachedThreadPool();

    public static void main(String[] a) throws Exception {
        StandInServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080, a.length > 1 ? a[1] : "stubs/server/data.json",
                a.length > 2 ? a[2] : "127.0.0.1", a.length > 3 ? a[3] : null, a.length > 4 ? a[4] : "standin");
        System.out.println("stand-in chat server on " + s.scheme + "://" + s.http.getAddress().getHostString() + ":" + s.port() + "/");
    }

    public static StandInServer start(int port, String dataFile, String host) throws Exception {
        return start(port, dataFile, host, null, null);
    }

    /** With a PKCS12 key store (keystore, password) the server speaks https. */
    public static StandInServer start(int port, String dataFile, String host, String keystore, String password) throws Exception {
        StandInServer s = new StandInServer(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        InetSocketAddress at = new InetSocketAddress(host, port);
        if (keystore == null) s.http = HttpServer.create(at, 50);
        else {
            char[] pw = password.toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(keystore))) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer h = HttpsServer.create(at, 50);
            h.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.http = h;
            s.scheme = "https";
        }
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        s.timer = Executors.newSingleThreadScheduledExecutor();
        s.timer.scheduleWithFixedDelay(s::tick, 1, 1, TimeUnit.SECONDS);
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        timer.shutdownNow();
        http.stop(0);
        pool.shutdownNow();
    }

    StandInServer(String json) throws Exception {
        System.setProperty("java.awt.headless", "true");
        KeyPairGenerator kg = KeyPairGenerator.getInstance("RSA");
        kg.initialize(2048);
        rsa = kg.generateKeyPair();
        data = JsonParser.parseString(json).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            for (String k : new String[]{"password", "otp", "is_admin", "url"}) if (u.has(k)) u.add("_" + k, u.remove(k));
            boolean human = !"bot".equals(str(u, "type"));
            def(u, "type", "human"); def(u, human ? "human_type" : "bot_type", human ? "dsm" : "chatbot");
            def(u, "nickname", str(u, "username")); def(u, "status", "offline"); def(u, "avatar_version", 0);
            def(u, "app_id", 0); def(u, "is_disabled", false); def(u, "is_deleted", false); def(u, "has_url", u.has("_url"));
            if (!u.has("user_props")) u.add("user_props", new JsonObject());
            JsonObject pr = u.getAsJsonObject("user_props");
            def(pr, "email", ""); def(pr, "description", ""); def(pr, "avatar_color", "#3d8fd8");
            def(pr, "timezone", "UTC"); def(pr, "timezone_utc", "+00:00");
            if (!pr.has("preference")) pr.add("preference", o("snooze", 0, "snooze_schedule_enable", false,
                    "snooze_schedule_start", 79200, "snooze_schedule_end", 28800));
            users.put(u.get("user_id").getAsInt(), u);
        }
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            nextChan = Math.max(nextChan, c.get("channel_id").getAsInt() + 1);
            chans.put(c.get("channel_id").getAsInt(), channel(c));
        }
        for (JsonObject u : users.values())
            if (human(u)) newChannel(o("type", "synobot", "name", "", "creator_id", uid(u), "members", ints(uid(u))));
        if (data.has("posts")) for (JsonElement e : data.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            newPost(p.get("channel_id").getAsInt(), p.get("creator_id").getAsInt(), "normal", str(p, "message"), 0);
        }
        register();
    }

    // ---------------------------------------------------------------- small helpers

    static long now() { return System.currentTimeMillis(); }
    static String rand(int n) {
        String a = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(a.charAt(RND.nextInt(a.length())));
        return b.toString();
    }
    /** Builds an object from key, value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) r.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        return r;
    }
    static JsonArray ints(Integer... v) { return G.toJsonTree(v).getAsJsonArray(); }
    static void def(JsonObject o, String k, Object v) { if (!o.has(k) || o.get(k).isJsonNull()) o.add(k, G.toJsonTree(v)); }
    static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }
    static long num(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? 0 : e.getAsLong(); }
    static boolean bool(JsonObject o, String k) { JsonElement e = o.get(k); return e != null && !e.isJsonNull() && e.getAsBoolean(); }
    static JsonArray arr(JsonObject o, String k) { if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray()); return o.getAsJsonArray(k); }
    static JsonObject obj(JsonObject o, String k) { if (!(o.get(k) instanceof JsonObject)) o.add(k, new JsonObject()); return o.getAsJsonObject(k); }
    static boolean in(JsonArray a, long v) { for (JsonElement e : a) if (e.getAsLong() == v) return true; return false; }
    static void drop(JsonArray a, long v) { for (Iterator<JsonElement> it = a.iterator(); it.hasNext(); ) if (it.next().getAsLong() == v) it.remove(); }
    static int uid(JsonObject u) { return u.get("user_id").getAsInt(); }
    static boolean human(JsonObject u) { return "human".equals(str(u, "type")); }
    static JsonObject strip(JsonObject o) {
        JsonObject r = o.deepCopy();
        r.keySet().removeIf(k -> k.startsWith("_"));
        return r;
    }

    JsonObject user(int id) { JsonObject u = users.get(id); if (u == null) throw new Err(400); return u; }
    JsonObject chan(int id) { JsonObject c = chans.get(id); if (c == null) throw new Err(401); return c; }
    JsonObject post(long id) { JsonObject p = posts.get(id); if (p == null) throw new Err(402); return p; }
    JsonArray members(int cid) { return chan(cid).getAsJsonArray("members"); }
    boolean member(int cid, int uid) { return in(members(cid), uid); }
    void mustMember(int cid, int uid) { if (!member(cid, uid)) throw new Err(401); }
    List<Integer> uids(JsonArray a) { List<Integer> r = new ArrayList<>(); for (JsonElement e : a) r.add(e.getAsInt()); return r; }
    JsonObject cu(int cid, int uid) {
        return cu.computeIfAbsent(cid + ":" + uid, k -> o("is_star", false, "last_view_at", 0, "last_view_comment_at", 0,
                "last_hide_at", 0, "subscribes", new JsonArray(), "_tv", new JsonObject()));
    }
    static boolean isComment(JsonObject p) { long t = num(p, "thread_id"); return t != 0 && t != num(p, "post_id"); }
    JsonObject synobot(int uid) {
        for (JsonObject c : chans.values()) if ("synobot".equals(str(c, "type")) && in(arr(c, "members"), uid)) return c;
        throw new Err(401);
    }

    // ---------------------------------------------------------------- what the app reads

    JsonObject userVo(JsonObject u, int viewer) {
        JsonObject r = strip(u);
        JsonObject kp = r.getAsJsonObject("user_props").getAsJsonObject("key_pair");
        if (kp != null && uid(u) != viewer) kp.remove("private_key_enc");
        return r;
    }

    JsonObject channel(JsonObject c) {
        def(c, "name", ""); def(c, "purpose", ""); def(c, "creator_id", 0); def(c, "invitor_id", 0);
        def(c, "encrypted", false); def(c, "last_post_at", 0); def(c, "hide_global_at", 0); arr(c, "members");
        return c;
    }

    /** The open chatbot channel of the bot and the user, or null. */
    JsonObject botChan(int bot, int uid) {
        for (JsonObject ch : chans.values())
            if ("chatbot".equals(str(ch, "type")) && !bool(ch, "_closed") && new HashSet<>(uids(arr(ch, "members"))).equals(new HashSet<>(Arrays.asList(bot, uid))))
                return ch;
        return null;
    }

    static String slashCmd(JsonObject u) { return u.has("slash_props") ? str(u.getAsJsonObject("slash_props"), "cmd") : null; }

    /** "/cmd text" as the fields a slash bot gets (no command if the text is no slash command). */
    static JsonObject command(String text) {
        String[] w = text.split(" ", 2);
        return o("command", w[0].startsWith("/") ? w[0].substring(1) : null, "text", w.length > 1 ? w[1] : "");
    }

    /**
     * Hands what the user did in the channel to the bot's URL, as a form with channel_id, user_id, username, timestamp
     * and the given fields, off the lock; posts the bot's answer (JSON: text, attachments) in the channel.
     */
    void toBot(int bot, int cid, int uid, JsonObject fields) throws Exception {
        String url = str(user(bot), "_url");
        if (url == null) return;
        fields.add("channel_id", G.toJsonTree(cid)); fields.add("user_id", G.toJsonTree(uid));
        fields.addProperty("username", str(user(uid), "username")); fields.addProperty("timestamp", now());
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : fields.entrySet())
            form.append(form.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue().getAsString(), "UTF-8"));
        pool.submit(() -> {
            try {
                HttpURLConnection u = (HttpURLConnection) new URL(new URL(scheme + "://" + http.getAddress().getHostString() + ":" + port() + "/"), url).openConnection();
                u.setDoOutput(true);
                u.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
                JsonObject a = JsonParser.parseString(new String(readAll(u.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
                synchronized (this) {
                    JsonObject p = newPost(cid, bot, "normal", str(a, "text"), 0);
                    if (a.has("attachments")) p.getAsJsonObject("props").add("attachments", a.get("attachments"));
                    p.add("bot", o("bot_id", bot, "nickname", str(user(bot), "nickname")));
                    announce(p);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    JsonObject newChannel(JsonObject c) {
        c.addProperty("channel_id", nextChan++);
        chans.put(nextChan - 1, channel(c));
        return c;
    }

    JsonObject chanVo(JsonObject c, int uid) {
        int cid = c.get("channel_id").getAsInt();
        JsonObject r = strip(c), s = cu(cid, uid), tv = s.getAsJsonObject("_tv"), ut = new JsonObject();
        for (String k : s.keySet()) if (!k.startsWith("_")) r.add(k, s.get(k));
        r.addProperty("is_joined", in(arr(c, "members"), uid));
        r.addProperty("total_member_count", arr(c, "members").size());
        if (!r.has("preferences")) r.add("preferences", o("notification_desktop", "all", "notification_mobile", "all", "notification_mute", false));
        int unread = 0, mention = 0, uc = 0, umc = 0;
        long lv = num(s, "last_view_at"), lvc = num(s, "last_view_comment_at");
        for (JsonObject p : posts.values()) {
            if (num(p, "channel_id") != cid || num(p, "creator_id") == uid) continue;
            boolean men = in(arr(p, "mentions"), uid);
            long t = num(p, "create_at"), th = num(p, "thread_id");
            if (!isComment(p) && t > lv) { unread++; if (men) mention++; }
            if (isComment(p) && in(arr(s, "subscribes"), th) && t > Math.max(lvc, num(tv, "" + th))) {
                uc++; if (men) umc++;
                ut.addProperty("" + th, num(ut, "" + th) + 1);
            }
        }
        r.addProperty("unread", unread); r.addProperty("unread_mention", mention);
        r.addProperty("unread_comment", uc); r.addProperty("unread_mention_comment", umc);
        r.add("unread_thread", ut);
        return r;
    }

    JsonObject postVo(JsonObject p, int uid) {
        JsonObject r = strip(p);
        long id = num(p, "post_id");
        r.addProperty("is_star", in(arr(p, "_stars"), uid));
        int n = 0;
        for (JsonObject x : posts.values()) if (num(x, "thread_id") == id && num(x, "post_id") != id) n++;
        r.addProperty("comment_count", n);
        Long at = reminders.get(uid + ":" + id);
        if (at != null) r.getAsJsonObject("props").addProperty("remind_at", at);
        return r;
    }

    JsonArray postVos(Collection<JsonObject> ps, int uid) {
        JsonArray r = new JsonArray();
        for (JsonObject p : ps) r.add(postVo(p, uid));
        return r;
    }

    // ---------------------------------------------------------------- socket.io out

    static String event(String name, JsonElement payload) {
        JsonArray a = new JsonArray();
        a.add(name); a.add(payload);
        return "42" + a;
    }

    void emit(Collection<Integer> to, String name, Function<Integer, JsonElement> payload) { emit(to, name, payload, null); }

    /** As emit, but not to the connection named skip: the conn_id of the call that made the change, which has it already. */
    void emit(Collection<Integer> to, String name, Function<Integer, JsonElement> payload, String skip) {
        for (Conn c : conns.values()) if (to.contains(c.uid) && !c.id.equals(skip)) c.q.add(event(name, payload.apply(c.uid)));
    }

    void broadcast(Collection<Integer> to, String type, Function<Integer, JsonElement> payload) {
        emit(to, "client.broadcast", u -> o("type", type, "data", payload.apply(u)));
    }

    List<Integer> everyone() { return new ArrayList<>(users.keySet()); }

    void announce(JsonObject p) { announce(p, null); }

    /** Tells the channel's members of a new post, but not the connection that made it (conn_id): that one stores the answer. */
    void announce(JsonObject p, String maker) {
        int cid = (int) num(p, "channel_id");
        emit(uids(members(cid)), "client.post.create", u -> o("channel_id", cid, "user_id", num(p, "creator_id"), "data", postVo(p, u)), maker);
    }

    void updated(JsonObject p) { broadcast(uids(members((int) num(p, "channel_id"))), "post.update", u -> postVo(p, u)); }

    void userChanged(JsonObject u) { emit(everyone(), "client.user.update", v -> userVo(u, v)); }

    void joined(int cid, int who) {
        JsonObject c = chan(cid);
        emit(uids(members(cid)), "client.channel.join", u -> {
            JsonObject r = chanVo(c, u);
            r.addProperty("user_id", who);
            r.add("user", userVo(user(who), u));
            return r;
        });
    }

    // ---------------------------------------------------------------- posts

    static final Pattern URL_RE = Pattern.compile("https?://\\S+"), MENTION = Pattern.compile("@u:(\\d+)"), TAG = Pattern.compile("(?:^|\\s)#([\\p{L}\\p{N}_-]{1,32})");

    void marks(JsonObject p) {
        String m = str(p, "message");
        JsonArray men = new JsonArray(), tags = new JsonArray();
        if (m.contains("@channel") || m.contains("@here")) men.addAll(members((int) num(p, "channel_id")));
        for (Matcher x = MENTION.matcher(m); x.find(); ) men.add(Integer.parseInt(x.group(1)));
        for (Matcher x = TAG.matcher(m); x.find(); ) if (!tags.contains(new JsonPrimitive(x.group(1)))) tags.add(x.group(1));
        for (JsonElement h : arr(p, "hashtags_additional")) tags.add(h.getAsJsonObject().get("hashtag"));
        JsonArray urls = new JsonArray();
        for (Matcher x = URL_RE.matcher(m); x.find(); ) urls.add(o("url", x.group(), "title", "", "description", "", "image", "", "hidden", false));
        p.add("url_props", urls);
        p.add("mentions", men);
        p.add("hashtags", tags);
        if (urls.size() > 0) pool.execute(() -> preview(p, urls));
    }

    /** Reads each linked page's og: title, description and image once the post is made (its request holds the lock
     * till then) and sends the post's update with them; a page that can't be read keeps its empty preview. */
    void preview(JsonObject p, JsonArray urls) {
        List<OpenGraph> read = new ArrayList<>();
        for (JsonElement u : urls) try { read.add(new OpenGraph(str(u.getAsJsonObject(), "url"), true)); } catch (Exception e) { read.add(null); }
        synchronized (this) {
            for (int i = 0; i < urls.size(); i++)
                for (String k : new String[]{"title", "description", "image"})
                    if (read.get(i) != null && read.get(i).getContent(k) != null) urls.get(i).getAsJsonObject().addProperty(k, read.get(i).getContent(k));
            if (posts.get(num(p, "post_id")) == p && p.get("url_props") == urls) updated(p);
        }
    }

    JsonObject newPost(int cid, int uid, String type, String msg, long thread) {
        JsonObject c = chan(cid);
        if (num(c, "hide_global_at") > 0) throw new Err(413);
        long id = nextPost++, t = now();
        JsonObject p = o("post_id", id, "channel_id", cid, "thread_id", thread, "creator_id", uid, "create_at", t,
                "update_at", 0, "last_pin_at", 0, "type", type, "message", msg == null ? "" : msg, "is_sticky", false,
                "reactions", new JsonArray(), "hashtags_additional", new JsonArray(), "props", o("safe_url", true, "encrypted", bool(c, "encrypted")), "_stars", new JsonArray());
        marks(p);
        JsonObject root = posts.get(thread);
        if (root != null && thread != id) {
            root.addProperty("thread_id", thread);
            for (int u : new int[]{uid, (int) num(root, "creator_id")}) if (!in(arr(cu(cid, u), "subscribes"), thread)) arr(cu(cid, u), "subscribes").add(thread);
        }
        posts.put(id, p);
        c.addProperty("last_post_at", t);
        cu(cid, uid).addProperty("last_view_at", t);
        return p;
    }

    JsonObject sys(int cid, int uid, String ev, Collection<Integer> targets) {
        JsonObject p = newPost(cid, uid, "system", "", 0);
        p.add("system_props", o("event", ev, "trigger_user_id", uid, "target_user_ids", targets, "channel_id", cid,
                "channel_name", str(chan(cid), "name")));
        announce(p);
        return p;
    }

    JsonObject attach(JsonObject p, byte[] b, String name) {
        JsonObject f = o("name", name, "source", "upload", "size", b.length, "mtime", now() / 1000, "is_snippet", false,
                "type", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "", "is_image", false);
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(b));
            if (im != null) { f.addProperty("is_image", true); f.add("image", o("width", im.getWidth(), "height", im.getHeight())); }
        } catch (Exception e) { }
        p.add("file_props", f);
        blobs.put(num(p, "post_id"), b);
        return p;
    }

    boolean canRead(int cid, int uid) { JsonObject c = chans.get(cid); return c != null && (in(arr(c, "members"), uid) || "public".equals(str(c, "type"))); }

    List<JsonObject> list(Call c) {
        int cid = c.i("channel_id");
        long pid = c.l("post_id"), tid = c.l("thread_id");
        int prev = c.has("prev_count") ? c.i("prev_count") : 50, next = c.i("next_count");
        JsonObject anchor = pid > 0 ? posts.get(pid) : null;
        if (pid > 0 && (anchor == null || cid != 0 && num(anchor, "channel_id") != cid)) throw new Err(402);
        if (anchor != null) cid = (int) num(anchor, "channel_id");
        if (!canRead(cid, c.uid)) throw new Err(401);
        boolean img = c.a("filter").toString().contains("image");
        List<JsonObject> all = new ArrayList<>(), r = new ArrayList<>();
        for (JsonObject p : posts.values())
            if (num(p, "channel_id") == cid && (tid > 0 ? num(p, "thread_id") == tid && num(p, "post_id") != tid : !isComment(p))
                    && (!img || p.has("file_props") && bool(p.getAsJsonObject("file_props"), "is_image"))) all.add(p);
        if (anchor == null) {
            int n = prev < 0 || prev == 0 && next < 0 ? all.size() : prev == 0 ? next : prev;
            return all.subList(Math.max(0, all.size() - n), all.size());
        }
        List<JsonObject> before = new ArrayList<>();
        for (JsonObject p : all) if (num(p, "post_id") < pid) before.add(p);
        r.addAll(before.subList(prev < 0 ? 0 : Math.max(0, before.size() - prev), before.size()));
        r.add(anchor);
        int n = 0;
        for (JsonObject p : all) if (num(p, "post_id") > pid && (next < 0 || n++ < next)) r.add(p);
        return r;
    }

    List<JsonObject> search(Call c) {
        JsonArray in = c.a("in"), from = c.a("from"), tags = c.a("hashtag"), mention = c.a("mention"), has = c.a("has"),
                types = c.a("post_type"), ftypes = c.a("file_type");
        String kw = c.s("keyword");
        long after = c.l("after"), before = c.l("before");
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            int cid = (int) num(p, "channel_id");
            JsonObject f = p.has("file_props") ? p.getAsJsonObject("file_props") : null;
            String type = str(p, "type"), msg = str(p, "message");
            if (!member(cid, c.uid) || in.size() > 0 && !in(in, cid) || from.size() > 0 && !in(from, num(p, "creator_id"))
                    || after > 0 && num(p, "create_at") < after || before > 0 && num(p, "create_at") > before || "system".equals(type)
                    || kw != null && !kw.isEmpty() && !(msg.toLowerCase().contains(kw.toLowerCase()) || f != null && str(f, "name").toLowerCase().contains(kw.toLowerCase())))
                continue;
            boolean ok = true;
            for (JsonElement t : tags) ok &= arr(p, "hashtags").contains(t);
            if (mention.size() > 0) { boolean any = false; for (JsonElement m : mention) any |= in(arr(p, "mentions"), m.getAsLong()); ok &= any; }
            for (JsonElement h : has) {
                switch (h.getAsString()) {
                    case "star": ok &= in(arr(p, "_stars"), c.uid); break;
                    case "url": ok &= msg.contains("http://") || msg.contains("https://"); break;
                    case "file": ok &= f != null; break;
                    case "image": ok &= f != null && bool(f, "is_image"); break;
                    case "reaction": ok &= arr(p, "reactions").size() > 0; break;
                    case "pin": ok &= num(p, "last_pin_at") > 0; break;
                    case "vote": ok &= "vote".equals(type); break;
                    case "thread": ok &= num(p, "thread_id") == num(p, "post_id"); break;
                    case "subscribe": ok &= in(arr(cu(cid, c.uid), "subscribes"), num(p, "post_id")); break;
                }
            }
            for (JsonElement t : types) ok &= "file".equals(t.getAsString()) ? f != null : t.getAsString().equals(type);
            if (ftypes.size() > 0) ok &= f != null && ftypes.contains(f.get("type"));
            if (ok) r.add(p);
        }
        JsonArray sorts = c.a("sort_by_array");
        if (c.has("sort_by")) sorts.add(c.s("sort_by"));
        List<String> keys = new ArrayList<>();
        for (JsonElement e : sorts) keys.add(e.getAsString());
        keys.add("post_id");
        r.sort((x, y) -> {
            for (String k : keys) {
                int d = Long.compare(sortKey(y, k), sortKey(x, k));
                if (d != 0) return d;
            }
            return 0;
        });
        int off = c.i("offset"), lim = c.has("limit") ? c.i("limit") : 100;
        return r.subList(Math.min(off, r.size()), Math.min(r.size(), off + lim));
    }

    long sortKey(JsonObject p, String k) {
        if (k.equals("is_sticky")) return bool(p, k) ? 1 : 0;
        if (!k.equals("last_comment_at")) return num(p, k);
        long t = num(p, "create_at");
        for (JsonObject x : posts.values()) if (num(x, "thread_id") == num(p, "post_id")) t = Math.max(t, num(x, "create_at"));
        return t;
    }

    JsonObject vote(JsonObject p) { return obj(obj(p, "props"), "vote"); }

    JsonArray choices(JsonArray given, JsonArray old) {
        int max = 0;
        for (JsonElement e : old) max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
        JsonArray r = new JsonArray();
        for (JsonElement e : given) {
            JsonObject ch = e.getAsJsonObject(), prev = null;
            for (JsonElement x : old) if (str(ch, "id") != null && str(ch, "id").equals(str(x.getAsJsonObject(), "id"))) prev = x.getAsJsonObject();
            r.add(o("id", prev != null ? str(prev, "id") : "" + ++max, "text", str(ch, "text"),
                    "count", prev != null ? num(prev, "count") : 0, "voters", prev != null ? arr(prev, "voters") : new JsonArray()));
        }
        return r;
    }

    // ---------------------------------------------------------------- the API

    void on(String apiMethods, H h) {
        String[] a = apiMethods.split(":");
        for (String m : a[1].split(",")) api.put(a[0] + ":" + m, h);
    }

    void register() {
        String[] adv = {"SYNO.API.Info:1", "SYNO.API.Encryption:1", "SYNO.API.Auth:6", "SYNO.Core.Desktop.Timeout:1",
                "SYNO.Entry.Request:2", "SYNO.Chat.Sticker:2", "SYNO.Chat.Channel:4", "SYNO.Chat.Channel.Named:1",
                "SYNO.Chat.Channel.Anonymous:2", "SYNO.Chat.Channel.Member:1", "SYNO.Chat.Channel.Hashtag:1",
                "SYNO.Chat.Channel.Preference:3", "SYNO.Chat.Channel.Chatbot:1", "SYNO.Chat.Post:6", "SYNO.Chat.Post.File:1",
                "SYNO.Chat.Post.Reaction:1", "SYNO.Chat.Post.Hashtag:1", "SYNO.Chat.Post.Attachment:1", "SYNO.Chat.Post.Reminder:1",
                "SYNO.Chat.Post.Schedule:1", "SYNO.Chat.Post.Vote:1", "SYNO.Chat.Post.Subscribe:2", "SYNO.Chat.User:2",
                "SYNO.Chat.User.Preference:3", "SYNO.Chat.User.Avatar:1", "SYNO.Chat.Admin.Setting:1", "SYNO.Chat.Archive:1",
                "SYNO.Chat.Webhook.Slash:1", "SYNO.Chat.Misc:1", "SYNO.SAS.Guest:1", "SYNO.SAS.Encryption:1", "SYNO.Personal.Profile.Photo:1",
                "SYNO.Personal.Notification.Token:1", "SYNO.Personal.Notification.Mobile:1"};
        for (String s : adv) versions.put(s.split(":")[0], Integer.parseInt(s.split(":")[1]));

        // discovery, encryption, login
        on("SYNO.API.Info:query", c -> {
            JsonObject r = new JsonObject();
            versions.forEach((k, v) -> r.add(k, o("path", k.equals("SYNO.API.Info") ? "query.cgi" : "entry.cgi", "minVersion", 1,
                    "maxVersion", v, "requestFormat", k.startsWith("SYNO.Chat.") ? "JSON" : null)));
            return r;
        });
        on("SYNO.API.Encryption:getinfo", c -> o("public_key", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()),
                "cipherkey", cipherKey, "ciphertoken", cipherToken, "server_time", now() / 1000));
        on("SYNO.API.Auth:login", c -> {
            String ck = c.s(cipherKey);
            if (ck != null) {
                Cipher ci = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                ci.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                Call plain = new Call(c.ex, 0);
                form(plain, new String(ci.doFinal(Base64.getDecoder().decode(ck)), StandardCharsets.UTF_8));
                c.p.putAll(plain.p);
            }
            JsonObject u = null;
            for (JsonObject x : users.values()) if (human(x) && str(x, "username").equalsIgnoreCase(String.valueOf(c.s("account")))) u = x;
            if (u == null || bool(u, "is_deleted") || !String.valueOf(str(u, "_password")).equals(c.s("passwd"))) throw new Err(400);
            if (bool(u, "is_disabled")) throw new Err(401);
            String did = null;
            if (u.has("_otp") && !arr(u, "_dids").contains(new JsonPrimitive(String.valueOf(c.s("device_id"))))) {
                if (c.s("otp_code") == null) throw new Err(403);
                if (!c.s("otp_code").equals(str(u, "_otp"))) throw new Err(404);
                if (c.b("enable_device_token")) arr(u, "_dids").add(did = rand(24));
            }
            String sid = rand(32);
            sessions.put(sid, uid(u));
            c.ex.getResponseHeaders().add("Set-Cookie", "id=" + sid + "; Path=/; Max-Age=2592000");
            return o("sid", sid, "did", did);
        });
        on("SYNO.API.Auth:logout", c -> {
            String sid = sid(c);
            if (sid != null) sessions.remove(sid);
            c.ex.getResponseHeaders().add("Set-Cookie", "id=; Path=/; Max-Age=0");
            return null;
        });
        on("SYNO.Core.Desktop.Timeout:check", c -> null);
        on("SYNO.SAS.Guest:stat", c -> {
            for (JsonObject u : users.values())
                if ("guest".equals(str(u, "human_type")) && String.valueOf(c.s("email")).equalsIgnoreCase(str(u.getAsJsonObject("user_props"), "email")))
                    return o("username", str(u, "username"));
            throw new Err(400);
        });
        on("SYNO.SAS.Encryption:exchange", c -> {
            byte[] cpk = Base64.getDecoder().decode(c.s("public_key")), q;
            KeyPair kp = KeyPairGenerator.getInstance("X25519").generateKeyPair();
            byte[] spk = Arrays.copyOfRange(kp.getPublic().getEncoded(), 12, 44), nonce = new byte[24], key = new byte[32];
            KeyAgreement ka = KeyAgreement.getInstance("X25519");
            ka.init(kp.getPrivate());
            byte[] x509 = Arrays.copyOf(kp.getPublic().getEncoded(), 44);
            System.arraycopy(cpk, 0, x509, 12, 32);
            ka.doPhase(KeyFactory.getInstance("X25519", ka.getProvider()).generatePublic(new X509EncodedKeySpec(x509)), true);
            q = ka.generateSecret();
            byte[] in = new byte[96];
            System.arraycopy(q, 0, in, 0, 32);
            System.arraycopy(cpk, 0, in, 32, 32);
            System.arraycopy(spk, 0, in, 64, 32);
            RND.nextBytes(nonce);
            RND.nextBytes(key);
            byte[] hash = new byte[64], sealed = new byte[48];
            Sodium.crypto_generichash(hash, 64, in, 96, null, 0);
            Sodium.crypto_secretbox_easy(sealed, key, 32, nonce, Arrays.copyOf(hash, 32));
            Base64.Encoder b64 = Base64.getEncoder();
            String box = o("function", "crypto_secretbox_easy", "ciphertext", b64.encodeToString(sealed),
                    "nonce", b64.encodeToString(nonce)).toString();
            return o("public_key", b64.encodeToString(spk), "encrypted_data", b64.encodeToString(box.getBytes(StandardCharsets.UTF_8)));
        });
        on("SYNO.Entry.Request:request", c -> {
            JsonArray res = new JsonArray();
            boolean fail = false;
            for (JsonElement e : JsonParser.parseString(c.s("compound")).getAsJsonArray()) {
                Call s = new Call(c.ex, c.uid);
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                    s.add(en.getKey(), en.getValue().isJsonPrimitive() ? en.getValue().getAsString() : en.getValue().toString());
                JsonObject env = envelope(s);
                fail |= env.has("error");
                res.add(env);
            }
            return o("has_fail", fail, "result", res);
        });

        // users, settings, stickers, preferences
        on("SYNO.Chat.User:login", c -> o("current_time", now(), "db_uuid", str(data, "db_uuid"),
                "user", o("user_id", c.uid, "is_admin", bool(user(c.uid), "_is_admin"))));
        on("SYNO.Chat.User:list", c -> {
            JsonArray r = new JsonArray(), ids = c.a("user_ids");
            String type = c.s("type");
            for (JsonObject u : users.values())
                if ((type == null || type.equals(str(u, "type"))) && (ids.size() == 0 || in(ids, uid(u)))) r.add(userVo(u, c.uid));
            return o("users", r);
        });
        on("SYNO.Chat.User:set", c -> {
            JsonObject u = user(c.uid), pr = u.getAsJsonObject("user_props");
            if (c.has("nickname")) u.addProperty("nickname", c.s("nickname"));
            if (c.has("description")) pr.addProperty("description", c.s("description"));
            if (c.has("email")) pr.addProperty("email", c.s("email"));
            if (c.has("public_key")) obj(pr, "key_pair").addProperty("public_key", c.s("public_key"));
            if (c.has("private_key_enc")) obj(pr, "key_pair").addProperty("private_key_enc", c.s("private_key_enc"));
            if (c.files.containsKey("avatar") || c.b("remove_avatar")) {
                if (c.files.containsKey("avatar")) avatars.put(c.uid, c.files.get("avatar")); else avatars.remove(c.uid);
                u.addProperty("avatar_version", num(u, "avatar_version") + 1);
            }
            userChanged(u);
            return userVo(u, c.uid);
        });
        on("SYNO.Chat.User:change_password", c -> {
            obj(user(c.uid).getAsJsonObject("user_props"), "key_pair").addProperty("private_key_enc", c.s("private_key_enc"));
            emit(Collections.singleton(c.uid), "client.user.update", v -> userVo(user(c.uid), v));
            return null;
        });
        on("SYNO.Chat.User:update_key", c -> {
            JsonObject kp = obj(user(c.uid).getAsJsonObject("user_props"), "key_pair");
            kp.addProperty("public_key", c.s("public_key"));
            kp.addProperty("private_key_enc", c.s("private_key_enc"));
            JsonArray ids = c.a("channel_ids"), keys = c.a("channel_key_encs"), list = new JsonArray();
            for (JsonObject ch : chans.values()) {
                int cid = ch.get("channel_id").getAsInt();
                if (!bool(ch, "encrypted") || !in(arr(ch, "members"), c.uid)) continue;
                int i = 0;
                while (i < ids.size() && ids.get(i).getAsInt() != cid) i++;
                if (i < ids.size()) {
                    cu(cid, c.uid).addProperty("channel_key_enc", keys.get(i).getAsString());
                    list.add(o("channel_id", cid, "channel_key_enc", keys.get(i).getAsString()));
                } else {
                    cu(cid, c.uid).remove("channel_key_enc");
                    emit(uids(members(cid)), "client.channel.brokenuser", v -> o("user_id", c.uid, "channel_id", cid));
                }
            }
            // not to the caller's own connection (conn_id), which made the new pair and keeps its private key
            emit(everyone(), "client.user.updatekey", u -> o("user_id", c.uid, "public_key", str(kp, "public_key"),
                    "private_key_enc", u == c.uid ? str(kp, "private_key_enc") : null, "channels", u == c.uid ? list : new JsonArray()), c.s("conn_id"));
            return null;
        });
        on("SYNO.Chat.User:notify_encrypt", c -> {
            for (JsonElement e : c.a("user_ids")) sys(synobot(e.getAsInt()).get("channel_id").getAsInt(), c.uid, "encrypt.notify", uids(ints(e.getAsInt())));
            return null;
        });
        on("SYNO.Chat.User.Preference:get", c -> o("preferences", user(c.uid).getAsJsonObject("user_props").get("preference")));
        on("SYNO.Chat.User.Preference:set", c -> {
            JsonObject pf = user(c.uid).getAsJsonObject("user_props").getAsJsonObject("preference");
            if (c.has("snooze")) pf.addProperty("snooze", c.l("snooze"));
            if (c.has("snooze_schedule_enable")) pf.addProperty("snooze_schedule_enable", c.b("snooze_schedule_enable"));
            for (String k : new String[]{"snooze_schedule_start", "snooze_schedule_end"}) if (c.has(k)) pf.addProperty(k, c.l(k));
            emit(Collections.singleton(c.uid), "client.user.update", v -> userVo(user(c.uid), v));
            return null;
        });
        on("SYNO.Chat.User.Avatar:get", c -> {
            byte[] b = avatars.get(c.i("user_id"));
            return b != null ? new Raw(b, "image/jpeg") : new Raw(png(c.i("user_id")), "image/png");
        });
        on("SYNO.Personal.Profile.Photo:delete", c -> {
            if (avatars.remove(c.uid) != null) user(c.uid).addProperty("avatar_version", num(user(c.uid), "avatar_version") + 1);
            return null;
        });
        on("SYNO.Chat.Misc:acl", c -> o("acls", data.has("acls") ? data.get("acls") : new JsonArray()));
        on("SYNO.Chat.Admin.Setting:get", c -> data.get("settings"));
        on("SYNO.Chat.Sticker:list", c -> o("categories", data.get("stickers")));

        // channels
        on("SYNO.Chat.Channel:list", c -> {
            JsonArray r = new JsonArray();
            for (JsonObject ch : chans.values())
                if (!bool(ch, "_closed") && !bool(ch, "_archived") && (in(arr(ch, "members"), c.uid) || "public".equals(str(ch, "type"))))
                    r.add(chanVo(ch, c.uid));
            return o("channels", r);
        });
        on("SYNO.Chat.Channel:get", c -> {
            if (!canRead(c.i("channel_id"), c.uid) || bool(chan(c.i("channel_id")), "_closed")) throw new Err(401); // as the list, no closed channel
            return o("channel", chanVo(chan(c.i("channel_id")), c.uid));
        });
        on("SYNO.Chat.Channel:enter", c -> {
            mustMember(c.i("channel_id"), c.uid);
            Conn k = conns.get(String.valueOf(c.s("conn_id")));
            if (k != null) k.channel = c.i("channel_id");
            return null;
        });
        on("SYNO.Chat.Channel:view", c -> {
            int cid = c.i("channel_id");
            long t = now();
            cu(cid, c.uid).addProperty("last_view_at", t);
            broadcast(Collections.singleton(c.uid), "channel.view", v -> o("channel_id", cid, "last_view_at", t, "user_id", c.uid));
            return o("last_view_at", t);
        });
        on("SYNO.Chat.Channel:archive,close", c -> {
            int cid = c.i("channel_id");
            boolean close = c.s("method").equals("close");
            chan(cid).addProperty(close ? "_closed" : "_archived", true);
            if (close) emit(uids(members(cid)), "client.channel.disjoin", v -> o("user_id", v, "channel_id", cid, "is_close", true));
            else broadcast(uids(members(cid)), "channel.archive", v -> o("channel_id", cid));
            return null;
        });
        on("SYNO.Chat.Channel:rescue", c -> {
            int cid = c.i("channel_id"), who = c.i("user_id");
            cu(cid, who).addProperty("channel_key_enc", c.s("channel_key_enc"));
            broadcast(uids(members(cid)), "channel.rescue", v -> o("channel_id", cid, "user_id", who, "channel_key_enc", c.s("channel_key_enc")));
            return null;
        });
        on("SYNO.Chat.Channel:star,unstar", c -> {
            int cid = c.i("channel_id");
            boolean star = c.s("method").equals("star");
            cu(cid, c.uid).addProperty("is_star", star);
            broadcast(Collections.singleton(c.uid), "channel." + c.s("method"), v -> o("channel_id", cid, "is_star", star));
            return null;
        });
        on("SYNO.Chat.Channel.Named:create", c -> {
            if (c.s("name") == null || c.s("name").isEmpty()) throw new Err(400);
            return o("channel_id", newChannel(o("name", c.s("name"), "purpose", c.s("purpose"), "type", "private".equals(c.s("type")) ? "private" : "public",
                    "encrypted", c.b("encrypted"), "creator_id", c.uid)).get("channel_id"));
        });
        on("SYNO.Chat.Channel.Named:join", c -> {
            int cid = c.i("channel_id");
            if (!canRead(cid, c.uid) && num(chan(cid), "creator_id") != c.uid) throw new Err(401);
            if (c.has("channel_key_enc")) cu(cid, c.uid).addProperty("channel_key_enc", c.s("channel_key_enc"));
            if (!member(cid, c.uid)) { members(cid).add(c.uid); joined(cid, c.uid); sys(cid, c.uid, "channel.join", uids(ints(c.uid))); }
            return null;
        });
        on("SYNO.Chat.Channel.Named:invite", c -> {
            int cid = c.i("channel_id");
            mustMember(cid, c.uid);
            JsonArray ids = c.a("user_ids"), keys = c.a("channel_key_encs");
            List<Integer> added = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                int u = ids.get(i).getAsInt();
                user(u);
                if (i < keys.size()) cu(cid, u).addProperty("channel_key_enc", keys.get(i).getAsString());
                if (!member(cid, u)) { members(cid).add(u); added.add(u); cu(cid, u); }
            }
            for (int u : added) joined(cid, u);
            if (!added.isEmpty()) sys(cid, c.uid, "channel.join", added);
            return null;
        });
        on("SYNO.Chat.Channel.Named:kick,disjoin", c -> {
            int cid = c.i("channel_id"), who = c.s("method").equals("kick") ? c.i("user_id") : c.uid;
            mustMember(cid, c.uid);
            List<Integer> before = uids(members(cid));
            drop(members(cid), who);
            emit(before, "client.channel.disjoin", u -> o("user_id", who, "channel_id", cid, "is_close", false));
            sys(cid, c.uid, c.s("method").equals("kick") ? "channel.kick" : "channel.disjoin", uids(ints(who)));
            return null;
        });
        on("SYNO.Chat.Channel.Named:set,promote", c -> {
            if (c.s("method").equals("promote") && (c.s("name") == null || c.s("name").isEmpty())) throw new Err(400);
            int cid = c.i("channel_id");
            mustMember(cid, c.uid);
            JsonObject ch = chan(cid);
            if (c.has("name")) ch.addProperty("name", c.s("name"));
            if (c.has("purpose")) ch.addProperty("purpose", c.s("purpose"));
            if (c.s("method").equals("promote")) ch.addProperty("type", "private");
            broadcast(uids(members(cid)), "channel.update", v -> chanVo(ch, v));
            return null;
        });
        api.put("SYNO.Chat.Channel.Anonymous:promote", api.get("SYNO.Chat.Channel.Named:promote"));
        on("SYNO.Chat.Channel.Anonymous:initiate", c -> {
            JsonArray ids = c.a("user_ids"), keys = c.a("channel_key_encs");
            Set<Integer> set = new TreeSet<>(uids(ids));
            set.add(c.uid);
            for (int u : set) user(u);
            for (JsonObject ch : chans.values())
                if ("anonymous".equals(str(ch, "type")) && !bool(ch, "_closed") && new TreeSet<>(uids(arr(ch, "members"))).equals(set) && bool(ch, "encrypted") == c.b("encrypted"))
                    return o("channel_id", ch.get("channel_id"));
            JsonObject ch = newChannel(o("type", "anonymous", "creator_id", c.uid, "invitor_id", c.uid, "encrypted", c.b("encrypted"), "members", set));
            int cid = ch.get("channel_id").getAsInt();
            for (int i = 0; i < ids.size() && i < keys.size(); i++) cu(cid, ids.get(i).getAsInt()).addProperty("channel_key_enc", keys.get(i).getAsString());
            for (int u : set) joined(cid, u);
            return o("channel_id", cid);
        });
        on("SYNO.Chat.Channel.Member:get", c -> {
            int cid = c.i("channel_id");
            if (!canRead(cid, c.uid)) throw new Err(401);
            JsonArray broken = new JsonArray();
            if (bool(chan(cid), "encrypted")) for (int u : uids(members(cid))) if (!cu(cid, u).has("channel_key_enc")) broken.add(u);
            return o("user_ids", members(cid), "broken_user_ids", broken);
        });
        on("SYNO.Chat.Channel.Hashtag:list", c -> {
            JsonArray r = new JsonArray();
            for (JsonObject p : posts.values())
                if (num(p, "channel_id") == c.i("channel_id")) for (JsonElement h : arr(p, "hashtags")) if (!r.contains(h)) r.add(h);
            return o("hashtags", r);
        });
        on("SYNO.Chat.Channel.Preference:get", c -> o("preferences", chanVo(chan(c.i("channel_id")), c.uid).get("preferences")));
        on("SYNO.Chat.Channel.Preference:set", c -> {
            int cid = c.i("channel_id");
            JsonObject pf = chanVo(chan(cid), c.uid).getAsJsonObject("preferences");
            for (String k : new String[]{"notification_desktop", "notification_mobile"}) if (c.has(k)) pf.addProperty(k, c.s(k));
            if (c.has("notification_mute")) pf.addProperty("notification_mute", c.b("notification_mute"));
            cu(cid, c.uid).add("preferences", pf);
            broadcast(Collections.singleton(c.uid), "channel.preference", v -> o("channel_id", cid, "preferences", pf));
            return null;
        });
        on("SYNO.Chat.Channel.Chatbot:initiate", c -> {
            int bot = c.i("user_id");
            if (!"chatbot".equals(str(user(bot), "bot_type"))) throw new Err(400);
            drop(arr(user(c.uid), "_blocked"), bot);
            JsonObject ch = botChan(bot, c.uid);
            if (ch != null) return chanVo(ch, c.uid);
            ch = newChannel(o("type", "chatbot", "name", str(user(bot), "nickname"), "creator_id", bot, "members", ints(bot, c.uid)));
            joined(ch.get("channel_id").getAsInt(), c.uid);
            return chanVo(ch, c.uid);
        });
        on("SYNO.Chat.Channel.Chatbot:block", c -> {
            if (!in(arr(user(c.uid), "_blocked"), c.i("user_id"))) arr(user(c.uid), "_blocked").add(c.i("user_id"));
            JsonObject ch = botChan(c.i("user_id"), c.uid);
            if (ch != null) { // unsubscribing closes the user's bot conversation; a new initiate opens a new one
                ch.addProperty("_closed", true);
                emit(Collections.singleton(c.uid), "client.channel.disjoin", v -> o("user_id", v, "channel_id", ch.get("channel_id"), "is_close", true));
            }
            return null;
        });
        on("SYNO.Chat.Channel.Chatbot:list_blocked", c -> o("block_user_ids", arr(user(c.uid), "_blocked")));
        on("SYNO.Chat.Archive:list", c -> {
            JsonArray r = new JsonArray();
            for (JsonObject ch : chans.values())
                if (bool(ch, "_archived") && in(arr(ch, "members"), c.uid) && (!"encrypted".equals(c.s("type")) || bool(ch, "encrypted")))
                    r.add(o("archive_id", ch.get("channel_id"), "props", o("channel", chanVo(ch, c.uid))));
            return o("archives", r);
        });

        // posts
        on("SYNO.Chat.Post:list", c -> o("posts", postVos(list(c), c.uid)));
        on("SYNO.Chat.Post:create", c -> {
            int cid = c.i("channel_id");
            if (!chans.containsKey(cid)) throw new Err(403);
            mustMember(cid, c.uid);
            byte[] f = c.files.get("file");
            JsonObject p = newPost(cid, c.uid, f != null ? "file" : c.has("type") ? c.s("type") : "normal", c.s("message"), c.l("thread_id"));
            if (c.b("is_thread")) { p.addProperty("thread_id", num(p, "post_id")); p.addProperty("last_pin_at", num(p, "create_at")); }
            if (f != null) attach(p, f, c.fileNames.get("file"));
            announce(p, c.s("conn_id"));
            JsonObject cmd = command(str(p, "message"));
            cmd.addProperty("post_id", num(p, "post_id"));
            Integer slash = null;
            for (JsonObject u : users.values()) if (cmd.has("command") && str(cmd, "command").equals(slashCmd(u))) slash = uid(u);
            if (slash != null) toBot(slash, cid, c.uid, cmd);
            else if ("chatbot".equals(str(chan(cid), "type")))
                for (int u : uids(members(cid))) if (u != c.uid) toBot(u, cid, c.uid, o("post_id", num(p, "post_id"), "text", str(p, "message")));
            return postVo(p, c.uid);
        });
        on("SYNO.Chat.Post:set", c -> {
            JsonObject p = post(c.l("post_id"));
            if (num(p, "creator_id") != c.uid) throw new Err(402);
            p.addProperty("message", c.s("message"));
            p.addProperty("update_at", now());
            marks(p);
            updated(p);
            return null;
        });
        on("SYNO.Chat.Post:delete", c -> {
            JsonObject p = post(c.l("post_id"));
            long id = num(p, "post_id");
            if (num(p, "creator_id") != c.uid && num(chan((int) num(p, "channel_id")), "creator_id") != c.uid) throw new Err(402);
            posts.values().removeIf(x -> num(x, "post_id") == id || num(x, "thread_id") == id);
            broadcast(uids(members((int) num(p, "channel_id"))), "post.delete", v -> o("channel_id", num(p, "channel_id"), "post_id", id, "thread_id", num(p, "thread_id")));
            return null;
        });
        on("SYNO.Chat.Post:star,unstar", c -> {
            JsonObject p = post(c.l("post_id"));
            drop(arr(p, "_stars"), c.uid);
            if (c.s("method").equals("star")) arr(p, "_stars").add(c.uid);
            broadcast(Collections.singleton(c.uid), "post." + c.s("method"), v -> c.s("method").equals("star") ? postVo(p, v)
                    : o("channel_id", num(p, "channel_id"), "post_id", num(p, "post_id"), "user_id", c.uid));
            return null;
        });
        on("SYNO.Chat.Post:stick,unstick", c -> {
            JsonObject p = post(c.l("post_id"));
            p.addProperty("is_sticky", c.s("method").equals("stick"));
            updated(p);
            return null;
        });
        on("SYNO.Chat.Post:pin,unpin", c -> {
            JsonObject p = post(c.l("post_id"));
            boolean pin = c.s("method").equals("pin");
            p.addProperty("last_pin_at", pin ? now() : 0);
            if (!pin) p.addProperty("is_sticky", false);
            broadcast(uids(members((int) num(p, "channel_id"))), "post." + c.s("method"), v -> o("channel_id", num(p, "channel_id"),
                    "post_id", num(p, "post_id"), "last_pin_at", pin ? num(p, "last_pin_at") : null, "user_id", c.uid));
            return null;
        });
        on("SYNO.Chat.Post:list_editable", c -> {
            long id = 0, tid = c.l("thread_id");
            for (JsonObject p : posts.values())
                if (num(p, "channel_id") == c.i("channel_id") && num(p, "creator_id") == c.uid && "normal".equals(str(p, "type"))
                        && (tid > 0 ? num(p, "thread_id") == tid && num(p, "post_id") != tid : !isComment(p))) id = num(p, "post_id");
            return o("post_id", id);
        });
        on("SYNO.Chat.Post:forward", c -> {
            JsonObject src = post(c.l("post_id"));
            if (!canRead((int) num(src, "channel_id"), c.uid)) throw new Err(401);
            for (JsonElement e : c.a("channel_ids")) {
                mustMember(e.getAsInt(), c.uid);
                JsonObject p = newPost(e.getAsInt(), c.uid, str(src, "type"), str(src, "message"), 0);
                if (blobs.containsKey(num(src, "post_id"))) attach(p, blobs.get(num(src, "post_id")), str(src.getAsJsonObject("file_props"), "name"));
                p.getAsJsonObject("props").add("forward", o("type", "forward", "origin_channel_id", num(src, "channel_id"),
                        "origin_create_at", num(src, "create_at"), "origin_post_id", num(src, "post_id"),
                        "origin_thread_id", num(src, "thread_id"), "origin_user_id", num(src, "creator_id")));
                announce(p);
            }
            return null;
        });
        on("SYNO.Chat.Post:get_read_status", c -> {
            JsonObject p = post(c.l("post_id"));
            JsonArray read = new JsonArray(), unread = new JsonArray();
            int cid = (int) num(p, "channel_id");
            for (int u : uids(members(cid)))
                if (u != num(p, "creator_id")) (num(cu(cid, u), "last_view_at") >= num(p, "create_at") ? read : unread).add(u);
            return o("read_users", read, "unread_users", unread);
        });
        on("SYNO.Chat.Post:search", c -> {
            List<JsonObject> r = search(c);
            JsonArray related = new JsonArray();
            int n = c.i("related_comment_count");
            if (n > 0) for (JsonObject p : r) {
                List<JsonObject> cs = new ArrayList<>();
                for (JsonObject x : posts.values()) if (num(x, "thread_id") == num(p, "post_id") && isComment(x)) cs.add(x);
                related.addAll(postVos(cs.subList(Math.max(0, cs.size() - n), cs.size()), c.uid));
            }
            return o("search_results", postVos(r, c.uid), "related_posts", related);
        });
        on("SYNO.Chat.Post.File:get,thumbnail", c -> {
            JsonObject p = post(c.l("post_id"));
            if (!canRead((int) num(p, "channel_id"), c.uid) || !blobs.containsKey(num(p, "post_id"))) throw new Err(402);
            String name = str(p.getAsJsonObject("file_props"), "name");
            String t = URLConnection.guessContentTypeFromName(name);
            return new Raw(blobs.get(num(p, "post_id")), t == null ? "application/octet-stream" : t);
        });
        on("SYNO.Chat.Post.File:og", c -> {
            HttpURLConnection u = (HttpURLConnection) new URL(c.s("url")).openConnection();
            u.setConnectTimeout(5000);
            u.setReadTimeout(5000);
            try (InputStream in = u.getInputStream()) {
                return new Raw(readAll(in), u.getContentType() == null ? "application/octet-stream" : u.getContentType());
            }
        });
        on("SYNO.Chat.Post.Reaction:set,delete", c -> {
            JsonObject p = post(c.l("post_id"));
            String name = c.s("sticker_name");
            long sid = c.l("sticker_id");
            for (JsonElement cat : data.getAsJsonArray("stickers"))
                for (JsonElement s : arr(cat.getAsJsonObject(), "stickers")) {
                    JsonObject st = s.getAsJsonObject();
                    if (name != null && name.equals(str(st, "name"))) sid = num(st, "sticker_id");
                    else if (name == null && sid == num(st, "sticker_id")) name = str(st, "name");
                }
            JsonObject r = null;
            for (JsonElement e : arr(p, "reactions")) if (Objects.equals(name, str(e.getAsJsonObject(), "sticker_name"))) r = e.getAsJsonObject();
            if (r == null) arr(p, "reactions").add(r = o("sticker_id", sid, "sticker_name", name, "user_ids", new JsonArray()));
            drop(arr(r, "user_ids"), c.uid);
            if (c.s("method").equals("set")) arr(r, "user_ids").add(c.uid);
            for (Iterator<JsonElement> it = arr(p, "reactions").iterator(); it.hasNext(); ) if (arr(it.next().getAsJsonObject(), "user_ids").size() == 0) it.remove();
            updated(p);
            return null;
        });
        on("SYNO.Chat.Post.Hashtag:set,delete", c -> {
            JsonObject p = post(c.l("post_id"));
            String tag = c.s("hashtag");
            for (Iterator<JsonElement> it = arr(p, "hashtags_additional").iterator(); it.hasNext(); )
                if (tag.equals(str(it.next().getAsJsonObject(), "hashtag"))) it.remove();
            if (c.s("method").equals("set")) arr(p, "hashtags_additional").add(o("hashtag", tag, "user_id", c.uid));
            marks(p);
            updated(p);
            return null;
        });
        on("SYNO.Chat.Post.Attachment:trigger", c -> { // the pressed button of the post's attachment goes to its bot
            JsonObject p = post(c.l("post_id")), t = c.j("attachment"), a;
            mustMember((int) num(p, "channel_id"), c.uid);
            try {
                a = arr(obj(p, "props"), "attachments").get((int) num(t, "idx")).getAsJsonObject();
                if (!Objects.equals(str(a, "callback_id"), str(t, "callback_id"))) throw new Err(400);
                JsonObject act = arr(a, "actions").get((int) num(arr(t, "actions").get(0).getAsJsonObject(), "idx")).getAsJsonObject();
                toBot((int) num(p, "creator_id"), (int) num(p, "channel_id"), c.uid, o("post_id", num(p, "post_id"), "payload",
                        o("callback_id", str(a, "callback_id"), "actions", Collections.singletonList(act), "post_id", num(p, "post_id")).toString()));
            } catch (IndexOutOfBoundsException e) {
                throw new Err(400);
            }
            return null;
        });
        on("SYNO.Chat.Post.Subscribe:create,delete", c -> {
            JsonObject p = post(c.l("post_id"));
            int cid = (int) num(p, "channel_id");
            long id = num(p, "post_id");
            boolean sub = c.s("method").equals("create");
            drop(arr(cu(cid, c.uid), "subscribes"), id);
            if (sub) arr(cu(cid, c.uid), "subscribes").add(id);
            JsonObject vo = postVo(p, c.uid);
            broadcast(Collections.singleton(c.uid), sub ? "post.subscribe" : "post.unsubscribe", v -> o("channel_id", cid, "post_id", id,
                    "user_id", c.uid, "executor_user_id", c.uid, "comment_count", vo.get("comment_count")));
            return null;
        });
        on("SYNO.Chat.Post.Subscribe:view", c -> {
            int cid = c.i("channel_id");
            long t = now(), tid = c.l("post_id");
            JsonObject s = cu(cid, c.uid);
            if (tid > 0) s.getAsJsonObject("_tv").addProperty("" + tid, t);
            else { s.addProperty("last_view_comment_at", t); s.add("_tv", new JsonObject()); }
            broadcast(Collections.singleton(c.uid), "channel.view_comment", v -> o("channel_id", cid, "last_view_comment_at", t,
                    "user_id", c.uid, "thread_id", tid > 0 ? tid : null));
            return o("last_view_comment_at", t);
        });
        on("SYNO.Chat.Post.Reminder:set,delete", c -> {
            JsonObject p = post(c.l("post_id"));
            String key = c.uid + ":" + num(p, "post_id");
            boolean set = c.s("method").equals("set");
            if (set) reminders.put(key, c.l("remind_at")); else reminders.remove(key);
            broadcast(Collections.singleton(c.uid), set ? "post.reminder.set" : "post.reminder.delete", v -> o("channel_id",
                    num(p, "channel_id"), "post_id", num(p, "post_id"), "remind_at", set ? c.l("remind_at") : null, "user_id", c.uid));
            return null;
        });
        on("SYNO.Chat.Post.Reminder:get", c -> o("remind_at", reminders.getOrDefault(c.uid + ":" + c.l("post_id"), 0L)));
        on("SYNO.Chat.Post.Reminder:list", c -> {
            List<JsonObject> r = new ArrayList<>();
            for (JsonObject p : posts.values())
                if (reminders.containsKey(c.uid + ":" + num(p, "post_id")) && (!c.has("channel_id") || num(p, "channel_id") == c.i("channel_id"))) r.add(p);
            return o("posts", postVos(r, c.uid));
        });
        on("SYNO.Chat.Post.Schedule:create,set", c -> {
            JsonObject j = c.s("method").equals("create") ? o("cronjob_id", nextCron++, "channel_id", c.i("channel_id"), "user_id", c.uid) : crons.get(c.i("cronjob_id"));
            if (j == null || num(j, "user_id") != c.uid) throw new Err(400);
            mustMember((int) num(j, "channel_id"), c.uid);
            j.addProperty("message", c.s("message"));
            j.addProperty("send_at", c.l("send_at"));
            crons.put(j.get("cronjob_id").getAsInt(), j);
            broadcast(Collections.singleton(c.uid), "post.schedule.set", v -> j);
            return o("cronjob_id", j.get("cronjob_id"));
        });
        on("SYNO.Chat.Post.Schedule:delete", c -> {
            JsonObject j = crons.get(c.i("cronjob_id"));
            if (j == null || num(j, "user_id") != c.uid) throw new Err(400);
            crons.remove(c.i("cronjob_id"));
            broadcast(Collections.singleton(c.uid), "post.schedule.delete", v -> j);
            return null;
        });
        on("SYNO.Chat.Post.Schedule:list", c -> {
            JsonArray r = new JsonArray();
            for (JsonObject j : crons.values()) if (num(j, "user_id") == c.uid && num(j, "channel_id") == c.i("channel_id")) r.add(j);
            return o("schedule_posts", r);
        });
        on("SYNO.Chat.Post.Vote:create", c -> {
            int cid = c.i("channel_id");
            mustMember(cid, c.uid);
            JsonObject p = newPost(cid, c.uid, "vote", c.s("message"), 0);
            p.getAsJsonObject("props").add("vote", o("state", "open", "choices", choices(c.a("choices"), new JsonArray()), "options", c.j("options")));
            if (c.files.containsKey("file")) attach(p, c.files.get("file"), c.fileNames.get("file"));
            announce(p);
            return postVo(p, c.uid);
        });
        on("SYNO.Chat.Post.Vote:set", c -> {
            JsonObject p = post(c.l("post_id")), v = vote(p);
            if (c.has("message")) p.addProperty("message", c.s("message"));
            if (c.has("choices")) v.add("choices", choices(c.a("choices"), arr(v, "choices")));
            if (c.has("options")) v.add("options", c.j("options"));
            updated(p);
            return null;
        });
        on("SYNO.Chat.Post.Vote:get_choices", c -> o("choices", arr(vote(post(c.l("post_id"))), "choices")));
        on("SYNO.Chat.Post.Vote:vote", c -> {
            JsonObject p = post(c.l("post_id")), v = vote(p);
            if (!"open".equals(str(v, "state"))) throw new Err(400);
            JsonArray ids = c.a("choice_ids");
            boolean multi = bool(obj(v, "options"), "multiple"), done = false;
            for (JsonElement e : arr(v, "choices")) {
                JsonObject ch = e.getAsJsonObject();
                drop(arr(ch, "voters"), c.uid);
                if (ids.contains(ch.get("id")) && (multi || !done)) { arr(ch, "voters").add(c.uid); done = true; }
                ch.addProperty("count", arr(ch, "voters").size());
            }
            updated(p);
            return null;
        });
        on("SYNO.Chat.Post.Vote:create_option", c -> {
            JsonObject p = post(c.l("post_id")), v = vote(p);
            JsonArray old = arr(v, "choices"), add = new JsonArray();
            add.add(o("text", c.s("option")));
            JsonObject ch = choices(add, old).get(0).getAsJsonObject();
            old.add(ch);
            updated(p);
            return o("id", ch.get("id"));
        });
        on("SYNO.Chat.Post.Vote:close,delete", c -> {
            JsonObject p = post(c.l("post_id"));
            vote(p).addProperty("state", c.s("method").equals("close") ? "close" : "delete");
            updated(p);
            return null;
        });
        on("SYNO.Chat.Webhook.Slash:execute", c -> {
            int cid = c.i("channel_id"), bot = c.i("bot_id");
            mustMember(cid, c.uid);
            JsonObject cmd = command(String.valueOf(c.s("text")));
            if (!cmd.has("command") || !str(cmd, "command").equals(slashCmd(user(bot)))) throw new Err(400);
            toBot(bot, cid, c.uid, cmd);
            return null;
        });

        // push pairing registration (the SNS site is this server)
        on("SYNO.Personal.Notification.Token:get", c -> o("site", scheme + "://" + c.ex.getRequestHeaders().getFirst("Host") + "/sns",
                "oauth_id", "oauth-" + c.uid, "token", rand(16)));
        on("SYNO.Personal.Notification.Mobile:stat", c -> o("is_paired", paired.containsKey(c.l("target_id"))));
        on("SYNO.Personal.Notification.Mobile:pair,unpair", c -> {
            if (c.s("method").equals("pair")) paired.put(c.l("target_id"), true); else paired.remove(c.l("target_id"));
            return null;
        });
    }

    /** Runs one request; the answer's data, or throws Err. */
    Object dispatch(Call c) throws Exception {
        String a = c.s("api"), m = c.s("method");
        H h = api.get(a + ":" + m);
        if (!versions.containsKey(a)) throw new Err(102);
        if (h == null) throw new Err(103);
        if (c.uid == 0 && !a.startsWith("SYNO.API.") && !a.equals("SYNO.SAS.Guest")) throw new Err(119);
        synchronized (this) { return h.run(c); }
    }

    JsonObject envelope(Call c) {
        try {
            Object d = dispatch(c);
            return o("success", true, "data", d);
        } catch (Err e) {
            return o("success", false, "error", o("code", e.code));
        } catch (Exception e) {
            e.printStackTrace();
            return o("success", false, "error", o("code", 100, "errors", String.valueOf(e)));
        }
    }

    String sid(Call c) {
        String s = c.s("_sid");
        String ck = c.ex.getRequestHeaders().getFirst("Cookie");
        if (ck != null) for (String part : ck.split(";")) if (part.trim().startsWith("id=")) s = part.trim().substring(3);
        return s;
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/sc/socket.io")) eio(ex);
            else if (path.startsWith("/sc/stickers/")) send(ex, 200, "image/png", png(Integer.parseInt(path.split("/")[3])));
            else if (path.equals("/bot")) {
                Call c = new Call(ex, 0);
                form(c, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                send(ex, 200, "application/json; charset=utf-8", StandInBot.answer(c).toString().getBytes(StandardCharsets.UTF_8));
            }
            else if (path.equals("/webman/pingpong.cgi")) send(ex, 200, "application/json", o("success", true, "boot_done", true).toString().getBytes());
            else if (path.startsWith("/sns/")) send(ex, 200, "application/json", o("success", true, "target_id", RND.nextInt(1 << 30)).toString().getBytes(StandardCharsets.UTF_8));
            else if (!path.startsWith("/webapi/")) send(ex, 404, "text/plain", "not found".getBytes());
            else {
                Call c = new Call(ex, 0);
                form(c, ex.getRequestURI().getRawQuery());
                byte[] body = readAll(ex.getRequestBody());
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.startsWith("multipart/")) multipart(c, body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
                else form(c, new String(body, StandardCharsets.UTF_8));
                String sid = sid(c);
                Integer uid = sid == null ? null : sessions.get(sid);
                c.uid = uid == null ? 0 : uid;
                Object r = null;
                JsonObject env;
                try {
                    r = dispatch(c);
                    env = o("success", true, "data", r);
                } catch (Err e) {
                    env = o("success", false, "error", o("code", e.code));
                }
                if (r instanceof Raw) sendFile(ex, (Raw) r);
                else send(ex, 200, "application/json; charset=utf-8", env.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try { send(ex, 200, "application/json", o("success", false, "error", o("code", 100, "errors", String.valueOf(t))).toString().getBytes()); } catch (Exception e) { }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
    }

    /** File bytes, with Range support for players. */
    static void sendFile(HttpExchange ex, Raw r) throws Exception {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) { send(ex, 200, r.type, r.b); return; }
        String[] se = range.substring(6).split("-", -1);
        int s = se[0].isEmpty() ? r.b.length - Integer.parseInt(se[1]) : Integer.parseInt(se[0]);
        int e = se[0].isEmpty() || se[1].isEmpty() ? r.b.length - 1 : Math.min(r.b.length - 1, Integer.parseInt(se[1]));
        ex.getResponseHeaders().set("Content-Range", "bytes " + s + "-" + e + "/" + r.b.length);
        send(ex, 206, r.type, Arrays.copyOfRange(r.b, s, e + 1));
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static void form(Call c, String s) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) c.add(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    static void multipart(Call c, byte[] body, String boundary) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(body, d, 0);
        while (pos >= 0 && pos + d.length + 2 <= body.length && body[pos + d.length] != '-') {
            int start = pos + d.length + 2, next = indexOf(body, d, start), he = indexOf(body, "\r\n\r\n".getBytes(), start);
            if (next < 0 || he < 0) break;
            String head = new String(body, start, he - start, StandardCharsets.UTF_8);
            byte[] val = Arrays.copyOfRange(body, he + 4, next - 2);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            if (n.find()) {
                if (f.find()) { c.files.put(n.group(1), val); c.fileNames.put(n.group(1), f.group(1)); }
                else c.add(n.group(1), new String(val, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    /** A plain coloured square, the image for stickers and users without an avatar. */
    static byte[] png(int seed) throws Exception {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = im.createGraphics();
        g.setColor(Color.getHSBColor((seed * 0.618f) % 1, 0.5f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- Engine.IO v3 polling + socket.io

    void eio(HttpExchange ex) throws Exception {
        Call q = new Call(ex, 0);
        form(q, ex.getRequestURI().getRawQuery());
        String sid = q.s("sid");
        if (sid == null) {
            String s = sid(q);
            Integer uid = s == null ? null : sessions.get(s);
            if (uid == null) { send(ex, 403, "application/json", "{\"code\":4,\"message\":\"Forbidden\"}".getBytes()); return; }
            Conn c = new Conn(uid);
            conns.put(c.id, c);
            List<String> out = new ArrayList<>(Arrays.asList("0" + o("sid", c.id, "upgrades", new JsonArray(), "pingInterval", 25000,
                    "pingTimeout", 60000), "40", event("client.init", o("id", c.id, "version", data.has("version") ? str(data, "version") : "2.0.0"))));
            send(ex, 200, "text/plain; charset=UTF-8", payload(out));
            return;
        }
        Conn c = conns.get(sid);
        if (c == null) { send(ex, 400, "application/json", "{\"code\":1,\"message\":\"Session ID unknown\"}".getBytes()); return; }
        c.seen = now();
        if ("POST".equals(ex.getRequestMethod())) {
            String s = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            for (int i = 0; i < s.length(); ) {
                int colon = s.indexOf(':', i), n = Integer.parseInt(s.substring(i, colon));
                packet(c, s.substring(colon + 1, colon + 1 + n));
                i = colon + 1 + n;
            }
            send(ex, 200, "text/html", "ok".getBytes());
        } else {
            List<String> out = new ArrayList<>();
            String first = c.q.poll(20, TimeUnit.SECONDS);
            if (first != null) { out.add(first); c.q.drainTo(out); } else out.add("6");
            c.seen = now();
            send(ex, 200, "text/plain; charset=UTF-8", payload(out));
        }
    }

    static byte[] payload(List<String> packets) {
        StringBuilder b = new StringBuilder();
        for (String p : packets) b.append(p.length()).append(':').append(p);
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    void packet(Conn c, String p) {
        if (p.isEmpty()) return;
        char t = p.charAt(0);
        if (t == '2') c.q.add("3" + p.substring(1));
        else if (t == '1') gone(c);
        else if (t == '4' && p.startsWith("42")) {
            int i = 2;
            while (i < p.length() && Character.isDigit(p.charAt(i))) i++;
            JsonArray a = JsonParser.parseString(p.substring(i)).getAsJsonArray();
            synchronized (this) { onEvent(c, a.get(0).getAsString()); }
        }
    }

    void onEvent(Conn c, String name) {
        switch (name) {
            case "client.user.activate": c.active = true; status(c.uid); break;
            case "client.user.deactivate": c.active = false; status(c.uid); break;
            case "client.user.typing": type(c, true); break;
            case "client.user.clear_typing": type(c, false); break;
        }
    }

    void status(int uid) {
        boolean on = false;
        for (Conn k : conns.values()) on |= k.uid == uid && k.active;
        JsonObject u = user(uid);
        if (!(on ? "online" : "offline").equals(str(u, "status"))) { u.addProperty("status", on ? "online" : "offline"); userChanged(u); }
    }

    void type(Conn c, boolean on) {
        int cid = c.channel;
        if (cid == 0 || !chans.containsKey(cid)) return;
        Set<Integer> s = typing.computeIfAbsent(cid, k -> new TreeSet<>());
        if (on ? !s.add(c.uid) : !s.remove(c.uid)) return;
        JsonObject m = new JsonObject();
        m.add("" + cid, G.toJsonTree(s));
        emit(uids(members(cid)), "client.channel.typing", v -> m);
    }

    synchronized void gone(Conn c) {
        conns.remove(c.id);
        c.q.add("6");
        c.active = false;
        type(c, false);
        status(c.uid);
    }

    /** Once a second: drop dead connections, send due scheduled posts and reminders. */
    synchronized void tick() {
        try {
            for (Conn c : new ArrayList<>(conns.values())) if (now() - c.seen > 90000) gone(c);
            for (JsonObject j : new ArrayList<>(crons.values()))
                if (num(j, "send_at") <= now()) {
                    crons.remove(j.get("cronjob_id").getAsInt());
                    int cid = (int) num(j, "channel_id"), u = (int) num(j, "user_id");
                    broadcast(Collections.singleton(u), "post.schedule.delete", v -> j);
                    if (member(cid, u)) announce(newPost(cid, u, "normal", str(j, "message"), 0));
                }
            for (Map.Entry<String, Long> r : new ArrayList<>(reminders.entrySet()))
                if (r.getValue() <= now()) {
                    reminders.remove(r.getKey());
                    int u = Integer.parseInt(r.getKey().split(":")[0]);
                    JsonObject src = posts.get(Long.parseLong(r.getKey().split(":")[1]));
                    if (src == null) continue;
                    broadcast(Collections.singleton(u), "post.reminder.delete", v -> o("channel_id", num(src, "channel_id"), "post_id", num(src, "post_id"), "user_id", u));
                    JsonObject p = newPost(synobot(u).get("channel_id").getAsInt(), (int) num(src, "creator_id"), str(src, "type"), str(src, "message"), 0);
                    p.getAsJsonObject("props").add("forward", o("type", "reminder", "origin_channel_id", num(src, "channel_id"),
                            "origin_create_at", num(src, "create_at"), "origin_post_id", num(src, "post_id"),
                            "origin_thread_id", num(src, "thread_id"), "origin_user_id", num(src, "creator_id")));
                    announce(p);
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
