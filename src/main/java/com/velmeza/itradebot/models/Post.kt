/*
 * Holds one social post with its author details and like state; content, like count and liked flag
 * are mutable so they can change in place, and getTimeAgo turns createdAt into relative text.
 */
package com.velmeza.itradebot.models

import android.text.format.DateUtils
import java.text.SimpleDateFormat
import java.util.Locale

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
    var content: String,
    val mediaUrl: String?,
    val hasMedia: Boolean,
    var likeCount: Int,
    val commentCount: Int,
    val createdAt: String,
    var isLikedByMe: Boolean
) {
    fun getTimeAgo(): String {
        // A createdAt that fails to parse is returned unchanged rather than throwing; the
        // formatter reads it in the device's default time zone.
        val time = runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(createdAt) }.getOrNull() ?: return createdAt
        // Measured against the current time, giving text such as "5 minutes ago".
        return DateUtils.getRelativeTimeSpanString(time.time).toString()
    }
}
