package mineserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A replacement of the app's backend, written for this project because the real one can't be had.
 * It answers every endpoint the app's code calls (MineService, recommend.php, channel.php,
 * feeling.php, sign.php and the multipart member/upload/avatar) in the JSON the entity classes read,
 * and serves the images and audio it hands out from files/. Everything is kept in memory, seeded from
 * seed.json. The app reaches it through the JVM proxy setting (http.proxyHost=127.0.0.1,
 * http.proxyPort=port()), so requests arrive in absolute form and are routed by path alone; the
 * "/mp/v1" prefix is optional. Lists page from page 0 (idol/list from page 1, as its caller does),
 * 18 rows unless "rows" is sent.
 */
public class MineServer {
    static final String HOST = "http://203.0.113.10:8080";
    /** The backend's addresses that the app names; a request through the proxy to any other finds no server. */
    private static final List<String> HOSTS = java.util.Arrays.asList("203.0.113.10:8080", "api.music-app.example",
            "api.service.example", "api2.channelsvc.example", "api2.musicapp.example");
    private static final String[] TYPES = {"music", "lyric", "melody"};
    private static final String LIKED = "点赞作品", FOLLOWED = "关注用户", PUBLISHED = "发布作品";
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject seed;
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();   // singers and members
    private final Map<Integer, JsonObject> works = new LinkedHashMap<>();   // music, lyric, melody
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<String> likes = new ArrayList<>();       // "user:type:work", oldest first
    private final List<String> follows = new ArrayList<>();     // "user:idol", oldest first
    private final List<JsonObject> events = new ArrayList<>();  // the feed, oldest first
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<Integer, LocalDate> signed = new HashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private int nextId;

    /** The parameters of one request: query string, JSON body fields and multipart fields. */
    private static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String s(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key) {
            try {
                return Integer.parseInt(s(key));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    private MineServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(MineServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(in, JsonObject.class);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.put(num(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("works")) {
            JsonObject w = e.getAsJsonObject();
            for (String flag : new String[]{"is_publish", "allow_modify"}) {
                if (!w.has(flag)) w.addProperty(flag, 1);
            }
            for (String flag : new String[]{"is_material", "is_voting", "is_delete"}) {
                if (!w.has(flag)) w.addProperty(flag, 0);
            }
            works.put(num(w, "id"), w);
            addEvent(num(w, "user_id"), PUBLISHED, num(w, "id"), Long.parseLong(str(w, "create_time")) * 1000);
        }
        events.sort(Comparator.comparingLong(e -> e.get("time").getAsLong()));
        for (JsonElement e : seed.getAsJsonArray("comments")) comments.add(e.getAsJsonObject());
        nextId = Math.max(Collections.max(users.keySet()), Collections.max(works.keySet())) + 1;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static MineServer start(int port) {
        try {
            return new MineServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        MineServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("MineServer listening on 127.0.0.1:" + s.port());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestURI().getAuthority();
            if (host != null && !HOSTS.contains(host)) {
                return; // closed unanswered, as a connection to no server fails
            }
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring(7));
                return;
            }
            if (path.startsWith("/mp/v1/")) path = path.substring(6);
            JsonObject out = route(path, read(ex));
            if (out == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject route(String path, Req r) {
        switch (path) {
            case "/advertisement/list": return ok(ads());
            case "/recommend.php": return recommend();
            case "/album/list": return ok(page(albums(), r, 0));
            case "/album/detailWithList": return album(r);
            case "/music/list": return workList("music", r);
            case "/lyric/list": return workList("lyric", r);
            case "/melody/list": return workList("melody", r);
            case "/activity/list": return ok(page(objects(seed.getAsJsonArray("activities")), r, 0));
            case "/channel.php": return ok(page(objects(seed.getAsJsonArray("channels")), r, 0));
            case "/feed/list": return ok(page(feed(), r, 0));
            case "/search/front": return search(r);
            case "/search/channel": return channelSongs(r);
            case "/feeling.php": return ok(seed.get("feeling"));
            case "/music/detail": return workDetail(r);
            case "/member/detail":
            case "/idol/detail": return userDetail(r);
            case "/idol/list": return ok(page(idols(), r, 1));
            case "/idol/recommend/list": return ok(page(idols(), r, 0));
            case "/idol/works": return userWorks(r);
            case "/member/register": return register(r);
            case "/member/login": return login(r);
            case "/member/logout": return logout(r);
            case "/member/nick/existed": return exists(r, "nick");
            case "/member/phone/registered": return exists(r, "phone");
            case "/member/reset/password": return resetPassword(r);
            case "/member/update": return update(r);
            case "/member/upload/lyric": return upload(r, "lyric");
            case "/member/upload/works": return upload(r, r.s("type"));
            case "/member/upload/avatar": return avatar(r);
            case "/sign.php": return sign(r);
            case "/feedback/add": return feedback(r);
            case "/comment/add": return addComment(r);
            case "/comment/list": return commentList(r);
            case "/fav/add": return like(r, true);
            case "/fav/cancel": return like(r, false);
            case "/fav/isAdd": return likes.contains(r.i("user_id") + ":" + r.s("type") + ":" + r.i("ref_id"))
                    ? done("已点赞") : fail("未点赞");
            case "/fav/list": return likeList(r);
            case "/idol/follow": return follow(r);
            case "/idol/isFollow": return follows.contains(r.i("user_id") + ":" + r.i("idol_id"))
                    ? done("已关注") : fail("未关注");
            case "/idol/follow/list": return followList(r);
            case "/check/isFavAndFollow": return status(r);
            default: return null;
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.contains("json") && body.length > 0) {
            try {
                JsonElement json = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonElement.class);
                if (json != null && json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (JsonParseException ignored) {
                // a body that is no JSON carries no fields; the endpoint answers the missing ones
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    r.params.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return r;
    }

    /** Just enough multipart/form-data: text fields go to params, file fields to files. */
    private static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = PART_NAME.matcher(part.substring(0, head));
            if (!name.find()) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                r.files.put(name.group(1), bytes);
            } else {
                r.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = avatars.get(name);
        if (bytes == null && !name.contains("/") && !name.contains("..")) {
            InputStream in = MineServer.class.getResourceAsStream("files/" + (name.endsWith(".mp3") ? "silence.mp3" : name));
            if (in != null) {
                try (InputStream stream = in) {
                    bytes = stream.readAllBytes();
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".html") ? "text/html; charset=utf-8" : "image/png", bytes);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    // ---- envelopes and helpers ----

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        o.add("data", data);
        return o;
    }

    private static JsonObject ok(JsonElement data, String msg) {
        JsonObject o = ok(data);
        o.addProperty("msg", msg);
        return o;
    }

    /** ok with data true and a message: what ResultUse callers test with isOk() && isData(). */
    private static JsonObject done(String msg) {
        return ok(new JsonPrimitive(true), msg);
    }

    /** The Favour shape that fav/add, fav/cancel and idol/follow answer: data {fav, follow}. */
    private static JsonObject favour(String msg, boolean fav, boolean follow) {
        JsonObject data = new JsonObject();
        data.addProperty("fav", fav);
        data.addProperty("follow", follow);
        return ok(data, msg);
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("msg", msg);
        return o;
    }

    private static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    /** One page of the list; first is the page number the callers start from. */
    private static JsonArray page(List<JsonObject> all, Req r, int first) {
        int rows = r.i("rows") > 0 ? r.i("rows") : 18;
        int from = Math.max(0, r.i("page") - first) * rows;
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + rows); i++) out.add(all.get(i));
        return out;
    }

    private static boolean isType(String type) {
        for (String t : TYPES) {
            if (t.equals(type)) return true;
        }
        return false;
    }

    private Integer member(Req r) {
        return tokens.get(r.s("token"));
    }

    private JsonObject userByField(String key, String value) {
        for (JsonObject u : users.values()) {
            if (str(u, key).equals(value)) return u;
        }
        return null;
    }

    private void addEvent(int user, String kind, int ref, long time) {
        JsonObject e = new JsonObject();
        e.addProperty("user_id", user);
        e.addProperty("kind", kind);
        e.addProperty("ref", ref);
        e.addProperty("time", time);
        events.add(e);
    }

    // ---- output shapes ----

    /** A user as MusicUse, ResultIdol and ResultInfo read it: profile and counts, no phone or password. */
    private JsonObject user(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("phone");
        o.remove("device_id");
        int id = num(u, "id");
        o.addProperty("user_id", id);
        int total = 0;
        for (String type : TYPES) {
            int n = worksOf(id, type).size();
            o.addProperty(type + "_count", n);
            total += n;
        }
        o.addProperty("work_count", total);
        return o;
    }

    /** A work as MusicUse reads it, with its author's nick, avatar and fans and the live counts. */
    private JsonObject work(JsonObject w) {
        JsonObject o = w.deepCopy();
        JsonObject author = users.get(num(w, "user_id"));
        o.addProperty("user_nick", str(author, "nick"));
        o.addProperty("nick", str(author, "nick"));
        o.addProperty("head_url", str(author, "head_url"));
        o.addProperty("follow_count", num(author, "fans_count"));
        o.addProperty("fav_count", num(w, "favo_count"));
        int count = 0;
        for (JsonObject c : comments) {
            if (str(c, "type").equals(str(w, "type")) && num(c, "ref_id") == num(w, "id")) count++;
        }
        o.addProperty("comment_count", count);
        return o;
    }

    private List<JsonObject> worksOf(int user, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : works.values()) {
            if (num(w, "user_id") == user && (type == null || str(w, "type").equals(type))) list.add(work(w));
        }
        list.sort(Comparator.comparingLong((JsonObject w) -> Long.parseLong(str(w, "create_time"))).reversed());
        return list;
    }

    /** Published works of a type, sorted descending by order_by (favo_count, play_count, create_time). */
    private List<JsonObject> published(String type, String orderBy) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : works.values()) {
            if (str(w, "type").equals(type) && num(w, "is_publish") == 1) list.add(work(w));
        }
        if (orderBy.equals("favo_count") || orderBy.equals("play_count") || orderBy.equals("create_time")) {
            list.sort(Comparator.comparingLong((JsonObject w) -> Long.parseLong(str(w, orderBy))).reversed());
        }
        return list;
    }

    private List<JsonObject> idols() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users.values()) {
            if ("1".equals(str(u, "is_idol"))) list.add(user(u));
        }
        list.sort(Comparator.comparingInt((JsonObject u) -> num(u, "fans_count")).reversed());
        return list;
    }

    private List<JsonObject> albums() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : objects(seed.getAsJsonArray("albums"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", num(a, "id"));
            o.addProperty("album_pic", str(a, "album_pic"));
            o.addProperty("tracks", a.getAsJsonArray("list").size());
            list.add(o);
        }
        return list;
    }

    /** Ads; a music ad carries its work's fields too, with the work's id, as the banner plays it. */
    private JsonArray ads() {
        JsonArray out = new JsonArray();
        for (JsonObject ad : objects(seed.getAsJsonArray("ads"))) {
            JsonObject o = ad;
            if ("music".equals(str(ad, "ref_type")) && works.containsKey(num(ad, "ref_id"))) {
                o = work(works.get(num(ad, "ref_id")));
                for (Map.Entry<String, JsonElement> e : ad.entrySet()) {
                    if (!e.getKey().equals("id")) o.add(e.getKey(), e.getValue());
                }
            }
            out.add(o);
        }
        return out;
    }

    /** Feed rows as DynamicListAdapter reads them; create_time in milliseconds, newest first. */
    private List<JsonObject> feed() {
        List<JsonObject> list = new ArrayList<>();
        for (int i = events.size() - 1; i >= 0; i--) {
            JsonObject e = events.get(i);
            JsonObject actor = users.get(num(e, "user_id"));
            String kind = str(e, "kind");
            int ref = num(e, "ref");
            JsonObject o;
            if (kind.equals(FOLLOWED)) {
                JsonObject idol = users.get(ref);
                o = new JsonObject();
                o.addProperty("follow_id", String.valueOf(ref));
                o.addProperty("follow_name", str(idol, "nick"));
                o.addProperty("follow_sign", str(idol, "sign"));
                o.addProperty("follow_head_url", str(idol, "head_url"));
            } else {
                JsonObject w = works.get(ref);
                o = work(w);
                o.addProperty("work_id", String.valueOf(ref));
                o.addProperty("work_name", str(w, "name"));
                o.addProperty("work_type", str(w, "type"));
                o.addProperty("work_pic", str(w, "cover_url"));
                o.addProperty("work_play_url", str(w, "play_url"));
            }
            o.addProperty("type", kind);
            o.addProperty("user_id", num(actor, "id"));
            o.addProperty("nick", str(actor, "nick"));
            o.addProperty("head_url", str(actor, "head_url"));
            o.addProperty("create_time", String.valueOf(e.get("time").getAsLong()));
            list.add(o);
        }
        return list;
    }

    private JsonObject loginData(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, num(u, "id"));
        JsonObject o = user(u);
        o.addProperty("phone", str(u, "phone"));
        o.addProperty("token", token);
        return ok(o, "成功");
    }

    // ---- endpoints ----

    private JsonObject recommend() {
        JsonObject data = new JsonObject();
        JsonArray idols = new JsonArray(), musics = new JsonArray();
        List<JsonObject> all = idols(), top = published("music", "favo_count");
        for (int i = 0; i < Math.min(6, all.size()); i++) idols.add(all.get(i));
        for (int i = 0; i < Math.min(6, top.size()); i++) musics.add(top.get(i));
        data.add("idols", idols);
        data.add("musics", musics);
        return ok(data);
    }

    private JsonObject album(Req r) {
        for (JsonObject a : objects(seed.getAsJsonArray("albums"))) {
            if (num(a, "id") != r.i("id")) continue;
            List<JsonObject> tracks = new ArrayList<>();
            for (JsonElement id : a.getAsJsonArray("list")) tracks.add(work(works.get(id.getAsInt())));
            JsonObject data = new JsonObject();
            for (JsonObject detail : albums()) {
                if (num(detail, "id") == r.i("id")) data.add("detail", detail);
            }
            data.add("list", page(tracks, r, 0));
            return ok(data);
        }
        return fail("歌单不存在");
    }

    private JsonObject workList(String type, Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : published(type, r.s("order_by"))) {
            if ((r.i("is_material") < 0 || num(w, "is_material") == r.i("is_material"))
                    && (r.i("is_voting") < 0 || num(w, "is_voting") == r.i("is_voting"))) {
                list.add(w);
            }
        }
        return ok(page(list, r, 0), "成功");
    }

    private static boolean matches(JsonObject o, String keywords, String... keys) {
        for (String key : keys) {
            if (str(o, key).toLowerCase(Locale.ROOT).contains(keywords)) return true;
        }
        return false;
    }

    private static JsonObject docs(List<JsonObject> found, Req r) {
        JsonObject d = new JsonObject();
        d.addProperty("numFound", found.size());
        d.add("docs", page(found, r, 0));
        return d;
    }

    /** search/front: keywords in name, lyric text or nick; core is all, music, lyric, melody or idol. */
    private JsonObject search(Req r) {
        String keywords = r.s("keywords").toLowerCase(Locale.ROOT);
        String core = r.s("core").isEmpty() ? "all" : r.s("core");
        if (keywords.isEmpty()) return fail("请输入搜索内容");
        if (!core.equals("all") && !core.equals("idol") && !isType(core)) return fail("搜索类型错误");
        JsonObject data = new JsonObject();
        for (String type : TYPES) {
            if (!core.equals("all") && !core.equals(type)) continue;
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject w : published(type, "create_time")) {
                if (matches(w, keywords, "name", "content", "lyric", "user_nick")) found.add(w);
            }
            data.add(type, docs(found, r));
        }
        if (core.equals("all") || core.equals("idol")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject u : users.values()) {
                if (matches(u, keywords, "nick", "sign")) found.add(user(u));
            }
            data.add("idol", docs(found, r));
        }
        return ok(data);
    }

    /** search/channel: the music works whose tag_list holds the channel sub-category in type. */
    private JsonObject channelSongs(Req r) {
        if (r.s("type").isEmpty()) return fail("请选择频道");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject w : published("music", "create_time")) {
            for (String tag : str(w, "tag_list").split(",")) {
                if (tag.trim().equals(r.s("type"))) found.add(w);
            }
        }
        JsonObject data = new JsonObject();
        data.add("music", docs(found, r));
        return ok(data);
    }

    private JsonObject workDetail(Req r) {
        JsonObject w = works.get(r.i("id"));
        return w == null ? fail("作品不存在") : ok(work(w));
    }

    private JsonObject userDetail(Req r) {
        JsonObject u = users.get(r.i("id"));
        return u == null ? fail("用户不存在") : ok(user(u));
    }

    /** idol/works: only the list of the asked type (callers take the first non-null list), else all three. */
    private JsonObject userWorks(Req r) {
        if (!users.containsKey(r.i("idol_id"))) return fail("用户不存在");
        JsonObject data = new JsonObject();
        for (String type : TYPES) {
            if (!isType(r.s("type")) || type.equals(r.s("type"))) data.add(type, page(worksOf(r.i("idol_id"), type), r, 0));
        }
        return ok(data);
    }

    private JsonObject register(Req r) {
        String phone = r.s("phone"), password = r.s("password");
        if (phone.isEmpty() || password.isEmpty()) return fail("手机号和密码不能为空");
        if (userByField("phone", phone) != null) return fail("该手机号已注册");
        JsonObject u = new JsonObject();
        int id = nextId++;
        u.addProperty("id", id);
        u.addProperty("nick", "用户" + id);
        u.addProperty("sign", "");
        u.addProperty("gender", "");
        u.addProperty("is_idol", "0");
        u.addProperty("head_url", HOST + "/files/head0.png");
        u.addProperty("fans_count", 0);
        u.addProperty("follow_count", 0);
        u.addProperty("voting_count", 0);
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("device_id", r.s("device_id"));
        users.put(id, u);
        return loginData(u);
    }

    private JsonObject login(Req r) {
        JsonObject u = r.s("phone").isEmpty() ? null : userByField("phone", r.s("phone"));
        if (u == null) return fail("该手机号未注册");
        if (!str(u, "password").equals(r.s("password"))) return fail("密码错误");
        return loginData(u);
    }

    private JsonObject logout(Req r) {
        return tokens.remove(r.s("token")) == null ? fail("未登录") : done("已退出登录");
    }

    /** member/nick/existed and member/phone/registered: data tells whether a member has it. */
    private JsonObject exists(Req r, String key) {
        if (r.s(key).isEmpty()) return fail(key.equals("nick") ? "昵称不能为空" : "手机号不能为空");
        return ok(new JsonPrimitive(userByField(key, r.s(key)) != null), "成功");
    }

    private JsonObject resetPassword(Req r) {
        JsonObject u = r.s("phone").isEmpty() ? null : userByField("phone", r.s("phone"));
        if (u == null) return fail("该手机号未注册");
        if (r.s("password").isEmpty()) return fail("密码不能为空");
        u.addProperty("password", r.s("password"));
        return done("密码修改成功");
    }

    /** member/update: both the query-string and the JSON-body forms; empty fields stay as they are. */
    private JsonObject update(Req r) {
        Integer me = member(r);
        if (me == null) return fail("请先登录");
        JsonObject same = userByField("nick", r.s("nick"));
        if (!r.s("nick").isEmpty() && same != null && num(same, "id") != me) return fail("昵称已存在");
        boolean changed = false;
        for (String key : new String[]{"nick", "sign", "gender", "college", "birthday", "city", "email"}) {
            if (!r.s(key).isEmpty()) {
                users.get(me).addProperty(key, r.s(key));
                changed = true;
            }
        }
        return changed ? done("修改成功") : fail("没有要修改的资料");
    }

    /** member/upload/lyric (UpLoadBean) and member/upload/works: the text becomes a work of the member. */
    private JsonObject upload(Req r, String type) {
        Integer me = member(r);
        if (me == null) return fail("请先登录");
        if (!isType(type)) return fail("作品类型错误");
        if (r.s("name").isEmpty() || r.s("lyric_content").isEmpty()) return fail("标题和内容不能为空");
        JsonObject w = new JsonObject();
        int id = nextId++;
        w.addProperty("id", id);
        w.addProperty("type", type);
        w.addProperty("name", r.s("name"));
        w.addProperty("user_id", me);
        w.addProperty("cover_url", "");
        w.addProperty("lyric", r.s("lyric_content"));
        w.addProperty("content", r.s("lyric_content"));
        w.addProperty("play_count", 0);
        w.addProperty("favo_count", 0);
        w.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        w.addProperty("allow_modify", r.i("allow_modify") < 0 ? 1 : r.i("allow_modify"));
        w.addProperty("is_publish", r.i("is_publish") < 0 ? 1 : r.i("is_publish"));
        w.addProperty("is_material", 0);
        w.addProperty("is_voting", 0);
        w.addProperty("is_delete", 0);
        works.put(id, w);
        if (num(w, "is_publish") == 1) addEvent(me, PUBLISHED, id, System.currentTimeMillis());
        return done("上传成功");
    }

    /** The multipart avatar upload: the image is kept and served under /files/avatar/. */
    private JsonObject avatar(Req r) {
        Integer me = member(r);
        if (me == null) return fail("请先登录");
        byte[] image = r.files.get("head_image");
        if (image == null || image.length == 0) return fail("请选择头像");
        String name = "avatar/" + me + "-" + (nextId++) + ".png";
        avatars.put(name, image);
        users.get(me).addProperty("head_url", HOST + "/files/" + name);
        return ok(new JsonPrimitive(HOST + "/files/" + name));
    }

    private JsonObject sign(Req r) {
        Integer me = member(r);
        if (me == null) return fail("请先登录");
        if (LocalDate.now().equals(signed.get(me))) return fail("今天已经签到过了");
        signed.put(me, LocalDate.now());
        return done("签到成功");
    }

    private JsonObject feedback(Req r) {
        Integer me = member(r);
        if (me == null) return fail("请先登录");
        if (r.s("content").isEmpty()) return fail("反馈内容不能为空");
        JsonObject f = new JsonObject();
        f.addProperty("user_id", me);
        f.addProperty("content", r.s("content"));
        feedback.add(f);
        return done("反馈成功");
    }

    /** The work of that type and id, or null. */
    private JsonObject work(String type, int id) {
        JsonObject w = works.get(id);
        return w != null && str(w, "type").equals(type) ? w : null;
    }

    private JsonObject addComment(Req r) {
        Integer me = member(r);
        if (me == null) return fail("请先登录");
        if (work(r.s("type"), r.i("ref_id")) == null) return fail("作品不存在");
        if (r.s("content").isEmpty()) return fail("评论内容不能为空");
        JsonObject c = new JsonObject();
        c.addProperty("type", r.s("type"));
        c.addProperty("ref_id", r.i("ref_id"));
        c.addProperty("user_id", me);
        c.addProperty("content", r.s("content"));
        c.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        comments.add(c);
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        out.addProperty("msg", "评论成功");
        return out;
    }

    /** Comments of one work, newest first; create_time in Unix seconds. data is [] even on failure. */
    private JsonObject commentList(Req r) {
        if (work(r.s("type"), r.i("ref_id")) == null) {
            JsonObject out = fail("作品不存在");
            out.add("data", new JsonArray());
            return out;
        }
        List<JsonObject> list = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i);
            if (!str(c, "type").equals(r.s("type")) || num(c, "ref_id") != r.i("ref_id")) continue;
            JsonObject author = users.get(num(c, "user_id"));
            JsonObject o = new JsonObject();
            o.addProperty("nick", str(author, "nick"));
            o.addProperty("head_url", str(author, "head_url"));
            o.addProperty("content", str(c, "content"));
            o.addProperty("create_time", str(c, "create_time"));
            list.add(o);
        }
        return ok(page(list, r, 0));
    }

    /** fav/add and fav/cancel (ReFavour: token, type, ref_id): the work's favo_count goes up or down. */
    private JsonObject like(Req r, boolean add) {
        Integer me = member(r);
        if (me == null) return fail("请先登录");
        JsonObject w = work(r.s("type"), r.i("ref_id"));
        if (w == null) return fail("作品不存在");
        String key = me + ":" + r.s("type") + ":" + r.i("ref_id");
        if (add == likes.contains(key)) return fail(add ? "已经点过赞了" : "还没有点赞");
        w.addProperty("favo_count", num(w, "favo_count") + (add ? 1 : -1));
        if (add) {
            likes.add(key);
            addEvent(me, LIKED, r.i("ref_id"), System.currentTimeMillis());
        } else {
            likes.remove(key);
        }
        return favour(add ? "点赞成功" : "取消点赞成功", add, follows.contains(me + ":" + num(w, "user_id")));
    }

    /** fav/list: the member's liked works of a type (all types when none), newest like first. */
    private JsonObject likeList(Req r) {
        Integer me = member(r);
        if (me == null) return fail("请先登录");
        List<JsonObject> list = new ArrayList<>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            String[] key = likes.get(i).split(":");
            if (Integer.parseInt(key[0]) == me && (r.s("type").isEmpty() || key[1].equals(r.s("type")))) {
                list.add(work(works.get(Integer.parseInt(key[2]))));
            }
        }
        return ok(page(list, r, 0), "成功");
    }

    /** idol/follow (ReGuanZhu: token, idol_id, follow 1 or 0): the idol's fans_count goes up or down. */
    private JsonObject follow(Req r) {
        Integer me = member(r);
        if (me == null) return fail("请先登录");
        JsonObject idol = users.get(r.i("idol_id"));
        if (idol == null) return fail("用户不存在");
        if (num(idol, "id") == me) return fail("不能关注自己");
        if (r.i("follow") != 0 && r.i("follow") != 1) return fail("参数错误");
        boolean on = r.i("follow") == 1;
        String key = me + ":" + num(idol, "id");
        if (on == follows.contains(key)) return fail(on ? "已经关注了" : "还没有关注");
        int step = on ? 1 : -1;
        idol.addProperty("fans_count", num(idol, "fans_count") + step);
        users.get(me).addProperty("follow_count", num(users.get(me), "follow_count") + step);
        if (on) {
            follows.add(key);
            addEvent(me, FOLLOWED, num(idol, "id"), System.currentTimeMillis());
        } else {
            follows.remove(key);
        }
        return favour(on ? "关注成功" : "取消关注成功", false, on);
    }

    private JsonObject followList(Req r) {
        Integer me = member(r);
        if (me == null) return fail("请先登录");
        List<JsonObject> list = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            String[] key = follows.get(i).split(":");
            if (Integer.parseInt(key[0]) == me) list.add(user(users.get(Integer.parseInt(key[1]))));
        }
        return ok(page(list, r, 0), "成功");
    }

    /** check/isFavAndFollow: whether user_id likes the work (type, ref_id) and follows idol_id. */
    private JsonObject status(Req r) {
        if (!users.containsKey(r.i("user_id"))) return fail("用户不存在");
        return favour("成功", likes.contains(r.i("user_id") + ":" + r.s("type") + ":" + r.i("ref_id")),
                follows.contains(r.i("user_id") + ":" + r.i("idol_id")));
    }
}
