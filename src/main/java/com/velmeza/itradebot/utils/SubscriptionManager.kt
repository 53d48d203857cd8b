/*
 * Stores an app-wide subscription in a private preferences file as an active flag, an expiry
 * string, a type and optional payment identifiers. saveSubscription computes the expiry as the
 * current time plus a number of days and writes it as "yyyy-MM-dd HH:mm:ss" text.
 * hasActiveSubscription and getDaysRemaining parse that text back and compare it with the current
 * time. A check through hasActiveSubscription has a side effect: it clears every stored field when
 * the expiry has passed or cannot be parsed, while getDaysRemaining only reports. isExpiringSoon
 * is built on getDaysRemaining.
 */
package com.velmeza.itradebot.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Subscription Manager - Manages app-level subscription status
 */
class SubscriptionManager(private val context: Context) {

    companion object {
        private const val TAG = "SubscriptionManager"
        private const val PREFS_NAME = "AppSubscriptionPrefs"
        private const val KEY_SUBSCRIPTION_ACTIVE = "app_subscription_active"
        private const val KEY_SUBSCRIPTION_EXPIRY = "app_subscription_expiry"
        private const val KEY_SUBSCRIPTION_TYPE = "app_subscription_type"
        private const val KEY_PAYMENT_ID = "app_payment_id"
        private const val KEY_PAYMENT_TOKEN = "app_payment_token"
        private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Check if user has active subscription
     * Returns true if subscription is active and not expired
     */
    fun hasActiveSubscription(): Boolean {
        val isActive = prefs.getBoolean(KEY_SUBSCRIPTION_ACTIVE, false)
        val expiryDate = prefs.getString(KEY_SUBSCRIPTION_EXPIRY, null)

        Log.d(TAG, "Checking subscription status - isActive: $isActive, expiry: $expiryDate")

        if (!isActive) {
            Log.d(TAG, "No subscription marked as active")
            return false
        }

        if (expiryDate == null) {
            Log.d(TAG, "No expiry date found")
            return false
        }

        // Check if subscription has expired
        return try {
            // The pattern and locale must match those used in saveSubscription, because the stored
            // string is read back with them.
            val format = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
            val expiry = format.parse(expiryDate)
            val now = Calendar.getInstance().time

            if (expiry != null) {
                // after() is strict, so an expiry equal to the current instant counts as expired.
                val isValid = expiry.after(now)
                Log.d(TAG, "Expiry date: $expiry, Current: $now, Valid: $isValid")

                if (isValid) {
                    Log.d(TAG, "Active app subscription found, expires: $expiryDate")
                    true
                } else {
                    // Expiry also removes the stored type and payment fields, so
                    // getSubscriptionType returns null afterwards.
                    clearSubscription()
                    Log.d(TAG, "App subscription expired: $expiryDate")
                    false
                }
            } else {
                Log.e(TAG, "Failed to parse expiry date: $expiryDate")
                clearSubscription()
                false
            }
        } catch (e: Exception) {
            // Malformed expiry text makes parse throw, and it is handled the same way as an
            // expired subscription.
            Log.e(TAG, "Error parsing expiry date: $expiryDate", e)
            clearSubscription()
            false
        }
    }

    /**
     * Save subscription
     * @param subscriptionType Type of subscription
     * @param durationDays Number of days the subscription is valid
     * @param paymentId Optional payment ID
     * @param paymentToken Optional payment token
     */
    fun saveSubscription(
        subscriptionType: String,
        durationDays: Int,
        paymentId: String? = null,
        paymentToken: String? = null
    ) {
        val calendar = Calendar.getInstance()
        // Adding to DAY_OF_YEAR rolls into the next year, for example Dec 30 plus 5 days gives Jan
        // 4. A zero or negative duration gives an expiry at or before now, so the next check
        // clears it.
        calendar.add(Calendar.DAY_OF_YEAR, durationDays)
        val expiryDate = calendar.time

        val format = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
        val expiryDateStr = format.format(expiryDate)

        prefs.edit()
            .putBoolean(KEY_SUBSCRIPTION_ACTIVE, true)
            .putString(KEY_SUBSCRIPTION_EXPIRY, expiryDateStr)
            .putString(KEY_SUBSCRIPTION_TYPE, subscriptionType)
            .apply {
                // This is Kotlin's scope function on the editor: payment keys are written only
                // when non-null, so a null leaves any earlier stored value in place. The following
                // no-argument apply() is the editor's own asynchronous save.
                paymentId?.let { putString(KEY_PAYMENT_ID, it) }
                paymentToken?.let { putString(KEY_PAYMENT_TOKEN, it) }
            }
            .apply()

        Log.d(TAG, "Subscription saved: $subscriptionType until $expiryDateStr")
    }

    /**
     * Get subscription expiry date
     * @return Formatted date string or null if no subscription
     */
    fun getSubscriptionExpiryDate(): String? {
        // Returns the stored text as is, with no check for expiry.
        return prefs.getString(KEY_SUBSCRIPTION_EXPIRY, null)
    }

    /**
     * Get subscription type
     * @return Subscription type or null
     */
    fun getSubscriptionType(): String? {
        return prefs.getString(KEY_SUBSCRIPTION_TYPE, null)
    }

    /**
     * Get days remaining until subscription expires
     * @return Number of days remaining, or 0 if expired/no subscription
     */
    fun getDaysRemaining(): Int {
        val expiryDateStr = prefs.getString(KEY_SUBSCRIPTION_EXPIRY, null) ?: return 0

        return try {
            val format = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
            val expiry = format.parse(expiryDateStr) ?: return 0
            val now = Calendar.getInstance().time

            val diff = expiry.time - now.time
            // Integer division truncates: 1 day 23 hours left gives 1, and under 24 hours gives 0
            // even though hasActiveSubscription may still return true. 86,400,000 ms per day fits
            // in an Int.
            val days = (diff / (1000 * 60 * 60 * 24)).toInt()

            // A past expiry gives a negative difference, which is clamped to 0.
            if (days > 0) days else 0
        } catch (e: Exception) {
            Log.e(TAG, "Error calculating days remaining", e)
            0
        }
    }

    /**
     * Clear subscription data
     */
    fun clearSubscription() {
        // The active flag is set to false rather than removed, so hasActiveSubscription returns at
        // its first check.
        prefs.edit()
            .putBoolean(KEY_SUBSCRIPTION_ACTIVE, false)
            .remove(KEY_SUBSCRIPTION_EXPIRY)
            .remove(KEY_SUBSCRIPTION_TYPE)
            .remove(KEY_PAYMENT_ID)
            .remove(KEY_PAYMENT_TOKEN)
            .apply()

        Log.d(TAG, "Subscription data cleared")
    }

    /**
     * Check if subscription is expiring soon (within 7 days)
     */
    fun isExpiringSoon(): Boolean {
        val daysRemaining = getDaysRemaining()
        // With under 24 hours left, getDaysRemaining is 0, so this returns false.
        return daysRemaining in 1..7
    }
}
