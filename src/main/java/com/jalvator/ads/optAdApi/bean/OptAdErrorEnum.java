package com.jalvator.ads.optAdApi.bean;

/**
 * SDK error codes handed to the app. Load errors are -20xx and show errors -30xx; the literal codes
 * the loaders use (-2004 platform not initialised, -2006 exception, -2007 no adapter, -2009 retry)
 * are left free.
 */
public enum OptAdErrorEnum {
    ERROR_LOAD_NO_SDK_INIT(-2001, "load failed, sdk not initialized"),
    ERROR_LOAD_NO_CONFIG(-2002, "load failed, no config for placement"),
    ERROR_LOAD_TIME_OUT(-2003, "load failed, time out"),
    ERROR_LOAD_WF_NO_AD(-2005, "load failed, no ad in waterfall"),
    ERROR_NO_NETWORK(-2008, "load failed, no network"),
    ERROR_INIT_PLATFORM_APPLICATION(-2010, "platform init failed, context is not an application"),
    ERROR_INIT_PLATFORM_NOT_SUPPORTED(-2011, "platform not supported"),

    ERROR_SHOW_ERROR_NOT_INIT(-3001, "show failed, platform not initialized"),
    ERROR_SHOW_ERROR_NOT_LOAD(-3002, "show failed, ad not loaded"),
    ERROR_SHOW_ERROR_IS_EXPIRED(-3003, "show failed, ad expired"),
    ERROR_SHOW_ERROR_IS_NULL(-3004, "show failed, ad is null"),
    ERROR_SHOW_ERROR_CALL_SHOW_ERROR(-3005, "show failed, show call threw"),
    ERROR_SHOW_ERROR_NO_AD(-3006, "show failed, no ad in cache"),
    ERROR_SHOW_ERROR_BACKGROUND_SHOW(-3007, "show failed, app in background"),
    ERROR_SHOW_ERROR_TIME_OUT(-3008, "show failed, time out");

    private final int code;
    private final String msg;

    OptAdErrorEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
