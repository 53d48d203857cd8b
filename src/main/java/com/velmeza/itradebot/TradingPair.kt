/*
 * Holds a symbol with its mutable trade count, lot size and selection flag.
 */
package com.velmeza.itradebot

data class TradingPair(
    val symbol: String,
    var numberOfTrades: Int = 1,
    var lotSize: Double = 0.01,
    var isSelected: Boolean = false
)
