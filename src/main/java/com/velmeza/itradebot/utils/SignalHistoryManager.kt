/*
 * Keeps a newest-first list of received trading signals as a single JSON string in a private
 * shared-preferences file, capped at 100 entries. saveSignal reads the whole list through
 * getAllSignals, puts a time-stamped copy of the signal at the front, trims the list and writes it
 * back with an asynchronous apply. Every query method decodes the full stored list again on each
 * call, and reading yields an empty list when nothing is stored or the JSON cannot be parsed.
 */
package com.velmeza.itradebot.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velmeza.itradebot.api.models.Signal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Signal History Manager - Stores received signals
 * Provides access to the most recent signals kept in shared preferences
 */
class SignalHistoryManager(private val context: Context) {

    companion object {
        private const val KEY_SIGNALS = "signals_list"
        private const val MAX_SIGNALS = 100 // Only keep last 100 signals
    }

    private val prefs = context.getSharedPreferences("signal_history", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Signal history entry
     */
    data class SignalHistory(
        val id: Long,
        val symbol: String,
        val type: String,
        val price: Double,
        val tp: Double,
        val sl: Double,
        val lots: Double,
        val comment: String?,
        val timestamp: Long,
        val formattedTime: String
    )

    /**
     * Save signal to history
     */
    fun saveSignal(signal: Signal) {
        // A stored value that fails to parse reads as empty here, so this save replaces it with a
        // list holding only the new entry.
        val signals = getAllSignals().toMutableList()

        // Timestamp and formattedTime come from the device clock at save time, not from the
        // signal; formattedTime uses the default locale.
        val history = SignalHistory(
            id = signal.id,
            symbol = signal.symbol,
            type = signal.type,
            price = signal.price,
            tp = signal.tp,
            sl = signal.sl,
            lots = signal.lots,
            comment = signal.comment,
            timestamp = System.currentTimeMillis(),
            formattedTime = dateFormat.format(Date())
        )

        // Add to beginning of list
        signals.add(0, history)

        // Keep only last MAX_SIGNALS
        if (signals.size > MAX_SIGNALS) {
            // New entries are prepended, so the oldest sit at the end: with 100 stored, adding one
            // gives 101 and clearing subList(100, 101) drops the oldest.
            signals.subList(MAX_SIGNALS, signals.size).clear()
        }

        // Save to preferences
        val json = gson.toJson(signals)
        prefs.edit().putString(KEY_SIGNALS, json).apply()
    }

    /**
     * Get all signals from history
     */
    fun getAllSignals(): List<SignalHistory> {
        val json = prefs.getString(KEY_SIGNALS, null) ?: return emptyList()
        return try {
            // The TypeToken keeps the generic element type so Gson builds SignalHistory objects
            // instead of generic maps.
            val type = object : TypeToken<List<SignalHistory>>() {}.type
            // fromJson can return null, for example for a stored "null", which is mapped to an
            // empty list.
            gson.fromJson<List<SignalHistory>>(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Get signals for a specific symbol
     */
    fun getSignalsForSymbol(symbol: String): List<SignalHistory> {
        return getAllSignals().filter { it.symbol == symbol }
    }

    /**
     * Get signals from today
     */
    fun getTodaySignals(): List<SignalHistory> {
        // Start of today in the device's default time zone: at 15:30 this becomes 00:00:00.000
        // today, and entries stamped at or after it are kept.
        val calendar = java.util.Calendar.getInstance()
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0)
        calendar.set(java.util.Calendar.MINUTE, 0)
        calendar.set(java.util.Calendar.SECOND, 0)
        calendar.set(java.util.Calendar.MILLISECOND, 0)
        val startOfDay = calendar.timeInMillis

        return getAllSignals().filter { it.timestamp >= startOfDay }
    }

    /**
     * Clear signal history
     */
    fun clearHistory() {
        // Only the list key is removed, so getAllSignals returns an empty list afterwards.
        prefs.edit().remove(KEY_SIGNALS).apply()
    }

    /**
     * Get signal count
     */
    fun getSignalCount(): Int {
        return getAllSignals().size
    }
}
