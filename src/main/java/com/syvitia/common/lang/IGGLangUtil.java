/*
 * Turns the device locale into the language code string the rest of the program uses.
 * getCurrentLanguage passes DeviceUtil's locale to getLanguageCode, which handles Chinese script
 * subtags first and otherwise defers to mapLanguageCode. A CIS country or Russian language wins
 * over every other mapping rule, and a null locale yields an empty string.
 */
package com.syvitia.common.lang;

import com.syvitia.common.DeviceUtil;

import java.util.Locale;

/**
 * 语言工具类
 */
public class IGGLangUtil {

    /**
     * 获取设备当前语言对应的国际化编码
     *
     * @return 国际化编码
     */
    public static String getCurrentLanguage() {
        Locale locale = getDeviceLocale();
        return getLanguageCode(locale);
    }

    /**
     * 获取设备当前使用的语言
     *
     * @return 语言Locale
     */
    public static Locale getDeviceLocale() {
        return DeviceUtil.getLocale();
    }


    /**
     * 将区域设置转换为国际化编码
     *
     * @param locale 区域设置
     * @return 国际化编码
     */
    public static String getLanguageCode(Locale locale) {
        if (null != locale) {
            String language = locale.getLanguage();

            String default_language_code = null;

            String countryTag = null;
            /* 如果是中文 判断区分简体中文、繁体中文
            	中国繁体(Region:TW part2:#Hant) 中国简体(Region:CN part2:#Hans) */
            if ("zh".equals(language)) {
                countryTag = DeviceUtil.getLocaleTag();
                // A zh locale whose string form ends in _#Hant, such as zh_TW_#Hant, returns zh_TW
                // at once; _#Hans likewise returns zh_CN.
                if (locale.toString().endsWith("_#Hant")) {
                    return language + "_TW";
                } else if (locale.toString().endsWith("_#Hans")) {
                    return language + "_CN";
                } else {
                    // Chinese without a script subtag relies on the country tag, so zh with tag CN
                    // gives zh_CN, while zh with tag HK falls through to plain zh.
                    default_language_code = mapLanguageCode(language, countryTag);
                }
            } else {
                countryTag = DeviceUtil.getLocaleTag();
                default_language_code = mapLanguageCode(language, countryTag);
            }

            if (null != default_language_code) {
                return default_language_code;
            }
        }

        return "";
    }

    // 中国简体(zh_CN) 中国繁体(zh_TW)
    private static String mapLanguageCode(String lang, String countryCode) {
        // Checked before any language rule, so English with country tag KZ still maps to ru.
        if (isCisRegion(lang, countryCode)) {
            return "ru";
        }
        if ("zh".equals(lang) && "CN".equals(countryCode)) {
            return "zh_CN";
        } else if ("zh".equals(lang) && "TW".equals(countryCode)) {
            return "zh_TW";
        } else if ("ko".equals(lang)) {
            // Renames some codes to this program's own forms, e.g. ko becomes kr and ja becomes
            // jp; pt and es always get pt_br and es_la unless the CIS check matched. Other
            // languages pass through unchanged.
            return "kr";
        } else if ("in".equals(lang)) {
            return "id";
        } else if ("ja".equals(lang)) {
            return "jp";
        } else if ("ar".equals(lang)) {
            return "arb";
        } else if ("vi".equals(lang)) {
            return "vn";
        } else if ("ua".equals(lang)) {
            return "uk";
        } else if("pt".equals(lang)){
            return "pt_br";
        } else if ("es".equals(lang)){
            return "es_la";
        } 
        return lang;
    }

    /**
     * True for nine listed country tags, or for Russian in any letter case; the tag comparison is
     * case-sensitive, so kz does not match.
     */
    private static boolean isCisRegion(String lang, String cc) {
        return "AM".equals(cc) || "GE".equals(cc) || "UA".equals(cc) || "TJ".equals(cc) || "KZ".equals(cc) || "BY".equals(cc) ||
                "AZ".equals(cc) || "TM".equals(cc) || "KG".equals(cc) || "ru".equalsIgnoreCase(lang);
    }
}
