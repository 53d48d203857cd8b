/*
 * Holds one named theme's colors as strings: one field per screen element, plus start and end
 * colors for the background gradient.
 */
package com.velmeza.itradebot.utils

data class AppTheme(
    val name: String,
    val primaryColor: String,
    val secondaryColor: String,
    val backgroundColor: String,
    val backgroundGradientStart: String,
    val backgroundGradientEnd: String,
    val cardBackgroundColor: String,
    val textPrimaryColor: String,
    val textSecondaryColor: String,
    val accentColor: String
)
