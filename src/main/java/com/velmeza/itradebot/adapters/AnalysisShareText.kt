package com.velmeza.itradebot.adapters

import android.content.Context
import com.velmeza.itradebot.R
import com.velmeza.itradebot.api.Analysis
import com.velmeza.itradebot.api.getProbabilityText
import com.velmeza.itradebot.api.isBearish
import com.velmeza.itradebot.api.isBullish

/**
 * The plain text shared for one analysis: symbol, timeframe, bias with its probability, the trade
 * levels with five decimals as the cards show them, and the summary.
 */
fun getShareText(analysis: Analysis, context: Context): String {
    val bias = context.getString(
        when {
            analysis.isBullish() -> R.string.bullish
            analysis.isBearish() -> R.string.bearish
            else -> R.string.range
        }
    )
    return """
        |${analysis.symbol} (${analysis.timeframe}) - $bias ${analysis.getProbabilityText()}
        |Entry: ${"%.5f".format(analysis.entry)}
        |SL: ${"%.5f".format(analysis.sl)}
        |TP1: ${"%.5f".format(analysis.tp1)}
        |TP2: ${"%.5f".format(analysis.tp2)}
        |
        |${analysis.summary}
        |
        |Shared from ${context.getString(R.string.app_name)}
    """.trimMargin()
}
