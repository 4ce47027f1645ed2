/*
 * Snapshots device, app and SDK descriptors when constructed, reading the context from the global
 * config, then the SDK manager's config, ADLibUtils and android.os.Build. toJsonObject turns that
 * snapshot into a Gson object on its first call and returns the same object on later calls.
 * toString flattens that object into key=value text. ADEvent2HttpBuild signs the text form and
 * embeds the object form, so both views carry identical values.
 */
package com.jalvator.ads.ad.statistics;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvator.ads.ad.common.NetWorkTypeUtils;
import com.jalvator.ads.ad.utils.ADLibUtils;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optConfig.OptAdGlobalConfig;
import com.jalvator.ads.optSdkMgr.OptAdSdkMgr;

import java.util.Map;

public class ADEvent2HttpBodyProperty {
    private int os;
    private String deviceId;
    private String guid;
    private String deviceModel;
    private String sysLang; // 系统语言
    private String networkType;
    private String appLang; // app 显示的语言
    private String sysVersion;
    private String appVersion;
    private String sdkVersion;
    private String appVersionCode;
    private String sdkVersionCode;
    private int screenWidth;
    private int screenHeight;
    private String channel;
    private String brand = ""; // 手机厂商
    /**
     * Null until the first toJsonObject call. After that the same instance is returned, so
     * anything a caller adds to it is seen by every later call on this snapshot.
     */
    private JsonObject cachedJson;

    public ADEvent2HttpBodyProperty() {
        Context context = OptAdGlobalConfig.getInstance().getContext();
        os = 1;
        deviceId = ADLibUtils.getAdInfoPrimary(context);
        guid = ADLibUtils.getAdInfoSecondary(context);
        deviceModel = ADLibUtils.getDeviceModel();
        sysLang = ADLibUtils.getDeviceLanguage();
        networkType = NetWorkTypeUtils.getNetworkTypeName(context);
        appLang = OptAdSdkMgr.getInstance().getConfig().getAppLanguage();
        sysVersion = Build.VERSION.RELEASE;
        sdkVersionCode = String.valueOf(101251600);
        sdkVersion = "1.25.16.0";
        screenWidth = ADLibUtils.getScreenWidth();
        screenHeight = ADLibUtils.getScreenHeight();
        channel = OptAdSdkMgr.getInstance().getConfig().getChannel();
        appVersionCode = String.valueOf(ADLibUtils.getAppVersionCode(context));
        appVersion = ADLibUtils.getAppVersionName(context);
        // toLowerCase() with no Locale argument follows the device's default locale.
        brand = Build.BRAND.toLowerCase();
    }

    public JsonObject toJsonObject() {
        if (cachedJson == null) {
            JsonObject jo = new JsonObject();
            jo.addProperty("os", os);
            jo.addProperty("device_id", deviceId);
            jo.addProperty("guid", guid);
            // user_id is always sent as an empty string; no field feeds it.
            jo.addProperty("user_id", "");
            jo.addProperty("device_model", deviceModel);
            jo.addProperty("sys_lang", sysLang);
            jo.addProperty("network_type", networkType);
            jo.addProperty("app_lang", appLang);
            jo.addProperty("sys_version", sysVersion);
            jo.addProperty("app_version", appVersion);
            jo.addProperty("sdk_version", sdkVersion);
            jo.addProperty("appvcode", appVersionCode);
            jo.addProperty("sdkvcode", sdkVersionCode);
            jo.addProperty("screen_width", screenWidth);
            jo.addProperty("screen_height", screenHeight);
            jo.addProperty("channel", channel);
            jo.addProperty("brand", brand);
            cachedJson = jo;
        }
        return cachedJson;
    }

    @Override
    public String toString() {
        StringBuilder bs = new StringBuilder();
        JsonObject jo = toJsonObject();

        AdLog.e("======", "jo = " + jo);

        // Gson keeps insertion order, so the text follows the addProperty order above, and pairs
        // are joined with no separator. For example, os 1 and a device_id of "d1" start the text
        // as "os=1device_id=d1".
        for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
            if (entry == null) {
                continue;
            }

            JsonElement jsonElement = entry.getValue();
            // A field that was null is stored by addProperty as JSON null. value is then null, and
            // StringBuilder.append writes the four letters "null" for it.
            String value = jsonElement == null || jsonElement.isJsonNull() ? null : jsonElement.getAsString();

            bs.append(entry.getKey());
            bs.append("=");
            bs.append(value);
        }

        String s = bs.toString();
        AdLog.e("======", "bs = " + s);
        return s;
    }
}
