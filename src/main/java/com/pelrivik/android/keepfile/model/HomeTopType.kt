/*
 * Home-top entry kinds; HomeTopEntity parcels them by ordinal, so order matters.
 */
package com.pelrivik.android.keepfile.model

enum class HomeTopType {
    IMG, VIDEO, DOC, MUSIC, APK, ZIP, DOWNLOAD,SECRET,MORE,APP
}
