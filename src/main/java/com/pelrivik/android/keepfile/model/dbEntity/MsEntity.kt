/*
 * Room entity for one scanned file: media id, display name, modification time in seconds, data,
 * size, extension and category.
 */
package com.pelrivik.android.keepfile.model.dbEntity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.pelrivik.android.keepfile.model.FileCategory

/**
 * description ： 扫描到的文件信息，表示某一个文件
 */

@Entity(
    indices = [
        Index(value = ["mediaId"], unique = true)
    ]
)
/**
 * The unique mediaId index rejects repeated ids. SQLite still lets several rows keep a null
 * mediaId.
 */
data class MsEntity(
    @ColumnInfo
    var mediaId: Long?,
    @ColumnInfo
    var displayName: String = "",
    @ColumnInfo
    var dateModifiedInSeconds: Long = 0,
    @ColumnInfo
    var data: String = "",
    @ColumnInfo
    var size: Long = 0,
    @ColumnInfo
    var ext: String = "",
    @ColumnInfo
    var category: FileCategory = FileCategory.UNDEFINE

) {
    /**
     * This is kept out of equals and hashCode. Room assigns it on insert while it stays 0.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

}
