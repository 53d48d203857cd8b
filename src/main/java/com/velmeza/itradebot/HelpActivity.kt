/*
 * Help screen that shows the support contacts, an in-page video search and a dialog of install
 * steps. The email, phone and YouTube actions all go through openExternal, which turns a missing
 * handler into a toast instead of a crash. The bottom bar marks Help as selected. For another tab
 * it starts that activity and closes this one; Home only closes it, which returns to the screen
 * beneath. onDestroy releases the WebView before the activity goes.
 */
package com.velmeza.itradebot

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.velmeza.itradebot.databinding.ActivityHelpBinding
import com.velmeza.itradebot.utils.ThemeHelper

/**
 * Help and contact screen: the setup video, the install guide and the support contacts. Tapping
 * the email or the phone opens the mail app or the dialer.
 */
class HelpActivity : AppCompatActivity() {

    private lateinit var binding: ActivityHelpBinding

    companion object {
        private const val TAG = "HelpActivity"
        /**
         * These contact values are shown on screen and also build the mailto and tel links, so one
         * change here updates both.
         */
        private const val SUPPORT_EMAIL = "support@velmeza.example"
        private const val SUPPORT_PHONE = "+27 00 000 0000"
        private const val VIDEO_URL = "https://www.youtube.com/results?search_query=iTradeBot+setup"
        /**
         * trimIndent removes the shared leading indent, so each step in the dialog starts flush
         * left.
         */
        private val INSTALL_STEPS = """
            1. Allow "Draw on Top" when the app asks, so the floating icon and signals can show.
            2. Tap Add Robot and enter your licence key.
            3. Open the MetaTrader tab and save your broker login.
            4. Tap Symbols to choose your pairs and lot sizes.
            5. Tap START to receive and trade the signals.
        """.trimIndent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHelpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        binding.btnBack.setOnClickListener { finish() }

        binding.tvContactEmail.text = SUPPORT_EMAIL
        binding.tvContactPhone.text = SUPPORT_PHONE
        binding.layoutEmail.setOnClickListener {
            // ACTION_SENDTO with a mailto URI limits the choice to mail apps and fills in the
            // recipient.
            openExternal(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SUPPORT_EMAIL")))
        }
        binding.layoutPhone.setOnClickListener {
            // Spaces are stripped so the dialer gets one unbroken number, e.g. "+1 23 45" becomes
            // "tel:+12345".
            openExternal(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SUPPORT_PHONE.replace(" ", ""))))
        }

        setupVideo()
        binding.btnOpenYouTube.setOnClickListener {
            openExternal(Intent(Intent.ACTION_VIEW, Uri.parse(VIDEO_URL)))
        }

        binding.btnViewInstallGuide.setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle("Install Guide")
                .setMessage(INSTALL_STEPS)
                .setPositiveButton("OK", null)
                .show()
        }

        setupBottomNavigation()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupVideo() {
        // The page needs its scripts to run. The SuppressLint above is for this setting.
        binding.webViewVideo.settings.javaScriptEnabled = true
        // With a WebViewClient set, link taps load inside this WebView instead of being handed to
        // a browser.
        binding.webViewVideo.webViewClient = WebViewClient()
        binding.webViewVideo.loadUrl(VIDEO_URL)
    }

    private fun openExternal(intent: Intent) {
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "No app for ${intent.action}", e)
            Toast.makeText(this, "No app available to open this", Toast.LENGTH_SHORT).show()
        }
    }

    private fun setupBottomNavigation() {
        val bottomNavigationView = binding.bottomNavigation
        // The selection is set before the listener is attached, so marking Help does not trigger
        // navigation.
        bottomNavigationView.selectedItemId = R.id.nav_help
        ThemeHelper.applyThemeToBottomNav(this, bottomNavigationView)

        bottomNavigationView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Home just finishes and relies on the previous screen in the back stack.
                R.id.nav_home -> { finish(); true }
                R.id.nav_metatrader -> {
                    startActivity(Intent(this, MetaTraderActivity::class.java))
                    finish()
                    true
                }
                R.id.nav_profile -> {
                    startActivity(Intent(this, ProfileActivity::class.java))
                    finish()
                    true
                }
                // Reselecting Help is accepted and does nothing.
                R.id.nav_help -> true
                else -> false
            }
        }
    }

    override fun onDestroy() {
        // The WebView is destroyed before super so its page and resources are released with the
        // activity.
        binding.webViewVideo.destroy()
        super.onDestroy()
    }
}
