/*
 * Defines the community cache database: how its four tables are created and dropped, how an opened
 * file is checked against the expected columns, which tables the invalidation tracker watches, and
 * how each DAO is handed out. createAllTables builds a fresh file, and onValidateSchema compares
 * an existing file column by column. onOpen starts the invalidation tracker that the DAOs' Flows
 * depend on. Each DAO is created lazily, once per database object, and then shared by all callers.
 */
package com.velmeza.itradebot.database;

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
 * Room database for the community cache: schema version 4, tables local_posts, comments,
 * local_messages and cached_users. The identity hash is that of the four entities' schema.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CommunityDatabase_Impl extends CommunityDatabase {
  // These fields are volatile so that a DAO written under the lock in the accessors below is seen
  // fully built by threads that read it without the lock.
  private volatile PostDao _postDao;

  private volatile CommentDao _commentDao;

  private volatile MessageDao _messageDao;

  private volatile UserDao _userDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 4 must be raised whenever the entity schema changes. The first hash is the one
    // written into room_master_table below, and the two must stay identical.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(4, "552ec31b5a3416217a7d7ca96462bc1b", "89db5b1150dd8dd7c36110e8c4886f88") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // Boolean and count columns are INTEGER NOT NULL, and only avatarUrl and mediaUrl may hold
        // null. These declarations must match the TableInfo entries in onValidateSchema exactly,
        // or opening fails.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `local_posts` (`postUuid` TEXT NOT NULL, `userId` INTEGER NOT NULL, `username` TEXT NOT NULL, `displayName` TEXT NOT NULL, `avatarUrl` TEXT, `verified` INTEGER NOT NULL, `content` TEXT NOT NULL, `mediaUrl` TEXT, `hasMedia` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `commentCount` INTEGER NOT NULL, `isLikedByMe` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `syncedToServer` INTEGER NOT NULL, PRIMARY KEY(`postUuid`))");
        // The columns are in the order CommentDao_Impl binds them, and its INSERT OR REPLACE and
        // its DELETE both rely on commentUuid being the primary key.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `comments` (`commentUuid` TEXT NOT NULL, `postUuid` TEXT NOT NULL, `userId` INTEGER NOT NULL, `username` TEXT NOT NULL, `displayName` TEXT NOT NULL, `avatarUrl` TEXT, `content` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncedToServer` INTEGER NOT NULL, PRIMARY KEY(`commentUuid`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `local_messages` (`messageUuid` TEXT NOT NULL, `roomUuid` TEXT NOT NULL, `senderId` INTEGER NOT NULL, `receiverId` INTEGER NOT NULL, `content` TEXT NOT NULL, `mediaUrl` TEXT, `createdAt` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isSentByMe` INTEGER NOT NULL, `deliveryStatus` TEXT NOT NULL, PRIMARY KEY(`messageUuid`))");
        // Keyed by the numeric userId, so a second row with the same userId conflicts with the
        // first.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `cached_users` (`userId` INTEGER NOT NULL, `username` TEXT NOT NULL, `displayName` TEXT NOT NULL, `avatarUrl` TEXT, `bio` TEXT, `verified` INTEGER NOT NULL, `cachedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // room_master_table holds one row with the identity hash. INSERT OR REPLACE rewrites that
        // row on each create, so it always matches the hash given to the delegate above.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '552ec31b5a3416217a7d7ca96462bc1b')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops only the four entity tables; room_master_table stays, and createAllTables rewrites
        // its row.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `local_posts`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `comments`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `local_messages`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `cached_users`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Without this, Flows such as getCommentsByPost would not learn of writes and would not
        // re-run their queries.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Runs before any migration step and removes full-text-search sync triggers; none of the
        // four tables is set up for full-text search, as the empty shadow table map in
        // createInvalidationTracker shows.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Checks the tables in the order local_posts, comments, local_messages, cached_users and
      // returns at the first mismatch, so the message names only that table, with both its
      // expected and its found layout.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // The map size 14 is the column count of local_posts. Each Column takes the name, the SQL
        // type, the NOT NULL flag, the position in the primary key (0 for none) and the default
        // value.
        final Map<String, TableInfo.Column> _columnsLocalPosts = new HashMap<String, TableInfo.Column>(14);
        _columnsLocalPosts.put("postUuid", new TableInfo.Column("postUuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // false matches the nullable avatarUrl in createAllTables; changing either side alone
        // makes validation fail.
        _columnsLocalPosts.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("mediaUrl", new TableInfo.Column("mediaUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("hasMedia", new TableInfo.Column("hasMedia", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("likeCount", new TableInfo.Column("likeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("commentCount", new TableInfo.Column("commentCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("isLikedByMe", new TableInfo.Column("isLikedByMe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalPosts.put("syncedToServer", new TableInfo.Column("syncedToServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The foreign key and index sets are empty, so an index or foreign key added to the file
        // without a matching entity change makes the table compare unequal.
        final Set<TableInfo.ForeignKey> _foreignKeysLocalPosts = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesLocalPosts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalPosts = new TableInfo("local_posts", _columnsLocalPosts, _foreignKeysLocalPosts, _indicesLocalPosts);
        // Reads the columns, keys and indices the open file actually has.
        final TableInfo _existingLocalPosts = TableInfo.read(connection, "local_posts");
        // Equality compares names, types, NOT NULL flags, primary key positions, foreign keys and
        // indices; a column declared TEXT in the file but INTEGER here, for example, fails.
        if (!_infoLocalPosts.equals(_existingLocalPosts)) {
          return new RoomOpenDelegate.ValidationResult(false, "local_posts(com.velmeza.itradebot.database.LocalPost).\n"
                  + " Expected:\n" + _infoLocalPosts + "\n"
                  + " Found:\n" + _existingLocalPosts);
        }
        // The same nine columns that CommentDao_Impl inserts and reads by name.
        final Map<String, TableInfo.Column> _columnsComments = new HashMap<String, TableInfo.Column>(9);
        _columnsComments.put("commentUuid", new TableInfo.Column("commentUuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("postUuid", new TableInfo.Column("postUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("syncedToServer", new TableInfo.Column("syncedToServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysComments = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesComments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoComments = new TableInfo("comments", _columnsComments, _foreignKeysComments, _indicesComments);
        final TableInfo _existingComments = TableInfo.read(connection, "comments");
        if (!_infoComments.equals(_existingComments)) {
          return new RoomOpenDelegate.ValidationResult(false, "comments(com.velmeza.itradebot.database.LocalComment).\n"
                  + " Expected:\n" + _infoComments + "\n"
                  + " Found:\n" + _existingComments);
        }
        final Map<String, TableInfo.Column> _columnsLocalMessages = new HashMap<String, TableInfo.Column>(10);
        _columnsLocalMessages.put("messageUuid", new TableInfo.Column("messageUuid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("roomUuid", new TableInfo.Column("roomUuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("senderId", new TableInfo.Column("senderId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("receiverId", new TableInfo.Column("receiverId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("mediaUrl", new TableInfo.Column("mediaUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("isSentByMe", new TableInfo.Column("isSentByMe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalMessages.put("deliveryStatus", new TableInfo.Column("deliveryStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysLocalMessages = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesLocalMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalMessages = new TableInfo("local_messages", _columnsLocalMessages, _foreignKeysLocalMessages, _indicesLocalMessages);
        final TableInfo _existingLocalMessages = TableInfo.read(connection, "local_messages");
        if (!_infoLocalMessages.equals(_existingLocalMessages)) {
          return new RoomOpenDelegate.ValidationResult(false, "local_messages(com.velmeza.itradebot.database.LocalMessage).\n"
                  + " Expected:\n" + _infoLocalMessages + "\n"
                  + " Found:\n" + _existingLocalMessages);
        }
        // Seven columns, with the INTEGER userId as the only primary key column.
        final Map<String, TableInfo.Column> _columnsCachedUsers = new HashMap<String, TableInfo.Column>(7);
        _columnsCachedUsers.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachedUsers.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachedUsers.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachedUsers.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachedUsers.put("bio", new TableInfo.Column("bio", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachedUsers.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCachedUsers.put("cachedAt", new TableInfo.Column("cachedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysCachedUsers = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesCachedUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCachedUsers = new TableInfo("cached_users", _columnsCachedUsers, _foreignKeysCachedUsers, _indicesCachedUsers);
        final TableInfo _existingCachedUsers = TableInfo.read(connection, "cached_users");
        if (!_infoCachedUsers.equals(_existingCachedUsers)) {
          return new RoomOpenDelegate.ValidationResult(false, "cached_users(com.velmeza.itradebot.database.CachedUser).\n"
                  + " Expected:\n" + _infoCachedUsers + "\n"
                  + " Found:\n" + _existingCachedUsers);
        }
        // All four tables matched, so no error message is returned.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow or view tables, so both maps are empty; the four names given below are
    // the tables whose writes notify observers.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "local_posts", "comments", "local_messages", "cached_users");
  }

  @Override
  public void clearAllTables() {
    // false says no table has foreign keys, which the empty foreign key sets in onValidateSchema
    // bear out; the rows of all four tables are deleted while the tables remain.
    super.performClear(false, "local_posts", "comments", "local_messages", "cached_users");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converters its implementation needs; CommentDao gets the
    // empty list from CommentDao_Impl.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PostDao.class, PostDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CommentDao.class, CommentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MessageDao.class, MessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Neither this method nor getAutoMigrations contributes any migration, so both return empty
    // collections.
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
  public PostDao postDao() {
    // Reads the field once without the lock and again under it, so concurrent first calls build
    // only one PostDao_Impl and later calls skip the lock.
    if (_postDao != null) {
      return _postDao;
    } else {
      synchronized(this) {
        if(_postDao == null) {
          _postDao = new PostDao_Impl(this);
        }
        return _postDao;
      }
    }
  }

  @Override
  public CommentDao commentDao() {
    // The same double-checked creation as postDao, so every caller shares one CommentDao_Impl per
    // database object.
    if (_commentDao != null) {
      return _commentDao;
    } else {
      synchronized(this) {
        if(_commentDao == null) {
          _commentDao = new CommentDao_Impl(this);
        }
        return _commentDao;
      }
    }
  }

  @Override
  public MessageDao messageDao() {
    // The same lazy, locked creation, for MessageDao_Impl.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDao_Impl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    // The same lazy, locked creation, for UserDao_Impl.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
