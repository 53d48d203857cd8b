/*
 * Records app log messages in two ways at once: each level method stamps the current device-local
 * time, sends the message as a local broadcast, and appends it to a string set in
 * SharedPreferences. getSavedLogs reads that set back into (timestamp, type, message) triples
 * sorted by timestamp, and clearLogs deletes it. The set under KEY_LOGS in the TradeLogs
 * preferences file is the only persisted state, and each entry has the form
 * timestamp|TYPE|message.
 */
package com.velmeza.itradebot.utils

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TradeLogManager {

    /**
     * Receivers listen for ACTION_NEW_LOG and read the three extras below; the type travels as the
     * enum name, so LogType.valueOf turns it back into a constant.
     */
    const val ACTION_NEW_LOG = "com.velmeza.itradebot.NEW_LOG"
    const val EXTRA_LOG_MESSAGE = "log_message"
    const val EXTRA_LOG_TYPE = "log_type"
    const val EXTRA_TIMESTAMP = "timestamp"

    private const val PREFS_NAME = "TradeLogs"
    private const val KEY_LOGS = "logs"

    enum class LogType {
        INFO,
        SUCCESS,
        WARNING,
        ERROR
    }

    private fun getTimestamp(): String {
        // Fixed-width fields in device-local time make plain string order follow time order, which
        // the sort in getSavedLogs depends on; precision is one second.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date())
    }

    private fun sendBroadcast(context: Context, message: String, type: LogType, timestamp: String) {
        val intent = Intent(ACTION_NEW_LOG).apply {
            putExtra(EXTRA_LOG_MESSAGE, message)
            putExtra(EXTRA_LOG_TYPE, type.name)
            putExtra(EXTRA_TIMESTAMP, timestamp)
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)

        // Log to Android Studio for debugging
        Log.d("TradeLogManager", "Broadcast sent: type=$type, message=$message, timestamp=$timestamp")
    }

    private fun saveLog(context: Context, message: String, type: LogType, timestamp: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The set from getStringSet is copied before adding, since Android expects the returned
        // instance not to be modified. Because it is a set, an identical entry logged twice within
        // the same second is stored only once.
        val logsSet = prefs.getStringSet(KEY_LOGS, mutableSetOf())?.toMutableSet() ?: mutableSetOf()

        // Store as: timestamp|type|message (ensuring timestamp is first for ordering)
        logsSet.add("$timestamp|$type|$message")

        prefs.edit().putStringSet(KEY_LOGS, logsSet).apply()

        // Log to Android Studio for debugging
        Log.d("TradeLogManager", "Log saved: $timestamp|$type|$message")
    }

    // Get all saved logs
    fun getSavedLogs(context: Context): List<Triple<String, LogType, String>> { // (timestamp, type, message)
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val logsSet = prefs.getStringSet(KEY_LOGS, emptySet()) ?: emptySet()

        // Entries that do not split into three parts, or whose type name is not a LogType
        // constant, are dropped instead of failing the whole read.
        val logs = logsSet.mapNotNull { logString ->
            // Limit to 3 parts so a message containing "|" stays whole
            val parts = logString.split("|", limit = 3)
            if (parts.size == 3) { // timestamp, type, message
                try {
                    val timestamp = parts[0]
                    val type = LogType.valueOf(parts[1])
                    val message = parts[2]
                    Triple(timestamp, type, message)
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }.sortedBy { it.first } // Sort by timestamp

        Log.d("TradeLogManager", "Retrieved ${logs.size} saved logs")
        return logs
    }

    // Clear all logs
    fun clearLogs(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // With the key removed, later reads fall back to the empty default and return an empty
        // list.
        prefs.edit().remove(KEY_LOGS).apply()

        // Log to Android Studio for debugging
        Log.d("TradeLogManager", "Cleared all saved logs")
    }

    // Info message
    fun info(context: Context, message: String) {
        // One timestamp is shared by the broadcast and the stored entry so both copies match; the
        // other three level methods follow the same order.
        val timestamp = getTimestamp()
        sendBroadcast(context, message, LogType.INFO, timestamp)
        saveLog(context, message, LogType.INFO, timestamp)
    }

    // Success message
    fun success(context: Context, message: String) {
        val timestamp = getTimestamp()
        sendBroadcast(context, message, LogType.SUCCESS, timestamp)
        saveLog(context, message, LogType.SUCCESS, timestamp)
    }

    // Warning message
    fun warning(context: Context, message: String) {
        val timestamp = getTimestamp()
        sendBroadcast(context, message, LogType.WARNING, timestamp)
        saveLog(context, message, LogType.WARNING, timestamp)
    }

    // Error message
    fun error(context: Context, message: String) {
        val timestamp = getTimestamp()
        sendBroadcast(context, message, LogType.ERROR, timestamp)
        saveLog(context, message, LogType.ERROR, timestamp)
    }
}
