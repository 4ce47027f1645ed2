/*
 * Turns the device locale into the language code string used by the SDK. Script suffixes decide
 * the Chinese variants, a fixed table then maps language and country, and any other language
 * passes through unchanged.
 */
package com.jalvator.ads.ad.utils;

import java.util.Locale;

public class LangUtil {
    public static String getLangCode() {
        return resolveLangCode(DeviceUtil.getLocale());
    }

    private static String mapLocaleCode(String language, String countryCode) {
        // The country check comes first and ignores the language, so any locale whose country is
        // in the list, e.g. en with KZ, maps to "ru".
        if (isRussianRegion(language, countryCode)) {
            return "ru";
        } else if ("zh".equals(language) && "CN".equals(countryCode)) {
            return "zh_CN";
        } else if ("zh".equals(language) && "TW".equals(countryCode)) {
            return "zh_TW";
        } else if ("ko".equals(language)) {
            return "kr";
        } else if ("in".equals(language)) {
            return "id";
        } else if ("ja".equals(language)) {
            return "jp";
        } else if ("ar".equals(language)) {
            return "arb";
        } else if ("vi".equals(language)) {
            return "vn";
        } else if ("ua".equals(language)) {
            return "uk";
        } else if ("pt".equals(language)) {
            return "pt_br";
        } else if ("es".equals(language)) {
            return "es_la";
        } else {
            return language;
        }
    }

    public static String resolveLangCode(Locale locale) {
        String langCode;
        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            // The country is read from the device locale, not from the locale argument.
            String country = DeviceUtil.getCountry();
            // Locale.toString appends a script as "_#Hant" or "_#Hans", so zh_HK_#Hant gives
            // zh_TW. A zh locale without a script falls back to the country table, where any
            // country other than CN or TW leaves plain "zh".
            if (locale.toString().endsWith("_#Hant")) {
                // zh_Hant
                return language + "_TW";
            } else if (locale.toString().endsWith("_#Hans")) {
                // zh_Hans
                return language + "_CN";
            }

            langCode = mapLocaleCode(language, country);
        } else {
            // other lang
            langCode = mapLocaleCode(language, DeviceUtil.getCountry());
        }

        if (langCode != null) {
            return langCode;
        }
        return "";

    }

    // 俄语或使用俄语的地区
    private static boolean isRussianRegion(String language, String country) {
        return "AM".equals(country)
                || "GE".equals(country)
                || "UA".equals(country)
                || "TJ".equals(country)
                || "KZ".equals(country)
                || "BY".equals(country)
                || "AZ".equals(country)
                || "TM".equals(country)
                || "KG".equals(country)
                || "ru".equalsIgnoreCase(language);
    }
}
