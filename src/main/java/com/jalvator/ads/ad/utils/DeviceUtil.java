/*
 * Reads device details: the carrier operator string and mcc/mnc cached in static fields, a display
 * name built from brand and model, and the current locale with its country and language. Only
 * loadMccMnc fills mcc and mnc, so getMcc and getMnc return 0 until it has been called.
 */
package com.jalvator.ads.ad.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalvator.ads.report.LocaleUtils;

import java.util.Locale;

/**
 * 获取设备相关信息
 */
public class DeviceUtil {
    private static String networkOperator = "";
    private static int mcc = 0;
    private static int mnc = 0;

    // 获取当前的运营商
    public static String getNetworkOperator(Context context) {
        // The operator is cached only once it is non-empty, so an empty result is queried again
        // next time; context must not be null.
        if (TextUtils.isEmpty(networkOperator)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkOperator = telephonyManager.getNetworkOperator();
        }
        return networkOperator;
    }

    // mcc mnc
    public static void loadMccMnc(Context context) {
        try {
            Configuration configuration = context.getResources().getConfiguration();
            mcc = configuration.mcc;
            mnc = configuration.mnc;
            // Android reports a real mnc of 00 as MNC_ZERO, because 0 means undefined. This folds
            // it back to 0, so both cases read as 0.
            mnc = mnc == Configuration.MNC_ZERO ? 0 : mnc;
        }catch (Exception e){

        }
    }

    // 设备型号
    public static String getDeviceName() {
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            String manufacturer = Build.BRAND;
            // The brand is prefixed only when the model does not already contain it, compared
            // case-insensitively, so a model "abc 10" from brand "ABC" is returned as is.
            if (model.toLowerCase().contains(manufacturer.toLowerCase())) {
                return model;
            } else {
                return manufacturer + " " + model;
            }
        } else {
            return "";
        }
    }

    public static String getCountry() {
        Locale locale = getLocale();
        return locale.getCountry();
    }

    public static String getLanguage() {
        Locale locale = getLocale();
        return locale.getLanguage();
    }

    public static Locale getLocale() {
        Configuration configuration = LocaleUtils.getConfiguration();
        Locale defaultLocale = LocaleUtils.getLocale(configuration);
        // From API 24, the first entry of the configuration's locale list replaces the LocaleUtils
        // default when the list is not empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = configuration.getLocales();
            defaultLocale = locales.size() > 0 ? locales.get(0) : defaultLocale;
        }
        return defaultLocale;
    }


    public static int getMcc() {
        return mcc;
    }

    public static int getMnc() {
        return mnc;
    }
}
