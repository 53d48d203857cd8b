package com.velmeza.itradebot.models

import java.io.Serializable

/**
 * Mentor Message Model
 */
data class MentorMessage(
    val id: Int,
    val licenseKey: String,
    val mentorName: String,
    val subject: String,
    val message: String,
    val timestamp: String,
    val isRead: Boolean = false,
    val priority: String = "normal",
    val attachmentUrl: String? = null
) : Serializable
