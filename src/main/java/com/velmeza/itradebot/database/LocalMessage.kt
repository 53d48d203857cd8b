/*
 * Room row for one chat message in local_messages, keyed by messageUuid and grouped into rooms by
 * roomUuid; mediaUrl may be null.
 */
package com.velmeza.itradebot.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "local_messages")
data class LocalMessage(
    @PrimaryKey val messageUuid: String,
    val roomUuid: String,
    val senderId: Int,
    val receiverId: Int,
    val content: String,
    val mediaUrl: String?,
    val createdAt: Long,
    val isRead: Boolean,
    val isSentByMe: Boolean,
    val deliveryStatus: String
)
