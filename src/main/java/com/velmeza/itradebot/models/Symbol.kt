package com.velmeza.itradebot.models

import com.google.gson.annotations.SerializedName

/**
 * A tradable symbol as get_symbols lists it. isSelected and trades are the user's own settings,
 * not sent by the server.
 */
data class Symbol(
    @SerializedName("name")
    val name: String,
    @SerializedName("lot_size")
    val lotSize: Double,
    val isSelected: Boolean = false,
    val trades: Int = 1
)
