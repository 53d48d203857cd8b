/*
 * Reads and writes rows of the comments table for the community cache. Inserts and deletes are
 * suspending calls that run inside a write transaction. getCommentsByPost returns a Flow that
 * re-runs its query whenever the comments table changes. The insert and delete adapters are built
 * once in the constructor and reused for every call.
 */
package com.velmeza.itradebot.database;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the comments table. Writes bind values by position, and reads find
 * columns by name. Booleans are stored as INTEGER 1 or 0.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CommentDao_Impl implements CommentDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<LocalComment> __insertAdapterOfLocalComment;

  private final EntityDeleteOrUpdateAdapter<LocalComment> __deleteAdapterOfLocalComment;

  // Each adapter pairs an SQL text with a bind method, and bind is called once per entity written.
  public CommentDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfLocalComment = new EntityInsertAdapter<LocalComment>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes an insert whose commentUuid already exists overwrite that row, so
        // saving the same comment again updates it instead of failing.
        return "INSERT OR REPLACE INTO `comments` (`commentUuid`,`postUuid`,`userId`,`username`,`displayName`,`avatarUrl`,`content`,`createdAt`,`syncedToServer`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      // Positions 1 to 9 follow the column list above; moving a column there without moving its
      // bind here would store values in the wrong columns.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final LocalComment entity) {
        // The schema declares every text column here except avatarUrl NOT NULL, so a null in those
        // is bound but SQLite then rejects the row and the insert throws.
        if (entity.getCommentUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getCommentUuid());
        }
        if (entity.getPostUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getPostUuid());
        }
        statement.bindLong(3, entity.getUserId());
        if (entity.getUsername() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getUsername());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getDisplayName());
        }
        if (entity.getAvatarUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getAvatarUrl());
        }
        if (entity.getContent() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getContent());
        }
        statement.bindLong(8, entity.getCreatedAt());
        // true becomes 1 and false 0; getCommentsByPost reads any non-zero value back as true.
        final int _tmp = entity.getSyncedToServer() ? 1 : 0;
        statement.bindLong(9, _tmp);
      }
    };
    this.__deleteAdapterOfLocalComment = new EntityDeleteOrUpdateAdapter<LocalComment>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the key is bound, so any LocalComment with the same commentUuid deletes the stored
        // row whatever its other fields hold; an unknown key deletes nothing.
        return "DELETE FROM `comments` WHERE `commentUuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final LocalComment entity) {
        if (entity.getCommentUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getCommentUuid());
        }
      }
    };
  }

  @Override
  public Object insertComment(final LocalComment comment,
      final Continuation<? super Unit> $completion) {
    // The false and true arguments ask for a writable connection inside a transaction, so a failed
    // write leaves the table unchanged.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfLocalComment.insert(_connection, comment);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertComments(final List<LocalComment> comments,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The whole list is written in one transaction: if any row fails, none of the list is kept.
      // An empty list writes nothing.
      __insertAdapterOfLocalComment.insert(_connection, comments);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteComment(final LocalComment comment,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfLocalComment.handle(_connection, comment);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<LocalComment>> getCommentsByPost(final String postUuid) {
    final String _sql = "SELECT * FROM comments WHERE postUuid = ? ORDER BY createdAt ASC";
    // The table name array tells the invalidation tracker which table to watch; any write to
    // comments, through this DAO or another, makes the Flow emit a fresh list.
    return FlowUtil.createFlow(__db, false, new String[] {"comments"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null postUuid binds NULL, and postUuid = NULL is never true in SQL, so the Flow then
        // emits only empty lists.
        if (postUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, postUuid);
        }
        // Looking columns up by name makes SELECT * independent of column order; a missing column
        // throws instead of being misread.
        final int _columnIndexOfCommentUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commentUuid");
        final int _columnIndexOfPostUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postUuid");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUsername = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "username");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfSyncedToServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncedToServer");
        final List<LocalComment> _result = new ArrayList<LocalComment>();
        while (_stmt.step()) {
          final LocalComment _item;
          final String _tmpCommentUuid;
          if (_stmt.isNull(_columnIndexOfCommentUuid)) {
            _tmpCommentUuid = null;
          } else {
            _tmpCommentUuid = _stmt.getText(_columnIndexOfCommentUuid);
          }
          final String _tmpPostUuid;
          if (_stmt.isNull(_columnIndexOfPostUuid)) {
            _tmpPostUuid = null;
          } else {
            _tmpPostUuid = _stmt.getText(_columnIndexOfPostUuid);
          }
          final int _tmpUserId;
          // userId is read as a 64-bit integer and cast to int, so a stored value outside the int
          // range would wrap.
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
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final boolean _tmpSyncedToServer;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfSyncedToServer));
          _tmpSyncedToServer = _tmp != 0;
          // Arguments follow the LocalComment constructor's order, so any change to that
          // constructor must be mirrored here.
          _item = new LocalComment(_tmpCommentUuid,_tmpPostUuid,_tmpUserId,_tmpUsername,_tmpDisplayName,_tmpAvatarUrl,_tmpContent,_tmpCreatedAt,_tmpSyncedToServer);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup throws.
        _stmt.close();
      }
    });
  }

  // Every field maps straight to TEXT or INTEGER, so no converters are listed; the database
  // registers this empty list for CommentDao.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
