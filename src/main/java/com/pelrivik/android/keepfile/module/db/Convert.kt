/*
 * Lets Room store FileCategory as an integer column: the enum's ordinal is written, and reading
 * maps the integer back to the constant with that ordinal.
 */
package com.pelrivik.android.keepfile.module.db

import androidx.room.TypeConverter

import com.pelrivik.android.keepfile.model.FileCategory

class Convert {
    @TypeConverter
    fun fromFileCategory(fileCategory: FileCategory): Int {
        return fileCategory.ordinal
    }

    @TypeConverter
    fun toFileCategory(ordinal: Int): FileCategory {
        // Any integer matching none of the listed ordinals, such as a negative value, comes back
        // as UNDEFINE; since ordinals are stored, reordering the enum changes what saved rows read
        // as.
        return when (ordinal) {
            FileCategory.IMG.ordinal -> {
                FileCategory.IMG
            }
            FileCategory.VIDEO.ordinal -> {
                FileCategory.VIDEO
            }
            FileCategory.DOC.ordinal -> {
                FileCategory.DOC
            }
            FileCategory.AUDIO.ordinal -> {
                FileCategory.AUDIO
            }
            FileCategory.APK.ordinal -> {
                FileCategory.APK
            }
            FileCategory.ZIP.ordinal -> {
                FileCategory.ZIP
            }
            FileCategory.FOLDER.ordinal -> {
                FileCategory.FOLDER
            }
            FileCategory.VOLUME.ordinal -> {
                FileCategory.VOLUME
            }
            else -> {
                FileCategory.UNDEFINE
            }
        }
    }
}
