package com.velmeza.itradebot.utils

import android.content.Context
import com.google.gson.Gson
import com.velmeza.itradebot.models.SymbolPreferences

/**
 * Keeps the user's SymbolPreferences as one JSON value in SharedPreferences. Until something is
 * saved, no symbol is selected and useAllSymbols is off.
 */
class SymbolsManager(context: Context) {

    companion object {
        private const val PREFS_NAME = "symbol_preferences"
        private const val KEY_PREFERENCES = "preferences_json"
    }

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getSymbolPreferences(): SymbolPreferences {
        val json = prefs.getString(KEY_PREFERENCES, null) ?: return SymbolPreferences()
        return gson.fromJson(json, SymbolPreferences::class.java)
    }

    fun saveSymbolPreferences(preferences: SymbolPreferences) {
        prefs.edit().putString(KEY_PREFERENCES, gson.toJson(preferences)).apply()
    }

    fun getUseAllSymbols(): Boolean = getSymbolPreferences().useAllSymbols
}
