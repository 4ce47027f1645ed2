/*
 * Builds one Room database over four tables and hands out a data access object for each.
 * getInstance and getDatabase create it lazily from the application context under a lock and cache
 * it in a volatile field, which setInstance can also overwrite. The migration objects step the
 * schema from version 1 to 4, and buildDatabase registers them all so an older file on disk is
 * upgraded in order.
 */
package com.pelrivik.android.keepfile.module.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.keepfile.model.dbEntity.CachePathEntity
import com.pelrivik.android.keepfile.model.dbEntity.InstallEntity
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity
import com.pelrivik.android.keepfile.model.dbEntity.SpaceEntity

/**
 * @Message:room数据库入口
 */
@Database(
    entities = [MsEntity::class, SpaceEntity::class, InstallEntity::class, CachePathEntity::class],
    version = 4,
    exportSchema = false
)
@TypeConverters(value = [Convert::class])
abstract class KeepFileDb : RoomDatabase() {

    abstract fun msDao(): MsDao

    abstract fun spaceDao(): SpaceDao

    abstract fun installDao(): InstallDao

    abstract fun cachePathDao(): CachePathDao

    companion object {

        /**
         * Volatile so a database published by one thread inside the lock is seen by threads that
         * read the field without locking.
         */
        @Volatile
        private var instance: KeepFileDb? = null

        /**
         * Replaces the cached database; passing null makes the next getDatabase call build a fresh
         * one.
         */
        fun setInstance(database: KeepFileDb?) {
            instance = database
        }

        /**
         * Callers dereference the result directly, so the database is built on first use.
         */
        fun getInstance(): KeepFileDb {
            return getDatabase()
        }

        /**
         * Double-checked locking: the field is read once without the lock and again inside it, so
         * two threads racing on first use build only one database.
         */
        fun getDatabase(): KeepFileDb {
            var db = instance
            if (db == null) {
                synchronized(this) {
                    val baseApp = BaseApp.getInstance().getApplication()
                    db = instance
                    if (db == null) {
                        db = buildDatabase(baseApp)
                        setInstance(db)
                    }
                }
            }
            return db!!
        }

        /**
         * Adds the SpaceEntity and InstallEntity tables for databases created at version 1.
         */
        private val migration1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `SpaceEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT not null, `time` INTEGER not null, `time_ymd` INTEGER not null, `month` INTEGER not null, `week` INTEGER not null, `day` INTEGER not null, `hour` INTEGER not null, `space` INTEGER not null, `space_gb` REAL not null )"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `InstallEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT not null, `time` INTEGER not null, `time_ymd` INTEGER not null, `pkg_name` TEXT not null, `is_install` INTEGER not null )"
                )
            }
        }

        private val migration2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `CachePathEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT not null, `cacheType` TEXT not null, `path` TEXT not null, `pkgName` TEXT not null)")
                // Unique on path, which lets the REPLACE insert in CachePathDao overwrite the row
                // already stored for that path.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_CachePathEntity_path ON \"CachePathEntity\" (\"PATH\" ASC)")
            }
        }

        private val migration3To4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Every MsEntity row is cleared first, because creating a unique index fails while
                // rows still share a mediaId.
                database.execSQL("DELETE FROM `MsEntity`")
                database.execSQL("DROP INDEX IF EXISTS index_MsEntity_data_ext")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_MsEntity_data_ext ON \"MsEntity\" (\"mediaId\" ASC)")
            }
        }

        fun getMigration1To2(): Migration {
            return migration1To2
        }

        fun getMigration2To3(): Migration {
            return migration2To3
        }

        fun getMigration3To4(): Migration {
            return migration3To4
        }

        private fun buildDatabase(appContext: Context): KeepFileDb {
            return Room.databaseBuilder(
                appContext.applicationContext,
                KeepFileDb::class.java, "keep_file.db"
            )
                .addMigrations(getMigration1To2(), getMigration2To3(), getMigration3To4())
                .build()
        }
    }


}
