package com.syvitia.libs.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 共享的Gson对象
 */
public class GsonUtils {
    private static final GsonUtils instance = new GsonUtils();
    // Built once when the class loads; Kotlin reads it as GsonUtils.gson.
    public static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        gson = builder.create();
    }

    public static Gson getGson() {
        return gson;
    }

    public static GsonUtils getInstance() {
        return instance;
    }

    // JSON text of obj, as kept in local storage (SharedPreferences).
    public String toLocalJson(Object obj) {
        return gson.toJson(obj);
    }
}
