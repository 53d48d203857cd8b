/*
 * Keeps license state in the private LicensePrefs SharedPreferences and checks it against the
 * server through ApiService. A license gets into storage only through a server check:
 * validateLicense or refreshLicenseStatus calls saveLicenseDetails. That method writes the flat
 * single-license fields (key, product name, API code, ID, expiry). It also writes per-license
 * entries named by a prefix plus the license key, including a JSON copy of all details and
 * membership in the all_licenses set. setActiveLicense copies a stored JSON copy back into the
 * flat fields, so the getters and the expiry check reflect whichever license was last saved or
 * activated. validateLicense blocks on the network call, while refreshLicenseStatus runs the same
 * call on its own thread and reports through a callback.
 */
package com.velmeza.itradebot.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.velmeza.itradebot.api.ApiService
import com.velmeza.itradebot.api.LicenseResponse
import com.velmeza.itradebot.api.getStatusMessage
import com.velmeza.itradebot.api.isLicenseUsable
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

class LicenseValidator(private val context: Context) {
    
    companion object {
        private const val TAG = "LicenseValidator"
        private const val PREFS_NAME = "LicensePrefs"
        private const val KEY_LICENSE = "license_key"
        private const val KEY_PRODUCT_NAME = "product_name"
        private const val KEY_API_CODE = "api_code"
        private const val KEY_PRODUCT_ID = "product_id"
        private const val KEY_EXPIRY = "expiry_date"
        
        // Keys for subscription support
        private const val KEY_REQUIRES_SUBSCRIPTION = "requires_subscription_"
        private const val KEY_SUBSCRIPTION_ACTIVE = "subscription_active_"
        private const val KEY_LICENSE_TYPE = "license_type_"
        private const val KEY_ACTIVE_LICENSE = "active_license_key"
        /**
         * Prefix for a per-license JSON string holding every field that getLicenseDetails reads
         * back.
         */
        private const val KEY_LICENSE_DETAILS = "license_details_"
        private const val KEY_ALL_LICENSES = "all_licenses"
        private const val DATE_FORMAT = "yyyy-MM-dd"
    }
    
    /**
     * All flat and per-license entries share this one private preferences file; per-license
     * entries are found by appending the license key to the prefixes above.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val apiService: ApiService = ApiService.create(context, debugMode = true)
    
    /**
     * Validates a license key with the server
     * @return true if the server reports the license as usable
     */
    fun validateLicense(licenseKey: String): Boolean {
        // execute() runs the request synchronously on the calling thread; any exception thrown
        // there is caught below and reported as false, the same as a refusal.
        try {
            // Only the first 8 characters of the key are logged.
            Log.d(TAG, "Validating license: ${licenseKey.take(8)}...")
            
            // Make API call to validate license
            val response = apiService.validateLicense(
                licenseKey = licenseKey,
                deviceId = ApiService.deviceId
            ).execute()
            
            // A non-2xx HTTP status is treated as a failure without looking at the body.
            if (response.isSuccessful) {
                val license = response.body()
                Log.d(TAG, "License validation response: $license")
                
                // A null body, or a response that isLicenseUsable rejects, stores nothing, so
                // details saved earlier for this key stay as they were.
                if (license != null && license.isLicenseUsable()) {
                    // Save license details with subscription info
                    saveLicenseDetails(licenseKey, license)
                    
                    Log.d(TAG, "License validated successfully: ${license.getStatusMessage()}")
                    return true
                }
                
                val message = license?.getStatusMessage() ?: "License validation failed"
                Log.w(TAG, "License validation failed: $message")
                return false
            } else {
                Log.e(TAG, "License validation failed with code: ${response.code()}")
                return false
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error validating license", e)
            return false
        }
    }
    
    /**
     * Saves license details to preferences
     */
    private fun saveLicenseDetails(licenseKey: String, license: LicenseResponse) {
        // Every write goes into this one editor and is applied together at the end.
        val editor = prefs.edit()
        // The flat fields are overwritten with this license's values, but KEY_ACTIVE_LICENSE is
        // not touched, so getActiveLicenseKey may still return another key.
        editor.putString(KEY_LICENSE, licenseKey)
        editor.putString(KEY_PRODUCT_NAME, license.productName)
        // A null productId or apiCode leaves the flat value from an earlier license in place.
        license.productId?.let { editor.putInt(KEY_PRODUCT_ID, it) }
        license.apiCode?.let { editor.putString(KEY_API_CODE, it) }
        
        // Parse and save expiry date
        license.expiryDate?.let { dateString ->
            try {
                // The date is parsed as the start of that day in the device's default time zone
                // and stored as epoch milliseconds; a null result or a parse error stores 0, which
                // isLicenseValid treats as no expiry, and a null expiryDate skips this block and
                // keeps the old value.
                val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
                val date = dateFormat.parse(dateString)
                editor.putLong(KEY_EXPIRY, date?.time ?: 0)
            } catch (e: Exception) {
                Log.e(TAG, "Error parsing expiry date: $dateString", e)
                editor.putLong(KEY_EXPIRY, 0)
            }
        }
        
        // Save subscription-specific information
        editor.putBoolean(KEY_REQUIRES_SUBSCRIPTION + licenseKey, license.requiresSubscription)
        // When the server omits subscriptionActive, the flag stored earlier for this key stays; a
        // key never given one reads back as false.
        license.subscriptionActive?.let { editor.putBoolean(KEY_SUBSCRIPTION_ACTIVE + licenseKey, it) }
        editor.putString(KEY_LICENSE_TYPE + licenseKey, if (license.requiresSubscription) "subscription" else "perpetual")
        
        // Save complete license details as JSON
        val licenseJson = JSONObject().apply {
            put("licenseKey", licenseKey)
            put("productName", license.productName ?: "Unknown")
            put("productId", license.productId ?: 0)
            put("expiryDate", license.expiryDate ?: "")
            put("apiCode", license.apiCode ?: "")
            put("requiresSubscription", license.requiresSubscription)
            put("subscriptionActive", license.subscriptionActive ?: false)
            put("licenseType", if (license.requiresSubscription) "subscription" else "perpetual")
            put("deviceLimit", license.deviceLimit ?: 1)
            put("devicesUsed", license.devicesUsed ?: 0)
        }
        editor.putString(KEY_LICENSE_DETAILS + licenseKey, licenseJson.toString())
        
        // Add to all licenses set
        val allLicenses = getAllLicenses().toMutableSet()
        allLicenses.add(licenseKey)
        editor.putStringSet(KEY_ALL_LICENSES, allLicenses)
        
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
        Log.d(TAG, "License details saved for: ${licenseKey.take(8)}...")
    }
    
    /**
     * Saves the license key directly and makes it the active license
     */
    fun saveLicense(licenseKey: String) {
        // KEY_LICENSE is written even for a key that was never validated; isLicenseValid still
        // returns false for it until the key is in the all_licenses set.
        prefs.edit()
            .putString(KEY_LICENSE, licenseKey)
            .apply()
        setActiveLicense(licenseKey)
        Log.d(TAG, "License saved: ${licenseKey.take(8)}...")
    }
    
    /**
     * Sets the active license (for multi-license support)
     */
    fun setActiveLicense(licenseKey: String) {
        // The active key is applied in its own editor before the details are read, so it is set
        // even when no stored details exist.
        prefs.edit()
            .putString(KEY_ACTIVE_LICENSE, licenseKey)
            .apply()
        
        // Copy the stored details into the single-license fields
        val details = getLicenseDetails(licenseKey)
        // Without stored details the flat fields keep the values of the previously saved or
        // activated license.
        if (details != null) {
            val editor = prefs.edit()
            // getLicenseDetails returns either all ten fields or null, so these casts succeed;
            // productName may be the "Unknown" placeholder written when the server sent none.
            editor.putString(KEY_PRODUCT_NAME, details["productName"] as? String)
            editor.putString(KEY_API_CODE, details["apiCode"] as? String)
            (details["productId"] as? Int)?.let { editor.putInt(KEY_PRODUCT_ID, it) }
            
            // Parse expiry date
            val expiryString = details["expiryDate"] as? String
            // An empty expiry, as stored when the server sent none, skips this step and leaves the
            // previous KEY_EXPIRY value; a parse failure only logs.
            if (!expiryString.isNullOrEmpty()) {
                try {
                    val dateFormat = SimpleDateFormat(DATE_FORMAT, Locale.getDefault())
                    val date = dateFormat.parse(expiryString)
                    editor.putLong(KEY_EXPIRY, date?.time ?: 0)
                } catch (e: Exception) {
                    Log.e(TAG, "Error parsing expiry date", e)
                }
            }
            
            editor.apply()
        }
        
        Log.d(TAG, "Active license set: ${licenseKey.take(8)}...")
    }
    
    /**
     * Gets the active license key
     */
    fun getActiveLicenseKey(): String? {
        // Falls back to the flat KEY_LICENSE, so a key stored only by saveLicense or
        // saveLicenseDetails still counts as active.
        return prefs.getString(KEY_ACTIVE_LICENSE, null) 
            ?: prefs.getString(KEY_LICENSE, null)
    }
    
    /**
     * Checks if the stored license is still valid
     */
    fun isLicenseValid(): Boolean {
        // Checks run in order (stored membership, then subscription, then expiry), and the first
        // failing check returns false.
        val activeLicense = getActiveLicenseKey() ?: return false
        
        // Only licenses confirmed by the server have stored details
        if (!getAllLicenses().contains(activeLicense)) {
            Log.w(TAG, "License has not been validated with the server")
            return false
        }
        
        // Check if subscription is required and active
        if (requiresSubscription(activeLicense)) {
            val isSubscriptionActive = isSubscriptionActive(activeLicense)
            if (!isSubscriptionActive) {
                Log.w(TAG, "License requires active subscription")
                return false
            }
        }
        
        // Check expiry
        val expiryTime = getLicenseExpiryDate()
        // Expiry comes from the flat field, meaning the license last saved or activated, not a
        // lookup by activeLicense. Example: with stored expiry E, a current time of E passes and
        // E+1 fails.
        if (expiryTime <= 0) return true // No expiry date means it's valid
        
        val currentTime = System.currentTimeMillis()
        if (currentTime > expiryTime) {
            Log.w(TAG, "License has expired")
            return false
        }
        
        return true
    }
    
    /**
     * Checks if a license requires subscription
     */
    fun requiresSubscription(licenseKey: String): Boolean {
        // Keys that were never saved read false, so an unknown license counts as perpetual here.
        return prefs.getBoolean(KEY_REQUIRES_SUBSCRIPTION + licenseKey, false)
    }
    
    /**
     * Checks if a license's subscription is active
     */
    fun isSubscriptionActive(licenseKey: String): Boolean {
        // Returns true for perpetual keys, so a caller that pairs it with requiresSubscription
        // rejects only a subscription that is inactive.
        if (!requiresSubscription(licenseKey)) {
            return true // Perpetual licenses are always "active"
        }
        return prefs.getBoolean(KEY_SUBSCRIPTION_ACTIVE + licenseKey, false)
    }
    
    /**
     * Gets the license type (perpetual or subscription)
     */
    fun getLicenseType(licenseKey: String): String {
        // Unknown keys read as "perpetual", which matches requiresSubscription's false default.
        return prefs.getString(KEY_LICENSE_TYPE + licenseKey, "perpetual") ?: "perpetual"
    }
    
    /**
     * Gets a user-friendly license type display
     */
    fun getLicenseTypeDisplay(licenseKey: String): String {
        return when {
            // The perpetual branch must come first, because isSubscriptionActive returns true for
            // perpetual keys and would label them as active subscriptions.
            !requiresSubscription(licenseKey) -> "Perpetual License"
            isSubscriptionActive(licenseKey) -> "Subscription (Active)"
            else -> "Subscription (Inactive)"
        }
    }
    
    /**
     * Gets the license status message
     */
    fun getLicenseStatusMessage(licenseKey: String): String {
        return when {
            !requiresSubscription(licenseKey) -> "No subscription required"
            isSubscriptionActive(licenseKey) -> "Subscription active"
            else -> "Subscription inactive"
        }
    }
    
    /**
     * Checks if license can be used (including subscription status)
     */
    fun canUseLicense(): Boolean {
        // The subscription test repeats the one inside isLicenseValid, so the result always equals
        // isLicenseValid().
        val activeLicense = getActiveLicenseKey() ?: return false
        
        // Check subscription status
        if (requiresSubscription(activeLicense) && !isSubscriptionActive(activeLicense)) {
            return false
        }
        
        // Check general validity
        return isLicenseValid()
    }
    
    /**
     * Gets all saved license keys
     */
    fun getAllLicenses(): Set<String> {
        // Returns an empty set when nothing was saved; callers copy the returned set before
        // changing it, as saveLicenseDetails and removeLicense do.
        return prefs.getStringSet(KEY_ALL_LICENSES, emptySet()) ?: emptySet()
    }
    
    /**
     * Gets complete license details
     */
    fun getLicenseDetails(licenseKey: String): Map<String, Any>? {
        // Null when no JSON was saved for this key.
        val detailsJson = prefs.getString(KEY_LICENSE_DETAILS + licenseKey, null)
            ?: return null
        
        // Any missing field or wrong type makes a JSON getter throw, and the whole record comes
        // back as null rather than partly filled.
        return try {
            val json = JSONObject(detailsJson)
            mapOf(
                "licenseKey" to json.getString("licenseKey"),
                "productName" to json.getString("productName"),
                "productId" to json.getInt("productId"),
                "expiryDate" to json.getString("expiryDate"),
                "apiCode" to json.getString("apiCode"),
                "requiresSubscription" to json.getBoolean("requiresSubscription"),
                "subscriptionActive" to json.getBoolean("subscriptionActive"),
                "licenseType" to json.getString("licenseType"),
                "deviceLimit" to json.getInt("deviceLimit"),
                "devicesUsed" to json.getInt("devicesUsed")
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error parsing license details", e)
            null
        }
    }
    
    /**
     * Removes a license
     */
    fun removeLicense(licenseKey: String) {
        // Copied because the preferences-owned set must not be changed in place; removing an
        // absent key leaves it unchanged.
        val allLicenses = getAllLicenses().toMutableSet()
        allLicenses.remove(licenseKey)
        
        val editor = prefs.edit()
        editor.putStringSet(KEY_ALL_LICENSES, allLicenses)
        editor.remove(KEY_LICENSE_DETAILS + licenseKey)
        editor.remove(KEY_REQUIRES_SUBSCRIPTION + licenseKey)
        editor.remove(KEY_SUBSCRIPTION_ACTIVE + licenseKey)
        editor.remove(KEY_LICENSE_TYPE + licenseKey)
        
        // If this was the active license, clear active license
        if (getActiveLicenseKey() == licenseKey) {
            // The active check ran before apply() and, through the KEY_LICENSE fallback, also
            // matches a key stored only in the flat field; all flat fields are then cleared, so
            // getLicenseKey returns null afterwards.
            editor.remove(KEY_ACTIVE_LICENSE)
            editor.remove(KEY_LICENSE)
            editor.remove(KEY_PRODUCT_NAME)
            editor.remove(KEY_API_CODE)
            editor.remove(KEY_PRODUCT_ID)
            editor.remove(KEY_EXPIRY)
        }
        
        editor.apply()
        Log.d(TAG, "License removed: ${licenseKey.take(8)}...")
    }
    
    /**
     * Refreshes license status from server
     */
    fun refreshLicenseStatus(licenseKey: String, callback: (Boolean, String) -> Unit) {
        // Starts a new thread for each call, and the callback runs on that worker thread rather
        // than the main thread.
        Thread {
            try {
                val response = apiService.validateLicense(
                    licenseKey = licenseKey,
                    deviceId = ApiService.deviceId
                ).execute()
                
                if (response.isSuccessful) {
                    val license = response.body()
                    if (license != null) {
                        // Update saved details (a refusal leaves them as they were)
                        if (license.success) saveLicenseDetails(licenseKey, license)
                        
                        // Saving depends on success alone, while the reported validity comes from
                        // isLicenseUsable; validateLicense, by contrast, saves only when
                        // isLicenseUsable holds.
                        val isValid = license.isLicenseUsable()
                        val statusMessage = license.getStatusMessage()
                        
                        callback(isValid, statusMessage)
                    } else {
                        callback(false, "Failed to refresh license status")
                    }
                } else {
                    // A non-2xx status reaches the callback as false, with the HTTP code in the
                    // message.
                    callback(false, "Server error: ${response.code()}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error refreshing license", e)
                callback(false, "Error: ${e.message}")
            }
        }.start()
    }
    
    /**
     * Gets the saved license key
     */
    fun getLicenseKey(): String? {
        // Same result as getActiveLicenseKey, including its KEY_LICENSE fallback.
        return getActiveLicenseKey()
    }
    
    /**
     * Gets the license expiry date
     */
    fun getLicenseExpiryDate(): Long {
        // 0 when no expiry was stored or parsing failed.
        return prefs.getLong(KEY_EXPIRY, 0)
    }
    
    /**
     * Gets the product name
     */
    fun getProductName(): String {
        // Falls back to "Unknown Product" when no name is stored.
        return prefs.getString(KEY_PRODUCT_NAME, "Unknown Product") ?: "Unknown Product"
    }
    
    /**
     * Gets the API code
     */
    fun getApiCode(): String? {
        return prefs.getString(KEY_API_CODE, null)
    }
    
    /**
     * Gets the product ID
     */
    fun getProductId(): Int {
        // 0 when no product ID was stored, the same default saveLicenseDetails writes into the
        // JSON for a missing ID.
        return prefs.getInt(KEY_PRODUCT_ID, 0)
    }
}
