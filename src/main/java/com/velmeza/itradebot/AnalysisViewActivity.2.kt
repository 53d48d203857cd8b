package com.velmeza.itradebot

import com.velmeza.itradebot.api.Analysis

/**
 * Matching ignores case, so "BULLISH" and "bullish" both count.
 */
fun Analysis.isBullish(): Boolean {
    return bias.equals("Bullish", ignoreCase = true)
}

fun Analysis.isBearish(): Boolean {
    return bias.equals("Bearish", ignoreCase = true)
}

fun Analysis.isRange(): Boolean {
    return bias.equals("Range", ignoreCase = true)
}
