package com.velmeza.itradebot.models

/**
 * Social Models
 */
data class Post(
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
    val createdAt: String,
    var isLikedByMe: Boolean
) {
    fun getTimeAgo(): String {
        return "2h"  // Placeholder, createdAt is not used
    }
}
