/*
 * Trade direction; UNKNOWN covers any type text that is neither buy nor sell.
 */
package com.velmeza.itradebot.api.models

enum class TradeType {
    BUY,
    SELL,
    UNKNOWN
}
