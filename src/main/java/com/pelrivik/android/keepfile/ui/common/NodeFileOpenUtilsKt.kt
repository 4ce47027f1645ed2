package com.pelrivik.android.keepfile.ui.common

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

// Content URI through the app's FileProvider on API 24+, plain file URI otherwise or when that fails
fun File.getFileUri(context: Context): Uri? {
    // Returns null only if building even the plain file URI throws.
    return try {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The authority must match the FileProvider in the manifest. Files outside its
                // paths throw and fall back to a file URI.
                FileProvider.getUriForFile(context,
                        context.packageName + ".fileprovider", this)
            } catch (e: Throwable) {
                Uri.fromFile(this)
            }
        } else {
            Uri.fromFile(this)
        }
    } catch (e: Throwable) {
        null
    }
}
