package com.velmeza.itradebot

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    private val SPLASH_DELAY_MS = 2000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the splash screen layout
        setContentView(R.layout.activity_splash)

        val handler = Handler(Looper.getMainLooper())
        // The permission check waits until the delay ends, so the route follows the permission
        // state at that moment, not at launch.
        handler.postDelayed({ checkPermissionsAndNavigate() }, SPLASH_DELAY_MS)
    }

    private fun checkPermissionsAndNavigate() {
        if (PermissionActivity.isOverlayPermissionGranted(this)) {
            navigateToMainActivity()
        } else {
            navigateToPermissionActivity()
        }
    }

    private fun navigateToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing here means back from the next screen leaves the app instead of showing the
        // splash again.
        finish()
    }

    private fun navigateToPermissionActivity() {
        val intent = Intent(this, PermissionActivity::class.java)
        startActivity(intent)
        finish()
    }
}
