package com.syvitia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.standin.server.LoopbackHttpServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the statistics (analytics) server that com.syvitia.libs.statistics uploads to: the
 * URL given to IGGAgent.init / initDefault. It listens on 127.0.0.1, takes the POSTs of
 * BaseEvent.report (a JSON object {"app_id", "duid", "user_id", "seq", "timestamp", "events": [...]}),
 * keeps each body and answers {"code":0,"msg":"ok"}, the answer the library takes as success.
 * While failing is set it answers HTTP 500 instead and keeps nothing, so the retry path runs.
 *
 * Use: new StatisticsServer(port).start() (port 0 picks a free one); pass getUploadUrl() to IGGAgent;
 * read getUploads() / getEvents(); setFailing(true) to refuse; stop() at the end.
 */
public class StatisticsServer extends LoopbackHttpServer<StatisticsServer> {

    public static final String UPLOAD_PATH = "/statistics/upload";

    private final List<String> uploads = new ArrayList<>();
    private int refusedCount;
    private volatile boolean failing;

    public StatisticsServer(int port) {
        super(port, UPLOAD_PATH);
    }

    public StatisticsServer() {
        this(0);
    }

    /**
     * The URL to configure as the statistics upload URL, e.g. http://127.0.0.1:18631/statistics/upload.
     */
    public String getUploadUrl() {
        return "http://127.0.0.1:" + getPort() + UPLOAD_PATH;
    }

    /**
     * While true every upload is answered with HTTP 500 and not kept.
     */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /**
     * The accepted request bodies, oldest first.
     */
    public synchronized List<String> getUploads() {
        return new ArrayList<>(uploads);
    }

    /**
     * The records of all accepted uploads, from their "events" arrays, oldest upload first.
     */
    public synchronized List<JsonObject> getEvents() {
        List<JsonObject> events = new ArrayList<>();
        for (String upload : uploads) {
            JsonArray array = JsonParser.parseString(upload).getAsJsonObject().getAsJsonArray("events");
            for (JsonElement event : array) {
                events.add(event.getAsJsonObject());
            }
        }
        return events;
    }

    /**
     * Uploads answered with 500 while failing was set.
     */
    public synchronized int getRefusedCount() {
        return refusedCount;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "{\"code\":405,\"msg\":\"POST only\"}");
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (failing) {
                synchronized (this) {
                    refusedCount++;
                }
                answer(exchange, 500, "{\"code\":500,\"msg\":\"stand-in set to fail\"}");
                return;
            }
            JsonElement upload;
            try {
                upload = JsonParser.parseString(body);
            } catch (RuntimeException e) {
                upload = null;
            }
            if (upload == null || !upload.isJsonObject() || !upload.getAsJsonObject().has("events")
                    || !upload.getAsJsonObject().get("events").isJsonArray()) {
                answer(exchange, 400, "{\"code\":400,\"msg\":\"expected a JSON object with an events array\"}");
                return;
            }
            synchronized (this) {
                uploads.add(body);
            }
            answer(exchange, 200, "{\"code\":0,\"msg\":\"ok\"}");
        } finally {
            exchange.close();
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
}
