package com.syvitia.libs.base.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 共享的Gson对象
 */
public class GsonUtils {
    private static Gson gson;
    public static Gson getGson() {
        // The instance is built on the first call and reused afterwards.
        if(gson==null) {
            GsonBuilder builder = new GsonBuilder();
            builder.c();
            gson = builder.create();
        }
        return gson;
    }
}
