/*
 * Lets the user enter license keys, list the stored ones, and activate, refresh or remove them.
 * Licenses flagged as needing an app subscription are only activated once SubscriptionManager
 * reports an active subscription; otherwise SubscriptionActivity is opened and the activation
 * resumes when its result comes back. getLicenses rebuilds the LicenseInfo list from
 * LicenseValidator details and the current subscription state, and loadLicenses pushes that list
 * to the adapter. When opened from the splash screen (isFromSplash), an activatable active license
 * sends the user on to the next screen. pendingLicenseActivation holds the key awaiting a
 * subscription between the dialog and the launcher callback.
 */
package com.velmeza.itradebot

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.velmeza.itradebot.utils.CredentialsManager
import com.velmeza.itradebot.utils.LicenseValidator
import com.velmeza.itradebot.utils.SubscriptionManager
import com.velmeza.itradebot.utils.ThemeHelper
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Whenever licenses are added, activated, refreshed or removed, it calls setResult(RESULT_OK) so
 * the caller can tell that the stored licenses may have changed.
 */
class ManageLicensesActivity : AppCompatActivity() {

    /**
     * These three managers are assigned first in onCreate. Every listener, callback and list
     * rebuild below reads them, so nothing may touch them before that point.
     */
    private lateinit var licenseValidator: LicenseValidator
    private lateinit var credentialsManager: CredentialsManager
    private lateinit var subscriptionManager: SubscriptionManager

    // UI Components
    private lateinit var rootLayout: ConstraintLayout
    private lateinit var licenseKeyInput: TextInputEditText
    private lateinit var addLicenseButton: MaterialButton
    private lateinit var licensesRecyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyStateText: TextView
    private lateinit var licensesHeader: TextView
    private lateinit var btnBack: ImageView
    private lateinit var bottomNavigation: BottomNavigationView

    // Subscription UI
    private lateinit var subscriptionStatusCard: CardView
    private lateinit var subscriptionStatusText: TextView
    private lateinit var manageSubscriptionButton: MaterialButton

    private lateinit var adapter: LicensesAdapter
    /**
     * This is read from the "FROM_SPLASH" extra in initializeViews. When true, navigation is
     * hidden, leaving without a valid license asks for confirmation, and successful activations or
     * list loads move on through navigateToNextScreen.
     */
    private var isFromSplash = false
    /**
     * Holds the key chosen in a subscribe dialog until the subscription result arrives. The
     * launcher uses it when the returned intent carries no "license_key".
     */
    private var pendingLicenseActivation: String? = null

    private val TAG = "ManageLicensesActivity"

    // Handles the result of SubscriptionActivity and activates the pending license
    private val subscriptionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        Log.d(TAG, "Subscription result received: resultCode=${result.resultCode}")

        // Any other result code, such as the user backing out of SubscriptionActivity, takes the
        // else branch, which drops the pending key.
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            // A missing result intent or a missing extra both count as not activated.
            val subscriptionActivated = data?.getBooleanExtra("subscription_activated", false) ?: false
            val licenseKey = data?.getStringExtra("license_key")

            Log.d(TAG, "Subscription activated: $subscriptionActivated, License: $licenseKey")

            if (subscriptionActivated) {
                // After subscription, activate the pending license
                Toast.makeText(this, "Subscription activated successfully!", Toast.LENGTH_SHORT).show()

                // Try to activate the license that was pending
                if (!licenseKey.isNullOrEmpty()) {
                    // A key sent back by SubscriptionActivity takes precedence over the key stored
                    // in pendingLicenseActivation.
                    Log.d(TAG, "Activating pending license: $licenseKey")
                    activateLicenseAfterSubscription(licenseKey)
                } else if (!pendingLicenseActivation.isNullOrEmpty()) {
                    Log.d(TAG, "Activating pending license from variable: $pendingLicenseActivation")
                    // The isNullOrEmpty check just above guarantees the stored key is non-null
                    // here.
                    activateLicenseAfterSubscription(pendingLicenseActivation!!)
                }

                // The pending key is cleared only after an activated subscription. It is not
                // cleared on the "not activated" path.
                pendingLicenseActivation = null
            } else {
                Toast.makeText(this, "Subscription not activated", Toast.LENGTH_SHORT).show()
            }
        } else {
            // The pending key is dropped, so a later subscription started from the manage button
            // will not auto-activate this license.
            Toast.makeText(this, "Subscription required to activate this license", Toast.LENGTH_LONG).show()
            pendingLicenseActivation = null
        }

        // Refresh UI
        updateSubscriptionStatus()
        // These refreshes run for every outcome, so the card and the list reflect whatever
        // SubscriptionActivity changed.
        loadLicenses()
    }

    /**
     * The order matters. Views must be bound before applyTheme and the click setup, and
     * setupRecyclerView must assign the lateinit adapter before loadLicenses calls submitList, or
     * that call would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_licenses)

        // With the action bar hidden, leaving this screen goes through btnBack or the system back
        // handler. Both of them route into handleBackAction.
        supportActionBar?.hide()

        // Initialize managers
        licenseValidator = LicenseValidator(this)
        credentialsManager = CredentialsManager(this)
        subscriptionManager = SubscriptionManager(this)

        initializeViews()
        applyTheme() // Applies theme to all components
        setupBottomNavigation()

        setupRecyclerView()
        updateSubscriptionStatus()
        // In the splash flow, this first load can already call navigateToNextScreen and finish the
        // activity during onCreate. That happens when the active license is activatable.
        loadLicenses()
        setupClickListeners()
    }

    private fun initializeViews() {
        rootLayout = findViewById(R.id.rootLayout)
        licenseKeyInput = findViewById(R.id.license_key_input)
        addLicenseButton = findViewById(R.id.add_license_button)
        licensesRecyclerView = findViewById(R.id.licenses_recycler_view)
        progressBar = findViewById(R.id.progress_bar)
        emptyStateText = findViewById(R.id.empty_state_text)
        licensesHeader = findViewById(R.id.licenses_header)
        btnBack = findViewById(R.id.btnBack)

        // Subscription UI
        subscriptionStatusCard = findViewById(R.id.subscription_status_card)
        subscriptionStatusText = findViewById(R.id.subscription_status_text)
        manageSubscriptionButton = findViewById(R.id.manage_subscription_button)

        bottomNavigation = findViewById(R.id.bottomNavigation)

        // Check if coming from splash
        isFromSplash = intent.getBooleanExtra("FROM_SPLASH", false)

        // Hide back button if coming from splash
        if (isFromSplash) {
            // In the splash flow the user cannot jump to other screens. The only way out is the
            // back handling, which checks for a valid license.
            btnBack.visibility = View.GONE
            bottomNavigation.visibility = View.GONE
        }
    }

    private fun applyTheme() {
        // Apply theme to main components
        ThemeHelper.applyThemeToActivity(this, rootLayout)

        // Apply theme to subscription card
        ThemeHelper.applyThemeToCard(this, subscriptionStatusCard)

        // Apply theme to add license button
        val primaryColor = ThemeHelper.getThemeColor(this, "primary")
        // The colour is looked up from ThemeHelper by the key "primary", and later by "accent" for
        // the spinner.
        addLicenseButton.setBackgroundColor(primaryColor)

        // Apply theme to bottom navigation
        ThemeHelper.applyThemeToBottomNavigation(this, bottomNavigation)

        // Apply theme to text elements
        ThemeHelper.applyThemeToText(this, licensesHeader)
        ThemeHelper.applyThemeToText(this, emptyStateText, isSecondary = false)

        // Apply theme to progress bar
        val accentColor = ThemeHelper.getThemeColor(this, "accent")
        // Only the indeterminate spinner is tinted. That is the only mode this screen uses, since
        // it is toggled between VISIBLE and GONE.
        progressBar.indeterminateTintList =
            ColorStateList.valueOf(accentColor)
    }

    private fun setupBottomNavigation() {
        // Returning true marks the item as handled, and unknown ids return false. Home and
        // MetaTrader return true even when a toast blocks the navigation.
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_home -> {
                    // Home requires both a valid license and stored credentials, and it finishes
                    // this screen. MetaTrader below only needs a valid license and keeps this
                    // screen on the back stack.
                    if (licenseValidator.isLicenseValid() && credentialsManager.hasCredentials()) {
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    } else {
                        Toast.makeText(this, "Please complete setup first", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                R.id.nav_metatrader -> {
                    if (licenseValidator.isLicenseValid()) {
                        startActivity(Intent(this, MetaTraderActivity::class.java))
                    } else {
                        Toast.makeText(this, "Valid license required", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                R.id.nav_profile -> {
                    startActivity(Intent(this, ProfileActivity::class.java))
                    true
                }
                R.id.nav_help -> {
                    startActivity(Intent(this, HelpActivity::class.java))
                    true
                }
                else -> false
            }
        }
    }

    private fun setupClickListeners() {
        btnBack.setOnClickListener {
            handleBackAction()
        }

        // Subscription management button
        manageSubscriptionButton.setOnClickListener {
            openSubscriptionActivity()
        }

        addLicenseButton.setOnClickListener {
            // Trimming makes whitespace-only input count as empty, so it gets the prompt toast
            // instead of a validation call.
            val licenseKey = licenseKeyInput.text.toString().trim()
            if (licenseKey.isNotEmpty()) {
                validateAndAddLicense(licenseKey)
            } else {
                Toast.makeText(this, "Please enter a license key", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The card is shown in both branches, and only its text, colour and button label change. For
     * example, a null type with 5 days left reads "Active Unknown" followed by "5 days remaining"
     * on a second line.
     */
    private fun updateSubscriptionStatus() {
        val hasActiveSubscription = subscriptionManager.hasActiveSubscription()
        Log.d(TAG, "Updating subscription status. Has subscription: $hasActiveSubscription")

        if (hasActiveSubscription) {
            subscriptionStatusCard.visibility = View.VISIBLE
            val daysRemaining = subscriptionManager.getDaysRemaining()
            val subscriptionType = subscriptionManager.getSubscriptionType() ?: "Unknown"

            subscriptionStatusText.text = "Active $subscriptionType\n$daysRemaining days remaining"
            subscriptionStatusText.setTextColor(getColor(R.color.status_green))

            // Update button text for existing subscribers
            manageSubscriptionButton.text = "Renew Subscription"

            if (subscriptionManager.isExpiringSoon()) {
                // This is appended after the text is set, so the warning lands on a third line
                // below the days count.
                subscriptionStatusText.append("\n⚠️ Expiring soon!")
            }

            Log.d(TAG, "Active subscription: $subscriptionType, Days remaining: $daysRemaining")
        } else {
            // Always show the card, even without subscription
            subscriptionStatusCard.visibility = View.VISIBLE
            subscriptionStatusText.text = "No active app subscription"
            subscriptionStatusText.setTextColor(getColor(R.color.status_red))
            manageSubscriptionButton.text = "Get Subscription"
            Log.d(TAG, "No active subscription")
        }
    }

    /**
     * Only the splash flow without a valid license asks for confirmation. Choosing Exit calls
     * finishAffinity, which closes this activity and those below it in the task, and Stay just
     * dismisses the dialog. Every other case simply finishes.
     */
    private fun handleBackAction() {
        if (isFromSplash) {
            if (!licenseValidator.isLicenseValid()) {
                AlertDialog.Builder(this)
                    .setTitle("Exit Without License")
                    .setMessage("A valid license is required to use this app. Exit anyway?")
                    .setPositiveButton("Exit") { _, _ -> finishAffinity() }
                    .setNegativeButton("Stay", null)
                    .show()
                return
            }
        }
        finish()
    }

    /**
     * The adapter reports row actions through three callbacks. Activate and refresh delegate to
     * methods below, while delete confirms first, removes the key from LicenseValidator, reloads
     * the list and reports RESULT_OK.
     */
    private fun setupRecyclerView() {
        adapter = LicensesAdapter(
            onActivateClick = { license ->
                handleLicenseActivation(license)
            },
            onRefreshClick = { license ->
                refreshLicenseStatus(license)
            },
            onDeleteClick = { license ->
                AlertDialog.Builder(this)
                    .setTitle("Remove License")
                    .setMessage("Are you sure you want to remove this license for ${license.productName}?")
                    .setPositiveButton("Remove") { _, _ ->
                        licenseValidator.removeLicense(license.licenseKey)
                        loadLicenses()
                        Toast.makeText(this, "License removed", Toast.LENGTH_SHORT).show()
                        setResult(Activity.RESULT_OK)
                    }
                    .setNegativeButton("Cancel", null)
                    .show()
            }
        )

        licensesRecyclerView.layoutManager = LinearLayoutManager(this)
        licensesRecyclerView.adapter = adapter
    }

    /**
     * The subscription state is read fresh here because LicenseInfo.canBeActivated was computed
     * when the list was last built and may be stale. Without a subscription, the user is offered
     * the subscribe dialog instead of an activation attempt.
     */
    private fun handleLicenseActivation(license: LicenseInfo) {
        Log.d(TAG, "Attempting to activate license: ${license.licenseKey}")
        Log.d(TAG, "License requires subscription: ${license.requiresSubscription}")
        Log.d(TAG, "Can be activated: ${license.canBeActivated}")

        if (license.requiresSubscription) {
            val hasActiveSubscription = subscriptionManager.hasActiveSubscription()
            Log.d(TAG, "App subscription status: $hasActiveSubscription")

            if (!hasActiveSubscription) {
                Log.d(TAG, "No app subscription. Opening SubscriptionActivity")
                showSubscriptionRequiredDialog(license)
                return
            }
        }

        Log.d(TAG, "Activating license...")
        activateLicense(license)
    }

    /**
     * The subscription is checked again because this is also reached from the launcher path.
     * canBeActivated is then taken from the LicenseInfo passed in. For example, a license built
     * while no subscription was active has canBeActivated false, so even if a subscription now
     * exists it reaches the "Cannot activate" branch unless a freshly built LicenseInfo is passed.
     */
    private fun activateLicense(license: LicenseInfo) {
        // Double-check subscription requirement
        if (license.requiresSubscription) {
            if (!subscriptionManager.hasActiveSubscription()) {
                Log.e(TAG, "BLOCKING ACTIVATION: License requires subscription but none active")
                Toast.makeText(
                    this,
                    "App subscription required to activate this license",
                    Toast.LENGTH_LONG
                ).show()
                showSubscriptionRequiredDialog(license)
                return
            }
        }

        // Check if license can be activated
        if (license.canBeActivated) {
            Log.d(TAG, "Activating license: ${license.licenseKey}")

            // Set as active license
            licenseValidator.setActiveLicense(license.licenseKey)

            loadLicenses()
            updateSubscriptionStatus()

            Toast.makeText(
                this,
                "Activated license for ${license.productName}",
                Toast.LENGTH_SHORT
            ).show()

            setResult(Activity.RESULT_OK)

            // Navigate if from splash
            if (isFromSplash) {
                // In the splash flow a successful activation leaves this screen immediately. The
                // loadLicenses call above may also navigate, since it finds the now-active
                // license.
                navigateToNextScreen()
            }
        } else {
            Log.w(TAG, "License cannot be activated: ${license.licenseKey}")
            Toast.makeText(
                this,
                "Cannot activate this license. Please check requirements.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The key is looked up in a freshly built list, so canBeActivated reflects the subscription
     * state after SubscriptionActivity returned. A key no longer stored, for example one removed
     * meanwhile, only produces a "License not found" toast.
     */
    private fun activateLicenseAfterSubscription(licenseKey: String) {
        Log.d(TAG, "Activating license after subscription: $licenseKey")

        // Find the license in the list
        val licenses = getLicenses()
        val license = licenses.find { it.licenseKey == licenseKey }

        if (license != null) {
            // Get the updated list after subscription
            val updatedLicenses = getLicenses()
            val updatedLicense = updatedLicenses.find { it.licenseKey == licenseKey }

            if (updatedLicense != null) {
                Log.d(TAG, "Updated license can be activated: ${updatedLicense.canBeActivated}")
                activateLicense(updatedLicense)
            } else {
                Log.e(TAG, "Updated license not found")
                Toast.makeText(this, "License not found", Toast.LENGTH_SHORT).show()
            }
        } else {
            Log.e(TAG, "License not found: $licenseKey")
            Toast.makeText(this, "License not found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Choosing Subscribe Now stores the key before launching, so the launcher can still activate
     * it if the result intent lacks "license_key". Cancel leaves nothing pending.
     */
    private fun showSubscriptionRequiredDialog(license: LicenseInfo) {
        AlertDialog.Builder(this)
            .setTitle("App Subscription Required")
            .setMessage(
                "This license requires an active app subscription to use.\n\n" +
                        "Would you like to subscribe now?"
            )
            .setPositiveButton("Subscribe Now") { _, _ ->
                pendingLicenseActivation = license.licenseKey
                Log.d(TAG, "Opening SubscriptionActivity for license: ${license.licenseKey}")
                openSubscriptionActivity(license.licenseKey)
            }
            .setNegativeButton("Cancel", null)
            .setCancelable(true)
            .show()
    }

    /**
     * With no key, as from the manage button, no extra is sent: a plain purchase or renewal.
     */
    private fun openSubscriptionActivity(licenseKey: String? = null) {
        Log.d(TAG, "=== openSubscriptionActivity called ===")
        Log.d(TAG, "License key: $licenseKey")
        Log.d(TAG, "Pending license: $pendingLicenseActivation")

        // A launch failure, such as the activity not being resolvable, is caught and shown as a
        // toast instead of crashing the screen.
        try {
            val intent = Intent(this, SubscriptionActivity::class.java)
            licenseKey?.let {
                // The extra keys actually sent are the literals "license_key" and "from_license",
                // which is what SubscriptionActivity would read. The log text names them
                // differently.
                intent.putExtra("license_key", it)
                Log.d(TAG, "Added EXTRA_LICENSE_KEY: $it")
                intent.putExtra("from_license", true)
                Log.d(TAG, "Added EXTRA_FROM_LICENSE: true")
            }

            Log.d(TAG, "Launching SubscriptionActivity...")
            // The result is delivered to subscriptionLauncher, which activates the key and
            // refreshes the card and the list.
            subscriptionLauncher.launch(intent)
            Log.d(TAG, "SubscriptionActivity launch request sent")
        } catch (e: Exception) {
            Log.e(TAG, "ERROR launching SubscriptionActivity", e)
            Toast.makeText(this, "Error opening subscription page: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The spinner is shown before the validator call. The callback is wrapped in runOnUiThread so
     * the view updates happen on the main thread wherever the validator invokes it. The message is
     * toasted and the list reloaded whatever the success value is.
     */
    private fun refreshLicenseStatus(license: LicenseInfo) {
        progressBar.visibility = View.VISIBLE

        licenseValidator.refreshLicenseStatus(license.licenseKey) { success, message ->
            runOnUiThread {
                progressBar.visibility = View.GONE
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                loadLicenses()
                updateSubscriptionStatus()
                setResult(Activity.RESULT_OK)
            }
        }
    }

    /**
     * The empty text and the header are mutually exclusive. An empty list shows only the
     * empty-state text.
     */
    private fun loadLicenses() {
        val licenses = getLicenses()
        adapter.submitList(licenses)

        if (licenses.isEmpty()) {
            emptyStateText.visibility = View.VISIBLE
            licensesHeader.visibility = View.GONE
        } else {
            emptyStateText.visibility = View.GONE
            licensesHeader.visibility = View.VISIBLE
        }

        // Navigation logic for splash flow
        if (isFromSplash) {
            // Only the first license that is both marked active and activatable is considered.
            // With no such license, the splash flow simply stays on this screen.
            val activeLicense = licenses.find { it.isActive && it.canBeActivated }
            activeLicense?.let {
                // Double-check subscription requirement before navigating
                if (it.requiresSubscription && !subscriptionManager.hasActiveSubscription()) {
                    Log.w(TAG, "Active license requires subscription but none active. Prompting user.")
                    Toast.makeText(
                        this,
                        "Active subscription required for this license",
                        Toast.LENGTH_LONG
                    ).show()
                    // Keep user on this page to subscribe
                } else {
                    navigateToNextScreen()
                }
            }
        }
    }

    /**
     * The button stays disabled until the worker thread answers, which blocks duplicate
     * submissions. validateLicense runs off the main thread, and every view change happens back
     * inside runOnUiThread.
     */
    private fun validateAndAddLicense(licenseKey: String) {
        addLicenseButton.isEnabled = false
        progressBar.visibility = View.VISIBLE

        Thread {
            val isValid = licenseValidator.validateLicense(licenseKey)

            runOnUiThread {
                progressBar.visibility = View.GONE
                addLicenseButton.isEnabled = true

                if (isValid) {
                    // After adding license, check if it can be activated immediately
                    val licenseDetails = licenseValidator.getLicenseDetails(licenseKey)
                    // Missing details, or a value that is not a Boolean, fall back to false. In
                    // that case the license is treated as not needing a subscription and is
                    // activated right away.
                    val requiresSubscription = licenseDetails?.get("requiresSubscription") as? Boolean ?: false

                    Log.d(TAG, "License validated. Requires subscription: $requiresSubscription")
                    Log.d(TAG, "App subscription active: ${subscriptionManager.hasActiveSubscription()}")

                    // If license requires subscription but user doesn't have one, prompt immediately
                    if (requiresSubscription && !subscriptionManager.hasActiveSubscription()) {
                        // The license is already stored by validateLicense, so it is shown in the
                        // list but left inactive. The dialog is not cancelable, which forces a
                        // choice between Subscribe Now and Later.
                        Log.d(TAG, "License requires subscription. User must subscribe first.")

                        // Clear the input field
                        licenseKeyInput.text?.clear()

                        // Load licenses to show the new license
                        loadLicenses()

                        // Show subscription dialog immediately
                        AlertDialog.Builder(this)
                            .setTitle("App Subscription Required")
                            .setMessage(
                                "This license requires an active app subscription.\n\n" +
                                        "Would you like to subscribe now?"
                            )
                            .setPositiveButton("Subscribe Now") { _, _ ->
                                Log.d(TAG, "User chose to subscribe. Opening SubscriptionActivity...")
                                // Storing the key lets the launcher fall back to it, mirroring
                                // showSubscriptionRequiredDialog.
                                pendingLicenseActivation = licenseKey
                                openSubscriptionActivity(licenseKey)
                            }
                            .setNegativeButton("Later") { _, _ ->
                                Log.d(TAG, "User chose to subscribe later")
                                Toast.makeText(
                                    this,
                                    "License added but not activated. Subscribe to activate it.",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                            .setCancelable(false)
                            .show()

                        // This label returns only from the runOnUiThread lambda, skipping the
                        // immediate activation below.
                        return@runOnUiThread
                    }

                    // If we get here, either:
                    // 1. License doesn't require subscription, OR
                    // 2. User has active subscription
                    // So we can activate the license immediately
                    Log.d(TAG, "License can be activated. Activating now...")
                    // The new key becomes the active one before reloading, so the list shows it as
                    // active.
                    licenseValidator.setActiveLicense(licenseKey)

                    // Reload licenses to show activated state
                    loadLicenses()
                    updateSubscriptionStatus()

                    // Clear the input field
                    licenseKeyInput.text?.clear()

                    Toast.makeText(
                        this,
                        "License added and activated successfully",
                        Toast.LENGTH_SHORT
                    ).show()

                    setResult(Activity.RESULT_OK)

                    if (isFromSplash) {
                        // In the splash flow, loadLicenses above may already have navigated, since
                        // the new key is now active and activatable.
                        navigateToNextScreen()
                    }
                } else {
                    Toast.makeText(this, "Invalid license key", Toast.LENGTH_SHORT).show()
                }
            }
        }.start()
    }

    /**
     * Without stored credentials the user is sent to MetaTraderActivity first. Otherwise
     * MainActivity starts with NEW_TASK and CLEAR_TASK, which clears the existing task. This
     * screen finishes in both cases.
     */
    private fun navigateToNextScreen() {
        if (!credentialsManager.hasCredentials()) {
            startActivity(Intent(this, MetaTraderActivity::class.java))
        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        finish()
    }

    private fun getLicenses(): List<LicenseInfo> {
        val licenseKeys = licenseValidator.getAllLicenses()
        val activeLicense = licenseValidator.getActiveLicenseKey()
        // The subscription state is read once, and every license in this pass is judged against
        // the same value.
        val appHasActiveSubscription = subscriptionManager.hasActiveSubscription()

        Log.d(TAG, "Getting licenses. App subscription active: $appHasActiveSubscription")

        return licenseKeys.map { key ->
            // Get detailed information about each license
            val licenseDetails = licenseValidator.getLicenseDetails(key)

            if (licenseDetails != null) {
                // The details map must hold Booleans under these keys and Strings for "expiryDate"
                // and "productName", since these casts throw otherwise and nothing here catches
                // that.
                val requiresSubscription = licenseDetails["requiresSubscription"] as Boolean
                val subscriptionActive = licenseDetails["subscriptionActive"] as Boolean
                val expiryDate = licenseDetails["expiryDate"] as String

                val expiryTimestamp = try {
                    // The expiry date is parsed as year-month-day into epoch milliseconds, using
                    // the default time zone. A string in any other form, or a null parse result,
                    // yields 0L.
                    SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(expiryDate)?.time ?: 0L
                } catch (e: Exception) {
                    0L
                }

                // A license can be activated if:
                // 1. It doesn't require subscription, OR
                // 2. It requires subscription BUT user has active app subscription
                val canBeActivated = !requiresSubscription || (requiresSubscription && appHasActiveSubscription)

                Log.d(TAG, "License: $key, Requires sub: $requiresSubscription, Can activate: $canBeActivated")

                LicenseInfo(
                    licenseKey = key,
                    productName = licenseDetails["productName"] as String,
                    expiryDate = expiryTimestamp,
                    isActive = key == activeLicense,
                    requiresSubscription = requiresSubscription,
                    subscriptionActive = subscriptionActive,
                    licenseType = if (requiresSubscription) "subscription" else "perpetual",
                    canBeActivated = canBeActivated
                )
            } else {
                // Fallback for licenses without metadata
                LicenseInfo(
                    licenseKey = key,
                    productName = licenseValidator.getProductName(),
                    expiryDate = licenseValidator.getLicenseExpiryDate(),
                    isActive = key == activeLicense,
                    requiresSubscription = false,
                    subscriptionActive = null,
                    licenseType = "perpetual",
                    canBeActivated = true
                )
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up button, which takes the same path as btnBack.
        if (item.itemId == android.R.id.home) {
            handleBackAction()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called, so the default back handling never runs. Leaving the screen depends
     * entirely on handleBackAction.
     */
    override fun onBackPressed() {
        // handleBackAction finishes the activity itself or asks before leaving
        handleBackAction()
    }
}
