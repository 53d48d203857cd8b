/*
 * Holds one analysis record that Gson fills from JSON, matching each property to the key named in
 * its SerializedName annotation. chartUrl is the only property typed as nullable.
 */
package com.velmeza.itradebot.api

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class by reflection, so the Kotlin default on chartUrl applies only when the
 * object is built in code.
 */
data class Analysis(
    @SerializedName("id")
    val id: Int,
    @SerializedName("symbol")
    val symbol: String,
    @SerializedName("timeframe")
    val timeframe: String,
    @SerializedName("bias")
    val bias: String,
    @SerializedName("probability")
    val probability: Int,
    @SerializedName("entry")
    val entry: Double,
    @SerializedName("sl") // Stop Loss
    val sl: Double,
    @SerializedName("tp1") // Take Profit 1
    val tp1: Double,
    @SerializedName("tp2") // Take Profit 2
    val tp2: Double,
    @SerializedName("summary")
    val summary: String,
    @SerializedName("chart_url")
    val chartUrl: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String
)
