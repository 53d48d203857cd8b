/*
 * Parses and formats timestamp strings with explicit timezones and turns them into relative-age
 * labels. debugTimestamp logs every combination of four patterns and three zones, each with its
 * offset from now, for comparing how one string is read. parseUTCTimestamp reads a string as UTC
 * by trying the same patterns in order, and getTimeAgo builds on it. formatInSouthAfricanTime
 * renders a Date in the Africa/Johannesburg zone through getSouthAfricanTimezone. No state is kept
 * between calls.
 */
package com.velmeza.itradebot.utils

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimezoneDebugger {
    private const val TAG = "TimezoneDebugger"

    /**
     * Log how a timestamp parses under several formats and timezones
     */
    fun debugTimestamp(timestamp: String) {
        Log.d(TAG, "========================================")
        Log.d(TAG, "DEBUG TIMESTAMP: $timestamp")
        Log.d(TAG, "========================================")

        // Get current time in different formats
        val now = System.currentTimeMillis()
        Log.d(TAG, "Current System Time: ${Date(now)}")
        Log.d(TAG, "Current Millis: $now")

        // Log device timezone
        val deviceTZ = TimeZone.getDefault()
        Log.d(TAG, "Device Timezone: ${deviceTZ.id}")
        // rawOffset leaves out daylight saving and integer division truncates, so an offset of
        // 19,800,000 ms logs as 5 hours.
        Log.d(TAG, "Device Timezone Offset: ${deviceTZ.rawOffset / 3600000} hours")

        // Try parsing with different formats and timezones
        val formats = listOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        )

        // TimeZone.getDefault() may equal one of the two named zones, in which case that
        // combination is logged twice.
        val timezones = listOf(
            TimeZone.getTimeZone("UTC"),
            TimeZone.getTimeZone("Africa/Johannesburg"),
            TimeZone.getDefault()
        )

        for (format in formats) {
            for (tz in timezones) {
                try {
                    // A new formatter per attempt keeps each zone setting separate; a pattern that
                    // cannot read the string throws into the catch below, so one failure does not
                    // stop the loop.
                    val sdf = SimpleDateFormat(format, Locale.getDefault())
                    sdf.timeZone = tz
                    val parsedDate = sdf.parse(timestamp)

                    if (parsedDate != null) {
                        // Positive means the parsed moment is in the past; Long division truncates
                        // toward zero, so 150,000 ms gives 2 minutes and 0 hours.
                        val diff = now - parsedDate.time
                        val diffMinutes = diff / 60000
                        val diffHours = diff / 3600000

                        Log.d(TAG, "---")
                        Log.d(TAG, "Format: $format | Timezone: ${tz.id}")
                        Log.d(TAG, "Parsed: $parsedDate (${parsedDate.time}ms)")
                        Log.d(TAG, "Difference: $diffMinutes minutes ($diffHours hours)")
                        Log.d(TAG, "Success: ✓")
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "Format: $format | Timezone: ${tz.id} - FAILED: ${e.message}")
                }
            }
        }

        Log.d(TAG, "========================================")
    }

    /**
     * Get the correct SA timezone
     */
    fun getSouthAfricanTimezone(): TimeZone {
        return TimeZone.getTimeZone("Africa/Johannesburg")
    }

    /**
     * Parse timestamp with proper UTC handling
     */
    fun parseUTCTimestamp(timestamp: String): Date? {
        val formats = listOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        )

        // The first pattern whose parse does not throw wins, so the order of the list decides
        // which reading of the string is returned.
        for (format in formats) {
            try {
                val sdf = SimpleDateFormat(format, Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                return sdf.parse(timestamp)
            } catch (e: Exception) {
                // Try next format
            }
        }

        // Reached only when every pattern threw.
        return null
    }

    /**
     * Format a date in SA timezone
     */
    fun formatInSouthAfricanTime(date: Date): String {
        // The zone is fixed to Africa/Johannesburg, so the output does not change with the device
        // timezone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = getSouthAfricanTimezone()
        return sdf.format(date)
    }

    /**
     * Calculate time ago with proper timezone handling
     */
    fun getTimeAgo(timestamp: String): String {
        val parsedDate = parseUTCTimestamp(timestamp)
        // An unparseable string is returned unchanged as its own label.
        if (parsedDate == null) return timestamp

        val now = System.currentTimeMillis()
        val diff = now - parsedDate.time

        // Handle negative differences (server time in future)
        if (diff < 0) {
            Log.w(TAG, "Negative time difference! Server time is in the future")
            return "Just now"
        }

        // Each unit is the whole-number truncation of the one before: 150,000 ms gives 150 s, 2
        // min, 0 h and 0 days, which yields "2 mins ago".
        val seconds = diff / 1000
        val minutes = seconds / 60
        val hours = minutes / 60
        val days = hours / 24

        // Branches are checked top to bottom: 60 to 119 s reads "1 min ago", 60 to 119 min reads
        // "1 hour ago", and 24 to 47 h reads "1 day ago".
        return when {
            seconds < 30 -> "Just now"
            seconds < 60 -> "${seconds}s ago"
            minutes < 2 -> "1 min ago"
            minutes < 60 -> "${minutes} mins ago"
            hours < 2 -> "1 hour ago"
            hours < 24 -> "${hours} hours ago"
            days < 2 -> "1 day ago"
            else -> "${days} days ago"
        }
    }
}
