/*
 * Stores and reads CachedUser rows in the cached_users table, implementing UserDao on Room's
 * SQLite driver API. The constructor builds one insert adapter that cacheUser reuses, while
 * getCachedUser and deleteExpiredCache prepare their own statements on the connection Room passes
 * to each block. The three data methods run through DBUtil.performSuspending and hand their result
 * back via the Continuation. Writes use a writable connection inside a transaction, and the lookup
 * uses a read-only one.
 */
package com.velmeza.itradebot.database;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  // Built once in the constructor and reused by every cacheUser call.
  private final EntityInsertAdapter<CachedUser> __insertAdapterOfCachedUser;

  public UserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfCachedUser = new EntityInsertAdapter<CachedUser>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a new row that clashes with an existing one on a key or unique
        // constraint overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `cached_users` (`userId`,`username`,`displayName`,`avatarUrl`,`bio`,`verified`,`cachedAt`) VALUES (?,?,?,?,?,?,?)";
      }

      // Placeholder indexes are 1-based and follow the column list above, 1 userId through 7
      // cachedAt; reordering either side puts values into the wrong columns.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CachedUser entity) {
        statement.bindLong(1, entity.getUserId());
        // Null text is bound as SQL NULL, which getCachedUser turns back into null.
        if (entity.getUsername() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getUsername());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDisplayName());
        }
        if (entity.getAvatarUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getAvatarUrl());
        }
        if (entity.getBio() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getBio());
        }
        // SQLite has no boolean type, so verified is stored as 1 or 0.
        final int _tmp = entity.getVerified() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getCachedAt());
      }
    };
  }

  @Override
  public Object cacheUser(final CachedUser user, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfCachedUser.insert(_connection, user);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getCachedUser(final int userId, final Continuation<? super CachedUser> $completion) {
    final String _sql = "SELECT * FROM cached_users WHERE userId = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        // Positions are looked up by name because SELECT * leaves column order to the table; a
        // missing column throws.
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUsername = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "username");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
        final int _columnIndexOfBio = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bio");
        final int _columnIndexOfVerified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "verified");
        final int _columnIndexOfCachedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cachedAt");
        final CachedUser _result;
        // Only the first matching row is read; with no match the result is null rather than an
        // exception.
        if (_stmt.step()) {
          final int _tmpUserId;
          _tmpUserId = (int) (_stmt.getLong(_columnIndexOfUserId));
          final String _tmpUsername;
          if (_stmt.isNull(_columnIndexOfUsername)) {
            _tmpUsername = null;
          } else {
            _tmpUsername = _stmt.getText(_columnIndexOfUsername);
          }
          final String _tmpDisplayName;
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null;
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName);
          }
          final String _tmpAvatarUrl;
          if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null;
          } else {
            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl);
          }
          final String _tmpBio;
          if (_stmt.isNull(_columnIndexOfBio)) {
            _tmpBio = null;
          } else {
            _tmpBio = _stmt.getText(_columnIndexOfBio);
          }
          final boolean _tmpVerified;
          final int _tmp;
          // Any nonzero stored value reads as true, and 0 reads as false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfVerified));
          _tmpVerified = _tmp != 0;
          final long _tmpCachedAt;
          _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt);
          _result = new CachedUser(_tmpUserId,_tmpUsername,_tmpDisplayName,_tmpAvatarUrl,_tmpBio,_tmpVerified,_tmpCachedAt);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Runs even when a column lookup or read throws, so the prepared statement is always
        // released.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteExpiredCache(final long expiryTime,
      final Continuation<? super Unit> $completion) {
    // Strict less-than: with expiryTime 1000, a row with cachedAt 999 is deleted and one with
    // cachedAt 1000 stays.
    final String _sql = "DELETE FROM cached_users WHERE cachedAt < ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, expiryTime);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Empty because every field is bound as a long, text or NULL with no custom type conversion.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
