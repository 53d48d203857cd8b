package com.velmeza.itradebot.database

interface UserDao {
    suspend fun cacheUser(user: CachedUser)

    suspend fun getCachedUser(userId: Int): CachedUser?

    suspend fun deleteExpiredCache(expiryTime: Long)
}
