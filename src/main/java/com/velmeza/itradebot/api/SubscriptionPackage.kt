package com.velmeza.itradebot.api

/**
 * An analysis subscription plan. savings is a short label such as "Save 11%", null for none;
 * recommended plans carry the popular badge.
 */
data class SubscriptionPackage(
    val id: String,
    val name: String,
    val durationDays: Int,
    val price: Double,
    val currency: String,
    val description: String,
    val savings: String?,
    val recommended: Boolean,
    val features: List<String>
)
