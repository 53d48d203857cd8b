/*
 * Shows the splash layout for two seconds, then sends the user to MainActivity when overlay
 * permission is granted and to PermissionActivity otherwise, finishing itself either way. The
 * delay is posted on a main-thread Handler. The Runnable is kept in a field so onDestroy can
 * remove that exact callback.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    private val SPLASH_DELAY_MS = 2000L
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept as one instance because removeCallbacks only cancels the same Runnable object that was
     * posted.
     */
    private val navigate = Runnable { checkPermissionsAndNavigate() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the splash screen layout
        setContentView(R.layout.activity_splash)

        handler.postDelayed(navigate, SPLASH_DELAY_MS)
    }

    override fun onDestroy() {
        // Left or rotated before the delay ends: no next screen from this instance.
        handler.removeCallbacks(navigate)
        super.onDestroy()
    }

    private fun checkPermissionsAndNavigate() {
        // Permission is checked when the delay ends, not when the splash opens.
        if (PermissionActivity.isOverlayPermissionGranted(this)) {
            navigateToMainActivity()
        } else {
            navigateToPermissionActivity()
        }
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing here keeps the back button from returning to the splash.
        finish()
    }

    private fun navigateToPermissionActivity() {
        val intent = Intent(this, PermissionActivity::class.java)
        startActivity(intent)
        finish()
    }
}
