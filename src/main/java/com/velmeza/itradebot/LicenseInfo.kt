/*
 * Immutable value holding one license's key, product, expiry, activation state and subscription
 * flags.
 */
package com.velmeza.itradebot

/**
 * Omitted fields default to a perpetual, activatable license needing no subscription, with
 * subscription state null.
 */
data class LicenseInfo(
    val licenseKey: String,
    val productName: String,
    val expiryDate: Long,
    val isActive: Boolean,
    val requiresSubscription: Boolean = false,
    val subscriptionActive: Boolean? = null,
    val licenseType: String = "perpetual",
    val canBeActivated: Boolean = true
)
