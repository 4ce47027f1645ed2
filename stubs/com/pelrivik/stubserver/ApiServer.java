/*
 * Handles each request under the server's lock in a fixed order: /file/token and /file/success
 * take the GCS-style sign check, any PUT goes to storeUpload, and the rest need a valid header
 * sign and a base.device_id. GET and HEAD are served from the files that accepted PUTs filled, and
 * requests with a body go through reply, whose null for an unknown path becomes a 404. A failed
 * sign is answered with HTTP 200 and code 403 in the body, and only header-sign failures raise
 * rejectedCount. A PUT skips the header sign and needs only a path from /file/token and a token
 * the server issued.
 */
package com.pelrivik.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.standin.server.LoopbackHttpServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's own API server https://webapi-file.example: the host of every call in
 * com.pelrivik.android.keepfile.data.net.ApiInterface, made through RetrofitManager and DataManager.
 * It listens on 127.0.0.1 and answers each endpoint of ApiInterface from what it is sent and what it
 * stored, in the JSON the app parses: ResponseModel {"code", "success", "data"} with code 0 on
 * success, data keys in lower case with underscores (RetrofitManager's Gson naming policy), and the
 * bare {"code", "success"} of PushSetTokenModel for /push/setToken.
 *
 * Every request must carry the headers KtHttpHeaderInterceptor adds: base (device JSON with
 * device_id), nonce, timestamp, token and sign, where sign is the upper-case MD5 of
 * "base=..&data=<body>&nonce=..&timestamp=..&token=.." followed by the salt SIGN_SALT_PLACEHOLDER
 * (data only when the request has a body). A bad sign is answered with code 403 and counted.
 * Callers are told apart by base.device_id: /user/getUserId makes one user per device and returns
 * it again on later calls.
 *
 * The image upload of the feedback screen (uitls/gcs) signs its own way: /file/token and
 * /file/success carry base, nonce, timestamp and sign, where sign is the upper-case MD5 of the
 * sorted "k=v&" pairs of base, nonce, timestamp and the body fields (content and the fields the app
 * leaves out of the sign not counted), followed by "key=" and GCS_KEY. /file/token hands out the
 * device's upload token and the path the file goes to (domain is this server); the app then PUTs
 * the file there with "Authorization: Bearer <token>" and it is kept among the files GET serves.
 *
 * Use: new ApiServer(port).start() (port 0 picks a free one); set RetrofitManager.baseUrl to
 * getBaseUrl() before the app's first request; read the getters; stop() at the end.
 */
public class ApiServer extends LoopbackHttpServer<ApiServer> {

    public static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    public static final String GCS_KEY = "YOUR_GCS_UPLOAD_KEY";

    private static final String[] ARTICLES = {
            "A tidy folder is a calm mind: clear one old download today.",
            "Luck favours the prepared: back up the photos you care about.",
            "Something you thought was lost turns up again. Check the recycle bin.",
            "Small steps count: delete one large file you no longer need.",
            "A good day to share a file with a friend."
    };

    private final SecureRandom random = new SecureRandom();

    // device_id -> user (UserModel JSON)
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private long nextUserId = 100001;
    // email -> {"email", "business", "code"} of the last code sent there
    private final Map<String, JsonObject> mailCodes = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    // date -> article drawn for that date
    private final Map<String, String> luckyArticles = new LinkedHashMap<>();
    // user_id -> {"platform", "token"}
    private final Map<String, JsonObject> pushTokens = new LinkedHashMap<>();
    // device_id -> settings sent to /setting/update
    private final Map<String, JsonObject> settings = new LinkedHashMap<>();
    // device_id -> file_token (also the Bearer token of /file/token uploads)
    private final Map<String, String> fileTokens = new LinkedHashMap<>();
    // hash -> {"hash", "format", "size", "type", "finished"}; for /file/token: file_key -> {"file_key", "name", "path", "finished"}
    private final Map<String, JsonObject> uploads = new LinkedHashMap<>();
    // path (starting with "/") -> content served to download
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    // device_id -> {"name", "lat", "lon"} of the last weather request with coordinates
    private final Map<String, JsonObject> locations = new LinkedHashMap<>();
    private JsonObject latestVersion;
    private int rejectedCount;

    public ApiServer(int port) {
        super(port, "/");
    }

    public ApiServer() {
        this(0);
    }

    /**
     * The value for RetrofitManager.baseUrl, e.g. http://127.0.0.1:18632 (no trailing slash).
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * Makes /version/update report this version to apps whose base.app_version is lower.
     */
    public synchronized void publishVersion(long versionCode, String version, String comment, int forceType, int updateType) {
        latestVersion = new JsonObject();
        latestVersion.addProperty("version_code", versionCode);
        latestVersion.addProperty("version", version);
        latestVersion.addProperty("comment", comment);
        latestVersion.addProperty("force_type", forceType);
        latestVersion.addProperty("update_type", updateType);
    }

    /**
     * The code last sent to the address by /mail/sendCode and not yet verified, or null.
     */
    public synchronized String getMailCode(String email) {
        JsonObject sent = mailCodes.get(email);
        return sent == null ? null : sent.get("code").getAsString();
    }

    /**
     * Bodies of /feedback/submit, oldest first, each with the sender's device_id added.
     */
    public synchronized List<JsonObject> getFeedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized Map<String, String> getLuckyArticles() {
        return new LinkedHashMap<>(luckyArticles);
    }

    /**
     * Push tokens from /push/setToken, by user_id.
     */
    public synchronized Map<String, JsonObject> getPushTokens() {
        return new LinkedHashMap<>(pushTokens);
    }

    public synchronized Map<String, JsonObject> getSettings() {
        return new LinkedHashMap<>(settings);
    }

    public synchronized Map<String, JsonObject> getUploads() {
        return new LinkedHashMap<>(uploads);
    }

    /**
     * Requests refused for a missing or wrong sign.
     */
    public synchronized int getRejectedCount() {
        return rejectedCount;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            boolean hasBody = !"GET".equals(method) && !"HEAD".equals(method);
            String body = hasBody ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
            Headers headers = exchange.getRequestHeaders();
            synchronized (this) {
                if ("/file/token".equals(path) || "/file/success".equals(path)) {
                    answer(exchange, 200, gcsSignValid(headers, parseObject(body))
                            ? gcsReply(path, deviceId(headers.getFirst("base")), parseObject(body)) : fail(403, "bad sign"));
                    return;
                }
                if ("PUT".equals(method)) {
                    storeUpload(exchange, path, headers.getFirst("Authorization"));
                    return;
                }
                if (!signValid(headers, body)) {
                    rejectedCount++;
                    answer(exchange, 200, fail(403, "bad sign"));
                    return;
                }
                String deviceId = deviceId(headers.getFirst("base"));
                if (deviceId == null) {
                    answer(exchange, 200, fail(400, "base.device_id missing"));
                    return;
                }
                if (!hasBody) {
                    byte[] content = files.get(path);
                    if (content == null) {
                        answer(exchange, 404, fail(404, "no such file"));
                    } else {
                        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                        exchange.sendResponseHeaders(200, content.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(content);
                        }
                    }
                    return;
                }
                JsonObject params = parseObject(body);
                JsonObject reply = reply(path, deviceId, params, headers.getFirst("base"));
                if (reply == null) {
                    answer(exchange, 404, fail(404, "no such endpoint"));
                } else {
                    answer(exchange, 200, reply);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject reply(String path, String deviceId, JsonObject params, String base) {
        switch (path) {
            case "/user/getUserId":
                return ok(userFor(deviceId));
            case "/version/update":
                return ok(version(parseObject(base)));
            case "/feedback/submit": {
                JsonObject item = params.deepCopy();
                item.addProperty("device_id", deviceId);
                feedback.add(item);
                return ok(null);
            }
            case "/mail/sendCode":
                return sendCode(params);
            case "/mail/verify":
                return verify(params);
            case "/horoscope/daily":
                return lucky(params);
            case "/filereport/checkLastPush":
                return checkLastPush(deviceId);
            case "/push/setToken":
                return setToken(deviceId, params);
            case "/app/run":
                return ok(null);
            case "/setting/update": {
                JsonObject stored = settings.computeIfAbsent(deviceId, k -> new JsonObject());
                for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                    stored.add(entry.getKey(), entry.getValue());
                }
                return ok(null);
            }
            case "/subscription/getItems":
                return ok(subscriptionItems());
            case "/file/getToken": {
                JsonObject data = new JsonObject();
                data.addProperty("file_token", fileTokens.computeIfAbsent(deviceId, k -> randomHex(16)));
                return ok(data);
            }
            case "/file/uploadApply":
                return upload(params, false);
            case "/file/uploadFinish":
                return upload(params, true);
            case "/user/getUserLevel":
                return userLevel(deviceId);
            case "/weather/detail":
                return weather(deviceId, params);
            default:
                return null;
        }
    }

    private JsonObject gcsReply(String path, String deviceId, JsonObject params) {
        if (deviceId == null) {
            return fail(400, "base.device_id missing");
        }
        if ("/file/token".equals(path)) {
            String fileKey = string(params, "file_key");
            if (fileKey.isEmpty()) {
                return fail(400, "file_key missing");
            }
            JsonObject upload = uploads.get(fileKey);
            if (upload == null) {
                upload = new JsonObject();
                upload.addProperty("file_key", fileKey);
                upload.addProperty("name", string(params, "name"));
                upload.addProperty("path", "feedback/" + fileKey + "/" + string(params, "name"));
                upload.addProperty("finished", false);
                uploads.put(fileKey, upload);
            }
            JsonObject data = new JsonObject();
            data.addProperty("token", fileTokens.computeIfAbsent(deviceId, k -> randomHex(16)));
            data.addProperty("expire", System.currentTimeMillis() + 3600_000L);
            data.addProperty("exist", upload.get("finished").getAsBoolean() ? 1 : 0);
            data.addProperty("domain", getBaseUrl());
            data.addProperty("path", upload.get("path").getAsString());
            return ok(data);
        }
        // /file/success: {"content": [{"file_key", "path"}]} of files whose upload arrived
        JsonElement content = params.get("content");
        if (content == null || !content.isJsonArray()) {
            return fail(400, "content missing");
        }
        for (JsonElement item : content.getAsJsonArray()) {
            JsonObject upload = item.isJsonObject() ? uploads.get(string(item.getAsJsonObject(), "file_key")) : null;
            if (upload == null || !files.containsKey("/" + upload.get("path").getAsString())) {
                return fail(404, "no such upload");
            }
            upload.addProperty("finished", true);
        }
        return ok(null);
    }

    /**
     * PUT of a file to the path /file/token gave out, with the token it gave as Bearer.
     */
    private void storeUpload(HttpExchange exchange, String path, String authorization) throws IOException {
        byte[] content = exchange.getRequestBody().readAllBytes();
        boolean known = false;
        for (JsonObject upload : uploads.values()) {
            known |= upload.has("file_key") && path.equals("/" + upload.get("path").getAsString());
        }
        if (!known || authorization == null || !fileTokens.containsValue(authorization.replaceFirst("^Bearer ", ""))) {
            answer(exchange, 403, fail(403, "upload refused"));
            return;
        }
        files.put(path, content);
        answer(exchange, 200, ok(null));
    }

    private JsonObject userFor(String deviceId) {
        JsonObject user = users.get(deviceId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", String.valueOf(nextUserId++));
            user.addProperty("token", randomHex(16));
            user.addProperty("user_level", 0);
            user.addProperty("register_time", System.currentTimeMillis());
            users.put(deviceId, user);
            JsonObject first = user.deepCopy();
            first.addProperty("new_user", true);
            return first;
        }
        JsonObject again = user.deepCopy();
        again.addProperty("new_user", false);
        return again;
    }

    private JsonObject version(JsonObject base) {
        long appVersion = 0;
        try {
            appVersion = Long.parseLong(string(base, "app_version"));
        } catch (NumberFormatException e) {
            // an unreadable version counts as the oldest
        }
        JsonObject data = new JsonObject();
        if (latestVersion == null || appVersion >= latestVersion.get("version_code").getAsLong()) {
            data.addProperty("version", latestVersion == null ? "" : latestVersion.get("version").getAsString());
            data.addProperty("comment", "");
            data.addProperty("is_lastest", true);
            data.addProperty("force_type", 0);
            data.addProperty("update_type", 0);
        } else {
            data.addProperty("version", latestVersion.get("version").getAsString());
            data.addProperty("comment", latestVersion.get("comment").getAsString());
            data.addProperty("is_lastest", false);
            data.addProperty("force_type", latestVersion.get("force_type").getAsInt());
            data.addProperty("update_type", latestVersion.get("update_type").getAsInt());
        }
        return data;
    }

    private JsonObject sendCode(JsonObject params) {
        String email = string(params, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(400, "invalid email");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("email", email);
        sent.addProperty("business", string(params, "business"));
        sent.addProperty("code", String.format(Locale.US, "%06d", random.nextInt(1000000)));
        mailCodes.put(email, sent);
        return ok(null);
    }

    private JsonObject verify(JsonObject params) {
        String email = string(params, "email");
        JsonObject sent = mailCodes.get(email);
        if (sent == null || !sent.get("business").getAsString().equals(string(params, "business"))
                || !sent.get("code").getAsString().equals(string(params, "verifycode"))) {
            return fail(401, "wrong code");
        }
        // a code is good for one verification
        mailCodes.remove(email);
        return ok(null);
    }

    private JsonObject lucky(JsonObject params) {
        String date = string(params, "date");
        if (date.isEmpty()) {
            return fail(400, "date missing");
        }
        String article = luckyArticles.computeIfAbsent(date, k -> ARTICLES[random.nextInt(ARTICLES.length)]);
        JsonObject data = new JsonObject();
        data.addProperty("date", date);
        data.addProperty("article", article);
        return ok(data);
    }

    private JsonObject checkLastPush(String deviceId) {
        JsonObject user = users.get(deviceId);
        if (user == null) {
            return fail(401, "unknown user");
        }
        // this server sends no file report pushes
        JsonObject data = new JsonObject();
        data.addProperty("exist", false);
        data.addProperty("send_time", 0);
        data.addProperty("user_id", user.get("user_id").getAsLong());
        return ok(data);
    }

    private JsonObject setToken(String deviceId, JsonObject params) {
        JsonObject user = users.get(deviceId);
        JsonObject reply = new JsonObject();
        if (user == null || string(params, "token").isEmpty()) {
            reply.addProperty("code", 401);
            reply.addProperty("success", false);
            return reply;
        }
        JsonObject token = new JsonObject();
        token.add("platform", params.get("platform"));
        token.addProperty("token", string(params, "token"));
        pushTokens.put(user.get("user_id").getAsString(), token);
        reply.addProperty("code", 0);
        reply.addProperty("success", true);
        return reply;
    }

    private JsonArray subscriptionItems() {
        JsonArray items = new JsonArray();
        items.add(subscriptionItem("keepfile_vip_month", "Monthly", 3, 0, "$4.99", "$2.99", "$2.00"));
        items.add(subscriptionItem("keepfile_vip_year", "Yearly", 6, 3, "$31.98", "$9.99", "$21.98"));
        return items;
    }

    private JsonObject subscriptionItem(String itemId, String name, int period, int trialDays,
                                        String originalPrice, String discountPrice, String save) {
        JsonObject price = new JsonObject();
        price.addProperty("save", save);
        price.addProperty("original_price", originalPrice);
        price.addProperty("discount_price", discountPrice);
        JsonObject item = new JsonObject();
        item.addProperty("trial_days", trialDays);
        item.add("country_price", price);
        item.addProperty("item_id", itemId);
        item.addProperty("item_name", name);
        item.addProperty("trial_desc", trialDays > 0 ? trialDays + "-day free trial" : "");
        item.addProperty("period", period);
        return item;
    }

    private JsonObject upload(JsonObject params, boolean finish) {
        String hash = string(params, "hash");
        if (hash.isEmpty()) {
            return fail(400, "hash missing");
        }
        JsonObject upload = uploads.get(hash);
        boolean exists = upload != null && upload.get("finished").getAsBoolean();
        if (upload == null) {
            upload = params.deepCopy();
            upload.addProperty("finished", false);
            uploads.put(hash, upload);
        }
        if (finish) {
            upload.addProperty("finished", true);
            exists = true;
        }
        JsonObject data = new JsonObject();
        data.addProperty("exists", exists);
        data.addProperty("bucket", "keepfile-files");
        data.addProperty("path", "files/" + hash + "." + string(upload, "format"));
        data.addProperty("domain", getBaseUrl());
        return ok(data);
    }

    private JsonObject userLevel(String deviceId) {
        JsonObject user = users.get(deviceId);
        if (user == null) {
            return fail(401, "unknown user");
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("exist", false);
        detail.addProperty("expire_time", 0);
        detail.addProperty("status", 0);
        detail.addProperty("item_id", "");
        JsonObject data = new JsonObject();
        data.addProperty("expire_time", 0);
        data.addProperty("user_level", user.get("user_level").getAsInt());
        data.add("latest_subscription_detail", detail);
        return ok(data);
    }

    /**
     * Weather made up from the coordinates: the time zone from the longitude, the temperature from
     * the latitude, clear sky, sunrise 06:00 and sunset 18:00 local time. Without coordinates the
     * device's last location is used.
     */
    private JsonObject weather(String deviceId, JsonObject params) {
        JsonObject location;
        if (params.has("lat") && params.has("lon")) {
            double lat = params.get("lat").getAsDouble();
            double lon = params.get("lon").getAsDouble();
            String name = string(params, "name");
            location = new JsonObject();
            location.addProperty("name", name.isEmpty() ? String.format(Locale.US, "%.2f,%.2f", lat, lon) : name);
            location.addProperty("lat", lat);
            location.addProperty("lon", lon);
            locations.put(deviceId, location);
        } else {
            location = locations.get(deviceId);
            if (location == null) {
                return fail(404, "no location");
            }
        }
        double lat = location.get("lat").getAsDouble();
        double lon = location.get("lon").getAsDouble();
        int timezone = (int) Math.round(lon / 15) * 3600;
        // degrees Fahrenheit, as the app reads them: 30 °C at the equator, falling with the latitude
        float temp = (float) ((30 - Math.abs(lat) / 2) * 9 / 5 + 32);
        long now = System.currentTimeMillis() / 1000;
        JsonArray today = new JsonArray();
        for (int i = 1; i <= 8; i++) {
            today.add(weatherInfo(now + i * 3 * 3600L, temp + (i % 4) - 1, timezone));
        }
        JsonArray next = new JsonArray();
        for (int i = 1; i <= 5; i++) {
            next.add(weatherInfo(now + i * 86400L, temp + (i % 3) - 1, timezone));
        }
        JsonObject detail = new JsonObject();
        detail.add("current", weatherInfo(now, temp, timezone));
        detail.addProperty("timezone", timezone);
        detail.add("today_list", today);
        detail.add("next_list", next);
        JsonObject data = new JsonObject();
        data.add("detail", detail);
        data.add("location", location);
        return ok(data);
    }

    private static JsonObject weatherInfo(long dt, float temp, int timezone) {
        JsonObject type = new JsonObject();
        type.addProperty("id", 800);
        type.addProperty("main", "Clear");
        type.addProperty("description", "clear sky");
        type.addProperty("icon", "01d");
        JsonObject main = new JsonObject();
        main.addProperty("temp", temp);
        main.addProperty("temp_min", temp - 3);
        main.addProperty("temp_max", temp + 3);
        main.addProperty("humidity", 60);
        main.addProperty("aqi", 2);
        JsonObject wind = new JsonObject();
        wind.addProperty("speed", 3.5);
        wind.addProperty("deg", 180);
        long dayStart = Math.floorDiv(dt + timezone, 86400L) * 86400L - timezone;
        JsonObject sys = new JsonObject();
        sys.addProperty("sunrise", dayStart + 6 * 3600);
        sys.addProperty("sunset", dayStart + 18 * 3600);
        JsonObject info = new JsonObject();
        info.add("weather", type);
        info.add("main", main);
        info.add("wind", wind);
        info.add("sys", sys);
        info.addProperty("dt", dt);
        return info;
    }

    /**
     * The check KtHttpHeaderInterceptor.computeSign makes possible: the same string, the same salt.
     */
    private static boolean signValid(Headers headers, String body) {
        String base = headers.getFirst("base");
        String nonce = headers.getFirst("nonce");
        String timestamp = headers.getFirst("timestamp");
        String sign = headers.getFirst("sign");
        String token = headers.getFirst("token");
        if (base == null || nonce == null || timestamp == null || sign == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder("base=").append(base);
        if (body != null) {
            sb.append("&data=").append(body);
        }
        sb.append("&nonce=").append(nonce)
                .append("&timestamp=").append(timestamp)
                .append("&token=").append(token == null ? "" : token)
                .append(SIGN_SALT);
        return md5Upper(sb.toString()).equals(sign);
    }

    /**
     * The check GCSHttpBuild makes possible: the sorted pairs it signs, with or without the body
     * fields (FeedbackActivity leaves apply_token, file_key and name out), then the key.
     */
    private static boolean gcsSignValid(Headers headers, JsonObject params) {
        String sign = headers.getFirst("sign");
        if (headers.getFirst("base") == null || headers.getFirst("nonce") == null
                || headers.getFirst("timestamp") == null || sign == null) {
            return false;
        }
        TreeMap<String, String> signed = new TreeMap<>();
        signed.put("base", headers.getFirst("base"));
        signed.put("nonce", headers.getFirst("nonce"));
        signed.put("timestamp", headers.getFirst("timestamp"));
        StringBuilder withoutBody = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            withoutBody.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
            if (!"content".equals(entry.getKey())) {
                signed.put(entry.getKey(), string(params, entry.getKey()));
            }
        }
        StringBuilder withBody = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            withBody.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return sign.equals(md5Upper(withoutBody + "key=" + GCS_KEY)) || sign.equals(md5Upper(withBody + "key=" + GCS_KEY));
    }

    private static String md5Upper(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String deviceId(String base) {
        String id = string(parseObject(base), "device_id");
        return id.isEmpty() ? null : id;
    }

    /**
     * The JSON object in text, or an empty object when text is not one.
     */
    private static JsonObject parseObject(String text) {
        try {
            JsonElement element = JsonParser.parseString(text == null ? "" : text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("success", true);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("success", false);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
