/*
 * Turns content Uris into file paths in three independent ways. The first reads the MediaStore
 * DATA column. The second copies the content into the external cache directory under its display
 * name. The third resolves a FileProvider Uri by calling FileProvider's private path strategy
 * through reflection. The public methods return null on failure and log exceptions through ALog
 * instead of throwing them. copyToCache relies on getDisplayName to name the copy.
 */
package com.pelrivik.android.keepfile.uitls

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.lang.reflect.InvocationTargetException

object UriUtils {

    private fun getDisplayName(context: Context, uri: Uri): String? {
        val returnCursor =
            context.contentResolver.query(uri, null, null, null, null)
        if (returnCursor != null) {
            try {
                // Reads only the first row. With an empty cursor or no DISPLAY_NAME column,
                // getString can throw, and copyToCache catches that.
                val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                returnCursor.moveToFirst()
                return returnCursor.getString(nameIndex)
            } finally {
                // Closes the cursor even when getString throws.
                returnCursor.close()
            }
        }
        return null
    }

    fun getDataPath(contentUri: Uri, contentResolver: ContentResolver): String? {
        var path: String? = null
        try {
            // Providers that do not expose the DATA column either return null here or throw, and
            // the exception is caught, so the result is null.
            val proj = arrayOf(MediaStore.Audio.Media.DATA)
            val cursor = contentResolver.query(
                contentUri,
                proj,
                null,
                null,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndex(proj[0])
                path = cursor.getString(column_index)
            }
            cursor?.close()
        } catch (e: Exception) {
            ALog.logException(e)
        }
        return path
    }

    /**
     * 拷贝文件到本地
     */
    fun copyToCache(context: Context, uri: Uri): String? {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        var filePath: String? = null
        try {
            val fileName = getDisplayName(
                context,
                uri
            )
            // Without a display name nothing is copied and null is returned.
            if (!TextUtils.isEmpty(fileName)) {
                val cacheDir = context.externalCacheDir
                // 只取文件名部分，防止写到缓存目录之外
                val file = File(cacheDir, File(fileName!!).name)
                inputStream = context.contentResolver.openInputStream(uri)
                // An existing file with the same name is truncated and overwritten.
                outputStream = FileOutputStream(file)
                var read: Int
                val buffer = ByteArray(4096)
                // The loop ends when read returns -1 at the end of the stream.
                while (inputStream!!.read(buffer).also { read = it } > 0) {
                    outputStream.write(buffer, 0, read)
                    outputStream.flush()
                }
                // Assigned only after the copy finishes, so an exception anywhere above leaves the
                // result null.
                filePath = file.absolutePath
            } else {
                ALog.error("getFilePathFromStream fileName is null")
            }
        } catch (e: Exception) {
            ALog.logException(e)
        } finally {
            // Close failures are logged, not thrown, and do not change the returned path.
            try {
                inputStream?.close()
                outputStream?.flush()
                outputStream?.close()
            } catch (e: Exception) {
                ALog.logException(e)
            }
        }
        return filePath
    }

    /**
     * 根据Uri获取真实存储的路径，通过反射获取[FileProvider.PathStrategy]来获取真实的路径
     */
    fun getFilePathFromProvider(context: Context, uri: Uri): String? {
        try {
            // Scans the providers of every installed package for one whose authority is a
            // substring of the Uri's authority.
            val list = context.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
            if (list != null) {
                val cls = FileProvider::class.java.name
                for (pi in list) {
                    val infoList = pi.providers
                    if (infoList != null && infoList.isNotEmpty()) {
                        for (info in infoList) {
                            if (uri.authority?.contains(info.authority) == true) {
                                // Only the AndroidX FileProvider class or its support-library name
                                // qualifies. Another class with a matching authority still ends
                                // the inner loop without a result.
                                if (info.name.equals(cls, ignoreCase = true) || info.name == "android.support.v4.content.FileProvider") {
                                    try {
                                        // getPathStrategy is invoked with a null receiver, as for
                                        // a static method, after setAccessible is applied.
                                        val method = FileProvider::class.java.getDeclaredMethod(
                                            "getPathStrategy",
                                            Context::class.java,
                                            String::class.java
                                        )
                                        method.isAccessible = true
                                        val pathStrategy = method.invoke(
                                            null,
                                            context,
                                            uri.authority
                                        )
                                        if (pathStrategy != null) {
                                            // PathStrategy is looked up by its binary nested-type
                                            // name so that its getFileForUri can be called
                                            // reflectively.
                                            val pathClass = Class.forName(FileProvider::class.java.name + "\$PathStrategy")
                                            val getFileForUri = pathClass.getDeclaredMethod("getFileForUri", Uri::class.java)
                                            getFileForUri.isAccessible = true
                                            val file = getFileForUri.invoke(pathStrategy, uri)
                                            // A result that is not a File falls through to the
                                            // break, and the method ends with null unless a later
                                            // package matches.
                                            if (file is File) {
                                                return file.getAbsolutePath()
                                            }
                                        }
                                        break
                                    } catch (e: NoSuchMethodException) {
                                        ALog.logException(e)
                                    } catch (e: InvocationTargetException) {
                                        ALog.logException(e)
                                    } catch (e: IllegalAccessException) {
                                        ALog.logException(e)
                                    } catch (e: ClassNotFoundException) {
                                        ALog.logException(e)
                                    }
                                }
                                // Leaves only the inner loop, so the scan continues with later
                                // packages.
                                break
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            ALog.logException(e)
        }
        return null
    }
}
