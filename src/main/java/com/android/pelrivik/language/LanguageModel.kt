/*
 * Holds one language entry as four read-only strings: upload locale, settings display name,
 * Android locale and country. Each constructor fills more of these fields than the one before it,
 * and any field a constructor does not take stays an empty string.
 */
package com.android.pelrivik.language

class LanguageModel {
    private var androidLocal = ""
    private var country = ""
    private var uploadLocal = ""
    private var settingDisplayName = ""
    fun getAndroidLocal(): String {
        return androidLocal
    }

    fun getCountry(): String {
        return country
    }

    fun getSettingDisplayName(): String {
        return settingDisplayName
    }

    fun getUploadLocal(): String {
        return uploadLocal
    }

    /**
     * Leaves androidLocal and country empty, so getAndroidLocal and getCountry return "" for
     * entries built this way.
     */
    constructor(i: Int, uploadLocal: String, settingDisplayName: String) {
        this.uploadLocal = uploadLocal
        this.settingDisplayName = settingDisplayName
    }

    constructor(i: Int, uploadLocal: String, settingDisplayName: String, androidLocal: String) {
        this.uploadLocal = uploadLocal
        this.settingDisplayName = settingDisplayName
        this.androidLocal = androidLocal
    }

    /**
     * This is the only constructor that sets country.
     */
    constructor(i: Int, uploadLocal: String, settingDisplayName: String, androidLocal: String, country: String) {
        this.uploadLocal = uploadLocal
        this.settingDisplayName = settingDisplayName
        this.androidLocal = androidLocal
        this.country = country
    }
}
