package com.velmeza.itradebot.database

data class LocalPost(
    val postUuid: String,
    val userId: Int,
    val username: String,
    val displayName: String,
    val avatarUrl: String?,
    val verified: Boolean,
    val content: String,
    val mediaUrl: String?,
    val hasMedia: Boolean,
    var likeCount: Int,
    val commentCount: Int,
    var isLikedByMe: Boolean,
    val createdAt: Long,
    val syncedToServer: Boolean = false
)
