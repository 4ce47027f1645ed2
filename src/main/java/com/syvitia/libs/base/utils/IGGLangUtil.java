/*
 * Exposes the common IGGLangUtil language code under this package.
 */
package com.syvitia.libs.base.utils;

public class IGGLangUtil {
    /**
     * 中国简体(zh_CN) 中国繁体(zh_TW)
     */
    public static String getCurrentLanguage(){
        return com.syvitia.common.lang.IGGLangUtil.getCurrentLanguage();
    }
}
