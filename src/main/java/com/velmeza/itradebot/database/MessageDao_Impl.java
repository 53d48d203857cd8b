/*
 * Stores and reads chat messages in the `local_messages` SQLite table through Room. The
 * constructor builds two adapters that bind a LocalMessage's ten fields to positional parameters,
 * and insertMessage and updateMessage run them. The query methods prepare SQL, bind their
 * arguments, and turn each row back into a LocalMessage by looking up columns by name. Every
 * suspending method passes its work and its Continuation to DBUtil.performSuspending.
 * getMessagesByRoom instead returns a Flow that re-runs its query whenever Room reports a change
 * to `local_messages`.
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

public final class MessageDao_Impl implements MessageDao {
  /**
   * The database that every adapter and method runs against; Room supplies connections from it.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole messages with REPLACE semantics; it is built once in the constructor and reused
   * for every insert.
   */
  private final EntityInsertAdapter<LocalMessage> __insertAdapterOfLocalMessage;

  /**
   * Rewrites every column of an existing row, matched by messageUuid; it is built once and reused
   * for every update.
   */
  private final EntityDeleteOrUpdateAdapter<LocalMessage> __updateAdapterOfLocalMessage;

  public MessageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfLocalMessage = new EntityInsertAdapter<LocalMessage>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that collides on a unique or primary key is deleted and the new
        // row written, so inserting the same message twice overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `local_messages` (`messageUuid`,`roomUuid`,`senderId`,`receiverId`,`content`,`mediaUrl`,`createdAt`,`isRead`,`isSentByMe`,`deliveryStatus`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter positions 1 to 10 follow the column list in the SQL above; nullable text fields
      // get bindNull because bindText takes only a non-null value.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final LocalMessage entity) {
        if (entity.getMessageUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getMessageUuid());
        }
        if (entity.getRoomUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getRoomUuid());
        }
        // The int ids are widened to SQLite integers; they come back through getLong and a cast to
        // int.
        statement.bindLong(3, entity.getSenderId());
        statement.bindLong(4, entity.getReceiverId());
        if (entity.getContent() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getContent());
        }
        if (entity.getMediaUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getMediaUrl());
        }
        statement.bindLong(7, entity.getCreatedAt());
        // Booleans are stored as integers 1 or 0; the readers below treat any nonzero value as
        // true.
        final int _tmp = entity.isRead() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isSentByMe() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.getDeliveryStatus() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getDeliveryStatus());
        }
      }
    };
    this.__updateAdapterOfLocalMessage = new EntityDeleteOrUpdateAdapter<LocalMessage>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation abort this statement. A message whose messageUuid
        // matches no row updates zero rows and raises no error, and a null messageUuid matches
        // nothing, because `= NULL` is never true in SQL.
        return "UPDATE OR ABORT `local_messages` SET `messageUuid` = ?,`roomUuid` = ?,`senderId` = ?,`receiverId` = ?,`content` = ?,`mediaUrl` = ?,`createdAt` = ?,`isRead` = ?,`isSentByMe` = ?,`deliveryStatus` = ? WHERE `messageUuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final LocalMessage entity) {
        if (entity.getMessageUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getMessageUuid());
        }
        if (entity.getRoomUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getRoomUuid());
        }
        statement.bindLong(3, entity.getSenderId());
        statement.bindLong(4, entity.getReceiverId());
        if (entity.getContent() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getContent());
        }
        if (entity.getMediaUrl() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getMediaUrl());
        }
        statement.bindLong(7, entity.getCreatedAt());
        final int _tmp = entity.isRead() ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1 = entity.isSentByMe() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.getDeliveryStatus() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getDeliveryStatus());
        }
        // Parameter 11 is the WHERE key; it has the same value as parameter 1, so the key column
        // is rewritten to its own value.
        if (entity.getMessageUuid() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getMessageUuid());
        }
      }
    };
  }

  @Override
  public Object insertMessage(final LocalMessage message,
      final Continuation<? super Unit> $completion) {
    // Calling getClass throws NullPointerException for a null message before any database work
    // starts.
    message.getClass();
    // In Room the flags mean not read-only and run in a transaction; the lambda returns Unit to
    // fit the Kotlin suspend signature.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfLocalMessage.insert(_connection, message);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateMessage(final LocalMessage message,
      final Continuation<? super Unit> $completion) {
    message.getClass();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // handle binds this entity through the update adapter and executes the UPDATE once.
      __updateAdapterOfLocalMessage.handle(_connection, message);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<LocalMessage>> getMessagesByRoom(final String roomUuid) {
    // Rows come out oldest first by createdAt; rows with equal createdAt have no fixed order among
    // themselves.
    final String _sql = "SELECT * FROM local_messages WHERE roomUuid = ? ORDER BY createdAt ASC";
    // The table-name array tells Room which table's changes re-run this lambda. The query runs
    // when the Flow is collected, not when this method is called, and each run emits a new list.
    return FlowUtil.createFlow(__db, false, new String[] {"local_messages"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null roomUuid binds NULL, and `roomUuid = NULL` is never true, so the emitted list is
        // then empty.
        if (roomUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomUuid);
        }
        // Column positions are looked up by name once, before stepping; getColumnIndexOrThrow
        // fails if the table lacks a column the entity needs.
        final int _columnIndexOfMessageUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageUuid");
        final int _columnIndexOfRoomUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomUuid");
        final int _columnIndexOfSenderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderId");
        final int _columnIndexOfReceiverId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiverId");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfMediaUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaUrl");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final int _columnIndexOfIsSentByMe = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSentByMe");
        final int _columnIndexOfDeliveryStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deliveryStatus");
        // An empty list, never null, is emitted when no row matches.
        final List<LocalMessage> _result = new ArrayList<LocalMessage>();
        while (_stmt.step()) {
          final LocalMessage _item;
          final String _tmpMessageUuid;
          if (_stmt.isNull(_columnIndexOfMessageUuid)) {
            _tmpMessageUuid = null;
          } else {
            _tmpMessageUuid = _stmt.getText(_columnIndexOfMessageUuid);
          }
          final String _tmpRoomUuid;
          if (_stmt.isNull(_columnIndexOfRoomUuid)) {
            _tmpRoomUuid = null;
          } else {
            _tmpRoomUuid = _stmt.getText(_columnIndexOfRoomUuid);
          }
          final int _tmpSenderId;
          // The cast keeps the low 32 bits, so a stored value outside the int range comes back
          // changed.
          _tmpSenderId = (int) (_stmt.getLong(_columnIndexOfSenderId));
          final int _tmpReceiverId;
          _tmpReceiverId = (int) (_stmt.getLong(_columnIndexOfReceiverId));
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          final String _tmpMediaUrl;
          if (_stmt.isNull(_columnIndexOfMediaUrl)) {
            _tmpMediaUrl = null;
          } else {
            _tmpMediaUrl = _stmt.getText(_columnIndexOfMediaUrl);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final boolean _tmpIsRead;
          final int _tmp;
          // For example, a stored 1 gives true and a stored 0 gives false.
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead));
          _tmpIsRead = _tmp != 0;
          final boolean _tmpIsSentByMe;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsSentByMe));
          _tmpIsSentByMe = _tmp_1 != 0;
          final String _tmpDeliveryStatus;
          if (_stmt.isNull(_columnIndexOfDeliveryStatus)) {
            _tmpDeliveryStatus = null;
          } else {
            _tmpDeliveryStatus = _stmt.getText(_columnIndexOfDeliveryStatus);
          }
          _item = new LocalMessage(_tmpMessageUuid,_tmpRoomUuid,_tmpSenderId,_tmpReceiverId,_tmpContent,_tmpMediaUrl,_tmpCreatedAt,_tmpIsRead,_tmpIsSentByMe,_tmpDeliveryStatus);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The finally block closes the statement even when binding or mapping throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getMessageByUuid(final String messageUuid,
      final Continuation<? super LocalMessage> $completion) {
    final String _sql = "SELECT * FROM local_messages WHERE messageUuid = ?";
    // Here the flags mean a read-only connection with no transaction, unlike the writes in this
    // class.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (messageUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, messageUuid);
        }
        final int _columnIndexOfMessageUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "messageUuid");
        final int _columnIndexOfRoomUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "roomUuid");
        final int _columnIndexOfSenderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "senderId");
        final int _columnIndexOfReceiverId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "receiverId");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfMediaUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaUrl");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfIsRead = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isRead");
        final int _columnIndexOfIsSentByMe = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isSentByMe");
        final int _columnIndexOfDeliveryStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "deliveryStatus");
        final LocalMessage _result;
        // Only one step is taken: if several rows matched, only the first one the engine returns
        // is mapped.
        if (_stmt.step()) {
          final String _tmpMessageUuid;
          if (_stmt.isNull(_columnIndexOfMessageUuid)) {
            _tmpMessageUuid = null;
          } else {
            _tmpMessageUuid = _stmt.getText(_columnIndexOfMessageUuid);
          }
          final String _tmpRoomUuid;
          if (_stmt.isNull(_columnIndexOfRoomUuid)) {
            _tmpRoomUuid = null;
          } else {
            _tmpRoomUuid = _stmt.getText(_columnIndexOfRoomUuid);
          }
          final int _tmpSenderId;
          _tmpSenderId = (int) (_stmt.getLong(_columnIndexOfSenderId));
          final int _tmpReceiverId;
          _tmpReceiverId = (int) (_stmt.getLong(_columnIndexOfReceiverId));
          final String _tmpContent;
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent);
          }
          final String _tmpMediaUrl;
          if (_stmt.isNull(_columnIndexOfMediaUrl)) {
            _tmpMediaUrl = null;
          } else {
            _tmpMediaUrl = _stmt.getText(_columnIndexOfMediaUrl);
          }
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final boolean _tmpIsRead;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfIsRead));
          _tmpIsRead = _tmp != 0;
          final boolean _tmpIsSentByMe;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsSentByMe));
          _tmpIsSentByMe = _tmp_1 != 0;
          final String _tmpDeliveryStatus;
          if (_stmt.isNull(_columnIndexOfDeliveryStatus)) {
            _tmpDeliveryStatus = null;
          } else {
            _tmpDeliveryStatus = _stmt.getText(_columnIndexOfDeliveryStatus);
          }
          _result = new LocalMessage(_tmpMessageUuid,_tmpRoomUuid,_tmpSenderId,_tmpReceiverId,_tmpContent,_tmpMediaUrl,_tmpCreatedAt,_tmpIsRead,_tmpIsSentByMe,_tmpDeliveryStatus);
        } else {
          // Null is the result when no row has this messageUuid, which includes the case of a null
          // argument.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object markRoomMessagesAsRead(final String roomUuid,
      final Continuation<? super Unit> $completion) {
    // Only received messages (isSentByMe = 0) in the room are marked read, and the user's own sent
    // messages are left alone. Rows that are already read are rewritten to 1 without harm.
    final String _sql = "UPDATE local_messages SET isRead = 1 WHERE roomUuid = ? AND isSentByMe = 0";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (roomUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, roomUuid);
        }
        // One step runs the UPDATE; it returns no rows, so the result of step is not needed.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object updateMessageStatus(final String messageUuid, final String status,
      final Continuation<? super Unit> $completion) {
    // Placeholders are numbered in the order they appear in the SQL, so status is bound as 1 and
    // messageUuid as 2.
    final String _sql = "UPDATE local_messages SET deliveryStatus = ? WHERE messageUuid = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null status writes NULL into deliveryStatus, which clears the stored value.
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, status);
        }
        _argIndex = 2;
        if (messageUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, messageUuid);
        }
        // When no row has this messageUuid, zero rows change and the call still completes
        // normally.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed: every column maps directly to text, an integer or a boolean
    // stored as 0 or 1.
    return Collections.emptyList();
  }
}
