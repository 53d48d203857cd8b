package com.velmeza.itradebot.api

import com.google.gson.annotations.SerializedName
import com.velmeza.itradebot.api.models.Signal

/**
 * Reply to signals.php. Each signal is read by its Gson field names (id, ticket, symbol, type,
 * price, tp, sl, lots, comment, created_at, updated_at).
 */
data class SignalsResponse(
    @SerializedName("success")
    override val success: Boolean = false,

    @SerializedName("error")
    override val error: String? = null,

    @SerializedName("signals")
    val signals: List<Signal>? = null
) : ApiReply
