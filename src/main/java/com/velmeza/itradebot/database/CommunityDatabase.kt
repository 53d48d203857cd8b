/*
 * Declares the Room database that holds posts, comments, messages and cached users, and hands out
 * one shared instance through getDatabase, from which callers take each DAO.
 */
package com.velmeza.itradebot.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [LocalPost::class, LocalComment::class, LocalMessage::class, CachedUser::class],
    version = 4,
    exportSchema = false
)
abstract class CommunityDatabase : RoomDatabase() {
    abstract fun postDao(): PostDao
    abstract fun commentDao(): CommentDao
    abstract fun messageDao(): MessageDao
    abstract fun userDao(): UserDao

    companion object {
        @Volatile
        private var INSTANCE: CommunityDatabase? = null

        /**
         * Reads without a lock first, and locks only while INSTANCE is null, so this method builds
         * at most one database.
         */
        fun getDatabase(context: Context): CommunityDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                // The application context keeps no Activity alive, and on a version change with no
                // migration Room drops and rebuilds the tables, which loses local data.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    CommunityDatabase::class.java,
                    "community_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                
                INSTANCE = instance
                instance
            }
        }
    }
}
