/*
 * Keeps the app on this screen until the system "draw over other apps" permission is on, then
 * forwards to MainActivity. The companion functions keep a copy of the grant in private
 * preferences, but Settings.canDrawOverlays is the source of truth. Both onActivityResult and
 * onResume read the live permission again, so a grant made in system settings is noticed when
 * control returns.
 */
package com.velmeza.itradebot

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

class PermissionActivity : AppCompatActivity() {

    private val OVERLAY_PERMISSION_REQUEST_CODE = 1001
    private lateinit var sharedPreferences: SharedPreferences

    companion object {
        private const val PREFS_NAME = "AppPermissionsPrefs"
        private const val KEY_OVERLAY_PERMISSION_GRANTED = "overlay_permission_granted"

        /**
         * Returns the live state, not the stored one, and only corrects the stored flag when they
         * differ. For example, stored true after the user revoked the permission returns false and
         * rewrites the flag to false.
         */
        fun isOverlayPermissionGranted(context: Context): Boolean {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val savedStatus = prefs.getBoolean(KEY_OVERLAY_PERMISSION_GRANTED, false)
            val actualStatus = Settings.canDrawOverlays(context)

            // Sync saved status with actual permission
            if (savedStatus != actualStatus) {
                prefs.edit().putBoolean(KEY_OVERLAY_PERMISSION_GRANTED, actualStatus).apply()
            }

            return actualStatus
        }

        fun saveOverlayPermissionStatus(context: Context, isGranted: Boolean) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_OVERLAY_PERMISSION_GRANTED, isGranted)
                .apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)

        // If permission already granted, skip to MainActivity
        if (isOverlayPermissionGranted(this)) {
            proceedToMainActivity()
            return
        }

        // Reached only when the permission is missing, so users who already granted it never
        // inflate this layout.
        setContentView(R.layout.activity_permission)

        // Click Listener for Draw on Top only
        findViewById<Button>(R.id.btnAllowDrawOnTop).setOnClickListener {
            requestOverlayPermissionOnly()
        }

        // Handle back button press
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Consumes every back press, so this screen cannot be left without the permission;
            // only a toast is shown.
            override fun handleOnBackPressed() {
                Toast.makeText(this@PermissionActivity,
                    "Please grant 'Draw on Top' permission to continue",
                    Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun requestOverlayPermissionOnly() {
        // Checked again because the permission may have been granted since onCreate; in that case
        // the settings page is skipped.
        if (!Settings.canDrawOverlays(this)) {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName")
            )
            startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE)
        } else {
            savePermissionAndProceed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result code is ignored; the permission itself is read again instead.
        when (requestCode) {
            OVERLAY_PERMISSION_REQUEST_CODE -> {
                // Check if permission was granted
                checkOverlayPermissionAndProceed()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Double check permission status when returning from settings
        checkOverlayPermissionAndProceed()
    }

    private fun checkOverlayPermissionAndProceed() {
        if (Settings.canDrawOverlays(this)) {
            savePermissionAndProceed()
        } else {
            // If permission not granted, stay on permission screen
            Toast.makeText(this, "'Draw on Top' permission is required", Toast.LENGTH_SHORT).show()
        }
    }

    private fun savePermissionAndProceed() {
        saveOverlayPermissionStatus(this, true)
        proceedToMainActivity()
    }

    private fun proceedToMainActivity() {
        // finish() removes this screen from the back stack, so back from MainActivity does not
        // return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
