/*
 * Room access to the local_messages table. A room's messages are observed as a Flow, oldest first.
 * Single rows are read, upserted, updated, marked read or given a delivery status through suspend
 * calls.
 */
package com.velmeza.itradebot.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MessageDao {
    @Query("SELECT * FROM local_messages WHERE roomUuid = :roomUuid ORDER BY createdAt ASC")
    fun getMessagesByRoom(roomUuid: String): Flow<List<LocalMessage>>

    @Query("SELECT * FROM local_messages WHERE messageUuid = :messageUuid")
    suspend fun getMessageByUuid(messageUuid: String): LocalMessage?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: LocalMessage)

    @Update
    suspend fun updateMessage(message: LocalMessage)

    /**
     * Only messages received from others (isSentByMe = 0) are marked read; the user's own messages
     * keep their isRead value.
     */
    @Query("UPDATE local_messages SET isRead = 1 WHERE roomUuid = :roomUuid AND isSentByMe = 0")
    suspend fun markRoomMessagesAsRead(roomUuid: String)

    @Query("UPDATE local_messages SET deliveryStatus = :status WHERE messageUuid = :messageUuid")
    suspend fun updateMessageStatus(messageUuid: String, status: String)
}
