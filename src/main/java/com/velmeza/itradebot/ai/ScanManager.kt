/*
 * Keeps the AI-scan allowance in a private SharedPreferences file as three values: free scans
 * used, starter scans left and a premium expiry in epoch milliseconds. canScan picks the
 * allowance, and consumeScan must then be called with that same permission to charge it. The
 * activate methods add allowance after a purchase.
 */
package com.velmeza.itradebot.ai

import android.content.Context
import android.content.SharedPreferences

/**
 * The AI-scan allowance: 2 free scans, starter packs of 10 scans, and a 30-day premium
 * subscription with unlimited scans. A premium subscription is used first, then starter scans,
 * then free scans.
 */
class ScanManager(context: Context) {

    companion object {
        private const val PREFS_NAME = "ai_scan_prefs"
        private const val KEY_FREE_USED = "free_scans_used"
        private const val KEY_STARTER_LEFT = "starter_scans_left"
        private const val KEY_PREMIUM_EXPIRY = "premium_expiry"

        private const val FREE_SCANS = 2
        private const val STARTER_PACK_SCANS = 10
        private const val PREMIUM_DAYS = 30
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * An expiry of 0, the default, is always in the past, so a device that never subscribed reads
     * false.
     */
    fun isSubscribed(): Boolean = prefs.getLong(KEY_PREMIUM_EXPIRY, 0L) > System.currentTimeMillis()

    fun getStarterScansLeft(): Int = prefs.getInt(KEY_STARTER_LEFT, 0)

    /**
     * The stored count is of used scans, not remaining ones; coerceAtLeast keeps the result at 0
     * if that count ever exceeds 2.
     */
    fun getRemainingFreeScans(): Int = (FREE_SCANS - prefs.getInt(KEY_FREE_USED, 0)).coerceAtLeast(0)

    fun getCurrentTier(): ScanTier = when {
        isSubscribed() -> ScanTier.PREMIUM
        getStarterScansLeft() > 0 -> ScanTier.STARTER
        else -> ScanTier.FREE
    }

    fun canScan(): ScanPermission = when {
        isSubscribed() -> ScanPermission.PREMIUM
        getStarterScansLeft() > 0 -> ScanPermission.STARTER
        getRemainingFreeScans() > 0 -> ScanPermission.FREE
        else -> ScanPermission.REQUIRES_SUBSCRIPTION
    }

    /** Charges one scan to the allowance that canScan granted; premium scans are not counted. */
    fun consumeScan(permission: ScanPermission) {
        when (permission) {
            ScanPermission.STARTER -> prefs.edit()
                .putInt(KEY_STARTER_LEFT, (getStarterScansLeft() - 1).coerceAtLeast(0)).apply()
            ScanPermission.FREE -> prefs.edit()
                .putInt(KEY_FREE_USED, prefs.getInt(KEY_FREE_USED, 0) + 1).apply()
            else -> {}
        }
    }

    fun activateStarterPack() {
        prefs.edit().putInt(KEY_STARTER_LEFT, getStarterScansLeft() + STARTER_PACK_SCANS).apply()
    }

    fun activateSubscription() {
        // Sets the expiry to now plus 30 days, replacing any later expiry rather than adding to
        // it. 24L makes the product a Long, since 30*24*60*60*1000 = 2,592,000,000 would overflow
        // Int.
        prefs.edit()
            .putLong(KEY_PREMIUM_EXPIRY, System.currentTimeMillis() + PREMIUM_DAYS * 24L * 60 * 60 * 1000)
            .apply()
    }
}
