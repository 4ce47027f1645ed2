/*
 * Room database with four tables (MsEntity, SpaceEntity, InstallEntity, CachePathEntity) at schema
 * version 4. The open delegate creates or drops the tables and checks an existing file against the
 * expected layout before Room hands out connections. The invalidation tracker and clearAllTables
 * list the same four tables, and each DAO accessor creates its DAO lazily, once per database
 * instance.
 */
package com.pelrivik.android.keepfile.module.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation for KeepFileDb, found by Room.databaseBuilder through its name.
 * The tables follow the entity annotations; tables reached through the 1→2, 2→3 and 3→4
 * migrations validate against the same description.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class KeepFileDb_Impl extends KeepFileDb {
  // Hashes of the four entity schemas, computed the way Room's compiler does; the first one is
  // written to room_master_table and either one is accepted when an existing file is opened.
  private static final String IDENTITY_HASH = "599273ab5758ac8b04fe2bb6cd0543d7";

  private static final String LEGACY_IDENTITY_HASH = "0c8c7ee533593498cc122cd98d8b12ce";

  // Volatile so that the unlocked first read in the accessor below sees a fully built DAO
  // published by another thread.
  private volatile MsDao _msDao;

  private volatile SpaceDao _spaceDao;

  private volatile InstallDao _installDao;

  private volatile CachePathDao _cachePathDao;

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 4 is the version that Room compares with the file's stored version to decide which
    // migrations to run. The two hashes are checked against the row in room_master_table.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(4, IDENTITY_HASH, LEGACY_IDENTITY_HASH) {
      @Override
      public void createAllTables(final SQLiteConnection connection) {
        // A fresh file gets the version 4 schema directly; the migrations only run on older files.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `MsEntity` (`mediaId` INTEGER, `displayName` TEXT NOT NULL, `dateModifiedInSeconds` INTEGER NOT NULL, `data` TEXT NOT NULL, `size` INTEGER NOT NULL, `ext` TEXT NOT NULL, `category` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // SQLite treats NULLs as distinct in a unique index, so many rows may have a null mediaId,
        // but two rows can't share the same non-null one.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_MsEntity_mediaId` ON `MsEntity` (`mediaId`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `SpaceEntity` (`time` INTEGER NOT NULL, `time_ymd` INTEGER NOT NULL, `month` INTEGER NOT NULL, `week` INTEGER NOT NULL, `day` INTEGER NOT NULL, `hour` INTEGER NOT NULL, `space` INTEGER NOT NULL, `space_gb` REAL NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `InstallEntity` (`time` INTEGER NOT NULL, `time_ymd` INTEGER NOT NULL, `pkg_name` TEXT NOT NULL, `is_install` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `CachePathEntity` (`cacheType` TEXT NOT NULL, `path` TEXT NOT NULL, `pkgName` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // With this unique index, an OR REPLACE insert of an existing path deletes the old row
        // before writing the new one, and the new row gets a new id.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_CachePathEntity_path` ON `CachePathEntity` (`path`)");
        // The master table holds a single row with id 42. OR REPLACE rewrites that row instead of
        // adding a second one when this runs again.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(final SQLiteConnection connection) {
        // Only the four entity tables are dropped; room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `MsEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `SpaceEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `InstallEntity`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `CachePathEntity`");
      }

      // Left empty, so a new file starts with empty tables and no seed rows.
      @Override
      public void onCreate(final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(final SQLiteConnection connection) {
        // Sets up change tracking on every open, so observers registered through the invalidation
        // tracker are told about later writes.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(final SQLiteConnection connection) {
        // Runs before any migration step and removes Room's FTS sync triggers; none of the tables
        // created above is an FTS table.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(final SQLiteConnection connection) {
      }

      // Each table's expected TableInfo is compared with the one read from the file, in the order
      // MsEntity, SpaceEntity, InstallEntity, CachePathEntity. The first mismatch returns false
      // with both descriptions in the message, so later tables are not checked; the true result at
      // the end is reached only when all four match.
      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(final SQLiteConnection connection) {
        // Index names only have to share the index_ prefix, so the index_MsEntity_data_ext index
        // made by migration 3→4 on mediaId matches index_MsEntity_mediaId.
        final Map<String, TableInfo.Column> _columnsMsEntity = new HashMap<String, TableInfo.Column>(8);
        // The Column arguments are name, declared type, not-null flag, primary key position (0 for
        // none) and default value. A nullable mediaId here matches the plain INTEGER column in
        // createAllTables.
        _columnsMsEntity.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsEntity.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsEntity.put("dateModifiedInSeconds", new TableInfo.Column("dateModifiedInSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsEntity.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsEntity.put("ext", new TableInfo.Column("ext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMsEntity.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks id as the only primary key column; it must stay the single primary key
        // for the comparison to pass.
        _columnsMsEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysMsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesMsEntity = new HashSet<TableInfo.Index>(1);
        // The expected index is unique, on mediaId alone, in ascending order, matching the CREATE
        // UNIQUE INDEX statement above.
        _indicesMsEntity.add(new TableInfo.Index("index_MsEntity_mediaId", true, Arrays.asList("mediaId"), Arrays.asList("ASC")));
        final TableInfo _infoMsEntity = new TableInfo("MsEntity", _columnsMsEntity, _foreignKeysMsEntity, _indicesMsEntity);
        // TableInfo.read builds a description from SQLite's own metadata for the table. equals
        // then compares columns, foreign keys and indices with the expected description.
        final TableInfo _existingMsEntity = TableInfo.read(connection, "MsEntity");
        if (!_infoMsEntity.equals(_existingMsEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "MsEntity(com.pelrivik.android.keepfile.model.dbEntity.MsEntity).\n"
                  + " Expected:\n" + _infoMsEntity + "\n"
                  + " Found:\n" + _existingMsEntity);
        }
        // SpaceEntity has nine columns and an empty index set. space_gb is the only REAL column,
        // and all columns are NOT NULL.
        final Map<String, TableInfo.Column> _columnsSpaceEntity = new HashMap<String, TableInfo.Column>(9);
        _columnsSpaceEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaceEntity.put("time_ymd", new TableInfo.Column("time_ymd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaceEntity.put("month", new TableInfo.Column("month", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaceEntity.put("week", new TableInfo.Column("week", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaceEntity.put("day", new TableInfo.Column("day", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaceEntity.put("hour", new TableInfo.Column("hour", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaceEntity.put("space", new TableInfo.Column("space", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaceEntity.put("space_gb", new TableInfo.Column("space_gb", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpaceEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysSpaceEntity = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesSpaceEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpaceEntity = new TableInfo("SpaceEntity", _columnsSpaceEntity, _foreignKeysSpaceEntity, _indicesSpaceEntity);
        final TableInfo _existingSpaceEntity = TableInfo.read(connection, "SpaceEntity");
        if (!_infoSpaceEntity.equals(_existingSpaceEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "SpaceEntity(com.pelrivik.android.keepfile.model.dbEntity.SpaceEntity).\n"
                  + " Expected:\n" + _infoSpaceEntity + "\n"
                  + " Found:\n" + _existingSpaceEntity);
        }
        // These five columns match the bind positions used by InstallDao_Impl, and pkg_name is
        // not-null here as it is in createAllTables.
        final Map<String, TableInfo.Column> _columnsInstallEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsInstallEntity.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstallEntity.put("time_ymd", new TableInfo.Column("time_ymd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstallEntity.put("pkg_name", new TableInfo.Column("pkg_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstallEntity.put("is_install", new TableInfo.Column("is_install", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstallEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysInstallEntity = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesInstallEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstallEntity = new TableInfo("InstallEntity", _columnsInstallEntity, _foreignKeysInstallEntity, _indicesInstallEntity);
        final TableInfo _existingInstallEntity = TableInfo.read(connection, "InstallEntity");
        if (!_infoInstallEntity.equals(_existingInstallEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "InstallEntity(com.pelrivik.android.keepfile.model.dbEntity.InstallEntity).\n"
                  + " Expected:\n" + _infoInstallEntity + "\n"
                  + " Found:\n" + _existingInstallEntity);
        }
        final Map<String, TableInfo.Column> _columnsCachePathEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsCachePathEntity.put("cacheType", new TableInfo.Column("cacheType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachePathEntity.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachePathEntity.put("pkgName", new TableInfo.Column("pkgName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachePathEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysCachePathEntity = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesCachePathEntity = new HashSet<TableInfo.Index>(1);
        // This unique index on path is the one that CachePathDao's replace-on-insert relies on, so
        // it must be present in any accepted file.
        _indicesCachePathEntity.add(new TableInfo.Index("index_CachePathEntity_path", true, Arrays.asList("path"), Arrays.asList("ASC")));
        final TableInfo _infoCachePathEntity = new TableInfo("CachePathEntity", _columnsCachePathEntity, _foreignKeysCachePathEntity, _indicesCachePathEntity);
        final TableInfo _existingCachePathEntity = TableInfo.read(connection, "CachePathEntity");
        if (!_infoCachePathEntity.equals(_existingCachePathEntity)) {
          return new RoomOpenDelegate.ValidationResult(false, "CachePathEntity(com.pelrivik.android.keepfile.model.dbEntity.CachePathEntity).\n"
                  + " Expected:\n" + _infoCachePathEntity + "\n"
                  + " Found:\n" + _existingCachePathEntity);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the database declares no FTS shadow tables and no views.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these four tables are tracked; a query on any other table would not trigger
    // invalidation callbacks.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MsEntity", "SpaceEntity", "InstallEntity", "CachePathEntity");
  }

  @Override
  public void clearAllTables() {
    // The first argument is false because no table declares foreign keys, so the clear doesn't
    // have to handle foreign key enforcement.
    super.performClear(false, "MsEntity", "SpaceEntity", "InstallEntity", "CachePathEntity");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Convert is created inside the DAOs, so none of them needs a provided converter.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(MsDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(SpaceDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(InstallDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CachePathDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty, so the builder doesn't need any AutoMigrationSpec instances.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The list is empty, so an older file can only be upgraded by migrations passed to the
    // database builder.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public MsDao msDao() {
    // Double-checked creation: the unlocked read returns fast once the DAO exists. Rechecking
    // under the lock on this database ensures that two threads racing on the first call still
    // share one MsDao_Impl.
    if (_msDao != null) {
      return _msDao;
    } else {
      synchronized(this) {
        if(_msDao == null) {
          _msDao = new MsDao_Impl(this);
        }
        return _msDao;
      }
    }
  }

  @Override
  public SpaceDao spaceDao() {
    // Same lazy, locked, single-instance creation as msDao, for SpaceDao_Impl.
    if (_spaceDao != null) {
      return _spaceDao;
    } else {
      synchronized(this) {
        if(_spaceDao == null) {
          _spaceDao = new SpaceDao_Impl(this);
        }
        return _spaceDao;
      }
    }
  }

  @Override
  public InstallDao installDao() {
    // Same lazy, locked, single-instance creation as msDao, for InstallDao_Impl.
    if (_installDao != null) {
      return _installDao;
    } else {
      synchronized(this) {
        if(_installDao == null) {
          _installDao = new InstallDao_Impl(this);
        }
        return _installDao;
      }
    }
  }

  @Override
  public CachePathDao cachePathDao() {
    // Same lazy, locked, single-instance creation as msDao, for CachePathDao_Impl.
    if (_cachePathDao != null) {
      return _cachePathDao;
    } else {
      synchronized(this) {
        if(_cachePathDao == null) {
          _cachePathDao = new CachePathDao_Impl(this);
        }
        return _cachePathDao;
      }
    }
  }
}
