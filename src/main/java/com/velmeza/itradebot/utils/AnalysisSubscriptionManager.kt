/*
 * Keeps one subscription record in a private SharedPreferences file and answers expiry questions
 * from it. saveSubscription computes an expiry timestamp from the current time plus the day count
 * and writes it with the package details. Every status reader derives its answer from that stored
 * expiry, where 0 means nothing saved. Each call rereads the preferences and the clock, so there
 * is no cached state. clearSubscription empties the file and returns all getters to their
 * defaults.
 */
package com.velmeza.itradebot.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Manage subscription expiry and checks
 */
class AnalysisSubscriptionManager(private val context: Context) {

    /**
     * Preference file name and the keys for each stored field; readers and writers must use the
     * same keys.
     */
    companion object {
        private const val TAG = "AnalysisSubManager"
        private const val PREFS_NAME = "analysis_subscription"

        private const val KEY_EXPIRY = "expiry"
        private const val KEY_ACTIVATED_DATE = "activated_date"
        private const val KEY_DURATION = "duration"
        private const val KEY_PAYMENT_REFERENCE = "payment_reference"
        private const val KEY_PACKAGE_ID = "package_id"
        private const val KEY_PACKAGE_NAME = "package_name"
        private const val KEY_PACKAGE_PRICE = "package_price"
    }

    /**
     * Every key sits in this one file, which is why clearing the editor wipes the whole
     * subscription.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Save subscription after payment
     *
     * @param packageName Package name
     * @param durationDays Duration in days
     * @param packageId Optional package ID
     * @param packagePrice Optional package price
     * @param paymentReference Optional payment reference
     */
    fun saveSubscription(
        packageName: String,
        durationDays: Int,
        packageId: String? = null,
        packagePrice: Double = 0.0,
        paymentReference: String? = null
    ) {
        val activatedDate = System.currentTimeMillis()
        // The calendar starts at the current local time and rolls across year ends, so 30 days
        // from 15 December lands on 14 January. A negative duration gives a past expiry that reads
        // as inactive at once.
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, durationDays)
        }
        val expiryDate = calendar.timeInMillis

        // apply updates the in-memory values before the disk write, so the log line below already
        // sees the new expiry.
        prefs.edit()
            .putLong(KEY_EXPIRY, expiryDate)
            .putInt(KEY_DURATION, durationDays)
            .putLong(KEY_ACTIVATED_DATE, activatedDate)
            .putString(KEY_PAYMENT_REFERENCE, paymentReference)
            .putString(KEY_PACKAGE_ID, packageId)
            .putString(KEY_PACKAGE_NAME, packageName)
            .putFloat(KEY_PACKAGE_PRICE, packagePrice.toFloat())
            .apply()

        Log.d(TAG, "✅ Subscription saved: $packageName, $durationDays days, expires: ${getExpiryDateFormatted()}")
    }

    /**
     * Check if user has active subscription
     */
    fun hasActiveSubscription(): Boolean {
        val expiry = prefs.getLong(KEY_EXPIRY, 0L)
        // Zero is the default when no expiry was saved or after clearing.
        if (expiry == 0L) {
            Log.d(TAG, "No subscription found")
            return false
        }

        val now = System.currentTimeMillis()
        // The comparison is strict, so an expiry equal to the current millisecond already counts
        // as inactive.
        val isActive = expiry > now

        Log.d(TAG, "Subscription active: $isActive (expires: ${getExpiryDateFormatted()})")
        return isActive
    }

    /**
     * Get days remaining (rounded down)
     */
    fun getDaysRemaining(): Int {
        val expiry = prefs.getLong(KEY_EXPIRY, 0L)
        if (expiry == 0L) return 0

        val now = System.currentTimeMillis()
        if (expiry <= now) return 0

        val diff = expiry - now
        // Integer division truncates: 2 days 23 hours left gives 2, and anything under 24 hours
        // gives 0.
        return (diff / (1000L * 60 * 60 * 24)).toInt().coerceAtLeast(0)
    }

    /**
     * Get hours remaining
     */
    fun getHoursRemaining(): Int {
        val expiry = prefs.getLong(KEY_EXPIRY, 0L)
        if (expiry == 0L) return 0

        val now = System.currentTimeMillis()
        if (expiry <= now) return 0

        val diff = expiry - now
        // This counts total hours, not the hours left over after whole days: 2 days 3 hours gives
        // 51.
        return (diff / (1000L * 60 * 60)).toInt().coerceAtLeast(0)
    }

    /**
     * Get expiry date as timestamp
     */
    fun getExpiryDate(): Long {
        return prefs.getLong(KEY_EXPIRY, 0L)
    }

    /**
     * Get formatted expiry date
     */
    fun getExpiryDateFormatted(): String {
        val expiry = prefs.getLong(KEY_EXPIRY, 0L)
        if (expiry == 0L) return "N/A"

        return try {
            // A new formatter is built on each call, and the month abbreviation follows the device
            // locale.
            val sdf = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
            sdf.format(Date(expiry))
        } catch (e: Exception) {
            "N/A"
        }
    }

    /**
     * Get activated date
     */
    fun getActivatedDate(): Long {
        return prefs.getLong(KEY_ACTIVATED_DATE, 0L)
    }

    /**
     * Get subscription duration in days
     */
    fun getDuration(): Int {
        return prefs.getInt(KEY_DURATION, 0)
    }

    /**
     * Get payment reference
     */
    fun getPaymentReference(): String? {
        return prefs.getString(KEY_PAYMENT_REFERENCE, null)
    }

    /**
     * Get package ID
     */
    fun getPackageId(): String? {
        return prefs.getString(KEY_PACKAGE_ID, null)
    }

    /**
     * Get package name
     */
    fun getPackageName(): String? {
        return prefs.getString(KEY_PACKAGE_NAME, null)
    }

    /**
     * Get package price
     */
    fun getPackagePrice(): Double {
        return prefs.getFloat(KEY_PACKAGE_PRICE, 0f).toDouble()
    }

    /**
     * Check if subscription is expiring soon (7 days or less)
     */
    fun isExpiringSoon(): Boolean {
        if (!hasActiveSubscription()) return false
        val days = getDaysRemaining()
        // Zero days is included, so the final 24 hours count as expiring soon.
        return days <= 7
    }

    /**
     * Get formatted status text
     */
    fun getStatusText(): String {
        return if (hasActiveSubscription()) {
            val days = getDaysRemaining()
            // Zero here means under 24 hours remain.
            when {
                days == 0 -> "Expires today"
                days == 1 -> "1 day remaining"
                days <= 7 -> "$days days remaining"
                else -> "Active - $days days"
            }
        } else {
            "No active subscription"
        }
    }

    /**
     * Clear subscription
     */
    fun clearSubscription() {
        prefs.edit().clear().apply()
        Log.d(TAG, "Subscription cleared")
    }

    /**
     * Get subscription info as map
     */
    fun getSubscriptionInfo(): Map<String, Any?> {
        // Each entry calls its getter separately, so the clock and preferences are read several
        // times.
        return mapOf(
            "hasActive" to hasActiveSubscription(),
            "daysRemaining" to getDaysRemaining(),
            "expiryDate" to getExpiryDateFormatted(),
            "duration" to getDuration(),
            "packageName" to getPackageName(),
            "packagePrice" to getPackagePrice(),
            "paymentRef" to getPaymentReference()
        )
    }
}
