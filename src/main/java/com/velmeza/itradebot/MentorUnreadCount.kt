package com.velmeza.itradebot

import android.content.Context
import com.velmeza.itradebot.api.MessagingApiService
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Blocking: the number of unread mentor messages for the licence, from the list that
 * MentorMessagesActivity shows (is_read 1 means read). A reply without success counts none.
 */
fun getUnreadCount(licenseKey: String, context: Context): Int {
    val json = JSONObject(MessagingApiService.get(
        "https://messages.example/api/messages/get_mentor_messages.php?license_key=" + URLEncoder.encode(licenseKey, "UTF-8")))
    if (!json.optBoolean("success")) return 0
    val messages = json.getJSONArray("messages")
    return (0 until messages.length()).count { messages.getJSONObject(it).optInt("is_read") != 1 }
}
