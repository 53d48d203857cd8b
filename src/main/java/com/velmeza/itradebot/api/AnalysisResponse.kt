/*
 * Wraps one get_analysis result: a success flag, the count, the Analysis list and an optional
 * error message.
 */
package com.velmeza.itradebot.api

import com.google.gson.annotations.SerializedName

data class AnalysisResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("count")
    val count: Int,
    @SerializedName("analyses")
    val analyses: List<Analysis>,
    @SerializedName("error")
    val error: String?
)
