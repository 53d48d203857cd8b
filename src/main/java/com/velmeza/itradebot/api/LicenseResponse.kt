package com.velmeza.itradebot.api

import com.google.gson.annotations.SerializedName

/**
 * Reply to validate_license. subscriptionActive stays null when the server does not say, which
 * the ApiServiceKt extensions tell apart from false. expiryDate is "yyyy-MM-dd".
 */
data class LicenseResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("error")
    val error: String? = null,

    @SerializedName("requires_subscription")
    val requiresSubscription: Boolean = false,

    @SerializedName("subscription_active")
    val subscriptionActive: Boolean? = null,

    @SerializedName("product_name")
    val productName: String? = null,

    @SerializedName("product_id")
    val productId: Int? = null,

    @SerializedName("api_code")
    val apiCode: String? = null,

    @SerializedName("expiry_date")
    val expiryDate: String? = null,

    @SerializedName("device_limit")
    val deviceLimit: Int? = null,

    @SerializedName("devices_used")
    val devicesUsed: Int? = null
)
