package com.velmeza.itradebot.ai

import java.io.Serializable

/**
 * One AI chart reading. Serializable so it can travel to AiResultActivity as an Intent extra.
 * trend is BULLISH, BEARISH or RANGING; confidence is 0-100; the price fields are kept as the
 * text the model gave.
 */
data class ScanResult(
    val trend: String,
    val confidence: Int,
    val patterns: List<String>,
    val support: String?,
    val resistance: String?,
    val bias: String,
    val timeframe: String,
    val entry: String?,
    val stopLoss: String?,
    val takeProfit: String?,
    val rrRatio: String?,
    val strategy: String?
) : Serializable
