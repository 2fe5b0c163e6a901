/*
 * Stand-in for the app's news server: the 37 endpoints of com.obneza.news.data.constants.ApiUrls, plus the
 * web pages, images and the promoted apk that the cards point at. The maker's server cannot be had, so this
 * small server does the same work on loopback, with the JDK's HTTP server and Gson.
 *
 * Content (channels, cards of each type with their details, focus images, experts, coupons, the latest
 * version) is read from a data file (stubs/server/data/news-data.json; "${host}" in it becomes this server's
 * base URL). What users write (sessions, comments, collects, likes, views, questions, profile, avatar,
 * feedback, coupons given, channel order per device) is kept in memory and read back.
 *
 * Protocol, as the app's request classes read it: form POSTs (UTF-8), signed by manager/RequestSigner
 * (header SIGN = md5 of the sorted, URL-encoded k=v pairs joined by & plus the app secret; APPKEY = app id);
 * answers are {"code", "message", "data"} with code 200 for success, 400 bad parameter, 401 not logged in,
 * 403 bad SIGN, 404 not found (HTTP status 200 in each case).
 *
 * Start: port from system property obneza.server.port (default 8360; 0 picks a free one), data file from
 * obneza.server.data. Tests: NewsServer.start(0), then System.setProperty("obneza.api.host", s.baseUrl()).
 */
package com.obneza.news.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NewsServer {

    /** SharePlatform.ART: the app's APPKEY and signing secret. */
    public static final String APP_ID = "obneza-android";
    public static final String APP_SECRET = "obneza-dev-secret";

    public static final int SUCCESS = 200, BAD_PARAM = 400, NOT_LOGIN = 401, BAD_SIGN = 403, NOT_FOUND = 404;

    /** ContentType.typeCode values, sent as cate. */
    static final int CATE_NEWS = 2, CATE_VIDEOS = 4, CATE_VR = 11;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    // content from the data file
    private final Map<Integer, JsonObject> channels = new LinkedHashMap<>();
    private final Map<Long, JsonObject> cards = new LinkedHashMap<>();
    private final List<JsonObject> focus = new ArrayList<>();
    private final Map<Integer, String> experts = new LinkedHashMap<>();
    private final List<CouponKind> couponKinds = new ArrayList<>();
    private final JsonObject version;
    private final JsonObject editor;

    // what was written
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> devices = new LinkedHashSet<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Question> questions = new ArrayList<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final Map<Long, Set<String>> likes = new HashMap<>();
    private final Map<Long, Integer> views = new HashMap<>();
    private final Map<String, Map<Integer, List<Integer>>> shownChannels = new HashMap<>();
    private final Map<String, Map<Integer, List<Integer>>> hiddenChannels = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<Map.Entry<String, Map<String, String>>> requestLog = new ArrayList<>();
    private final Map<String, Integer> failNext = new HashMap<>();
    private long nextUserId = 1001, nextCommentId = 1, nextQuestionId = 1;

    // ---------------------------------------------------------------- start and stop

    private NewsServer(int port, String dataText) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        JsonObject data = JsonParser.parseString(dataText.replace("${host}", baseUrl)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            channels.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("cards")) {
            JsonObject card = e.getAsJsonObject();
            long id = card.get("id").getAsLong();
            int type = card.get("type").getAsInt();
            String page = baseUrl + "/page/" + id;
            putDefault(card, "url", page);
            putDefault(card, "custom_url", page);
            putDefault(card, "share_url", page);
            putDefault(card, "image", baseUrl + "/img/card" + id + ".png");
            putDefault(card, "share_img", card.get("image").getAsString());
            if (!card.has("cate")) {
                JsonArray chan = card.getAsJsonArray("chan");
                card.addProperty("cate", chan != null && chan.size() > 0
                        ? channels.get(chan.get(0).getAsInt()).get("cate").getAsInt() : type == CATE_VIDEOS || type == CATE_VR ? type : CATE_NEWS);
            }
            cards.put(id, card);
        }
        for (JsonElement e : data.getAsJsonArray("focus")) {
            focus.add(e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("experts")) {
            experts.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            couponKinds.add(new CouponKind(e.getAsJsonObject()));
        }
        version = data.getAsJsonObject("version");
        editor = data.getAsJsonObject("editor");

        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "news-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        log("listening at " + baseUrl);
    }

    /** Starts on the given port (0: a free one) with the data file found by {@link #readData()}. */
    public static NewsServer start(int port) throws IOException {
        return new NewsServer(port, readData());
    }

    /** The data file: system property obneza.server.data, else news-data.json on the classpath, else stubs/server/data/news-data.json. */
    static String readData() throws IOException {
        String path = System.getProperty("obneza.server.data");
        if (path == null) {
            try (InputStream in = NewsServer.class.getResourceAsStream("/news-data.json")) {
                if (in != null) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            path = "stubs/server/data/news-data.json";
        }
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("obneza.server.port", 8360));
    }

    /** Base URL, e.g. http://127.0.0.1:8360: the value for system property obneza.api.host. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private static void log(String s) {
        System.out.println("[news-server] " + s);
    }

    // ---------------------------------------------------------------- read access for tests

    /** The code last sent by SEND_SMS_URL to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        SmsCode sms = smsCodes.get(phone);
        return sms == null ? null : sms.code;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User user(long uid) {
        return users.get(uid);
    }

    /** Comments on a content, oldest first. */
    public synchronized List<Comment> comments(long cid) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.cid == cid) {
                list.add(c);
            }
        }
        return list;
    }

    /** Content ids the user collected, newest first. */
    public synchronized List<Long> collects(long uid) {
        User u = users.get(uid);
        return u == null ? Collections.<Long>emptyList() : new ArrayList<>(u.collects);
    }

    public synchronized int likes(long cid) {
        JsonObject card = cards.get(cid);
        int base = card != null && card.has("likes") ? card.get("likes").getAsInt() : 0;
        return base + likes.getOrDefault(cid, Collections.emptySet()).size();
    }

    public synchronized int views(long cid) {
        JsonObject card = cards.get(cid);
        int base = card != null && card.has("views") ? card.get("views").getAsInt() : 0;
        return base + views.getOrDefault(cid, 0);
    }

    public synchronized List<Question> questions(long uid) {
        List<Question> list = new ArrayList<>();
        for (Question q : questions) {
            if (q.uid == uid) {
                list.add(q);
            }
        }
        return list;
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    /** The channel ids a device shows for a cate (ContentType.typeCode), in its order. */
    public synchronized List<Integer> channelOrder(String devID, int cate) {
        return new ArrayList<>(shown(devID, cate));
    }

    /** The channel ids a device hides for a cate. */
    public synchronized List<Integer> hiddenChannels(String devID, int cate) {
        return new ArrayList<>(hidden(devID, cate));
    }

    /** The avatar bytes stored at an upload URL, or null. */
    public synchronized byte[] upload(String url) {
        Upload u = uploads.get(url.substring(url.indexOf("/upload/") + 1));
        return u == null ? null : u.bytes;
    }

    /** The form parameters of each request made to an API path such as "/api/content_view", oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> r : requestLog) {
            if (r.getKey().equals(path)) {
                list.add(new LinkedHashMap<>(r.getValue()));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- settings for tests

    /** Leaves this many of each coupon kind to be given at first logins (0: the coupons have run out). */
    public synchronized void setCouponsLeft(int left) {
        for (CouponKind kind : couponKinds) {
            kind.stock = kind.given + left;
        }
    }

    /** What VERSION_URL answers from now on: the latest version name and whether the update is forced. */
    public synchronized void setVersion(String name, boolean force) {
        version.addProperty("version", name);
        version.addProperty("force", force);
    }

    /** The next request to API name (e.g. "comment_list") fails: HTTP status 500 and up, else that result code. */
    public synchronized void failNext(String name, int code) {
        failNext.put(name, code);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                handleApi(ex, path);
            } else if (path.startsWith("/page/")) {
                String html = page(path.substring(6));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "<h1>404</h1>" : html).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", image(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/upload/")) {
                Upload u;
                synchronized (this) {
                    u = uploads.get(path.substring(1));
                }
                if (u == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, u.contentType, u.bytes);
                }
            } else if (path.startsWith("/app/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(5)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private void handleApi(HttpExchange ex, String path) throws IOException {
        String name = path.substring(5);
        byte[] body = ex.getRequestBody().readAllBytes();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p;
        Multipart files = null;
        if (contentType.startsWith("multipart/form-data")) {
            files = new Multipart(body, contentType);
            p = files.fields;
        } else {
            p = parseForm(new String(body, StandardCharsets.UTF_8));
            if (ex.getRequestURI().getRawQuery() != null) {
                p.putAll(parseForm(ex.getRequestURI().getRawQuery()));
            }
        }
        JsonObject answer;
        Integer fail;
        synchronized (this) {
            requestLog.add(Map.entry(path, new LinkedHashMap<>(p)));
            if (p.containsKey("devID")) {
                devices.add(p.get("devID"));
            }
            fail = failNext.remove(name);
            answer = fail != null ? result(fail, "服务器繁忙") : api(name, p, ex.getRequestHeaders(), files);
        }
        if (fail != null && fail >= 500) {
            send(ex, fail, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
        } else if (answer == null) {
            send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return p;
    }

    private static String formText(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** RequestSigner.buildSignature: md5 over the key-sorted, URL-encoded k=v pairs joined by &, then the secret; "" for no params. */
    static String sign(Map<String, String> params) {
        if (params.isEmpty()) {
            return "";
        }
        return md5(formText(new TreeMap<>(params)) + APP_SECRET);
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the API

    private static JsonObject result(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = result(SUCCESS, "成功");
        o.add("data", data);
        return o;
    }

    private static JsonObject ok(String message, String data) {
        JsonObject o = result(SUCCESS, message);
        o.addProperty("data", data);
        return o;
    }

    /** A request's failure, answered as its envelope. */
    static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Who asks: the logged-in user (uid and sessionid match a session), else only the device. */
    private static class Who {
        User user;
        String devID = "";

        String key() {
            return user != null ? "u" + user.id : "d" + devID;
        }
    }

    private JsonObject api(String name, Map<String, String> p, Headers headers, Multipart files) {
        if (name.equals("image_code")) {
            return imageCode();
        }
        if (!APP_ID.equals(headers.getFirst("APPKEY"))) {
            return result(BAD_SIGN, "APPKEY 错误");
        }
        Who who = new Who();
        try {
            if (files != null) {
                identifyUpload(p, String.valueOf(headers.getFirst("SIGN")), who);
            } else {
                if (!sign(p).equalsIgnoreCase(String.valueOf(headers.getFirst("SIGN")))) {
                    return result(BAD_SIGN, "请求签名错误");
                }
                identify(p, who);
            }
            switch (name) {
                case "channel_list_v2": return channelListV2(p, who);
                case "channel_list": return channelList(p, who);
                case "update_custom_channel": return updateCustomChannel(p, who);
                case "save_my_channel": return saveMyChannel(p, who);
                case "content_list": return contentList(p, who);
                case "content_view": return contentView(p);
                case "like_index": return likeIndex(p, who);
                case "search_list": return searchList(p, who);
                case "article_detail": return detail(p, who, 2);
                case "image_detail": return detail(p, who, 3);
                case "special_detail": return detail(p, who, 1);
                case "video_detail": return detail(p, who, 4);
                case "vr_detail": return detail(p, who, 11);
                case "broadcast_detail": return detail(p, who, 9);
                case "problem_detail": return detail(p, who, 12);
                case "comment_list": return commentList(p, who);
                case "comment_add": return commentAdd(p, who);
                case "comment_delete": return commentDelete(p, need(who));
                case "user_unread_count": return userComments(p, need(who));
                case "fav_add": return favAdd(p, need(who));
                case "fav_delete": return favDelete(p, need(who));
                case "fav_list": return favList(p, need(who));
                case "problem_add": return problemAdd(p, need(who));
                case "user_posts": return userPosts(p, need(who));
                case "user_delete_post": return userDeletePost(p, need(who));
                case "send_sms": return sendSms(p);
                case "user_login_account": return p.containsKey("phone") || !p.containsKey("openid") ? loginAccount(p, who) : loginPlatform(p, who);
                case "user_login": return loginPlatform(p, who);
                case "user_message": return ok(userInfo(need(who)));
                case "user_name_check": return nameCheck(p, who);
                case "user_update_profile": return updateProfile(p, need(who));
                case "user_portrait": return portrait(files, need(who));
                case "user_feedback": return userFeedback(p, need(who));
                case "coupon_list": return coupons(need(who), false);
                case "coupon_past": return coupons(need(who), true);
                case "version": return ok(version);
                default: return null;
            }
        } catch (Failure f) {
            return result(f.code, f.getMessage());
        }
    }

    /** The device of devID; the user too when uid and sessionid match a session. */
    private void identify(Map<String, String> p, Who who) {
        who.devID = p.getOrDefault("devID", "");
        Session s = sessions.get(p.getOrDefault("sessionid", ""));
        if (s != null && String.valueOf(s.uid).equals(p.get("uid"))) {
            who.user = users.get(s.uid);
        }
    }

    private static User need(Who who) {
        if (who.user == null) {
            throw new Failure(NOT_LOGIN, "登录已失效，请重新登录");
        }
        return who.user;
    }

    private static String param(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Failure(BAD_PARAM, "缺少参数 " + key);
        }
        return v.trim();
    }

    private static long number(Map<String, String> p, String key, long def) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            if (def < 0) {
                throw new Failure(BAD_PARAM, "缺少参数 " + key);
            }
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Failure(BAD_PARAM, "参数错误 " + key);
        }
    }

    /** The page of a list that page (from 1) and pcount (default 20) ask for. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int page = (int) Math.max(1, number(p, "page", 1));
        int count = (int) Math.max(1, number(p, "pcount", 20));
        int from = Math.min(all.size(), (page - 1) * count);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + count)));
    }

    private JsonObject card(long cid) {
        JsonObject card = cards.get(cid);
        if (card == null) {
            throw new Failure(NOT_FOUND, "内容不存在");
        }
        return card;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---- channels

    private int cateOf(int channelId) {
        JsonObject c = channels.get(channelId);
        if (c == null) {
            throw new Failure(BAD_PARAM, "频道不存在 " + channelId);
        }
        return c.get("cate").getAsInt();
    }

    private List<Integer> channelIds(int cate, boolean hiddenByDefault) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject c : channels.values()) {
            if (c.get("cate").getAsInt() == cate && bool(c, "hidden") == hiddenByDefault) {
                ids.add(c.get("id").getAsInt());
            }
        }
        return ids;
    }

    private List<Integer> shown(String devID, int cate) {
        List<Integer> ids = shownChannels.getOrDefault(devID, Collections.emptyMap()).get(cate);
        return ids != null ? ids : channelIds(cate, false);
    }

    private List<Integer> hidden(String devID, int cate) {
        List<Integer> ids = hiddenChannels.getOrDefault(devID, Collections.emptyMap()).get(cate);
        return ids != null ? ids : channelIds(cate, true);
    }

    private JsonArray channelArray(List<Integer> ids) {
        JsonArray a = new JsonArray();
        for (int id : ids) {
            JsonObject c = channels.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", c.get("name").getAsString());
            o.addProperty("top", bool(c, "top"));
            o.addProperty("fixed", bool(c, "fixed"));
            a.add(o);
        }
        return a;
    }

    private JsonObject channelListV2(Map<String, String> p, Who who) {
        int cate = (int) number(p, "cate", -1);
        JsonObject o = new JsonObject();
        o.add("show", channelArray(shown(who.devID, cate)));
        o.add("hide", channelArray(hidden(who.devID, cate)));
        return ok(o);
    }

    private JsonObject channelList(Map<String, String> p, Who who) {
        int cate = (int) number(p, "cate", -1);
        List<Integer> all = new ArrayList<>(shown(who.devID, cate));
        for (int id : channelIds(cate, true)) {
            if (!all.contains(id)) {
                all.add(id);
            }
        }
        JsonObject o = new JsonObject();
        o.add("all", channelArray(all));
        return ok(o);
    }

    private List<Integer> idList(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String s : text.split(",")) {
            if (!s.trim().isEmpty()) {
                try {
                    ids.add(Integer.parseInt(s.trim()));
                } catch (NumberFormatException e) {
                    throw new Failure(BAD_PARAM, "频道参数错误");
                }
            }
        }
        return ids;
    }

    /** Keeps a device's shown channels in the order sent, and hides the rest of their cate. */
    private JsonObject updateCustomChannel(Map<String, String> p, Who who) {
        List<Integer> show = idList(param(p, "chan_ids"));
        int cate = cateOf(show.get(0));
        List<Integer> hide = idList(p.getOrDefault("hide_chan_ids", ""));
        hide.removeAll(show);
        for (JsonObject c : channels.values()) {
            int id = c.get("id").getAsInt();
            if (c.get("cate").getAsInt() == cate && !show.contains(id) && !hide.contains(id)) {
                hide.add(id);
            }
        }
        for (int id : hide) {
            if (bool(channels.get(id), "fixed")) {
                throw new Failure(BAD_PARAM, "固定频道不能隐藏");
            }
        }
        return keepChannels(who, cate, show, hide);
    }

    /** Keeps the order of all channels of a cate (video, VR) for a device. */
    private JsonObject saveMyChannel(Map<String, String> p, Who who) {
        List<Integer> all = idList(param(p, "chan_ids"));
        return keepChannels(who, cateOf(all.get(0)), all, new ArrayList<>());
    }

    /** Keeps a device's shown and hidden channels of a cate, once all of them are of that cate. */
    private JsonObject keepChannels(Who who, int cate, List<Integer> show, List<Integer> hide) {
        List<Integer> both = new ArrayList<>(show);
        both.addAll(hide);
        for (int id : both) {
            if (cateOf(id) != cate) {
                throw new Failure(BAD_PARAM, "频道不属于同一分类");
            }
        }
        shownChannels.computeIfAbsent(who.devID, k -> new HashMap<>()).put(cate, show);
        hiddenChannels.computeIfAbsent(who.devID, k -> new HashMap<>()).put(cate, hide);
        return ok("保存成功", "");
    }

    // ---- cards and details

    /** A card as the list models read it (BaseCard, FavCard, VideoDetail.BindBean), with its counts. */
    private JsonObject cardJson(JsonObject card, Who who) {
        JsonObject o = card.deepCopy();
        o.remove("chan");
        o.remove("detail");
        o.remove("user");
        long id = o.get("id").getAsLong();
        o.addProperty("views", views(id));
        o.addProperty("comments", comments(id).size());
        o.addProperty("likes", likes(id));
        o.addProperty("is_liked", likes.getOrDefault(id, Collections.emptySet()).contains(who.key()) ? 1 : 0);
        o.addProperty("is_faved", who.user != null && who.user.collects.contains(id) ? 1 : 0);
        return o;
    }

    private JsonArray cardArray(Iterable<?> ids, Who who) {
        JsonArray a = new JsonArray();
        for (Object id : ids) {
            JsonObject card = cards.get(id instanceof JsonElement ? ((JsonElement) id).getAsLong() : (Long) id);
            if (card != null) {
                a.add(cardJson(card, who));
            }
        }
        return a;
    }

    private JsonObject contentList(Map<String, String> p, Who who) {
        int chanId = (int) number(p, "chanId", -1);
        if (!channels.containsKey(chanId)) {
            throw new Failure(NOT_FOUND, "频道不存在");
        }
        List<Long> ids = new ArrayList<>();
        for (JsonObject card : cards.values()) {
            if (card.has("chan") && card.getAsJsonArray("chan").contains(new JsonPrimitive(chanId))) {
                ids.add(card.get("id").getAsLong());
            }
        }
        JsonObject o = result(SUCCESS, "成功");
        o.add("data", cardArray(page(ids, p), who));
        JsonArray f = new JsonArray();
        if (number(p, "page", 1) <= 1) {
            for (JsonObject image : focus) {
                if (image.get("chan").getAsInt() == chanId) {
                    JsonObject copy = image.deepCopy();
                    copy.remove("chan");
                    f.add(copy);
                }
            }
        }
        o.add("focus", f);
        return o;
    }

    private JsonObject contentView(Map<String, String> p) {
        long cid = number(p, "cid", -1);
        card(cid);
        views.merge(cid, 1, Integer::sum);
        return result(SUCCESS, "成功");
    }

    private JsonObject likeIndex(Map<String, String> p, Who who) {
        long cid = number(p, "content_id", -1);
        card(cid);
        boolean like = number(p, "is_like", 1) == 1;
        Set<String> set = likes.computeIfAbsent(cid, k -> new LinkedHashSet<>());
        if (like) {
            set.add(who.key());
        } else {
            set.remove(who.key());
        }
        return result(SUCCESS, like ? "点赞成功" : "已取消点赞");
    }

    private JsonObject searchList(Map<String, String> p, Who who) {
        String keyword = param(p, "keyword").toLowerCase(Locale.ROOT);
        List<Long> ids = new ArrayList<>();
        for (JsonObject card : cards.values()) {
            if (card.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) {
                ids.add(card.get("id").getAsLong());
            }
        }
        return ok(cardArray(page(ids, p), who));
    }

    /** The detail of a card of the given type: BaseDetail plus the type's own fields from the card's "detail". */
    private JsonObject detail(Map<String, String> p, Who who, int type) {
        JsonObject card = card(number(p, "cid", -1));
        if (card.get("type").getAsInt() != type) {
            throw new Failure(NOT_FOUND, "内容不存在");
        }
        long id = card.get("id").getAsLong();
        JsonObject d = card.has("detail") ? card.getAsJsonObject("detail").deepCopy() : new JsonObject();
        for (String key : new String[]{"news", "video", "bind"}) {
            if (d.has(key)) {
                d.add(key, cardArray(d.getAsJsonArray(key), who));
            }
        }
        JsonObject c = cardJson(card, who);
        d.addProperty("id", id);
        d.addProperty("type", type);
        d.add("title", c.get("title"));
        putDefault(d, "desc", c.has("desc") ? c.get("desc").getAsString() : "");
        d.add("create_time", c.get("pub_time"));
        d.add("share_url", c.get("share_url"));
        d.add("share_image", c.get("share_img"));
        d.addProperty("is_follow", 0);
        d.add("is_faved", c.get("is_faved"));
        d.add("is_liked", c.get("is_liked"));
        d.addProperty("posts_ops", 2);
        d.add("comments", c.get("comments"));
        d.addProperty("comment_tourist", bool(card.getAsJsonObject("detail"), "comment_tourist"));
        d.add("user", card.has("user") ? card.get("user") : editor);
        if (type == 4) {
            d.addProperty("likes", String.valueOf(likes(id)));
        }
        if (type == 4 || type == 11) {
            JsonArray latest = new JsonArray();
            List<Comment> list = comments(id);
            Collections.reverse(list);
            for (Comment cm : list.subList(0, Math.min(3, list.size()))) {
                latest.add(commentJson(cm));
            }
            d.add("comment_list", latest);
        }
        return ok(d);
    }

    // ---- comments

    private Comment comment(long id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private JsonObject commentUser(Comment c) {
        User u = users.get(c.uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.uid);
        String name = u != null ? u.nickname : "匿名网友" + (c.devID.length() > 11 ? c.devID.substring(0, 11) : c.devID);
        o.addProperty("name", name);
        o.addProperty("nickname", name);
        o.addProperty("image", u != null ? u.image : baseUrl + "/img/avatar_default.png");
        o.addProperty("gender", u != null ? u.gender : "");
        return o;
    }

    /** A comment as Comment and MyComment read it; a reply holds the comment it answers in "comment". */
    private JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("cid", c.cid);
        o.addProperty("pid", c.pid);
        o.addProperty("content", c.content);
        o.addProperty("create_uid", c.uid);
        o.addProperty("create_time", c.time);
        o.addProperty("create_devid", c.devID);
        Comment parent = c.pid > 0 ? comment(c.pid) : null;
        o.addProperty("p_uid", parent != null ? parent.uid : 0);
        o.addProperty("type", 0);
        o.addProperty("loves", 0);
        o.addProperty("read", c.read);
        o.add("user", commentUser(c));
        JsonArray nested = new JsonArray();
        if (parent != null) {
            JsonObject po = commentJson(parent);
            po.add("comment", new JsonArray());
            nested.add(po);
        }
        o.add("comment", nested);
        return o;
    }

    private JsonObject commentList(Map<String, String> p, Who who) {
        long cid = number(p, "cid", -1);
        card(cid);
        List<Comment> all = comments(cid);
        Collections.reverse(all);
        JsonArray a = new JsonArray();
        for (Comment c : page(all, p)) {
            a.add(commentJson(c));
        }
        JsonObject o = result(SUCCESS, "成功");
        o.addProperty("total", all.size());
        o.add("data", a);
        return o;
    }

    /** A user's comment, or a visitor's where the content's detail allows comment_tourist. */
    private JsonObject commentAdd(Map<String, String> p, Who who) {
        long cid = number(p, "cid", -1);
        JsonObject card = card(cid);
        if (who.user == null && !bool(card.getAsJsonObject("detail"), "comment_tourist")) {
            need(who);
        }
        String content = param(p, "content");
        long pid = number(p, "replyId", 0);
        if (pid > 0) {
            Comment parent = comment(pid);
            if (parent == null || parent.cid != cid) {
                throw new Failure(NOT_FOUND, "回复的评论不存在");
            }
        }
        comments.add(new Comment(nextCommentId++, cid, pid, who.user != null ? who.user.id : 0, who.devID, content, now()));
        JsonObject data = new JsonObject();
        data.addProperty("msg", "评论成功");
        return ok(data);
    }

    private JsonObject commentDelete(Map<String, String> p, User user) {
        Comment c = comment(number(p, "id", -1));
        if (c == null || c.uid != user.id) {
            throw new Failure(NOT_FOUND, "评论不存在");
        }
        comments.remove(c);
        return ok("删除成功", "");
    }

    /** type=2: the user's own comments; no type: others' replies to them (marked read once listed). */
    private JsonObject userComments(Map<String, String> p, User user) {
        boolean mine = "2".equals(p.get("type"));
        List<Comment> all = new ArrayList<>();
        for (Comment c : comments) {
            Comment parent = c.pid > 0 ? comment(c.pid) : null;
            if (mine ? c.uid == user.id : parent != null && parent.uid == user.id && c.uid != user.id) {
                all.add(0, c);
            }
        }
        JsonArray a = new JsonArray();
        for (Comment c : page(all, p)) {
            JsonObject o = commentJson(c);
            JsonObject card = cards.get(c.cid);
            JsonObject related = new JsonObject();
            related.addProperty("id", c.cid);
            related.add("cate", card.get("cate"));
            related.add("type", card.get("type"));
            related.add("title", card.get("title"));
            related.add("share_url", card.get("share_url"));
            o.add("related", related);
            a.add(o);
            if (!mine) {
                c.read = true;
            }
        }
        JsonObject o = result(SUCCESS, "成功");
        o.add("comment", a);
        return o;
    }

    // ---- collects

    private JsonObject favAdd(Map<String, String> p, User user) {
        long cid = number(p, "cid", -1);
        card(cid);
        user.collects.remove(cid);
        user.collects.add(0, cid);
        return ok("收藏成功", "");
    }

    private JsonObject favDelete(Map<String, String> p, User user) {
        if (!user.collects.remove(Long.valueOf(number(p, "cid", -1)))) {
            throw new Failure(NOT_FOUND, "没有收藏该内容");
        }
        return ok("已取消收藏", "");
    }

    private JsonObject favList(Map<String, String> p, User user) {
        long type = number(p, "type", -1);
        List<Long> ids = new ArrayList<>();
        for (long cid : user.collects) {
            if (cards.get(cid).get("type").getAsInt() == type) {
                ids.add(cid);
            }
        }
        Who who = new Who();
        who.user = user;
        return ok(cardArray(page(ids, p), who));
    }

    // ---- questions

    private JsonObject problemAdd(Map<String, String> p, User user) {
        long cid = number(p, "cid", -1);
        JsonObject card = card(cid);
        if (card.get("type").getAsInt() != 12) {
            throw new Failure(NOT_FOUND, "问答不存在");
        }
        String content = param(p, "content");
        int expert = (int) number(p, "lawyer", -1);
        if (!experts.containsKey(expert)) {
            throw new Failure(BAD_PARAM, "专家不存在");
        }
        questions.add(new Question(nextQuestionId++, cid, user.id, expert, content, now()));
        return ok("提问成功", "");
    }

    private JsonObject userPosts(Map<String, String> p, User user) {
        List<Question> mine = questions(user.id);
        Collections.reverse(mine);
        JsonArray a = new JsonArray();
        for (Question q : page(mine, p)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", q.id);
            o.addProperty("cid", q.cid);
            o.addProperty("content", q.content);
            o.add("content_url", cards.get(q.cid).get("url"));
            o.addProperty("reason", q.reason);
            o.addProperty("create_uid", q.uid);
            o.addProperty("create_time", q.time);
            JsonObject u = new JsonObject();
            u.addProperty("id", user.id);
            u.addProperty("nickname", user.nickname);
            o.add("user", u);
            JsonObject e = new JsonObject();
            e.addProperty("id", q.expertId);
            e.addProperty("name", experts.get(q.expertId));
            o.add("experts", e);
            a.add(o);
        }
        JsonObject o = result(SUCCESS, "成功");
        o.add("posts", a);
        return o;
    }

    private JsonObject userDeletePost(Map<String, String> p, User user) {
        long id = number(p, "id", -1);
        for (Question q : questions) {
            if (q.id == id && q.uid == user.id) {
                questions.remove(q);
                return ok("删除成功", "");
            }
        }
        throw new Failure(NOT_FOUND, "问答不存在");
    }

    // ---- sign-in and profile

    private JsonObject sendSms(Map<String, String> p) {
        String phone = param(p, "phone");
        if (!phone.matches("\\d{5,15}")) {
            throw new Failure(BAD_PARAM, "手机号格式错误");
        }
        SmsCode sms = new SmsCode(String.format("%06d", random.nextInt(1000000)), token());
        smsCodes.put(phone, sms);
        log("SMS to " + phone + ": " + sms.code);
        JsonObject o = new JsonObject();
        o.addProperty("sessionid", sms.sessionid);
        return ok(o);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private JsonObject loginAccount(Map<String, String> p, Who who) {
        String phone = param(p, "phone");
        String code = param(p, "code");
        SmsCode sms = smsCodes.get(phone);
        if (sms == null || !sms.code.equals(code) || !sms.sessionid.equals(p.get("sessionid"))) {
            throw new Failure(BAD_PARAM, "验证码错误");
        }
        smsCodes.remove(phone);
        User user = userByPhone(phone);
        if (user == null) {
            user = newUser();
            user.phone = phone;
        }
        return login(user, who);
    }

    private JsonObject loginPlatform(Map<String, String> p, Who who) {
        String platform = param(p, "platform");
        String openid = param(p, "openid");
        User user = null;
        for (User u : users.values()) {
            if (platform.equals(u.platform) && openid.equals(u.openid)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser();
            user.platform = platform;
            user.openid = openid;
        }
        return login(user, who);
    }

    private User newUser() {
        User u = new User(nextUserId++);
        u.nickname = "用户" + u.id;
        u.image = baseUrl + "/img/avatar_default.png";
        users.put(u.id, u);
        return u;
    }

    /** A new session for the user on this device; coupons are given on the first login while any are left. */
    private JsonObject login(User user, Who who) {
        String sid = token();
        sessions.put(sid, new Session(user.id, who.devID));
        int isGetCoupon = 0;
        if (user.coupons.isEmpty()) {
            for (CouponKind kind : couponKinds) {
                if (kind.given < kind.stock) {
                    kind.given++;
                    user.coupons.add(new Coupon(kind, String.format("%s%04d", kind.json.get("code_prefix").getAsString(), kind.given)));
                }
            }
            isGetCoupon = user.coupons.isEmpty() ? 2 : 1;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(user.id));
        o.addProperty("sessionid", sid);
        o.addProperty("phone", user.phone);
        o.addProperty("nickname", user.nickname);
        o.addProperty("image", user.image);
        o.addProperty("gender", user.gender);
        o.addProperty("is_get_coupon", isGetCoupon);
        log("login uid=" + user.id + " device=" + who.devID);
        return ok(o);
    }

    private JsonObject userInfo(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("nickname", user.nickname);
        o.addProperty("phone", user.phone);
        o.addProperty("image", user.image);
        o.addProperty("gender", user.gender);
        o.addProperty("block", "0");
        return o;
    }

    private boolean nameTaken(String nickname, User self) {
        for (User u : users.values()) {
            if (u != self && nickname.equals(u.nickname)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject nameCheck(Map<String, String> p, Who who) {
        if (nameTaken(param(p, "nickname"), who.user)) {
            throw new Failure(BAD_PARAM, "该昵称已被使用");
        }
        return ok("昵称可以使用", "");
    }

    private JsonObject updateProfile(Map<String, String> p, User user) {
        String nickname = param(p, "nickname");
        String gender = param(p, "gender");
        if (!gender.equals("m") && !gender.equals("f")) {
            throw new Failure(BAD_PARAM, "性别参数错误");
        }
        if (nameTaken(nickname, user)) {
            throw new Failure(BAD_PARAM, "该昵称已被使用");
        }
        user.nickname = nickname;
        user.gender = gender;
        JsonObject o = userInfo(user);
        o.addProperty("id", String.valueOf(user.id));
        return ok(o);
    }

    /**
     * The avatar upload's body may carry devID, uid and sessionid; when it does not, the uploader is the session
     * whose devID, uid and sessionid give the SIGN header (RequestSigner signs exactly those for it).
     */
    private void identifyUpload(Map<String, String> fields, String sign, Who who) {
        Map<String, String> id = new HashMap<>();
        for (String k : new String[]{"devID", "uid", "sessionid"}) {
            if (fields.containsKey(k)) {
                id.put(k, fields.get(k));
            }
        }
        if (!id.isEmpty()) {
            if (!sign.equalsIgnoreCase(sign(fields)) && !sign.equalsIgnoreCase(sign(id))) {
                throw new Failure(BAD_SIGN, "请求签名错误");
            }
            identify(id, who);
            return;
        }
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            id.put("devID", e.getValue().devID);
            id.put("uid", String.valueOf(e.getValue().uid));
            id.put("sessionid", e.getKey());
            if (sign.equalsIgnoreCase(sign(id))) {
                who.devID = e.getValue().devID;
                who.user = users.get(e.getValue().uid);
                return;
            }
        }
        for (String devID : devices) {
            if (sign.equalsIgnoreCase(sign(Collections.singletonMap("devID", devID)))) {
                who.devID = devID;
                return;
            }
        }
        throw new Failure(BAD_SIGN, "请求签名错误");
    }

    private JsonObject portrait(Multipart files, User user) {
        String field = files.fields.getOrDefault("pic_name", "Filedata");
        Upload upload = files.files.get(field);
        if (upload == null || upload.bytes.length == 0) {
            throw new Failure(BAD_PARAM, "缺少文件 " + field);
        }
        int width = 0, height = 0;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(upload.bytes));
            if (img != null) {
                width = img.getWidth();
                height = img.getHeight();
            }
        } catch (IOException ignored) {
            // not an image the JDK reads: kept all the same, without its size
        }
        String name = "upload/avatar" + user.id + "_" + (uploads.size() + 1) + extension(upload);
        uploads.put(name, upload);
        user.image = baseUrl + "/" + name;
        JsonObject o = new JsonObject();
        o.addProperty("url", user.image);
        o.addProperty("real_name", upload.fileName);
        o.addProperty("width", width);
        o.addProperty("height", height);
        return ok(o);
    }

    private static String extension(Upload u) {
        int dot = u.fileName.lastIndexOf('.');
        return dot >= 0 ? u.fileName.substring(dot).toLowerCase(Locale.ROOT) : u.contentType.contains("png") ? ".png" : ".jpg";
    }

    private JsonObject userFeedback(Map<String, String> p, User user) {
        feedback.add(new Feedback(user.id, p.getOrDefault("phone", ""), param(p, "advise"), now()));
        return ok("提交成功", "");
    }

    // ---- coupons

    /** The user's coupons still valid today, or (past) those whose end date has gone by. */
    private JsonObject coupons(User user, boolean past) {
        JsonArray a = new JsonArray();
        for (Coupon c : user.coupons) {
            if (c.kind.endDate().isBefore(LocalDate.now()) == past) {
                JsonObject o = new JsonObject();
                JsonObject k = c.kind.json;
                o.add("stat", k.get("stat"));
                o.add("activity_merchant", k.get("activity_merchant"));
                o.addProperty("activity_coupon_code", c.code);
                o.add("activity_coupon_start_time", k.get("activity_coupon_start_time"));
                o.add("activity_coupon_end_time", k.get("activity_coupon_end_time"));
                o.add("coupon_code_name", k.get("coupon_code_name"));
                o.add("content", k.get("content"));
                a.add(o);
            }
        }
        return ok(a);
    }

    // ---- captcha

    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    /** IMAGE_CODE_URL (GET, unsigned): {"data": base64 PNG of a fresh 4-digit code}. */
    private JsonObject imageCode() {
        String code = String.format("%04d", random.nextInt(10000));
        int scale = 6;
        BufferedImage img = new BufferedImage(4 * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int cx = x / scale - 1, cy = y / scale - 1, digit = cx / 4, col = cx % 4;
                boolean on = cx >= 0 && cy >= 0 && cy < 5 && digit < 4 && col < 3
                        && DIGITS[code.charAt(digit) - '0'].charAt(cy * 3 + col) == '1';
                img.setRGB(x, y, on ? 0x203060 : 0xf0f0e0);
            }
        }
        JsonObject o = result(SUCCESS, "成功");
        o.addProperty("data", Base64.getEncoder().encodeToString(png(img)));
        return o;
    }

    // ---------------------------------------------------------------- pages, images, apk

    /** The web page of a card (article, gallery, Q&A, special, H5, web), built from its data. */
    private synchronized String page(String name) {
        long cid;
        try {
            cid = Long.parseLong(name.replaceAll("\\.html?$", ""));
        } catch (NumberFormatException e) {
            return null;
        }
        JsonObject card = cards.get(cid);
        if (card == null) {
            return null;
        }
        JsonObject d = card.has("detail") ? card.getAsJsonObject("detail") : new JsonObject();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(card.get("title").getAsString())).append("</title></head><body><h1>")
                .append(escape(card.get("title").getAsString())).append("</h1>");
        if (card.has("pub_time")) {
            html.append("<p class=\"time\">").append(escape(card.get("pub_time").getAsString())).append("</p>");
        }
        if (card.has("desc")) {
            html.append("<p class=\"desc\">").append(escape(card.get("desc").getAsString())).append("</p>");
        }
        if (d.has("extend") && d.get("extend").isJsonObject() && d.getAsJsonObject("extend").has("content")) {
            html.append(d.getAsJsonObject("extend").get("content").getAsString());
        }
        if (d.has("html")) {
            html.append(d.get("html").getAsString());
        }
        if (d.has("extend") && d.get("extend").isJsonArray()) {
            for (JsonElement e : d.getAsJsonArray("extend")) {
                html.append("<figure><img src=\"").append(e.getAsJsonObject().get("image").getAsString())
                        .append("\"><figcaption>").append(escape(e.getAsJsonObject().get("desc").getAsString()))
                        .append("</figcaption></figure>");
            }
        }
        if (card.get("type").getAsInt() == 12) {
            html.append("<ul class=\"questions\">");
            for (Question q : questions) {
                if (q.cid == cid) {
                    html.append("<li>").append(escape(q.content)).append(" — ").append(escape(experts.get(q.expertId)))
                            .append(q.reason.isEmpty() ? "" : "：" + escape(q.reason)).append("</li>");
                }
            }
            html.append("</ul>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A generated PNG for /img/NAME.png: 96x96 for avatars, else 320x180, coloured from the name. */
    private byte[] image(String name) {
        synchronized (images) {
            byte[] bytes = images.get(name);
            if (bytes == null) {
                boolean square = name.startsWith("avatar") || name.startsWith("expert");
                BufferedImage img = new BufferedImage(square ? 96 : 320, square ? 96 : 180, BufferedImage.TYPE_INT_RGB);
                int h = name.hashCode();
                int base = 0x404040 | (h & 0x7f7f7f);
                for (int y = 0; y < img.getHeight(); y++) {
                    for (int x = 0; x < img.getWidth(); x++) {
                        img.setRGB(x, y, ((x / 16 + y / 16) % 2 == 0) ? base : base + 0x202020);
                    }
                }
                bytes = png(img);
                images.put(name, bytes);
            }
            return bytes;
        }
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The promoted app's package for /app/NAME.apk: a small zip made for the name. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\nCreated-By: news-server\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/app.txt"));
            zip.write(("stand-in package " + name + "\n").getBytes(StandardCharsets.UTF_8));
            byte[] pad = new byte[32 * 1024];
            new java.util.Random(name.hashCode()).nextBytes(pad);
            zip.putNextEntry(new ZipEntry("assets/data.bin"));
            zip.write(pad);
        }
        return out.toByteArray();
    }

    private static void putDefault(JsonObject o, String key, String value) {
        if (!o.has(key)) {
            o.addProperty(key, value);
        }
    }

    private static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).getAsBoolean();
    }

    // ---------------------------------------------------------------- multipart

    /** A multipart/form-data body: its text fields and its file parts by field name. */
    static class Multipart {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        Multipart(byte[] body, String contentType) {
            String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the boundary
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    String fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    String type = head.matches("(?is).*content-type:.*")
                            ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream";
                    files.put(name, new Upload(fileName, type, content));
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- what is kept

    public static class User {
        public final long id;
        public String phone = "", platform, openid, nickname, image, gender = "m";
        /** Collected content ids, newest first. */
        public final List<Long> collects = new ArrayList<>();
        public final List<Coupon> coupons = new ArrayList<>();

        User(long id) {
            this.id = id;
        }
    }

    static class Session {
        final long uid;
        final String devID;

        Session(long uid, String devID) {
            this.uid = uid;
            this.devID = devID;
        }
    }

    static class SmsCode {
        final String code, sessionid;

        SmsCode(String code, String sessionid) {
            this.code = code;
            this.sessionid = sessionid;
        }
    }

    public static class Comment {
        public final long id, cid, pid, uid;
        public final String devID, content, time;
        public boolean read;

        Comment(long id, long cid, long pid, long uid, String devID, String content, String time) {
            this.id = id;
            this.cid = cid;
            this.pid = pid;
            this.uid = uid;
            this.devID = devID;
            this.content = content;
            this.time = time;
        }
    }

    public static class Question {
        public final long id, cid, uid;
        public final int expertId;
        public final String content, time;
        public String reason = "";

        Question(long id, long cid, long uid, int expertId, String content, String time) {
            this.id = id;
            this.cid = cid;
            this.uid = uid;
            this.expertId = expertId;
            this.content = content;
            this.time = time;
        }
    }

    public static class Feedback {
        public final long uid;
        public final String phone, advise, time;

        Feedback(long uid, String phone, String advise, String time) {
            this.uid = uid;
            this.phone = phone;
            this.advise = advise;
            this.time = time;
        }
    }

    static class CouponKind {
        final JsonObject json;
        int stock;
        int given;

        CouponKind(JsonObject json) {
            this.json = json;
            this.stock = json.get("stock").getAsInt();
        }

        LocalDate endDate() {
            return LocalDate.parse(json.get("activity_coupon_end_time").getAsString().substring(0, 10));
        }
    }

    public static class Coupon {
        final CouponKind kind;
        public final String code;

        Coupon(CouponKind kind, String code) {
            this.kind = kind;
            this.code = code;
        }
    }

    static class Upload {
        final String fileName, contentType;
        final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }
}
