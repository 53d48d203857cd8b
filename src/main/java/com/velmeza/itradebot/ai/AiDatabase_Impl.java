/*
 * Room's implementation of the AI scan database. It supplies an open delegate that creates, drops
 * and validates the single chart_scans table, an invalidation tracker that watches that table, and
 * a DAO built on first use. On first open createAllTables makes the table and writes the identity
 * hash into room_master_table. On later opens Room checks that hash, and onValidateSchema compares
 * the live table with the expected columns. No migrations or auto-migrations are declared.
 */
package com.velmeza.itradebot.ai;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for saved AI chart scans: schema version 1, table chart_scans. The identity hash
 * is that of the ChartScanEntity schema.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AiDatabase_Impl extends AiDatabase {
  // volatile lets the double-checked lock in chartScanDao publish a fully built DAO to other
  // threads.
  private volatile ChartScanDao _chartScanDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Schema version 1. The first hash must equal the one createAllTables stores, or the open
    // fails the identity check.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "bfcbeda422d7a4b4ee5a0a8de7df79cd", "4905a06df2d6c44b55264f7d14d496d2") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Nullability here must match onValidateSchema: the NOT NULL columns are marked required
        // there, while support and resistance are optional in both places.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `chart_scans` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trend` TEXT NOT NULL, `confidence` INTEGER NOT NULL, `patternsJson` TEXT NOT NULL, `support` TEXT, `resistance` TEXT, `bias` TEXT NOT NULL, `timeframe` TEXT NOT NULL, `timestamp` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The metadata is kept in one fixed row, replaced rather than duplicated on each create.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bfcbeda422d7a4b4ee5a0a8de7df79cd')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Only the data table is dropped; createAllTables rewrites the metadata row afterwards.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `chart_scans`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Invalidation tracking starts on each open, which lets Flow queries re-run after writes.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        final Map<String, TableInfo.Column> _columnsChartScans = new HashMap<String, TableInfo.Column>(9);
        // Arguments are name, SQL type, not-null, primary-key position (1 for id, 0 for others)
        // and default. Every column has no default.
        _columnsChartScans.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChartScans.put("trend", new TableInfo.Column("trend", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChartScans.put("confidence", new TableInfo.Column("confidence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChartScans.put("patternsJson", new TableInfo.Column("patternsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChartScans.put("support", new TableInfo.Column("support", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChartScans.put("resistance", new TableInfo.Column("resistance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChartScans.put("bias", new TableInfo.Column("bias", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChartScans.put("timeframe", new TableInfo.Column("timeframe", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChartScans.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysChartScans = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesChartScans = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChartScans = new TableInfo("chart_scans", _columnsChartScans, _foreignKeysChartScans, _indicesChartScans);
        final TableInfo _existingChartScans = TableInfo.read(connection, "chart_scans");
        // A mismatch, such as an existing table without a timeframe column, returns false with
        // both table descriptions, and Room then fails the open.
        if (!_infoChartScans.equals(_existingChartScans)) {
          return new RoomOpenDelegate.ValidationResult(false, "chart_scans(com.velmeza.itradebot.ai.ChartScanEntity).\n"
                  + " Expected:\n" + _infoChartScans + "\n"
                  + " Found:\n" + _existingChartScans);
        }
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so only chart_scans is tracked.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chart_scans");
  }

  @Override
  public void clearAllTables() {
    // false because the table has no foreign keys to switch off while clearing.
    super.performClear(false, "chart_scans");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO declares no type converters; its list is empty.
    _typeConvertersMap.put(ChartScanDao.class, ChartScanDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public ChartScanDao chartScanDao() {
    // Fast path without the lock. The second check inside the lock stops two threads from each
    // building a DAO.
    if (_chartScanDao != null) {
      return _chartScanDao;
    } else {
      synchronized(this) {
        if(_chartScanDao == null) {
          _chartScanDao = new ChartScanDao_Impl(this);
        }
        return _chartScanDao;
      }
    }
  }
}
