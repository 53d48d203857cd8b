package com.velmeza.itradebot.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.velmeza.itradebot.PermissionActivity

/**
 * Helper class for permission logic
 */
object PermissionHelper {
    /**
     * Check if the app has permission to draw over other apps
     * @param context Application context
     * @return true if permission is granted, false otherwise
     */
    fun hasOverlayPermission(context: Context): Boolean {
        // Unlike the other methods here, this goes through PermissionActivity instead of reading
        // Settings.canDrawOverlays directly.
        return PermissionActivity.isOverlayPermissionGranted(context)
    }
    
    /**
     * Request the permission to draw over other apps
     * @param context Application context
     */
    fun requestOverlayPermission(context: Context) {
        // When permission is already granted, nothing is launched.
        if (!Settings.canDrawOverlays(context)) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${context.packageName}")
            )
            // NEW_TASK is required when starting an activity from a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
    
    /**
     * Clear saved permission status
     * @param context Application context
     */
    fun clearSavedPermissionStatus(context: Context) {
        PermissionActivity.saveOverlayPermissionStatus(context, false)
    }
    
    /**
     * Update saved permission status
     * @param context Application context
     * @return Current permission status
     */
    fun updatePermissionStatus(context: Context): Boolean {
        val status = Settings.canDrawOverlays(context)
        // Saving the live value keeps the stored status in step with the current setting.
        PermissionActivity.saveOverlayPermissionStatus(context, status)
        return status
    }
}
