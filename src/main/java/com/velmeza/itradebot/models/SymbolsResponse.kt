package com.velmeza.itradebot.models

import com.google.gson.annotations.SerializedName
import com.velmeza.itradebot.api.ApiReply

/**
 * Reply to get_symbols.
 */
data class SymbolsResponse(
    @SerializedName("success")
    override val success: Boolean = false,
    @SerializedName("error")
    override val error: String? = null,
    @SerializedName("symbols")
    val symbols: List<Symbol> = emptyList()
) : ApiReply
