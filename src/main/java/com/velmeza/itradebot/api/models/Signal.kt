/*
 * Holds one trade signal as plain fields and turns its free-text type into a TradeType.
 */
package com.velmeza.itradebot.api.models

data class Signal(
    val id: Long,
    val ticket: Long,
    val symbol: String,
    val type: String,
    val price: Double,
    val tp: Double,
    val sl: Double,
    val lots: Double,
    val comment: String,
    val created_at: String,
    val updated_at: String
) {
    fun getTradeType(): TradeType {
        // Case is ignored, so "buy" gives BUY, and any other text, even empty, gives UNKNOWN.
        return when (type.uppercase()) {
            "BUY" -> TradeType.BUY
            "SELL" -> TradeType.SELL
            else -> TradeType.UNKNOWN
        }
    }
}
