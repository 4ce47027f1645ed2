package com.pelrivik.android.keepfile.model

/**
 * Adding a value breaks the exhaustive when in MsBaseInfo.newInstance until it is handled there.
 */
enum class FileCategory {
    IMG, VIDEO, DOC, AUDIO, APK, ZIP, UNDEFINE, FOLDER, VOLUME
}
