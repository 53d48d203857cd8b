package com.velmeza.itradebot.utils

import android.content.Context
import android.provider.Settings

/**
 * Simple utility to check permissions and provide text for user notifications
 */
object PermissionChecker {
    
    /**
     * Check if the Draw on Top permission is granted
     */
    fun hasOverlayPermission(context: Context): Boolean {
        // This is the same check OverlayTrader gates on, so the result matches whether the overlay
        // can start.
        return Settings.canDrawOverlays(context)
    }
    
    /**
     * Get the human-readable name of the required permission
     */
    fun getPermissionName(): String {
        return "Draw on Top"
    }
    
    /**
     * Get a user-friendly message about the permission status
     */
    fun getPermissionMessage(context: Context): String {
        // This reads the live setting on every call.
        return if (hasOverlayPermission(context)) {
            "✓ Draw on Top permission is granted"
        } else {
            "× Draw on Top permission is required"
        }
    }
}
