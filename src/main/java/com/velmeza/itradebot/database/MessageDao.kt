package com.velmeza.itradebot.database

import kotlinx.coroutines.flow.Flow

interface MessageDao {
    fun getMessagesByRoom(roomUuid: String): Flow<List<LocalMessage>>

    suspend fun getMessageByUuid(messageUuid: String): LocalMessage?

    suspend fun insertMessage(message: LocalMessage)

    suspend fun updateMessage(message: LocalMessage)

    suspend fun markRoomMessagesAsRead(roomUuid: String)

    suspend fun updateMessageStatus(messageUuid: String, status: String)
}
