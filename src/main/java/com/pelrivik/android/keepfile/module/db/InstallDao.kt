/*
 * Records install rows and counts those whose time lies between two bounds, both inclusive, and
 * whose is_install column is 0.
 */
package com.pelrivik.android.keepfile.module.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.pelrivik.android.keepfile.model.dbEntity.InstallEntity

@Dao
interface InstallDao {
    @Insert
    fun insert(install: InstallEntity)

    @Query("SELECT COUNT(*) FROM InstallEntity WHERE time >= :startTime and time <= :endTime and is_install = 0")
    fun countBetween(startTime: Long, endTime: Long) : Int

}
