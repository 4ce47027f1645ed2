/*
 * Enumerates the pages or categories an operation can be reported as coming from, with UNKNOWN
 * among them.
 */
package com.pelrivik.android.keepfile.constant

enum class OpPageFrom {
    UNKNOWN,
    RECENT,
    FILE_MANAGER,
    PHOTO,
    VIDEO,
    DOC,
    MUSIC,
    APK,
    ZIP,
    SECRET,
    WHATSAPP,
    INSTAGRAM,
    WECHAT,
    FACEBOOK,
    MESSENGER,
    TWITTER,
    RECENT_MORE
}
