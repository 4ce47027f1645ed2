package com.jalvator.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.standin.server.LoopbackHttpServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the ad mediation server of the in-house ad SDK com.jalvator.ads: the base URL the
 * app passes to OptAdSdkConfig.Builder.withServerUrl. It listens on 127.0.0.1 and serves the
 * calls the SDK core makes there:
 * - POST /v4/init (ApiService.init, body {}): the ad config, in the JSON AdRequestData parses:
 *   {"code":0, "success":true, "is_test", "strategy_id", "strategy_version", "request_id",
 *   "country", "placements":[ControllerData], "adns":[AdnData], "uarx":[double],
 *   "report_event_ids":[int], "global":GlobalConfig}. The placements' waterfalls name stand-in
 *   networks by adn_id (4 AdMob, 20 AppLovin MAX), with instance keys "stub-...".
 * - POST /v4/report (OptAdReportMgr): event batches {"app_id", "timestamp", "source", "nonce_str",
 *   "data":[event...], "property":{...}, "sign_type", "sign"}; each batch is kept and answered
 *   {"code":0}, which the SDK takes as uploaded. The SDK labels the body gzip but sends it plain;
 *   both are read.
 * - POST /v4/bidv1 (BidS2SManager, for the instances of bid_type 1): {"bids":[{"instance_id",
 *   "width", "height", ...}], "metadata"}; each instance is answered from its entry in the config,
 *   {"instance_id", "data":{"cur", "bid":{"price" (its ecpm), "payload", "nurl", "lurl", "burl"}}}
 *   (no data when the config has no such instance). The payload is VAST markup for Kwai, whose
 *   adapter plays it, and the instance key for other networks. The notice URLs lead back here:
 * - GET /v4/notice?instance_id=..&price=..&event=win|bill|loss[&reason=..]: each is kept.
 * setFailing makes every call answer HTTP 500, so the SDK falls back to its stored config and
 * keeps its events.
 *
 * Use: new AdServer(port).start() (port 0 picks a free one); give getServerUrl() to withServerUrl;
 * read the getters; stop() at the end.
 */
public class AdServer extends LoopbackHttpServer<AdServer> {

    public static final String INIT_PATH = "/v4/init";
    public static final String REPORT_PATH = "/v4/report";
    public static final String BID_PATH = "/v4/bidv1";
    public static final String NOTICE_PATH = "/v4/notice";
    private static final int KWAI = 30;

    public static final String INTERSTITIAL_PLACEMENT = "Interstitial_Main";
    public static final String APP_OPEN_PLACEMENT = "AppOpen_Main";

    private JsonObject config = defaultConfig();
    private volatile boolean failing;
    private int refusedCount;
    // "base" header (device JSON) of each /v4/init request, oldest first
    private final List<String> initRequests = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();
    // query of each bid notice, oldest first
    private final List<String> notices = new ArrayList<>();

    public AdServer(int port) {
        super(port, "/");
    }

    public AdServer() {
        this(0);
    }

    /**
     * The value for withServerUrl, e.g. http://127.0.0.1:18633/ (Retrofit needs the trailing slash).
     */
    public String getServerUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * Replaces the config served by /v4/init; request_id is still filled per request.
     */
    public synchronized void setConfig(JsonObject config) {
        this.config = config.deepCopy();
    }

    public synchronized JsonObject getConfig() {
        return config.deepCopy();
    }

    /**
     * While true every call is answered with HTTP 500 and nothing is kept.
     */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /**
     * Calls answered with 500 while failing was set.
     */
    public synchronized int getRefusedCount() {
        return refusedCount;
    }

    /**
     * The "base" header of each /v4/init request (the SDK's signed device JSON), oldest first.
     */
    public synchronized List<String> getInitRequests() {
        return new ArrayList<>(initRequests);
    }

    /**
     * The accepted report batches (request bodies), oldest first.
     */
    public synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }

    /**
     * The queries of the bid notices received, oldest first, e.g.
     * "instance_id=7&price=1.5&event=loss&reason=102".
     */
    public synchronized List<String> getNotices() {
        return new ArrayList<>(notices);
    }

    /**
     * The events of all accepted batches, from their "data" arrays, oldest batch first.
     */
    public synchronized List<JsonObject> getEvents() {
        List<JsonObject> events = new ArrayList<>();
        for (String report : reports) {
            for (JsonElement event : JsonParser.parseString(report).getAsJsonObject().getAsJsonArray("data")) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!INIT_PATH.equals(path) && !REPORT_PATH.equals(path) && !BID_PATH.equals(path)
                    && !NOTICE_PATH.equals(path)) {
                answer(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
                return;
            }
            String method = NOTICE_PATH.equals(path) ? "GET" : "POST";
            if (!method.equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"code\":405,\"msg\":\"" + method + " only\"}");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (failing) {
                synchronized (this) {
                    refusedCount++;
                }
                answer(exchange, 500, "{\"code\":500,\"msg\":\"stand-in set to fail\"}");
                return;
            }
            if (INIT_PATH.equals(path)) {
                handleInit(exchange);
            } else if (BID_PATH.equals(path)) {
                handleBid(exchange, body);
            } else if (NOTICE_PATH.equals(path)) {
                synchronized (this) {
                    notices.add(exchange.getRequestURI().getQuery());
                }
                answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
            } else {
                handleReport(exchange, body);
            }
        } finally {
            exchange.close();
        }
    }

    private void handleInit(HttpExchange exchange) throws IOException {
        String reply;
        synchronized (this) {
            String base = exchange.getRequestHeaders().getFirst("base");
            initRequests.add(base == null ? "" : base);
            JsonObject served = config.deepCopy();
            served.addProperty("request_id", UUID.randomUUID().toString());
            reply = served.toString();
        }
        answer(exchange, 200, reply);
    }

    private void handleBid(HttpExchange exchange, byte[] body) throws IOException {
        JsonArray results = new JsonArray();
        String request = new String(isGzip(body) ? gunzip(body) : body, StandardCharsets.UTF_8);
        for (JsonElement element : JsonParser.parseString(request).getAsJsonObject().getAsJsonArray("bids")) {
            JsonObject asked = element.getAsJsonObject();
            long instanceId = asked.get("instance_id").getAsLong();
            JsonObject result = new JsonObject();
            result.addProperty("instance_id", instanceId);
            JsonObject instance = configuredInstance(instanceId);
            if (instance != null) {
                String key = instance.get("instance_key").getAsString();
                JsonObject bid = new JsonObject();
                bid.addProperty("price", instance.get("ecpm").getAsDouble());
                bid.addProperty("payload", instance.get("adn_id").getAsInt() == KWAI
                        ? vast(key, asked.get("width").getAsInt(), asked.get("height").getAsInt()) : key);
                String notice = getServerUrl() + NOTICE_PATH.substring(1) + "?instance_id=" + instanceId
                        + "&price=${AUCTION_PRICE}&event=";
                bid.addProperty("nurl", notice + "win");
                bid.addProperty("burl", notice + "bill");
                bid.addProperty("lurl", notice + "loss&reason=${AUCTION_LOSS}");
                JsonObject data = new JsonObject();
                data.addProperty("cur", "USD");
                data.add("bid", bid);
                result.add("data", data);
            }
            results.add(result);
        }
        JsonObject data = new JsonObject();
        data.add("results", results);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        answer(exchange, 200, reply.toString());
    }

    /**
     * The instance of that id in the served config's waterfalls, or null.
     */
    private synchronized JsonObject configuredInstance(long id) {
        for (JsonElement placement : config.getAsJsonArray("placements")) {
            for (JsonElement group : placement.getAsJsonObject().getAsJsonArray("groups")) {
                for (JsonElement instance : group.getAsJsonObject().getAsJsonArray("instances")) {
                    if (instance.getAsJsonObject().get("id").getAsLong() == id) {
                        return instance.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /**
     * An inline VAST 3.0 ad of the ad unit: a video of the slot's size and where a click leads.
     */
    private static String vast(String key, int width, int height) {
        return "<VAST version=\"3.0\"><Ad id=\"" + key + "\"><InLine><AdSystem>AdServer stand-in</AdSystem>"
                + "<AdTitle>" + key + "</AdTitle><Creatives><Creative><Linear><Duration>00:00:15</Duration>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"" + width
                + "\" height=\"" + height + "\"><![CDATA[https://ads.example/" + key + ".mp4]]></MediaFile>"
                + "</MediaFiles><VideoClicks><ClickThrough><![CDATA[https://ads.example/" + key + "]]></ClickThrough>"
                + "</VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private void handleReport(HttpExchange exchange, byte[] body) throws IOException {
        String text = new String(isGzip(body) ? gunzip(body) : body, StandardCharsets.UTF_8);
        JsonElement batch;
        try {
            batch = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            batch = null;
        }
        if (batch == null || !batch.isJsonObject() || !batch.getAsJsonObject().has("data")
                || !batch.getAsJsonObject().get("data").isJsonArray()) {
            answer(exchange, 400, "{\"code\":400,\"msg\":\"expected a JSON object with a data array\"}");
            return;
        }
        synchronized (this) {
            reports.add(text);
        }
        answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
    }

    private static boolean isGzip(byte[] body) {
        return body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
    }

    private static byte[] gunzip(byte[] body) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return in.readAllBytes();
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * An interstitial and an app-open placement, each a one-group waterfall of two stand-in
     * instances (MAX first, then AdMob), and the junk clean result page's native placement (one MAX
     * instance); settings for both networks; every event id switched on.
     */
    public static JsonObject defaultConfig() {
        JsonObject config = new JsonObject();
        config.addProperty("code", 0);
        config.addProperty("success", true);
        config.addProperty("is_test", true);
        config.addProperty("strategy_id", 1001);
        config.addProperty("strategy_version", 1);
        config.addProperty("country", "US");

        JsonArray placements = new JsonArray();
        placements.add(placement(INTERSTITIAL_PLACEMENT, 2, 1,
                instance(20101, 20, "stub-max-interstitial-1", 2, 3.2, 3),
                instance(20102, 4, "stub-admob-interstitial-1", 2, 1.5, 2)));
        placements.add(placement(APP_OPEN_PLACEMENT, 5, 2,
                instance(50101, 4, "stub-admob-appopen-1", 5, 2.4, 3),
                instance(50102, 20, "stub-max-appopen-1", 5, 1.1, 2)));
        placements.add(placement("Clean_Result_Native", 3, 3,
                instance(30101, 20, "stub-max-native-1", 3, 2.0, 3)));
        config.add("placements", placements);

        JsonArray adns = new JsonArray();
        adns.add(adn(4));
        adns.add(adn(20));
        config.add("adns", adns);

        JsonArray uarx = new JsonArray();
        uarx.add(0.01);
        uarx.add(0.05);
        uarx.add(0.1);
        uarx.add(0.5);
        config.add("uarx", uarx);

        JsonArray eventIds = new JsonArray();
        for (int id = 1; id <= 21; id++) {
            eventIds.add(id);
        }
        config.add("report_event_ids", eventIds);

        JsonObject global = new JsonObject();
        global.add("consumption_config", consumption());
        global.add("request_frequency_interval", interval(60, 20, 0));
        global.add("request_retry_interval", retryIntervals());
        JsonObject showIntervals = new JsonObject();
        showIntervals.add("global", interval(60, 10, 300));
        global.add("impression_frequency_interval", showIntervals);
        config.add("global", global);
        return config;
    }

    private static JsonObject placement(String placementId, int adType, long groupId, JsonObject... instances) {
        JsonObject placement = new JsonObject();
        placement.addProperty("placement_id", placementId);
        placement.addProperty("ad_type", adType);
        placement.addProperty("placement_type", 1);
        placement.addProperty("inventory_limit", 1);
        placement.addProperty("strategy_mode", 1);
        placement.addProperty("concurrency_limit", 1);
        placement.addProperty("binary_config", 0);
        placement.addProperty("cloudsmith_enable", 0);

        JsonObject group = new JsonObject();
        group.addProperty("group_id", groupId);
        JsonArray list = new JsonArray();
        for (JsonObject instance : instances) {
            list.add(instance);
        }
        group.add("instances", list);
        JsonObject cloudsmith = new JsonObject();
        cloudsmith.addProperty("demote_threshold", 0.3);
        cloudsmith.addProperty("promote_threshold", 0.8);
        cloudsmith.addProperty("request_base_threshold", 10);
        cloudsmith.addProperty("default_level", 1);
        group.add("cloudsmith", cloudsmith);

        JsonArray groups = new JsonArray();
        groups.add(group);
        placement.add("groups", groups);
        return placement;
    }

    private static JsonObject instance(long id, int adnId, String instanceKey, int adType, double ecpm, int forecastLevel) {
        JsonObject instance = new JsonObject();
        instance.addProperty("id", id);
        instance.addProperty("adn_id", adnId);
        instance.addProperty("instance_key", instanceKey);
        instance.addProperty("ad_type", adType);
        instance.addProperty("bid_type", 0);
        instance.addProperty("ecpm", ecpm);
        instance.addProperty("forecast_level", forecastLevel);
        instance.addProperty("precision", 2);
        instance.addProperty("expire_time", 3000);
        return instance;
    }

    private static JsonObject adn(int adnId) {
        JsonObject adn = new JsonObject();
        adn.addProperty("adn_id", adnId);
        JsonObject weights = new JsonObject();
        weights.addProperty("0", 1.0);
        adn.add("cpm_value_weights", weights);
        adn.add("consumption_config", consumption());
        adn.add("request_frequency_interval", interval(60, 10, 0));
        adn.add("request_retry_interval", retryIntervals());
        JsonObject showIntervals = new JsonObject();
        showIntervals.add("global", interval(60, 5, 300));
        adn.add("impression_frequency_interval", showIntervals);
        return adn;
    }

    private static JsonObject consumption() {
        JsonObject rate = new JsonObject();
        rate.addProperty("scene_impr_rate", 0.2);
        rate.addProperty("success_threshold", 3);
        JsonObject byType = new JsonObject();
        byType.add("global", rate);
        return byType;
    }

    /**
     * RequestFrequencyInterval / ShowFrequencyInterval: limit per interval seconds, and for shows
     * the block time once over it.
     */
    private static JsonObject interval(int seconds, int limit, int blockDuration) {
        JsonObject interval = new JsonObject();
        interval.addProperty("interval", seconds);
        interval.addProperty("limit", limit);
        if (blockDuration > 0) {
            interval.addProperty("block_duration", blockDuration);
        }
        return interval;
    }

    /**
     * Wait in seconds after 1, 2 and 3 failed loads in a row.
     */
    private static JsonObject retryIntervals() {
        JsonObject retry = new JsonObject();
        retry.addProperty("1", 10);
        retry.addProperty("2", 30);
        retry.addProperty("3", 60);
        return retry;
    }
}
