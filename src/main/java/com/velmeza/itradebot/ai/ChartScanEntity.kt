/*
 * A Room row for one stored chart scan. An id of 0 lets Room assign the key on insert, and the
 * timestamp defaults to creation time, which the DAO uses to sort scans newest first.
 */
package com.velmeza.itradebot.ai

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "chart_scans")
data class ChartScanEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val trend: String,
    val confidence: Int,
    val patternsJson: String,
    val support: String?,
    val resistance: String?,
    val bias: String,
    val timeframe: String,
    val timestamp: Long = System.currentTimeMillis()
)
