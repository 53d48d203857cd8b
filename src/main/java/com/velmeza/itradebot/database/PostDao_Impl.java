/*
 * Stores LocalPost entries in the local_posts SQLite table through Room, turning each entity's
 * fourteen fields into columns and each result row back into a LocalPost. The constructor builds
 * three adapters once: one holds the SQL for inserting whole entities, one for deleting them and
 * one for updating them. The whole-entity write methods pass their argument to these adapters
 * inside DBUtil.performSuspending, which runs the work on a Room connection and resumes the
 * caller's coroutine continuation. The targeted queries and updates instead prepare a statement on
 * each call, bind their arguments by 1-based index, step it and close it in a finally block.
 * getAllPosts is the only read that returns a Flow, which Room runs again when local_posts
 * changes; the other reads complete once.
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
 * Implements PostDao. Its only state is the database handle and the three adapters, all final and
 * set in the constructor, so no call changes the instance after it is built.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PostDao_Impl implements PostDao {
  // Every method runs its SQL on a connection taken from this database, either through
  // DBUtil.performSuspending or through FlowUtil.createFlow.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE. A row that breaks a uniqueness constraint on an existing row replaces
  // that row instead of failing, so inserting the same post twice leaves one updated row and does
  // not throw.
  private final EntityInsertAdapter<LocalPost> __insertAdapterOfLocalPost;

  // Matches rows on postUuid alone. Every other field of the entity passed in is ignored when
  // deleting.
  private final EntityDeleteOrUpdateAdapter<LocalPost> __deleteAdapterOfLocalPost;

  // Rewrites all fourteen columns of the row whose postUuid equals the entity's, so an entity
  // built from stale data overwrites newer values in every column.
  private final EntityDeleteOrUpdateAdapter<LocalPost> __updateAdapterOfLocalPost;

  public PostDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfLocalPost = new EntityInsertAdapter<LocalPost>() {
      @Override
      protected @NonNull String createQuery() {
        // The fourteen columns and fourteen placeholders are positional. The bind method below
        // fills indexes 1 to 14 in exactly this order, so adding or reordering a column means
        // changing the list, the placeholder count and every bind index together.
        return "INSERT OR REPLACE INTO `local_posts` (`postUuid`,`userId`,`username`,`displayName`,`avatarUrl`,`verified`,`content`,`mediaUrl`,`hasMedia`,`likeCount`,`commentCount`,`isLikedByMe`,`createdAt`,`syncedToServer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final LocalPost entity) {
        // Nullable text fields are bound as SQL NULL rather than passed to bindText, which takes a
        // String value.
        if (entity.getPostUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPostUuid());
        }
        // userId is an int and is widened to a long for binding, with no change in value.
        statement.bindLong(2, entity.getUserId());
        if (entity.getUsername() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getUsername());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDisplayName());
        }
        if (entity.getAvatarUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getAvatarUrl());
        }
        // SQLite has no boolean type, so flags are stored as integers: verified true binds 1 and
        // false binds 0. The reads below decode them again.
        final int _tmp = entity.getVerified() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getContent() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getContent());
        }
        if (entity.getMediaUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getMediaUrl());
        }
        final int _tmp_1 = entity.getHasMedia() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        statement.bindLong(10, entity.getLikeCount());
        statement.bindLong(11, entity.getCommentCount());
        final int _tmp_2 = entity.isLikedByMe() ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        // createdAt is bound as the full long, while likeCount and commentCount are ints that are
        // widened.
        statement.bindLong(13, entity.getCreatedAt());
        final int _tmp_3 = entity.getSyncedToServer() ? 1 : 0;
        statement.bindLong(14, _tmp_3);
      }
    };
    this.__deleteAdapterOfLocalPost = new EntityDeleteOrUpdateAdapter<LocalPost>() {
      @Override
      protected @NonNull String createQuery() {
        // Only the key is bound, so only the row with this exact postUuid is removed.
        return "DELETE FROM `local_posts` WHERE `postUuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final LocalPost entity) {
        // A null postUuid binds NULL, and in SQL `postUuid = NULL` is never true, so the delete
        // then removes nothing and raises no error.
        if (entity.getPostUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPostUuid());
        }
      }
    };
    this.__updateAdapterOfLocalPost = new EntityDeleteOrUpdateAdapter<LocalPost>() {
      @Override
      protected @NonNull String createQuery() {
        // UPDATE OR ABORT stops the statement and undoes its changes if it breaks a constraint.
        // postUuid is both assigned (parameter 1) and matched (parameter 15) from the same entity,
        // so the key itself never changes.
        return "UPDATE OR ABORT `local_posts` SET `postUuid` = ?,`userId` = ?,`username` = ?,`displayName` = ?,`avatarUrl` = ?,`verified` = ?,`content` = ?,`mediaUrl` = ?,`hasMedia` = ?,`likeCount` = ?,`commentCount` = ?,`isLikedByMe` = ?,`createdAt` = ?,`syncedToServer` = ? WHERE `postUuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final LocalPost entity) {
        if (entity.getPostUuid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getPostUuid());
        }
        statement.bindLong(2, entity.getUserId());
        if (entity.getUsername() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getUsername());
        }
        if (entity.getDisplayName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDisplayName());
        }
        if (entity.getAvatarUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getAvatarUrl());
        }
        final int _tmp = entity.getVerified() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getContent() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getContent());
        }
        if (entity.getMediaUrl() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getMediaUrl());
        }
        final int _tmp_1 = entity.getHasMedia() ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        statement.bindLong(10, entity.getLikeCount());
        statement.bindLong(11, entity.getCommentCount());
        final int _tmp_2 = entity.isLikedByMe() ? 1 : 0;
        statement.bindLong(12, _tmp_2);
        statement.bindLong(13, entity.getCreatedAt());
        final int _tmp_3 = entity.getSyncedToServer() ? 1 : 0;
        statement.bindLong(14, _tmp_3);
        // Parameter 15 is the WHERE key. It repeats the value bound at 1, so the update targets
        // the row that already has this uuid.
        if (entity.getPostUuid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getPostUuid());
        }
      }
    };
  }

  // The false and true flags ask for a writable connection and run the block inside a transaction.
  // The block returns Unit.INSTANCE to fit the Kotlin suspend signature. The Object result is
  // either that value or Kotlin's suspension marker.
  @Override
  public Object insertPost(final LocalPost post, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfLocalPost.insert(_connection, post);
      return Unit.INSTANCE;
    }, $completion);
  }

  // The whole list is inserted inside one transaction, so if one row throws, the exception rolls
  // back the rows already written in this call. Each row uses the same OR REPLACE rule as a single
  // insert.
  @Override
  public Object insertPosts(final List<LocalPost> posts,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfLocalPost.insert(_connection, posts);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Delegates to the delete adapter, which uses only post.getPostUuid(). A post with no matching
  // row changes nothing.
  @Override
  public Object deletePost(final LocalPost post, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfLocalPost.handle(_connection, post);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Delegates to the update adapter. If no stored row has this postUuid, the UPDATE affects zero
  // rows and completes without an error, so this cannot be used to create a post.
  @Override
  public Object updatePost(final LocalPost post, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __updateAdapterOfLocalPost.handle(_connection, post);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Returns every post, newest first, because rows are sorted by createdAt descending. Collectors
  // get a fresh list each time the query runs again.
  @Override
  public Flow<List<LocalPost>> getAllPosts() {
    final String _sql = "SELECT * FROM local_posts ORDER BY createdAt DESC";
    // The table-name array is what Room watches: any committed write to local_posts, including
    // those made by this class's own methods, makes the lambda run again and emit a new list. The
    // false flag means the query does not run inside a transaction.
    return FlowUtil.createFlow(__db, false, new String[] {"local_posts"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once, before the row loop, so the order SELECT *
        // returns them in does not matter. A column that is missing from the table throws here
        // instead of returning a wrong value.
        final int _columnIndexOfPostUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postUuid");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUsername = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "username");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
        final int _columnIndexOfVerified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "verified");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfMediaUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaUrl");
        final int _columnIndexOfHasMedia = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasMedia");
        final int _columnIndexOfLikeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "likeCount");
        final int _columnIndexOfCommentCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commentCount");
        final int _columnIndexOfIsLikedByMe = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLikedByMe");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfSyncedToServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncedToServer");
        final List<LocalPost> _result = new ArrayList<LocalPost>();
        // step() returns false once the rows run out. An empty table therefore emits an empty
        // list, never null.
        while (_stmt.step()) {
          final LocalPost _item;
          final String _tmpPostUuid;
          if (_stmt.isNull(_columnIndexOfPostUuid)) {
            _tmpPostUuid = null;
          } else {
            _tmpPostUuid = _stmt.getText(_columnIndexOfPostUuid);
          }
          final int _tmpUserId;
          // userId is read as a long and narrowed back to the int the entity holds. The same
          // happens to likeCount and commentCount.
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
          final boolean _tmpVerified;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfVerified));
          // Any non-zero stored value decodes as true. For example, 1 or 2 becomes true, and only
          // 0 becomes false.
          _tmpVerified = _tmp != 0;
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
          final boolean _tmpHasMedia;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfHasMedia));
          _tmpHasMedia = _tmp_1 != 0;
          final int _tmpLikeCount;
          _tmpLikeCount = (int) (_stmt.getLong(_columnIndexOfLikeCount));
          final int _tmpCommentCount;
          _tmpCommentCount = (int) (_stmt.getLong(_columnIndexOfCommentCount));
          final boolean _tmpIsLikedByMe;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsLikedByMe));
          _tmpIsLikedByMe = _tmp_2 != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final boolean _tmpSyncedToServer;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfSyncedToServer));
          _tmpSyncedToServer = _tmp_3 != 0;
          // The LocalPost constructor is called by position. The arguments must stay in the
          // entity's constructor parameter order, or fields of the same type, such as the String
          // columns, would be silently swapped.
          _item = new LocalPost(_tmpPostUuid,_tmpUserId,_tmpUsername,_tmpDisplayName,_tmpAvatarUrl,_tmpVerified,_tmpContent,_tmpMediaUrl,_tmpHasMedia,_tmpLikeCount,_tmpCommentCount,_tmpIsLikedByMe,_tmpCreatedAt,_tmpSyncedToServer);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally, so it is released even when a column lookup or a row
        // mapping throws.
        _stmt.close();
      }
    });
  }

  // The true and false flags run this on a read-only connection with no transaction. The
  // continuation receives the matching post, or null if none exists.
  @Override
  public Object getPostByUuid(final String postUuid,
      final Continuation<? super LocalPost> $completion) {
    final String _sql = "SELECT * FROM local_posts WHERE postUuid = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null postUuid binds NULL. `postUuid = NULL` matches no row, so the result is null.
        if (postUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, postUuid);
        }
        final int _columnIndexOfPostUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postUuid");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUsername = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "username");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
        final int _columnIndexOfVerified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "verified");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfMediaUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaUrl");
        final int _columnIndexOfHasMedia = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasMedia");
        final int _columnIndexOfLikeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "likeCount");
        final int _columnIndexOfCommentCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commentCount");
        final int _columnIndexOfIsLikedByMe = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLikedByMe");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfSyncedToServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncedToServer");
        final LocalPost _result;
        // Only one step is taken, so at most the first matching row is mapped. An empty result set
        // falls through to null.
        if (_stmt.step()) {
          final String _tmpPostUuid;
          if (_stmt.isNull(_columnIndexOfPostUuid)) {
            _tmpPostUuid = null;
          } else {
            _tmpPostUuid = _stmt.getText(_columnIndexOfPostUuid);
          }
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
          final boolean _tmpVerified;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfVerified));
          _tmpVerified = _tmp != 0;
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
          final boolean _tmpHasMedia;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfHasMedia));
          _tmpHasMedia = _tmp_1 != 0;
          final int _tmpLikeCount;
          _tmpLikeCount = (int) (_stmt.getLong(_columnIndexOfLikeCount));
          final int _tmpCommentCount;
          _tmpCommentCount = (int) (_stmt.getLong(_columnIndexOfCommentCount));
          final boolean _tmpIsLikedByMe;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsLikedByMe));
          _tmpIsLikedByMe = _tmp_2 != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final boolean _tmpSyncedToServer;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfSyncedToServer));
          _tmpSyncedToServer = _tmp_3 != 0;
          _result = new LocalPost(_tmpPostUuid,_tmpUserId,_tmpUsername,_tmpDisplayName,_tmpAvatarUrl,_tmpVerified,_tmpContent,_tmpMediaUrl,_tmpHasMedia,_tmpLikeCount,_tmpCommentCount,_tmpIsLikedByMe,_tmpCreatedAt,_tmpSyncedToServer);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // One-shot read of one user's posts, newest first. userId is bound as a long. A user with no
  // posts gets an empty list, not null.
  @Override
  public Object getPostsByUser(final int userId,
      final Continuation<? super List<LocalPost>> $completion) {
    final String _sql = "SELECT * FROM local_posts WHERE userId = ? ORDER BY createdAt DESC";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        final int _columnIndexOfPostUuid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postUuid");
        final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userId");
        final int _columnIndexOfUsername = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "username");
        final int _columnIndexOfDisplayName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "displayName");
        final int _columnIndexOfAvatarUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarUrl");
        final int _columnIndexOfVerified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "verified");
        final int _columnIndexOfContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "content");
        final int _columnIndexOfMediaUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mediaUrl");
        final int _columnIndexOfHasMedia = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "hasMedia");
        final int _columnIndexOfLikeCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "likeCount");
        final int _columnIndexOfCommentCount = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "commentCount");
        final int _columnIndexOfIsLikedByMe = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isLikedByMe");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "createdAt");
        final int _columnIndexOfSyncedToServer = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "syncedToServer");
        final List<LocalPost> _result = new ArrayList<LocalPost>();
        while (_stmt.step()) {
          final LocalPost _item;
          final String _tmpPostUuid;
          if (_stmt.isNull(_columnIndexOfPostUuid)) {
            _tmpPostUuid = null;
          } else {
            _tmpPostUuid = _stmt.getText(_columnIndexOfPostUuid);
          }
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
          final boolean _tmpVerified;
          final int _tmp;
          _tmp = (int) (_stmt.getLong(_columnIndexOfVerified));
          _tmpVerified = _tmp != 0;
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
          final boolean _tmpHasMedia;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfHasMedia));
          _tmpHasMedia = _tmp_1 != 0;
          final int _tmpLikeCount;
          _tmpLikeCount = (int) (_stmt.getLong(_columnIndexOfLikeCount));
          final int _tmpCommentCount;
          _tmpCommentCount = (int) (_stmt.getLong(_columnIndexOfCommentCount));
          final boolean _tmpIsLikedByMe;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsLikedByMe));
          _tmpIsLikedByMe = _tmp_2 != 0;
          final long _tmpCreatedAt;
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt);
          final boolean _tmpSyncedToServer;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfSyncedToServer));
          _tmpSyncedToServer = _tmp_3 != 0;
          _item = new LocalPost(_tmpPostUuid,_tmpUserId,_tmpUsername,_tmpDisplayName,_tmpAvatarUrl,_tmpVerified,_tmpContent,_tmpMediaUrl,_tmpHasMedia,_tmpLikeCount,_tmpCommentCount,_tmpIsLikedByMe,_tmpCreatedAt,_tmpSyncedToServer);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Changes only the content column of the matching row and leaves the other thirteen columns
  // untouched. A null content stores SQL NULL. The write runs in a transaction on a writable
  // connection.
  @Override
  public Object updatePostContent(final String postUuid, final String content,
      final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE local_posts SET content = ? WHERE postUuid = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (content == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, content);
        }
        _argIndex = 2;
        if (postUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, postUuid);
        }
        // A single step() executes the UPDATE. The number of rows affected is not reported, so a
        // uuid with no match looks the same to the caller as a successful change.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Stores the like count and flag exactly as the caller passes them. Nothing is incremented in
  // SQL, so passing likeCount 5 stores 5 whatever the previous value was, and the caller must work
  // out the new total.
  @Override
  public Object updatePostLike(final String postUuid, final int likeCount,
      final boolean isLikedByMe, final Continuation<? super Unit> $completion) {
    final String _sql = "UPDATE local_posts SET likeCount = ?, isLikedByMe = ? WHERE postUuid = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, likeCount);
        _argIndex = 2;
        // The boolean is encoded as 1 or 0, the same way the insert and update adapters store
        // isLikedByMe, so reads decode it consistently.
        final int _tmp = isLikedByMe ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        if (postUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, postUuid);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes by key string alone, so the caller does not need a LocalPost. Its effect matches
  // deletePost for the same uuid, and a null uuid deletes nothing.
  @Override
  public Object deletePostByUuid(final String postUuid,
      final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM local_posts WHERE postUuid = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (postUuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, postUuid);
        }
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list: every column maps directly to a String, int, long or 0/1 boolean, so
  // this DAO declares no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
