/*
 * APK file entry, recognised only by the extension apk.
 */
package com.pelrivik.android.keepfile.model

class MsApkInfo : MsFileInfo() {

    companion object {
        val extensions = setOf("apk")
    }

    override var category: FileCategory = FileCategory.APK
}
