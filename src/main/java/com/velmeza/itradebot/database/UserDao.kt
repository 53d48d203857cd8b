/*
 * Room cache of CachedUser rows keyed by userId; caching replaces an existing row, and
 * deleteExpiredCache drops every row whose cachedAt is older than the cutoff.
 */
package com.velmeza.itradebot.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun cacheUser(user: CachedUser)

    @Query("SELECT * FROM cached_users WHERE userId = :userId")
    suspend fun getCachedUser(userId: Int): CachedUser?

    @Query("DELETE FROM cached_users WHERE cachedAt < :expiryTime")
    suspend fun deleteExpiredCache(expiryTime: Long)
}
