/*
 * Room data access for the chart_scans table. It inserts or overwrites rows, reads every scan
 * newest first as a live Flow or a one-off list, deletes one row by id or all rows, and counts
 * them.
 */
package com.velmeza.itradebot.ai

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChartScanDao {
    /**
     * With REPLACE, a scan whose id already exists overwrites that row, while id 0 gets a new key.
     * The Long returned is the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertScan(scan: ChartScanEntity): Long

    @Query("SELECT * FROM chart_scans ORDER BY timestamp DESC")
    fun observeAllScans(): Flow<List<ChartScanEntity>>

    @Query("SELECT * FROM chart_scans ORDER BY timestamp DESC")
    suspend fun getAllScans(): List<ChartScanEntity>

    @Query("DELETE FROM chart_scans WHERE id = :id")
    suspend fun deleteScan(id: Int)

    @Query("DELETE FROM chart_scans")
    suspend fun clearAll()

    @Query("SELECT COUNT(*) FROM chart_scans")
    suspend fun getTotalCount(): Int
}
