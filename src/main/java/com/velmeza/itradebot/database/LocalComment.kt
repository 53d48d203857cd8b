/*
 * Room row for one comment, keyed by commentUuid and linked to its post by postUuid;
 * syncedToServer starts false.
 */
package com.velmeza.itradebot.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "comments")
data class LocalComment(
    @PrimaryKey val commentUuid: String,
    val postUuid: String,
    val userId: Int,
    val username: String,
    val displayName: String,
    val avatarUrl: String?,
    val content: String,
    val createdAt: Long,
    val syncedToServer: Boolean = false
)
