@file:JvmName("ApiServiceKt")

package com.velmeza.itradebot.api

// Extension function to check if license is usable
fun LicenseResponse.isLicenseUsable(): Boolean {
    // A failed validation is never usable. A subscription license needs subscriptionActive to be
    // exactly true, so null counts as unusable.
    return when {
        !success -> false
        !requiresSubscription -> true // Perpetual license
        subscriptionActive == true -> true // Active subscription
        else -> false
    }
}

// Extension function to get license type display
fun LicenseResponse.getLicenseTypeDisplay(): String {
    // success isn't checked, so a failed response still gets a type label.
    return when {
        !requiresSubscription -> "Perpetual License"
        subscriptionActive == true -> "Subscription (Active)"
        subscriptionActive == false -> "Subscription (Inactive)"
        else -> "Unknown"
    }
}

// Extension function to get status message
fun LicenseResponse.getStatusMessage(): String {
    // Failure is checked first, so its error text wins over any subscription state.
    return when {
        !success -> error ?: "License validation failed"
        !requiresSubscription -> "License active - No subscription required"
        subscriptionActive == true -> "License active - Subscription is active"
        subscriptionActive == false -> "License requires active subscription"
        subscriptionActive == null -> "License requires subscription management"
        else -> "Unknown license status"
    }
}
