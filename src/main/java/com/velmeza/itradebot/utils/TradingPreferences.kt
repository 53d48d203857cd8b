package com.velmeza.itradebot.utils

import android.content.Context
import android.content.SharedPreferences

class TradingPreferences(context: Context) {

    /**
     * Every instance reads and writes the same "trading_preferences" file, so changes are shared
     * across instances.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("trading_preferences", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_SHOW_TRADING_UI = "show_trading_ui"
        private const val KEY_AUTO_LOG_TRADES = "auto_log_trades"
    }

    /**
     * Check if trading UI should be shown
     * Default: false (trading UI hidden)
     */
    fun shouldShowTradingUI(): Boolean {
        // The default applies only until a value is written. The defaults differ: false here, true
        // for auto-logging.
        return prefs.getBoolean(KEY_SHOW_TRADING_UI, false)
    }

    /**
     * Enable or disable trading UI
     */
    fun setShowTradingUI(show: Boolean) {
        // apply() updates memory at once and writes to disk asynchronously.
        prefs.edit().putBoolean(KEY_SHOW_TRADING_UI, show).apply()
    }

    /**
     * Check if trades should be automatically logged
     * Default: true
     */
    fun shouldAutoLogTrades(): Boolean {
        return prefs.getBoolean(KEY_AUTO_LOG_TRADES, true)
    }

    /**
     * Enable or disable automatic trade logging
     */
    fun setAutoLogTrades(autoLog: Boolean) {
        prefs.edit().putBoolean(KEY_AUTO_LOG_TRADES, autoLog).apply()
    }
}
