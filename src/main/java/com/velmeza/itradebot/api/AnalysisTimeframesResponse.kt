/*
 * Holds the success flag and the timeframe names that getAnalysisTimeframes returns.
 */
package com.velmeza.itradebot.api

import com.google.gson.annotations.SerializedName

data class AnalysisTimeframesResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("timeframes")
    val timeframes: List<String>
)
