package com.velmeza.itradebot

import android.content.Context
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Test set-up only: writes the licence state that LicenseValidator stores after a successful
 * validation (the licence server here refuses every key), so that a test starts behind the check.
 * Defaults are the first product of stubs/data.json.
 */
fun storeValidatedLicence(
    context: Context,
    key: String = "VZ-GOLD-1A2B-3C4D",
    productName: String = "Gold Scalper EA",
    productId: Int = 1,
    apiCode: String = "GSX-7F3A",
    expiryDate: String = "2099-12-31",
    requiresSubscription: Boolean = false,
    subscriptionActive: Boolean = false
) {
    val prefs = context.getSharedPreferences("LicensePrefs", Context.MODE_PRIVATE)
    val type = if (requiresSubscription) "subscription" else "perpetual"
    val details = JSONObject().put("licenseKey", key).put("productName", productName)
        .put("productId", productId).put("expiryDate", expiryDate).put("apiCode", apiCode)
        .put("requiresSubscription", requiresSubscription).put("subscriptionActive", subscriptionActive)
        .put("licenseType", type).put("deviceLimit", 1).put("devicesUsed", 0)
    prefs.edit()
        .putString("license_key", key)
        .putString("product_name", productName)
        .putInt("product_id", productId)
        .putString("api_code", apiCode)
        .putLong("expiry_date", SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(expiryDate)!!.time)
        .putBoolean("requires_subscription_$key", requiresSubscription)
        .putBoolean("subscription_active_$key", subscriptionActive)
        .putString("license_type_$key", type)
        .putString("license_details_$key", details.toString())
        .putStringSet("all_licenses", prefs.getStringSet("all_licenses", emptySet())!! + key)
        .commit()
}
