/*
 * Provides the concrete Room database for schema version 3: the open helper that creates, drops
 * and validates the two tables, the invalidation tracker that watches them, the bulk clear, and
 * lazily built DAO instances. On open, Room's helper does one of two things: it creates the tables
 * through createAllTables, or it runs migrations bracketed by onPreMigrate and onPostMigrate and
 * then checks the on-disk tables with onValidateSchema. After that, onOpen stores the handle and
 * starts invalidation tracking before user callbacks run. Both DAOs are built on this instance, so
 * they share its connection and tracker.
 */
package com.norrerio.pf.sqllite.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.ClaimStatusDao;
import dao.ClaimStatusDaoImpl;
import dao.PassbookDataDao;
import dao.PassbookDataDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Both DAO fields are volatile so the unlocked fast path in the accessors sees a fully
  // constructed object.
  private volatile PassbookDataDao _passbookDataDao;

  private volatile ClaimStatusDao _claimStatusDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 3 is the schema version this helper opens to, so an older file is migrated. The
    // identity hash passed after the delegate is compared with the one stored in
    // room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `PassbookDataEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uan` TEXT, `totalBalance` REAL NOT NULL, `balance` REAL NOT NULL, `dateStoredDate` INTEGER, `MemberId` TEXT, `passbookData` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ClaimStatusDataEntity` (`recordId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `companyName` TEXT, `message` TEXT, `UAN` TEXT, `dateStoredDate` INTEGER, `claimStatusDetails` TEXT)");
        // room_master_table records the schema identity hash so that later opens can tell whether
        // the file matches this schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd556e9640876cb232720c2d1e980c004')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // After both drops, each registered callback's onDestructiveMigration runs, in
        // registration order.
        db.execSQL("DROP TABLE IF EXISTS `PassbookDataEntity`");
        db.execSQL("DROP TABLE IF EXISTS `ClaimStatusDataEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The handle must be stored and invalidation tracking set up before the callbacks run, so
        // that a callback querying this database finds it ready.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes Room's FTS sync triggers before any migration alters the tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file. The first mismatch returns a failed result whose message prints both
        // shapes, and Room then refuses to open. The leading column arguments are the name, the
        // type, the NOT NULL flag, the primary-key position (1 for the key column, 0 otherwise)
        // and the default value. For example, a migrated file whose balance column allowed NULL
        // would fail here, because the expected column has notNull set to true.
        final HashMap<String, TableInfo.Column> _columnsPassbookDataEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsPassbookDataEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPassbookDataEntity.put("uan", new TableInfo.Column("uan", "TEXT", false, 0, null, 1));
        _columnsPassbookDataEntity.put("totalBalance", new TableInfo.Column("totalBalance", "REAL", true, 0, null, 1));
        _columnsPassbookDataEntity.put("balance", new TableInfo.Column("balance", "REAL", true, 0, null, 1));
        _columnsPassbookDataEntity.put("dateStoredDate", new TableInfo.Column("dateStoredDate", "INTEGER", false, 0, null, 1));
        _columnsPassbookDataEntity.put("MemberId", new TableInfo.Column("MemberId", "TEXT", false, 0, null, 1));
        _columnsPassbookDataEntity.put("passbookData", new TableInfo.Column("passbookData", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPassbookDataEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPassbookDataEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPassbookDataEntity = new TableInfo("PassbookDataEntity", _columnsPassbookDataEntity, _foreignKeysPassbookDataEntity, _indicesPassbookDataEntity);
        final TableInfo _existingPassbookDataEntity = TableInfo.read(db, "PassbookDataEntity");
        if (!_infoPassbookDataEntity.equals(_existingPassbookDataEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "PassbookDataEntity(com.norrerio.pf.sqllite.entities.PassbookDataEntity).\n"
                  + " Expected:\n" + _infoPassbookDataEntity + "\n"
                  + " Found:\n" + _existingPassbookDataEntity);
        }
        // Same check for the claim-status table. Its layout must equal the CREATE in
        // createAllTables, MIGRATION_2_3 and MIGRATION_1_3, or migrated files fail validation.
        final HashMap<String, TableInfo.Column> _columnsClaimStatusDataEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsClaimStatusDataEntity.put("recordId", new TableInfo.Column("recordId", "INTEGER", true, 1, null, 1));
        _columnsClaimStatusDataEntity.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
        _columnsClaimStatusDataEntity.put("companyName", new TableInfo.Column("companyName", "TEXT", false, 0, null, 1));
        _columnsClaimStatusDataEntity.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsClaimStatusDataEntity.put("UAN", new TableInfo.Column("UAN", "TEXT", false, 0, null, 1));
        _columnsClaimStatusDataEntity.put("dateStoredDate", new TableInfo.Column("dateStoredDate", "INTEGER", false, 0, null, 1));
        _columnsClaimStatusDataEntity.put("claimStatusDetails", new TableInfo.Column("claimStatusDetails", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClaimStatusDataEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClaimStatusDataEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClaimStatusDataEntity = new TableInfo("ClaimStatusDataEntity", _columnsClaimStatusDataEntity, _foreignKeysClaimStatusDataEntity, _indicesClaimStatusDataEntity);
        final TableInfo _existingClaimStatusDataEntity = TableInfo.read(db, "ClaimStatusDataEntity");
        if (!_infoClaimStatusDataEntity.equals(_existingClaimStatusDataEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ClaimStatusDataEntity(com.norrerio.pf.sqllite.entities.ClaimStatusDataEntity).\n"
                  + " Expected:\n" + _infoClaimStatusDataEntity + "\n"
                  + " Found:\n" + _existingClaimStatusDataEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d556e9640876cb232720c2d1e980c004", "ceea48d144145a78a6b9a3c5e169c45c");
    // Wraps the callback in a helper from the configured factory, under the configured file name.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A write to either named table marks it invalidated, so observers of queries on that table
    // are notified. There are no views or shadow tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PassbookDataEntity","ClaimStatusDataEntity");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread because the deletes, the checkpoint and VACUUM all do
    // blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PassbookDataEntity`");
      _db.execSQL("DELETE FROM `ClaimStatusDataEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This sits in finally, so it runs even when a delete throws. A full WAL checkpoint moves
      // logged pages into the main file, then VACUUM shrinks it. VACUUM is skipped while a
      // transaction is still open, because SQLite does not allow it inside one; that happens when
      // clearAllTables is called within an outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto migrations; every upgrade comes from the manual migrations added in
    // AppDatabase.
    return new ArrayList<Migration>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the type converters its implementation reports needing, so Room can check
    // that they were supplied when the database was built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PassbookDataDao.class, PassbookDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ClaimStatusDao.class, ClaimStatusDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PassbookDataDao passbookDataDao() {
    // Builds one DAO per database lazily. The unlocked read returns an existing instance cheaply,
    // and the second null check under the lock stops two first callers from each creating one.
    if (_passbookDataDao != null) {
      return _passbookDataDao;
    } else {
      synchronized(this) {
        if(_passbookDataDao == null) {
          _passbookDataDao = new PassbookDataDaoImpl(this);
        }
        return _passbookDataDao;
      }
    }
  }

  @Override
  public ClaimStatusDao claimStatusDao() {
    if (_claimStatusDao != null) {
      return _claimStatusDao;
    } else {
      synchronized(this) {
        if(_claimStatusDao == null) {
          _claimStatusDao = new ClaimStatusDaoImpl(this);
        }
        return _claimStatusDao;
      }
    }
  }
}
