package com.syvitia.libs.statistics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.common.DeviceUtil;
import com.syvitia.libs.base.constant.Constant;
import com.syvitia.libs.base.http.OkHttpUtility;
import com.syvitia.libs.base.utils.LibUtils;

import java.io.IOException;

import bolts.Task;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A statistics event. IGGAgent turns it into records with toJsonArray and hands them to the local
 * cache, then tells it the outcome through onCacheResult. GroupEvent sends a cached batch with
 * report. Subclasses fill in the hooks.
 *
 * An upload is one POST of a JSON object to getReportUrl, for example
 * {"app_id":1051,"duid":"4f0c…","user_id":"","seq":120,"timestamp":1700000000000,"events":[…]}.
 * The server answers {"code":0} on success; another code, an HTTP error status or a network
 * error is a failure.
 */
public abstract class BaseEvent {
    private static final String TAG = "BaseEvent";

    /**
     * App version code the records were made under, sent as "seq". 0 means the running app's
     * version. GroupEvent sets the version of its cached batch.
     */
    protected int seq;

    private boolean needsSave;
    /**
     * Failed uploads so far, and the request body that report built and retries send again.
     */
    private int failures;
    private String body;

    /**
     * Whether IGGAgent may put the event into the local cache.
     */
    protected boolean isCacheable() {
        return true;
    }

    /**
     * The event's records. Null means there is nothing to send.
     */
    protected abstract JsonArray buildJsonArray(Context context);

    /**
     * Asked before the records are built. False drops the event; see onSaveState.
     */
    protected boolean shouldReport(Context context) {
        return true;
    }

    /**
     * Events wait until DUIDUtil.init has delivered the device id, which every record is tied to.
     */
    protected boolean isBlocked(Context context) {
        return TextUtils.isEmpty(IGGAgent.getDuid(context));
    }

    /**
     * Called once the records are in the cache, or once report has uploaded them.
     */
    protected void onReportSuccess(Context context) {
    }

    /**
     * Called when the records could not be cached or uploaded. result is the server's answer or
     * the error.
     */
    public void onReportFailed(Context context, String result) {
    }

    /**
     * Called after each failed upload. While canRetry is true the upload is sent again after
     * getRetryDelay; otherwise it ends with onReportFailed.
     */
    protected void onReportError(final Context context, String result, boolean canRetry) {
        if (canRetry) {
            Task.delay(getRetryDelay(failures)).continueWith(task -> {
                send(context);
                return null;
            });
        } else {
            onReportFailed(context, result);
        }
    }

    /**
     * Called when shouldReport declined. add is the flag set with setNeedsSave, so that an event
     * that is not sent can still store its state.
     */
    protected void onSaveState(Context context, boolean add) {
    }

    /**
     * Retries after the first failed upload.
     */
    public int getMaxRetries() {
        return 3;
    }

    /**
     * Delay in ms before the retry that follows failed upload number count (1 for the first). A
     * negative delay means no retry.
     */
    protected int getRetryDelay(int count) {
        return 1000 * count;
    }

    /**
     * The upload URL set with IGGAgent.init / initDefault.
     */
    protected String getReportUrl(Context context) {
        return IGGAgent.getUrl(context);
    }

    /**
     * Cached event count that makes EventController upload at once.
     */
    public int getPriority() {
        return Config.getThreshold();
    }

    public void setNeedsSave(boolean needsSave) {
        this.needsSave = needsSave;
    }

    /**
     * The records to cache, or null when shouldReport declines (onSaveState is called then, and
     * the needs-save flag is cleared).
     */
    public JsonArray toJsonArray(Context context) {
        if (!shouldReport(context)) {
            boolean save = needsSave;
            needsSave = false;
            onSaveState(context, save);
            return null;
        }
        return buildJsonArray(context);
    }

    /**
     * Outcome of caching the records from toJsonArray: a cached event counts as reported.
     */
    public void onCacheResult(Context context, boolean success) {
        if (success) {
            onReportSuccess(context);
        } else {
            onReportFailed(context, "cache failed");
        }
    }

    /**
     * Uploads the records at once, off the calling thread. The outcome comes through
     * onReportSuccess, or onReportError and onReportFailed. Nothing happens when shouldReport
     * declines; empty records fail at once.
     */
    public void report(Context context) {
        if (!shouldReport(context)) {
            return;
        }
        JsonArray events = buildJsonArray(context);
        if (events == null || events.size() == 0) {
            onReportFailed(context, "no data");
            return;
        }
        body = buildBody(context, events).toString();
        failures = 0;
        send(context);
    }

    private void send(final Context context) {
        final Request request;
        try {
            request = new Request.Builder()
                    .url(getReportUrl(context))
                    .post(RequestBody.create(OkHttpUtility.getMediaType(), body))
                    .build();
        } catch (RuntimeException e) {
            // No URL set, or not an http(s) URL: retrying would not help.
            onReportError(context, "bad report url: " + e.getMessage(), false);
            return;
        }
        OkHttpUtility.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onUploadFailed(context, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try (ResponseBody responseBody = response.body()) {
                    text = responseBody != null ? responseBody.string() : "";
                } catch (IOException e) {
                    onUploadFailed(context, e.toString());
                    return;
                }
                if (response.isSuccessful() && isSuccessAnswer(text)) {
                    if (Constant.debugEnabled) {
                        Log.d(TAG, "report ok: " + request.url());
                    }
                    onReportSuccess(context);
                } else {
                    onUploadFailed(context, "HTTP " + response.code() + " " + text);
                }
            }
        });
    }

    private void onUploadFailed(Context context, String result) {
        if (Constant.debugEnabled) {
            Log.e(TAG, "report failed: " + result);
        }
        failures++;
        boolean canRetry = failures <= getMaxRetries() && getRetryDelay(failures) >= 0;
        onReportError(context, result, canRetry);
    }

    /**
     * True for a JSON object whose "code" is 0.
     */
    private static boolean isSuccessAnswer(String text) {
        try {
            JsonElement answer = JsonParser.parseString(text);
            if (answer.isJsonObject()) {
                JsonElement code = answer.getAsJsonObject().get("code");
                return code != null && code.isJsonPrimitive() && code.getAsInt() == 0;
            }
        } catch (RuntimeException ignored) {
        }
        return false;
    }

    private JsonObject buildBody(Context context, JsonArray events) {
        final JsonObject obj = new JsonObject();
        obj.addProperty("app_id", IGGAgent.getAppId(context));
        obj.addProperty("duid", IGGAgent.getDuid(context));
        obj.addProperty("user_id", IGGAgent.getUserId(context));
        obj.addProperty("seq", seq != 0 ? seq : LibUtils.getAppVersionCode(context));
        obj.addProperty("timestamp", ServerTime.getServerTime());
        obj.add("events", events);
        return obj;
    }

    /**
     * Adds the user, device and app fields that the launch-type events carry.
     */
    public static void addCommonParams(Context context, JsonObject obj) {
        obj.addProperty("user_id", IGGAgent.getUserId(context));
        obj.addProperty("duid", IGGAgent.getDuid(context));
        obj.addProperty("app_version", LibUtils.getAppVersionCode(context));
        obj.addProperty("channel", IGGAgent.getChannel(context));
        obj.addProperty("language", IGGAgent.getLanguage(context));
        obj.addProperty("os_version", Build.VERSION.RELEASE);
        obj.addProperty("device_model", DeviceUtil.getDeviceModel());
        obj.addProperty("memory", IGGAgent.getMemory(context));
        obj.addProperty("storage", IGGAgent.getStorage(context));
    }

    /**
     * A random number from 0 to bound - 1.
     */
    public static int randomInt(int bound) {
        return LibUtils.random.nextInt(bound);
    }
}
