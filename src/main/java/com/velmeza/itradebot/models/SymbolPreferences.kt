package com.velmeza.itradebot.models

/**
 * The user's symbol choices. With useAllSymbols set, every signal is traded whatever
 * selectedSymbols holds. The per-symbol maps are keyed by symbol name.
 */
data class SymbolPreferences(
    val useAllSymbols: Boolean = false,
    val selectedSymbols: Set<String> = emptySet(),
    val defaultLotSize: Double = 0.0,
    val symbolLotSizes: Map<String, Double> = emptyMap(),
    val symbolTrades: Map<String, Int> = emptyMap()
)
