/*
 * Room database with one table of chart scan entities reached through one DAO, opened lazily and
 * cached in a volatile companion field.
 */
package com.velmeza.itradebot.ai

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

// ── Database ───────────────────────────────────────────────────────────────

@androidx.room.Database(
    entities = [ChartScanEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class AiDatabase : RoomDatabase() {
    abstract fun chartScanDao(): ChartScanDao

    companion object {
        @Volatile private var INSTANCE: AiDatabase? = null

        fun getInstance(context: Context): AiDatabase {
            return INSTANCE ?: synchronized(this) {
                // Using the application context keeps the cached database from holding an
                // activity; the destructive fallback wipes saved scans when the version changes
                // without a migration.
                Room.databaseBuilder(
                    context.applicationContext,
                    AiDatabase::class.java,
                    "ai_scans.db",
                ).fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
