package com.velmeza.itradebot

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.itradebot.utils.LicenseValidator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

class LicenseActivity : AppCompatActivity() {
    private val TAG = "LicenseActivity"
    private lateinit var licenseValidator: LicenseValidator

    // UI components
    private lateinit var licenseKeyInput: EditText
    private lateinit var activateButton: Button
    private lateinit var statusTextView: TextView
    private lateinit var infoTextView: TextView
    private lateinit var progressBar: ProgressBar

    // Background execution
    private val executor = Executors.newSingleThreadExecutor()

    // Handle build type detection
    private val isDebugBuild: Boolean = try {
        // DEBUG is read by reflection so no compile-time BuildConfig reference is needed; if the
        // class or field cannot be read, this stays false.
        Class.forName("com.velmeza.aimobile.BuildConfig")
            .getField("DEBUG")
            .getBoolean(null)
    } catch (e: Exception) {
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_license)

        // Initialize the license validator
        licenseValidator = LicenseValidator(this)

        // Initialize UI components
        licenseKeyInput = findViewById(R.id.license_key_input)
        activateButton = findViewById(R.id.activate_button)
        statusTextView = findViewById(R.id.status_text)
        infoTextView = findViewById(R.id.info_text)
        progressBar = findViewById(R.id.progress_bar)

        // Set up initial state
        progressBar.visibility = View.GONE

        // Set up the info text with clickable elements
        setupInfoText()

        // Check if license is already validated
        if (licenseValidator.isLicenseValid()) {
            showLicenseInfo()
            setupContinueButton()
        } else {
            // Set up activation button
            activateButton.setOnClickListener {
                validateAndActivateLicense()
            }
        }
    }

    private fun setupInfoText() {
        // Set up the info text with clickable support contact link
        val infoText = getString(R.string.license_help_text)
        val spannable = SpannableString(infoText)

        // Add click handler for "contact support"
        val contactSupportClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Open a dialog with instructions to contact support
                showLicenseInfoDialog()
            }
        }

        // Find positions of clickable text and set spans
        val contactTextIndex = infoText.indexOf(getString(R.string.contact_support))
        // The span runs from the start of the contact-support text to the end of the help text, so
        // everything after that phrase is clickable too.
        spannable.setSpan(contactSupportClick, contactTextIndex, infoText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        infoTextView.text = spannable
        infoTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showLicenseInfoDialog() {
        // Show a dialog with license information
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.get_license_title))
            .setMessage(getString(R.string.get_license_message))
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun validateAndActivateLicense() {
        val licenseKey = licenseKeyInput.text.toString().trim()

        if (licenseKey.isEmpty()) {
            Toast.makeText(this, R.string.enter_license, Toast.LENGTH_SHORT).show()
            return
        }

        // Show progress and disable button during validation
        activateButton.isEnabled = false
        progressBar.visibility = View.VISIBLE
        statusTextView.text = getString(R.string.validating_license)

        // Validation runs on the single background thread, so requests run one at a time in order,
        // and every view update must go back through runOnUiThread.
        executor.execute {
            try {
                val isValid = licenseValidator.validateLicense(licenseKey)

                runOnUiThread {
                    if (isValid) {
                        // Save the license
                        licenseValidator.saveLicense(licenseKey)

                        // Show success message
                        Toast.makeText(this, R.string.license_activated, Toast.LENGTH_SHORT).show()
                        statusTextView.text = getString(R.string.license_activated_success)
                        progressBar.visibility = View.GONE

                        // Show license info and setup continue button
                        showLicenseInfo()
                        setupContinueButton()
                    } else {
                        // Show error message
                        statusTextView.text = getString(R.string.license_invalid)
                        Toast.makeText(this, R.string.license_invalid, Toast.LENGTH_SHORT).show()
                        activateButton.isEnabled = true
                        progressBar.visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                // Any exception re-enables the button so the user can retry; e.message may be null
                // and is passed unchanged into the format string.
                Log.e(TAG, "Error validating license", e)
                runOnUiThread {
                    statusTextView.text = getString(R.string.license_validation_error, e.message)
                    activateButton.isEnabled = true
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

    private fun showLicenseInfo() {
        // Hide input field and button
        licenseKeyInput.visibility = View.GONE
        activateButton.visibility = View.GONE

        // Get license info
        val licenseKey = licenseValidator.getLicenseKey() ?: "Unknown"
        val expiryDate = licenseValidator.getLicenseExpiryDate()
        val productName = licenseValidator.getProductName()

        // Format expiry date
        var expiryText = ""
        // An expiry of zero or less means no expiry; any positive value is treated as epoch
        // milliseconds by Date.
        if (expiryDate > 0) {
            val dateFormat = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault())
            expiryText = getString(R.string.valid_until, dateFormat.format(Date(expiryDate)))
        } else {
            expiryText = getString(R.string.no_expiration_date)
        }

        // Format the key for display (show only first 4 and last 4 characters)
        val displayKey = if (licenseKey.length > 8) {
            val firstFour = licenseKey.substring(0, 4)
            val lastFour = licenseKey.substring(licenseKey.length - 4)
            "$firstFour-****-$lastFour"
        } else {
            licenseKey
        }

        // Update status text with license info
        statusTextView.text = getString(
            R.string.license_info_format,
            productName,
            displayKey,
            expiryText
        )
    }

    private fun setupContinueButton() {
        val continueButton = findViewById<Button>(R.id.continue_button)
        continueButton.visibility = View.VISIBLE
        continueButton.text = getString(R.string.continue_to_app)
        continueButton.setOnClickListener {
            navigateToNextScreen()
        }
    }

    private fun navigateToNextScreen() {
        // Navigate to the MainActivity
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Removing this screen from the back stack means back from MainActivity does not return
        // here.
        finish() // Close this activity so the user can't go back
    }

    /**
     * Without a valid license, back asks before exiting, and "yes" closes every activity in the
     * task instead of returning to an earlier screen.
     */
    override fun onBackPressed() {
        if (licenseValidator.isLicenseValid()) {
            // If license is valid, allow normal back navigation
            super.onBackPressed()
        } else {
            // If no valid license, show exit confirmation
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit_app_title))
                .setMessage(getString(R.string.exit_app_message))
                .setPositiveButton(getString(R.string.yes)) { _, _ ->
                    finishAffinity() // Close all activities and exit the app
                }
                .setNegativeButton(getString(R.string.no), null)
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shut down executor when activity is destroyed
        executor.shutdown()
    }
}
