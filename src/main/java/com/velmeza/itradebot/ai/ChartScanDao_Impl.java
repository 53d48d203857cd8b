/*
 * Implements ChartScanDao with SQL over chart_scans. Writes go through one insert adapter or a
 * prepared delete, and suspending calls run through DBUtil.performSuspending. One Flow re-queries
 * when the table changes. Both list reads share readScans and return rows newest first by
 * timestamp. Every statement is prepared, stepped and closed in a finally block, so a failure
 * partway through still releases it.
 */
package com.velmeza.itradebot.ai;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the chart_scans table. Writes bind values by position, and reads find
 * columns by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChartScanDao_Impl implements ChartScanDao {
  // The database that runs every query here and reports table changes to the Flow.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<ChartScanEntity> __insertAdapterOfChartScanEntity;

  public ChartScanDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The adapter is built once and reused for every insertScan.
    this.__insertAdapterOfChartScanEntity = new EntityInsertAdapter<ChartScanEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns the default id 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR REPLACE INTO `chart_scans` (`id`,`trend`,`confidence`,`patternsJson`,`support`,`resistance`,`bias`,`timeframe`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ChartScanEntity entity) {
        // id 0 becomes NULL through nullif, so a new entity with id 0 gets the next id, while id 7
        // replaces row 7 through OR REPLACE.
        statement.bindLong(1, entity.getId());
        // trend, patternsJson, bias and timeframe are NOT NULL columns, so a null bound to any of
        // them fails the insert. support and resistance accept null.
        if (entity.getTrend() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTrend());
        }
        // The int confidence is widened to a long for binding.
        statement.bindLong(3, entity.getConfidence());
        if (entity.getPatternsJson() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getPatternsJson());
        }
        if (entity.getSupport() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getSupport());
        }
        if (entity.getResistance() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getResistance());
        }
        if (entity.getBias() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getBias());
        }
        if (entity.getTimeframe() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getTimeframe());
        }
        // The timestamp sets the newest-first order of both list reads.
        statement.bindLong(9, entity.getTimestamp());
      }
    };
  }

  @Override
  public Object insertScan(final ChartScanEntity scan,
      final Continuation<? super Long> $completion) {
    // A write (not read-only) run in a transaction. The call returns the row id SQLite assigned or
    // replaced.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      return __insertAdapterOfChartScanEntity.insertAndReturnId(_connection, scan);
    }, $completion);
  }

  @Override
  public Flow<List<ChartScanEntity>> observeAllScans() {
    final String _sql = "SELECT * FROM chart_scans ORDER BY timestamp DESC";
    // Listing chart_scans makes the Flow run readScans again after every committed write to that
    // table.
    return FlowUtil.createFlow(__db, false, new String[] {"chart_scans"}, (_connection) -> {
      return readScans(_connection, _sql);
    });
  }

  @Override
  public Object getAllScans(final Continuation<? super List<ChartScanEntity>> $completion) {
    final String _sql = "SELECT * FROM chart_scans ORDER BY timestamp DESC";
    // Read-only and outside a transaction, so it shares readScans without a write lock.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      return readScans(_connection, _sql);
    }, $completion);
  }

  @Override
  public Object getTotalCount(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM chart_scans";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _result;
        // COUNT(*) always yields one row; the else branch returns 0 only if no row comes back. The
        // long is narrowed to int.
        if (_stmt.step()) {
          _result = (int) (_stmt.getLong(0));
        } else {
          _result = 0;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteScan(final int id,
      final Continuation<? super Unit> $completion) {
    // Deleting an id that does not exist changes nothing and raises no error.
    final String _sql = "DELETE FROM chart_scans WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    // Removes all rows, but the AUTOINCREMENT sequence is kept, so the next insert continues after
    // the highest id used before.
    final String _sql = "DELETE FROM chart_scans";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The DAO uses no type converters.
    return Collections.emptyList();
  }

  /** Reads every row of a SELECT * FROM chart_scans statement, then closes it. */
  private static List<ChartScanEntity> readScans(final SQLiteConnection _connection, final String _sql) {
    final SQLiteStatement _stmt = _connection.prepare(_sql);
    try {
      // Columns are found by name once before the loop, so the order of SELECT * does not matter.
      // A missing column throws.
      final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
      final int _columnIndexOfTrend = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "trend");
      final int _columnIndexOfConfidence = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "confidence");
      final int _columnIndexOfPatternsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "patternsJson");
      final int _columnIndexOfSupport = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "support");
      final int _columnIndexOfResistance = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resistance");
      final int _columnIndexOfBias = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bias");
      final int _columnIndexOfTimeframe = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timeframe");
      final int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
      final List<ChartScanEntity> _result = new ArrayList<ChartScanEntity>();
      // step returns false after the last row, so an empty table gives an empty list, not null.
      while (_stmt.step()) {
        final ChartScanEntity _item;
        final int _tmpId;
        // The stored long is narrowed to the entity's int id.
        _tmpId = (int) (_stmt.getLong(_columnIndexOfId));
        final String _tmpTrend;
        // Nullable text is checked with isNull first, so a NULL column becomes null rather than an
        // empty string.
        if (_stmt.isNull(_columnIndexOfTrend)) {
          _tmpTrend = null;
        } else {
          _tmpTrend = _stmt.getText(_columnIndexOfTrend);
        }
        final int _tmpConfidence;
        _tmpConfidence = (int) (_stmt.getLong(_columnIndexOfConfidence));
        final String _tmpPatternsJson;
        if (_stmt.isNull(_columnIndexOfPatternsJson)) {
          _tmpPatternsJson = null;
        } else {
          _tmpPatternsJson = _stmt.getText(_columnIndexOfPatternsJson);
        }
        final String _tmpSupport;
        if (_stmt.isNull(_columnIndexOfSupport)) {
          _tmpSupport = null;
        } else {
          _tmpSupport = _stmt.getText(_columnIndexOfSupport);
        }
        final String _tmpResistance;
        if (_stmt.isNull(_columnIndexOfResistance)) {
          _tmpResistance = null;
        } else {
          _tmpResistance = _stmt.getText(_columnIndexOfResistance);
        }
        final String _tmpBias;
        if (_stmt.isNull(_columnIndexOfBias)) {
          _tmpBias = null;
        } else {
          _tmpBias = _stmt.getText(_columnIndexOfBias);
        }
        final String _tmpTimeframe;
        if (_stmt.isNull(_columnIndexOfTimeframe)) {
          _tmpTimeframe = null;
        } else {
          _tmpTimeframe = _stmt.getText(_columnIndexOfTimeframe);
        }
        final long _tmpTimestamp;
        _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp);
        // The argument order must match ChartScanEntity's constructor parameters.
        _item = new ChartScanEntity(_tmpId,_tmpTrend,_tmpConfidence,_tmpPatternsJson,_tmpSupport,_tmpResistance,_tmpBias,_tmpTimeframe,_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _stmt.close();
    }
  }
}
