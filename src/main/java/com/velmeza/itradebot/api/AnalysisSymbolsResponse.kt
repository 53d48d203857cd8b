/*
 * Holds the success flag and the symbol names that getAnalysisSymbols returns.
 */
package com.velmeza.itradebot.api

import com.google.gson.annotations.SerializedName

data class AnalysisSymbolsResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("symbols")
    val symbols: List<String>
)
