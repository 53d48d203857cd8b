/*
 * Drives the home screen. It reads the active license from LicenseValidator, shows or hides the
 * robot controls to match, fetches product details and an image over the network, and starts or
 * stops SignalListenerService and FloatingIconService from one toggle button. Starting passes
 * through gates in a fixed order: a reentry flag, a subscription check, an already-running check,
 * the accessibility check and the overlay permission. The last step hands license and product
 * fields to the service as intent extras. Fields such as productId, productName and
 * productImagePath are shared state: loadLicenseAndProductInfo and updateProductInfo fill them,
 * and the start path, the pairs screen and the floating icon read them. Network work runs in
 * coroutineScope and messageScope on the main dispatcher, and both are cancelled in onDestroy,
 * while handler posts delayed re-checks of service state.
 */
package com.velmeza.itradebot

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import com.velmeza.itradebot.ai.AiChartScanActivity
import com.velmeza.itradebot.api.ApiHelper
import com.velmeza.itradebot.api.ApiResponse
import com.velmeza.itradebot.api.ApiService
import com.velmeza.itradebot.api.ProductImagesResponse
import com.velmeza.itradebot.api.VersionResponse
import com.velmeza.itradebot.services.FloatingIconService
import com.velmeza.itradebot.services.SignalListenerService
import com.velmeza.itradebot.utils.CredentialsManager
import com.velmeza.itradebot.utils.ImageUtils
import com.velmeza.itradebot.utils.LicenseValidator
import com.velmeza.itradebot.utils.SubscriptionManager
import com.velmeza.itradebot.utils.ThemeHelper
import com.velmeza.itradebot.utils.UpdateCheckResult
import com.velmeza.itradebot.utils.VersionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every lateinit helper below is assigned at the top of onCreate. The launchers, the receiver and
 * the lifecycle callbacks all assume that assignment has already happened.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Reentry guard for the start path. It is set only after the subscription and already-running
     * gates pass. It is cleared on each early exit, on any exception, or 1500 ms after a
     * successful start, so taps during that window are ignored.
     */
    @Volatile private var isServiceStarting = false
    /**
     * Counterpart guard for stopping. It is set at the start of stopSignalService and cleared 1500
     * ms later, or at once if stopping throws.
     */
    @Volatile private var isServiceStopping = false
    
    // Global variables for logged-in user data
    private var apiCode: String? = null
    /**
     * Set by loadLicenseAndProductInfo from the validator's active key. When it is null or empty,
     * a stored apiCode alone can still make the screen treat a license as active.
     */
    private var licenseKey: String? = null
    private var productName: String? = null
    /**
     * Full URL built by constructImagePath. It is null until product details arrive, and it is
     * passed on to the pairs screen and to both services.
     */
    private var productImagePath: String? = null
    /**
     * Result of the latest tryLoadProductImage attempt, overwritten with null when an attempt
     * fails. updateProductInfo reloads the image whenever this is null, even if the product id has
     * not changed.
     */
    private var productBitmap: Bitmap? = null
    
    // Image loading state
    private var imageLoadRetryCount = 0
    /**
     * Product id whose image load was most recently started. onResume compares it with productId
     * to decide whether to reload the image.
     */
    private var lastLoadedProductId = 0
    /**
     * Together with the 2000 ms delay below, a failing image gets one first attempt plus up to
     * three retries, about six seconds of waiting in all, before the default image is shown.
     */
    private val maxImageRetries = 3
    private val imageRetryDelayMs = 2000L
    
    // Subscription check state
    private var requiresSubscription = false
    /**
     * Consulted both by the warning UI and by the start path, which re-reads the license itself
     * rather than trusting requiresSubscription.
     */
    private lateinit var subscriptionManager: SubscriptionManager
    private var subscriptionWarningCard: CardView? = null
    private var subscriptionWarningText: TextView? = null
    /**
     * Its click listener is attached only when the subscription warning is made visible.
     */
    private var subscribeButton: CardView? = null
    
    // UI References
    private var bottomNavigationView: BottomNavigationView? = null
    private var startButton: CardView? = null
    private var symbolsButton: CardView? = null
    private var signalsButton: CardView? = null
    private var cardAnalysis: MaterialCardView? = null
    /**
     * These two view fields are public, unlike the others, so they can be reached through a
     * MainActivity reference.
     */
    var mentorMessagesCard: CardView? = null
    var tvUnreadCount: TextView? = null
    private var eaSelectionCard: CardView? = null
    private var addRobotButton: CardView? = null

    private var robotAvatar: ImageView? = null
    private var robotIcon: ImageView? = null
    private var eaNameText: TextView? = null
    private var eaDaysLeftText: TextView? = null
    private var headerCard: CardView? = null
    private var productNameHeader: TextView? = null

    private var daysLeft = 3531

    /**
     * Starts true and is set false only when the overlay permission comes back denied. Once false,
     * the start path skips both the overlay request and the floating icon for the rest of this
     * activity instance.
     */
    private var isFloatingIconEnabled = true
    /**
     * Latest text received from SignalListenerService broadcasts. It is passed to
     * FloatingIconService as LAST_SIGNAL when that service starts, and reset 1500 ms after a stop.
     */
    private var lastSignalInfo = "No signals yet"
    private lateinit var versionManager: VersionManager
    private lateinit var credentialsManager: CredentialsManager
    private lateinit var licenseValidator: LicenseValidator
    /**
     * Bound to the main looper, so every postDelayed block below runs on the UI thread and may
     * touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var apiService: ApiService
    private lateinit var apiHelper: ApiHelper
    /**
     * Uses a plain Job, so an exception escaping any launched block would cancel this scope and
     * every later launch on it. Each launch here catches Exception for that reason.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())

    val TAG = "MainActivity"
    /**
     * Separate scope for the unread-message fetch, cancelled together with coroutineScope in
     * onDestroy.
     */
    private val messageScope = CoroutineScope(Dispatchers.Main + Job())

    private var productDescription: String? = null
    private var productImageUrl: String? = null
    private var productLogoUrl: String? = null

    private var productLogoPath: String? = null

    /**
     * Stays 0 until updateProductInfo reads a value. onResume and reloadImageForCurrentProduct
     * treat only positive values as a real product.
     */
    private var productId: Int = 0

    /**
     * Prefix that constructImagePath puts in front of relative image paths. Paths are appended
     * directly, so it must end with a slash.
     */
    private val BASE_URL = "https://app-backend.example/"

    /**
     * Sent to both services as the PLATFORM extra. It is reset to this default whenever the server
     * omits the platform.
     */
    private var productPlatform: String = "MT5"
    /**
     * Cache of the overlay permission, rewritten from Settings.canDrawOverlays in onCreate, in
     * onResume and after the permission screen returns. The start path reads this cache, so it is
     * only as current as the last refresh.
     */
    private val permissionPrefs by lazy {
        getSharedPreferences("AppPermissions", Context.MODE_PRIVATE)
    }
    private fun isOverlayPermissionGranted(): Boolean {
        return permissionPrefs.getBoolean("overlay_granted", false)
    }
    
    private fun setOverlayPermissionGranted(granted: Boolean) {
        permissionPrefs.edit().putBoolean("overlay_granted", granted).apply()
    }

    /**
     * When the license screen returns OK, license and product info are reread at once, and 500 ms
     * later the toggle and the subscription warning are refreshed. Any other result code leaves
     * the screen unchanged.
     */
    private val manageLicensesActivityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            loadLicenseAndProductInfo()
            // The delayed block runs after the reload has started. The product fetch that
            // loadLicenseAndProductInfo launched may still be in flight at that point.
            handler.postDelayed({
                updateServiceStatus()
                checkLicenseSubscriptionRequirements()
            }, 500)
        }
    }

    /**
     * Opens the analysis screen only when the returned data carries return_to_analysis=true and
     * user_prefs now holds a user_id above 0. A cancelled or unflagged result does nothing.
     */
    private val loginActivityLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val resultData = result.data
            if (resultData?.getBooleanExtra("return_to_analysis", false) == true) {
                if (isUserLoggedIn()) {
                    handler.postDelayed({
                        val analysisIntent = Intent(this, AnalysisViewActivity::class.java)
                        startActivity(analysisIntent)
                    }, 500)
                }
            }
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so signal text is only recorded while
     * this screen is in the foreground. A missing extra is stored as No signal info.
     */
    private val signalUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == SignalListenerService.ACTION_SIGNAL_UPDATE) {
                val signalInfo = intent.getStringExtra(SignalListenerService.EXTRA_SIGNAL_INFO) ?: "No signal info"
                updateLastSignalInfo(signalInfo)
            }
        }
    }

    /**
     * Order matters here. Helpers are created first because initializeUI, applyTheme and
     * loadLicenseAndProductInfo depend on the lateinit fields. initializeUI must fill the view
     * fields before applyTheme and setupClickListeners use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        
        // Initialize utilities
        versionManager = VersionManager(this)
        credentialsManager = CredentialsManager(this)
        licenseValidator = LicenseValidator(this)
        subscriptionManager = SubscriptionManager(this)
        apiService = ApiService.create(this)
        apiHelper = ApiHelper(this)

        // Refreshes the overlay cache before any start path can read it, including the auto_start
        // path below.
        updateOverlayPermissionStatus()



        // Goes straight to the community screen only when community_prefs holds a non-empty
        // username and is_registered is true. If either is missing, the user is sent to
        // registration instead.
        findViewById<MaterialCardView>(R.id.cardCommunity).setOnClickListener {
            // Check if user is already registered for community
            val communityPrefs = getSharedPreferences("community_prefs", MODE_PRIVATE)
            val savedUsername = communityPrefs.getString("username", null)
            val isRegistered = communityPrefs.getBoolean("is_registered", false)

            Log.d(TAG, "Community clicked - username: $savedUsername, isRegistered: $isRegistered")

            // If user has a saved username and is registered, go directly to CommunityActivity
            if (!savedUsername.isNullOrEmpty() && isRegistered) {
                Log.d(TAG, "Navigating to CommunityActivity")
                val intent = Intent(this, CommunityActivity::class.java)
                startActivity(intent)
            } else {
                // No saved username or not registered
                Log.d(TAG, "Navigating to CommunityRegistrationActivity")
                val intent = Intent(this, CommunityRegistrationActivity::class.java)
                startActivity(intent)
            }
        }

        // Status bar color with dark icons
        window.statusBarColor = ContextCompat.getColor(this, R.color.status_bar_gray)
        // Dark status bar icons, chosen to contrast with the light gray bar color set just above.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        
        // Pads the root view for the system bars on the left, top and right but leaves the bottom
        // at 0. It returns the insets unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0)
            insets
        }
        
        initializeUI()
        applyTheme()
        
        // Prompts every time the activity is created while the service is not detected. Choosing
        // Later only closes the dialog.
        if (!isAccessibilityServiceEnabled()) {
            promptEnableAccessibilityService()
        }
        setupClickListeners()
        loadLicenseAndProductInfo()
        
        // When launched with auto_start, the start path runs after 1000 ms and still goes through
        // every gate in startSignalService.
        if (intent.getBooleanExtra("auto_start", false)) {
            handler.postDelayed({ startSignalService() }, 1000)
        }
        
        // Sets the toggle label from the live service state. The update check that follows is
        // automatic, so it shows no toast when no update exists.
        updateServiceStatus()
        checkForAppUpdates()
    }


    private
    /**
     * Compares Build.MANUFACTURER, ignoring case, against two exact names. A null manufacturer
     * becomes an empty string and matches neither.
     */
    fun isHuaweiDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER ?: ""
        return manufacturer.equals("HUAWEI", ignoreCase = true) ||
                manufacturer.equals("HONOR", ignoreCase = true)
    }

    /**
     * Exact, case-insensitive matches against three names. A manufacturer string with extra words
     * around the brand would not match.
     */
    private fun isXiaomiDevice(): Boolean {
        val manufacturer = Build.MANUFACTURER ?: ""
        return manufacturer.equals("Xiaomi", ignoreCase = true) ||
                manufacturer.equals("Redmi", ignoreCase = true) ||
                manufacturer.equals("POCO", ignoreCase = true)
    }

    /**
     * Returns true for Huawei/Honor and Xiaomi/Redmi/POCO devices, which
     * kill background apps aggressively.
     */
    private fun isAggressiveBatteryDevice(): Boolean {
        return isHuaweiDevice() || isXiaomiDevice()
    }

    /**
     * Runs three independent checks in order and returns true on the first hit. A check that
     * throws is logged and the next one runs, so false means all three missed.
     */
    private fun isAccessibilityServiceEnabled(): Boolean {
        // Method 1: Check using AccessibilityManager
        try {
            val am = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            val services = am.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_ALL_MASK
            )
            // Accepts any enabled service whose id contains this package name. Any accessibility
            // service from this package therefore counts, not only the trading one.
            for (service in services) {
                val serviceId = service.id ?: ""
                Log.d(TAG, "Accessibility Method 1 - Found service ID: $serviceId")
                if (serviceId.contains("TradingAccessibilityService") || 
                    serviceId.contains(packageName)) {
                    Log.d(TAG, "✅ Accessibility service detected via Method 1 (AccessibilityManager)")
                    return true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Accessibility Method 1 failed: ${e.message}")
        }
        
        // Method 2: Check using Settings.Secure
        try {
            // The secure setting is a colon-separated list of enabled components, or null when
            // none are enabled. A null becomes an empty string and fails both tests below.
            val enabledServices = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            ) ?: ""
            
            val expectedService = "$packageName/$packageName.TradingAccessibilityService"
            Log.d(TAG, "Accessibility Method 2 - Enabled services: $enabledServices")
            Log.d(TAG, "Accessibility Method 2 - Looking for: $expectedService")
            
            // Check with multiple patterns
            if (enabledServices.contains(packageName) && 
                enabledServices.contains("TradingAccessibilityService")) {
                Log.d(TAG, "✅ Accessibility service detected via Method 2 (Settings.Secure)")
                return true
            }
            
            if (enabledServices.contains(expectedService)) {
                Log.d(TAG, "✅ Accessibility service detected via Method 2 (exact component match)")
                return true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Accessibility Method 2 failed: ${e.message}")
        }
        
        // Method 3: Check the service's static running flag
        try {
            // Last resort: asks the service class itself through its static isServiceRunning
            // query.
            if (TradingAccessibilityService.isServiceRunning()) {
                Log.d(TAG, "✅ Accessibility service detected via Method 3 (static instance)")
                return true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Accessibility Method 3 failed: ${e.message}")
        }
        
        Log.d(TAG, "❌ Accessibility service NOT detected by any method")
        return false
    }
    /**
     * The message and the neutral button follow the two manufacturer checks. The first group is
     * offered battery settings and the second app settings. Every other device gets only the
     * settings button and Later.
     */
    private fun promptEnableAccessibilityService() {
        val message = if (isHuaweiDevice()) {
            "Please enable the Trading Accessibility Service.\n\n⚠️ Important for Huawei/Honor devices:\nAfter enabling, you MUST also go to:\nSettings → Battery → App Launch → iTradeBot\nand set to 'Manage manually' with ALL toggles ON.\n\nWithout this step, the service will be killed by the system."
        } else if (isXiaomiDevice()) {
            "Please enable the Trading Accessibility Service.\n\n⚠️ Important for Xiaomi/Redmi/POCO devices:\nAfter enabling, also go to:\nSettings → Apps → Manage Apps → iTradeBot → Autostart (enable)\nand set Battery Saver to 'No restrictions'.\n\nThis prevents the system from killing the service."
        } else {
            "Please enable the Trading Accessibility Service to allow signal monitoring."
        }
        
        val builder = AlertDialog.Builder(this)
            .setTitle("Enable Accessibility Service")
            .setMessage(message)
            .setPositiveButton("Open Accessibility Settings") { _, _ ->
                try {
                    // If no activity handles the accessibility settings action, startActivity
                    // throws and the user sees a toast instead.
                    startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                } catch (e: Exception) {
                    Log.e(TAG, "Error opening accessibility settings", e)
                    Toast.makeText(this, "Please enable Accessibility in your phone Settings", Toast.LENGTH_LONG).show()
                }
            }
            .setCancelable(true)
        
        // Repeats the manufacturer checks so that the extra button matches the message chosen
        // above. Build.MANUFACTURER does not change between the two calls.
        if (isHuaweiDevice()) {
            builder.setNeutralButton("Open Battery Settings") { _, _ ->
                openHuaweiBatterySettings()
            }
        } else if (isXiaomiDevice()) {
            builder.setNeutralButton("Open App Settings") { _, _ ->
                openXiaomiAppSettings()
            }
        }
        
        builder.setNegativeButton("Later", null)
        builder.show()
    }
    
    /**
     * Tries each intent in list order and stops at the first startActivity that does not throw. An
     * explicit component that is not installed throws, so the loop moves on. General Settings is
     * opened only if every entry failed.
     */
    private fun openHuaweiBatterySettings() {
        // Try multiple Huawei-specific intents
        val intents = listOf(
            // App launch management
            Intent().setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            
            // Alternative startup app control
            Intent().setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"),
            
            // Protected apps
            Intent().setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            
            // Power manager
            Intent().setClassName("com.huawei.systemmanager",
                "com.huawei.systemmanager.power.ui.HwPowerManagerActivity"),
            
            // Battery saver
            Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS),
            
            // General app info (last resort)
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:$packageName"))
        )
        
        // Example: on a device without the vendor package, the four explicit components throw and
        // battery saver settings opens. The instruction toast is then shown and the method
        // returns.
        for (intent in intents) {
            try {
                startActivity(intent)
                
                Toast.makeText(this, 
                    "Find 'iTradeBot' and set to 'Manage manually' with all toggles ON", 
                    Toast.LENGTH_LONG).show()
                
                return
            } catch (e: Exception) {
                Log.d(TAG, "Huawei intent failed: ${intent.component ?: intent.action}")
            }
        }
        
        // If all else fails, open general settings
        try {
            val generalIntent = Intent(Settings.ACTION_SETTINGS)
            startActivity(generalIntent)
            Toast.makeText(this, 
                "Go to Battery → App Launch → iTradeBot → Manage manually", 
                Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(this, 
                "Please open Settings → Battery → App Launch manually", 
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Same first-success pattern with three candidates. Unlike the battery-settings variant, a
     * successful launch shows no toast.
     */
    private fun openXiaomiAppSettings() {
        val intents = listOf(
            // MIUI App configuration (autostart)
            Intent().setClassName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            
            // MIUI hidden apps (battery) configuration
            Intent().setClassName("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"),
            
            // General app info
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:$packageName"))
        )
        
        for (intent in intents) {
            try {
                startActivity(intent)
                return
            } catch (e: Exception) {
                Log.d(TAG, "Xiaomi intent failed: ${intent.component ?: intent.action}")
            }
        }
        
        try {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        } catch (e: Exception) {
            Toast.makeText(this, "Please open Settings manually", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Copies the system's current answer into the preference cache, which the start path and
     * onActivityResult read.
     */
    private fun updateOverlayPermissionStatus() {
        setOverlayPermissionGranted(android.provider.Settings.canDrawOverlays(this))
        Log.d(TAG, "Overlay permission status updated: ${isOverlayPermissionGranted()}")

    }
    
    /**
     * A missing view id leaves its field null, because findViewById returns null. The catch
     * handles exceptions thrown here, such as a view of the wrong type.
     */
    private fun initializeUI() {
        try {
            bottomNavigationView = findViewById(R.id.bottom_navigation)
            startButton = findViewById(R.id.start_button)
            symbolsButton = findViewById(R.id.symbols_button)
            signalsButton = findViewById(R.id.signals_button)
            eaSelectionCard = findViewById(R.id.ea_selection_card)
            addRobotButton = findViewById(R.id.add_robot_button)
            robotAvatar = findViewById(R.id.robot_avatar)
            robotIcon = findViewById(R.id.robot_icon)
            eaNameText = findViewById(R.id.ea_name_text)
            productNameHeader = findViewById(R.id.product_name_header)
            headerCard = findViewById(R.id.header_card)
            cardAnalysis = findViewById(R.id.cardAnalysis)
            
            // Subscription warning UI references
            subscriptionWarningCard = findViewById(R.id.subscription_warning_card)
            subscriptionWarningText = findViewById(R.id.subscription_warning_text)
            subscribeButton = findViewById(R.id.subscribe_now_button)
            
            // Runs before setupClickListeners attaches the navigation listener, so this selection
            // does not trigger the Home toast at startup.
            bottomNavigationView?.setSelectedItemId(R.id.nav_home)

            mentorMessagesCard = findViewById(R.id.mentor_messages_card)
            tvUnreadCount = findViewById (R.id.tv_unread_count)
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing UI: ${e.message}", e)
            Toast.makeText(this, "Error loading UI: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
    
    /**
     * Called from both onCreate and onResume, so a theme changed on another screen takes effect on
     * return. Every view is null-checked, so one missing from the layout is skipped.
     */
    private fun applyTheme() {
        ThemeHelper.getSavedTheme(this)
        
        val mainLayout = findViewById<View>(R.id.main)
        ThemeHelper.applyThemeToActivity(this, mainLayout)
        
        val headerCardContainer = findViewById<CardView>(R.id.header_card)
        headerCardContainer?.let { card ->
            ThemeHelper.applyThemeToHeaderCard(this, card)
            
            // The three overlay layers are themed only when the card's first child is a
            // FrameLayout. With any other structure they keep their layout backgrounds.
            val cardContent = card.getChildAt(0)
            if (cardContent is FrameLayout) {
                cardContent.findViewById<View>(R.id.header_background)?.background = 
                    ThemeHelper.createHeaderCardGradient(this)
                cardContent.findViewById<View>(R.id.text_overlay_gradient)?.background = 
                    ThemeHelper.createTextOverlayGradient(this)
                cardContent.findViewById<View>(R.id.vignette_overlay)?.background = 
                    ThemeHelper.createVignetteOverlay(this)
            }
        }
        
        startButton?.let { ThemeHelper.applyThemeToButton(this, it) }
        symbolsButton?.let { ThemeHelper.applyThemeToCard(this, it, true) }
        signalsButton?.let { ThemeHelper.applyThemeToCard(this, it, true) }
        cardAnalysis?.let { ThemeHelper.applyThemeToCard(this, it, false) }
        eaSelectionCard?.let { ThemeHelper.applyThemeToCard(this, it, false) }
        addRobotButton?.let { ThemeHelper.applyThemeToButton(this, it) }
        findViewById<CardView>(R.id.add_robot_button_centered)?.let { ThemeHelper.applyThemeToButton(this, it) }


        
        bottomNavigationView?.apply {
            // Sets the checked state directly, which does not fire the item-selected listener.
            // This restores Home after the user returns from a screen opened from the bar.
            menu.findItem(R.id.nav_home)?.isChecked = true

            val helpBadge = getOrCreateBadge(R.id.nav_help)

            // The help badge shows the fixed count 2 and is rebuilt every time the theme is
            // applied.
            helpBadge.number = 2
            helpBadge.backgroundColor = ContextCompat.getColor(this@MainActivity, android.R.color.holo_red_dark)
            helpBadge.badgeTextColor = ContextCompat.getColor(this@MainActivity, android.R.color.white)
            helpBadge.isVisible = true


        }

        // The header title stays white whatever the theme, unlike the label colors below, which
        // come from ThemeHelper.
        productNameHeader?.setTextColor(Color.parseColor("#FFFFFF"))
        eaNameText?.setTextColor(ThemeHelper.getThemeColor(this, "text_primary"))
        eaDaysLeftText?.setTextColor(ThemeHelper.getThemeColor(this, "text_secondary"))
    }
    
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume called")
        
        updateOverlayPermissionStatus()
        applyTheme()
        
        // After 500 ms, refreshes the toggle and the subscription gate. It reloads the image only
        // when productId is positive and differs from the id whose load was last started.
        handler.postDelayed({ 
            updateServiceStatus()
            checkLicenseSubscriptionRequirements()
            // Check if product has changed and reload image
            if (productId > 0 && productId != lastLoadedProductId) {
                Log.d(TAG, "Product changed in background. Reloading image...")
                reloadImageForCurrentProduct()
            }
        }, 500)
        
        // Paired with unregisterSignalReceiver in onPause, so the receiver is registered at most
        // once per resume.
        registerSignalReceiver()
        // Refreshes the unread badge on every resume, not only at creation.
        checkForNewMessages()

    }

    
    override fun onPause() {
        super.onPause()
        unregisterSignalReceiver()
    }
    
    /**
     * Cancelling both scopes also aborts any pending image retry, because delay is cancellable.
     * Coroutines therefore stop touching views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
        messageScope.cancel()
    }
    
    /**
     * Handles only the overlay request code. Either outcome starts the signal service if it is not
     * already running. A denial also turns off the floating icon, so continueStartingService will
     * not ask for the permission again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE) {
            Log.d(TAG, "Overlay permission result received")
            // The status is read 500 ms after the result arrives rather than at once.
            handler.postDelayed({
                updateOverlayPermissionStatus()
                Log.d(TAG, "Overlay permission status: ${isOverlayPermissionGranted()}")
                
                if (isOverlayPermissionGranted()) {
                    Toast.makeText(this, "✅ Draw on Top permission granted!", Toast.LENGTH_SHORT).show()
                    // startSignalService re-runs every gate. With the cache now saying granted,
                    // continueStartingService passes the overlay check and also starts the
                    // floating icon.
                    if (!isServiceRunning("SignalListenerService")) {
                        startSignalService()
                    }
                } else {
                    Toast.makeText(this, "❌ Draw on Top permission denied. Floating icon will not work.", Toast.LENGTH_LONG).show()
                    isFloatingIconEnabled = false
                    if (!isServiceRunning("SignalListenerService")) {
                        startSignalService()
                    }
                }
            }, 500)
        }
    }
    
    /**
     * Not exported, so only broadcasts sent from within this app reach the receiver.
     */
    private fun registerSignalReceiver() {
        try {
            ContextCompat.registerReceiver(
                this,
                signalUpdateReceiver,
                IntentFilter(SignalListenerService.ACTION_SIGNAL_UPDATE),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error registering signal receiver: ${e.message}")
        }
    }
    
    /**
     * Unregistering a receiver that is not registered, for example after a failed registration,
     * throws IllegalArgumentException, which is logged here.
     */
    private fun unregisterSignalReceiver() {
        try {
            unregisterReceiver(signalUpdateReceiver)
        } catch (e: Exception) {
            Log.e(TAG, "Error unregistering signal receiver: ${e.message}")
        }
    }
    
    /**
     * A missing user_id reads as 0, so any value above 0 counts as logged in.
     */
    private fun isUserLoggedIn(): Boolean {
        val prefs = getSharedPreferences("user_prefs", MODE_PRIVATE)
        val userId = prefs.getInt("user_id", 0)
        return userId > 0
    }
    
    private fun getUserIdForAnalysis(): Int {
        val prefs = getSharedPreferences("user_prefs", MODE_PRIVATE)
        return prefs.getInt("user_id", 0)
    }
    
    /**
     * The user id is read only for the log line. The analysis screen is opened without extras.
     */
    private fun openLiveAnalysis() {
        if (isUserLoggedIn()) {
            val userId = getUserIdForAnalysis()
            Log.d(TAG, "User is logged in with userId: $userId")
            val intent = Intent(this, AnalysisViewActivity::class.java)
            startActivity(intent)
        } else {
            showLoginRequiredDialog()
        }
    }
    
    private fun showLoginRequiredDialog() {
        AlertDialog.Builder(this)
            .setTitle("Login Required")
            .setMessage("You need to be logged in to access Live Analysis.\n\nWould you like to login now?")
            .setPositiveButton("Login") { _, _ -> openLoginForAnalysis() }
            .setNegativeButton("Register") { _, _ -> openRegisterForAnalysis() }
            .setNeutralButton("Cancel", null)
            .show()
    }
    
    /**
     * The return_to_analysis extra sent here is not what the launcher reads. The launcher checks
     * the same key on the result data that the login screen returns.
     */
    private fun openLoginForAnalysis() {
        try {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("return_to_analysis", true)
            loginActivityLauncher.launch(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error opening login activity", e)
            Toast.makeText(this, "Login not available", Toast.LENGTH_SHORT).show()
        }
    }
    
    /**
     * Registration goes through the same launcher as login, so a successful registration can open
     * analysis the same way.
     */
    private fun openRegisterForAnalysis() {
        try {
            val intent = Intent(this, RegisterActivity::class.java)
            intent.putExtra("return_to_analysis", true)
            loginActivityLauncher.launch(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error opening register activity", e)
            Toast.makeText(this, "Registration not available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The toggle decides stop or start from the live service list at tap time, not from a cached
     * flag.
     */
    private fun setupClickListeners() {
        startButton?.setOnClickListener {
            if (isServiceRunning("SignalListenerService")) {
                stopSignalService()
            } else {
                startSignalService()
            }
        }
        
        // Forwards the current license and product fields. Any of them may still be null if
        // product details have not arrived yet.
        symbolsButton?.setOnClickListener {
            try {
                val intent = Intent(this, PairsActivity::class.java)
                intent.putExtra("PRODUCT_ID", productId)
                intent.putExtra("API_CODE", apiCode)
                intent.putExtra("LICENSE_KEY", licenseKey)
                intent.putExtra("PRODUCT_NAME", productName)
                intent.putExtra("PRODUCT_IMAGE", productImagePath)
                startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, "Error opening pairs activity", e)
                Toast.makeText(this, "Pairs activity not available", Toast.LENGTH_SHORT).show()
            }
        }
        
        signalsButton?.setOnClickListener {
            try {
                val intent = Intent(this, SignalsActivity::class.java)
                startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, "Error opening signals activity", e)
                Toast.makeText(this, "Signals activity not available", Toast.LENGTH_SHORT).show()
            }
        }

        cardAnalysis?.setOnClickListener {
            openLiveAnalysis()
        }

        mentorMessagesCard?.setOnClickListener {
            openMentorMessages()
        }
        
        eaSelectionCard?.setOnClickListener {
            Toast.makeText(this, "EA Selected", Toast.LENGTH_SHORT).show()
        }
        
        // Both robot buttons open the licenses screen through manageLicensesActivityLauncher, so
        // an OK result from either one reloads the license.
        addRobotButton?.setOnClickListener {
            try {
                val intent = Intent(this, ManageLicensesActivity::class.java)
                manageLicensesActivityLauncher.launch(intent)
            } catch (e: Exception) {
                Log.e(TAG, "Error opening manage licenses", e)
                Toast.makeText(this, "Manage licenses not available", Toast.LENGTH_SHORT).show()
            }
        }

        findViewById<View>(R.id.cardAiChartScan).setOnClickListener {
            startActivity(Intent(this, AiChartScanActivity::class.java))
        }

        findViewById<CardView>(R.id.add_robot_button_centered)?.setOnClickListener {
            try {
                val intent = Intent(this, ManageLicensesActivity::class.java)
                manageLicensesActivityLauncher.launch(intent)
            } catch (e: Exception) {
                Log.e(TAG, "Error opening manage licenses", e)
                Toast.makeText(this, "Manage licenses not available", Toast.LENGTH_SHORT).show()
            }
        }
        
        // Returning true for a handled item leaves it shown as selected. applyTheme checks Home
        // again on the next resume. Unknown ids return false and change nothing.
        bottomNavigationView?.setOnItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_home -> {
                    Toast.makeText(this, "Home", Toast.LENGTH_SHORT).show()
                    true
                }
                R.id.nav_metatrader -> {
                    try {
                        val intent = Intent(this, MetaTraderActivity::class.java)
                        startActivity(intent)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error opening MetaTrader", e)
                        Toast.makeText(this, "MetaTrader not available", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                R.id.nav_profile -> {
                    try {
                        val intent = Intent(this, ProfileActivity::class.java)
                        startActivity(intent)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error opening profile", e)
                        Toast.makeText(this, "Profile not available", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                R.id.nav_help -> {
                    try {
                        val intent = Intent(this, HelpActivity::class.java)
                        startActivity(intent)
                    } catch (e: Exception) {
                        Log.e(TAG, "Error opening help", e)
                        Toast.makeText(this, "Help not available", Toast.LENGTH_SHORT).show()
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Four outcomes. No active key hides the warning. A key that does not need a subscription
     * enables start. A required, active subscription enables start and toasts the days left. A
     * required subscription that is missing shows the warning and disables start. A missing or
     * non-Boolean requiresSubscription value counts as false.
     */
    private fun checkLicenseSubscriptionRequirements() {
        val activeLicenseKey = licenseValidator.getActiveLicenseKey()
        
        if (activeLicenseKey.isNullOrEmpty()) {
            Log.d(TAG, "No active license key found")
            requiresSubscription = false
            updateSubscriptionWarningUI(false, false)
            return
        }
        
        val details = licenseValidator.getLicenseDetails(activeLicenseKey)
        requiresSubscription = details?.get("requiresSubscription") as? Boolean ?: false
        
        Log.d(TAG, "License requires subscription: $requiresSubscription")
        
        if (requiresSubscription) {
            val hasSubscription = subscriptionManager.hasActiveSubscription()
            Log.d(TAG, "Has active app subscription: $hasSubscription")
            
            if (!hasSubscription) {
                Log.w(TAG, "License requires subscription but no active app subscription found")
                updateSubscriptionWarningUI(true, false)
                return
            }
            
            Log.d(TAG, "User has active app subscription - license can be used")
            updateSubscriptionWarningUI(true, true)
        } else {
            Log.d(TAG, "License doesn't require subscription - no checks needed")
            updateSubscriptionWarningUI(false, true)
        }
    }
    
    /**
     * When requiresSubscription is false, hasSubscription is ignored and start is enabled at full
     * opacity. Disabled start is drawn at half opacity.
     */
    private fun updateSubscriptionWarningUI(requiresSubscription: Boolean, hasSubscription: Boolean) {
        if (!requiresSubscription) {
            subscriptionWarningCard?.visibility = View.GONE
            startButton?.isEnabled = true
            startButton?.alpha = 1.0f
            return
        }
        
        if (hasSubscription) {
            subscriptionWarningCard?.visibility = View.GONE
            startButton?.isEnabled = true
            startButton?.alpha = 1.0f
            
            // This toast is shown on every call with an active subscription, including the delayed
            // check on each resume.
            val daysRemaining = subscriptionManager.getDaysRemaining()
            Toast.makeText(this, 
                "App subscription active ($daysRemaining days remaining)", 
                Toast.LENGTH_SHORT).show()
            return
        }
        
        subscriptionWarningCard?.visibility = View.VISIBLE
        subscriptionWarningText?.text = "⚠️ This license requires an active app subscription.\nSubscribe to activate this robot."
        startButton?.isEnabled = false
        startButton?.alpha = 0.5f
        
        // The listener is reassigned each time the warning is shown. It always performs the same
        // action.
        subscribeButton?.setOnClickListener {
            openSubscriptionActivity()
        }
    }
    
    /**
     * Passes the validator's current active key, which may be null, together with
     * from_license=false.
     */
    private fun openSubscriptionActivity() {
        try {
            val intent = Intent(this, SubscriptionActivity::class.java)
            intent.putExtra("license_key", licenseValidator.getActiveLicenseKey())
            intent.putExtra("from_license", false)
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error opening subscription activity", e)
            Toast.makeText(this, "Subscription activity not available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Resolution order: the license-details map for the active key, otherwise the validator's
     * stored apiCode and product name. The product name falls back to the default in every branch.
     * Example: no key but a stored apiCode makes the screen active and fetches product details by
     * apiCode.
     */
    private fun loadLicenseAndProductInfo() {
        val defaultProductName = "Private Wealth Ghost EA"

        licenseKey = licenseValidator.getActiveLicenseKey()

        if (!licenseKey.isNullOrEmpty()) {
            val details = licenseValidator.getLicenseDetails(licenseKey!!)
            if (details != null) {
                apiCode = details["apiCode"] as? String
                productName = details["productName"] as? String ?: defaultProductName
            } else {
                apiCode = licenseValidator.getApiCode()
                productName = licenseValidator.getProductName() ?: defaultProductName
            }
        } else {
            apiCode = licenseValidator.getApiCode()
            productName = licenseValidator.getProductName() ?: defaultProductName
        }

        // Either a license key or an apiCode is enough to show the robot controls.
        val hasActiveLicense = !licenseKey.isNullOrEmpty() || !apiCode.isNullOrEmpty()
        updateUIVisibility(hasActiveLicense)

        if (hasActiveLicense) {
            eaNameText?.text = productName
            productNameHeader?.text = productName
            eaDaysLeftText?.text = "$daysLeft days left"

            if (!licenseKey.isNullOrEmpty()) {
                // A license key takes priority over an apiCode when both exist.
                loadProductDetailsByLicense(licenseKey!!)
            } else if (!apiCode.isNullOrEmpty()) {
                loadProductDetailsByApiCode(apiCode!!)
            }

            checkLicenseSubscriptionRequirements()
        } else {
            // With no license, the warning is hidden and the start button re-enabled, even though
            // the button itself is hidden by updateUIVisibility.
            updateSubscriptionWarningUI(false, false)
        }
    }
    
    /**
     * The no-license container takes the opposite visibility to the robot controls. The analysis
     * card is shown in both states.
     */
    private fun updateUIVisibility(hasActiveLicense: Boolean) {
        val visibility = if (hasActiveLicense) View.VISIBLE else View.GONE

        headerCard?.visibility = visibility
        findViewById<TextView>(R.id.actions_title)?.visibility = visibility
        findViewById<LinearLayout>(R.id.action_buttons_container)?.visibility = visibility
        findViewById<TextView>(R.id.select_ea_title)?.visibility = visibility
        eaSelectionCard?.visibility = visibility
        addRobotButton?.visibility = visibility
        findViewById<View>(R.id.no_license_container)?.visibility = if (hasActiveLicense) View.GONE else View.VISIBLE
        cardAnalysis?.visibility = View.VISIBLE
    }
    
    /**
     * An ApiResponse.Error or any exception falls back to the default image. A success whose data
     * is not a ProductImagesResponse changes nothing.
     */
    private fun loadProductDetailsByLicense(licenseKey: String) {
        Log.d(TAG, "Loading product details by license key")
        
        coroutineScope.launch {
            try {
                val result = apiHelper.getProductImagesByLicense(licenseKey)
                when (result) {
                    is ApiResponse.Success<*> -> {
                        val productImages = result.data as? ProductImagesResponse
                        productImages?.let { updateProductInfo(it) }
                    }
                    is ApiResponse.Error -> {
                        Log.e(TAG, "Error loading product images: ${result.message}")
                        loadDefaultProductImage()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception loading product images by license", e)
                loadDefaultProductImage()
            }
        }
    }
    
    /**
     * Same handling as the license variant, keyed by apiCode instead.
     */
    private fun loadProductDetailsByApiCode(apiCode: String) {
        Log.d(TAG, "Loading product details by API code")
        
        coroutineScope.launch {
            try {
                val result = apiHelper.getProductImagesByApiCode(apiCode)
                when (result) {
                    is ApiResponse.Success<*> -> {
                        val productImages = result.data as? ProductImagesResponse
                        productImages?.let { updateProductInfo(it) }
                    }
                    is ApiResponse.Error -> {
                        Log.e(TAG, "Error loading product images: ${result.message}")
                        loadDefaultProductImage()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception loading product images by API code", e)
                loadDefaultProductImage()
            }
        }
    }
    
    // Builds a full image URL from a relative product image path
    private fun constructImagePath(imageUrl: String?): String? {
        if (imageUrl.isNullOrEmpty()) return null

        var processedUrl = imageUrl

        // If it's not already a full URL
        if (!processedUrl.startsWith("http")) {
            // Remove leading slash if present
            if (processedUrl.startsWith("/")) {
                processedUrl = processedUrl.substring(1)
            }

            // Check if the URL already contains the products path
            processedUrl = if (processedUrl.contains("assets/uploads/products")) {
                BASE_URL + processedUrl
            } else {
                BASE_URL + "assets/uploads/products/" + processedUrl
            }
        }

        return processedUrl
    }
    
    /**
     * Called from coroutineScope, whose dispatcher is Main, so the field writes before withContext
     * also happen on the main thread. A null productId becomes 0. The product name falls back to
     * the server value, then the current name, then the default.
     */
    private suspend fun updateProductInfo(productImages: ProductImagesResponse) {
        Log.d(TAG, "Updating product info: ${productImages.productName}")

        // Update product ID
        productId = productImages.productId ?: 0

        // Update other product info
        productName = productImages.productName ?: productName ?: "Private Wealth Ghost EA"
        productDescription = productImages.productDescription
        productImageUrl = productImages.mainImage
        productLogoUrl = productImages.logo
        productPlatform = productImages.platform ?: "MT5"

        withContext(Dispatchers.Main) {
            eaNameText?.text = productName
            productNameHeader?.text = productName
            eaDaysLeftText?.text = "$daysLeft days left"

            // A product with no main image gets a null path here, which makes loadProductImages
            // show the default image.
            productImagePath = constructImagePath(productImages.mainImage)
            productLogoPath = constructImagePath(productImages.logo)

            // Check if the product ID has changed OR if the image is not yet loaded.
            if (productId != lastLoadedProductId || productBitmap == null) {
                Log.d(TAG, "Product ID changed ($lastLoadedProductId -> $productId) or image missing. Reloading image...")

                // Reset retry count and update tracker BEFORE loading
                imageLoadRetryCount = 0
                // Recording the id before loading means a failed load is not retried by onResume,
                // because the ids already match. Only a null productBitmap forces a reload on the
                // next updateProductInfo.
                lastLoadedProductId = productId

                // Call the main loading function immediately
                loadProductImages()

            } else {
                Log.d(TAG, "Same product ID ($productId) and image already loaded. Skipping reload.")
            }
        }
    }
    
    /**
     * Launches a new coroutine, so the caller does not wait for the image. A null or empty path
     * goes straight to the default.
     */
    private fun loadProductImages() {
        coroutineScope.launch(Dispatchers.Main) {
            if (productImagePath.isNullOrEmpty()) {
                Log.w(TAG, "No product image path for product ID: $productId. Loading default.")
                loadDefaultProductImage()
                return@launch
            }
            
            Log.d(TAG, "Loading image for product ID: $productId, name: $productName")
            tryLoadProductImage()
        }
    }
    
    /**
     * Resets the retry budget so a forced reload gets its full set of attempts.
     */
    private fun reloadImageForCurrentProduct() {
        if (productId > 0) {
            Log.d(TAG, "Force reloading image for product ID: $productId")
            imageLoadRetryCount = 0
            loadProductImages()
        } else {
            Log.w(TAG, "No valid product ID to reload image")
            loadDefaultProductImage()
        }
    }
    
    /**
     * The avatar gets a remote default image, with the local robot_icon as both placeholder and
     * error fallback. The small icon always uses the local drawable.
     */
    private fun loadDefaultProductImage() {
        robotAvatar?.let { imageView ->
            val defaultImgUrl = "https://neurosciencenews.com/files/2023/10/ai-walking-robot-neurosicnes.jpg"

            Glide.with(this)
                .load(defaultImgUrl)
                .placeholder(R.drawable.robot_icon)
                .error(R.drawable.robot_icon)
                .into(imageView)
        }
        robotIcon?.let { imageView -> Glide.with(this).load(R.drawable.robot_icon).into(imageView) }
    }
    
    /**
     * Decodes the image on the IO dispatcher and then sets both views on the caller's main
     * dispatcher. The bitmap field is overwritten even when the result is null.
     */
    private suspend fun tryLoadProductImage() {
        try {
            Log.d(TAG, "Attempting to load image for product ID: $productId")
            Log.d(TAG, "Image path: $productImagePath")

            val bitmap = withContext(Dispatchers.IO) {
                ImageUtils.loadImageFromAnySource(this@MainActivity, productImagePath)
            }

            productBitmap = bitmap

            if (bitmap != null) {
                imageLoadRetryCount = 0
                robotAvatar?.setImageBitmap(bitmap)
                robotIcon?.setImageBitmap(bitmap)
                Log.d(TAG, "Product image loaded successfully for product ID: $productId")
            } else {
                handleImageLoadFailure("Bitmap is null for product ID: $productId")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading product image for product ID $productId: ${e.message}", e)
            handleImageLoadFailure(e.message ?: "Unknown error")
        }
    }
    
    /**
     * Trace with maxImageRetries 3: failures one to three each wait 2000 ms and call
     * tryLoadProductImage again. The fourth failure makes the count 4, which exceeds 3, so the
     * default image loads and the count resets. Recursion is at most four calls deep.
     */
    private suspend fun handleImageLoadFailure(reason: String) {
        imageLoadRetryCount++
        if (imageLoadRetryCount <= maxImageRetries) {
            Log.w(TAG, "Image load failed ($reason). Retry $imageLoadRetryCount/$maxImageRetries in ${imageRetryDelayMs}ms")
            
            withContext(Dispatchers.Main) {
                Toast.makeText(this@MainActivity, 
                    "Loading image... (Attempt $imageLoadRetryCount/$maxImageRetries)", 
                    Toast.LENGTH_SHORT).show()
            }

            delay(imageRetryDelayMs)
            tryLoadProductImage()
        } else {
            Log.e(TAG, "Image load failed after $maxImageRetries attempts. Loading default image.")
            withContext(Dispatchers.Main) {
                Toast.makeText(this@MainActivity, "Could not load product image. Using default.", Toast.LENGTH_SHORT).show()
                loadDefaultProductImage()
            }
            // The reset lets the next load of any product start with a full retry budget.
            imageLoadRetryCount = 0
        }
    }

    /**
     * Gates run in order, and each early exit before isServiceStarting is set leaves the flag
     * untouched. A required subscription that is missing opens a dialog. A running service only
     * refreshes the button.
     */
    private fun startSignalService() {
        try {
            if (isServiceStarting) {
                Log.d(TAG, "Service is already starting, ignoring request")
                return
            }
            
            // Re-reads the license details instead of the requiresSubscription field, so the
            // decision uses the stored license even if no check has run since it changed.
            val activeLicenseKey = licenseValidator.getActiveLicenseKey()
            if (!activeLicenseKey.isNullOrEmpty()) {
                val details = licenseValidator.getLicenseDetails(activeLicenseKey)
                val requiresSubscription = details?.get("requiresSubscription") as? Boolean ?: false
                
                if (requiresSubscription && !subscriptionManager.hasActiveSubscription()) {
                    Log.w(TAG, "Cannot start service: License requires active subscription")
                    AlertDialog.Builder(this)
                        .setTitle("Subscription Required")
                        .setMessage("This license requires an active app subscription to use.\n\nWould you like to subscribe now?")
                        .setPositiveButton("Subscribe") { _, _ -> openSubscriptionActivity() }
                        .setNegativeButton("Cancel", null)
                        .show()
                    return
                }
            }
            
            if (isServiceRunning("SignalListenerService")) {
                Log.d(TAG, "SignalListenerService is already running")
                updateServiceStatus()
                return
            }
            
            // Set only after the early returns above, so those paths never leave it stuck at true.
            isServiceStarting = true

            if (!isAccessibilityServiceEnabled()) {
                // On aggressive battery devices (Huawei/Honor, Xiaomi/Redmi/POCO),
                // re-check accessibility after a short delay before prompting.
                if (isAggressiveBatteryDevice()) {
                    Log.d(TAG, "Aggressive battery device detected. Delaying accessibility re-check...")
                    // The flag stays true during this 800 ms wait, so taps are ignored until the
                    // re-check either prompts and clears it or continues the start.
                    handler.postDelayed({
                        if (!isAccessibilityServiceEnabled()) {
                            Log.d(TAG, "Accessibility still not enabled after delay")
                            promptEnableAccessibilityService()
                            isServiceStarting = false
                        } else {
                            Log.d(TAG, "Accessibility enabled after delay! Continuing service start...")
                            continueStartingService(activeLicenseKey)
                        }
                    }, 800)
                    return
                }
                // Regular Android: prompt the user.
                promptEnableAccessibilityService()
                isServiceStarting = false
                return
            }

            continueStartingService(activeLicenseKey)
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start service", e)
            Toast.makeText(this, "Failed to start service: ${e.message}", Toast.LENGTH_LONG).show()
            isServiceStarting = false
        }
    }

    // Shared by the direct and the delayed accessibility-check paths of startSignalService.
    private fun continueStartingService(currentLicenseKey: String?) {
        try {
            // Only check overlay permission if user wants floating icon
            if (isFloatingIconEnabled && !isOverlayPermissionGranted()) {
                Toast.makeText(
                    this,
                    "⚠️ Please enable 'Draw on Top' permission for floating icon to work",
                    Toast.LENGTH_LONG
                ).show()
                requestOverlayPermission()
                isServiceStarting = false
                return
            }

            // Prefers the apiCode string from the license details and falls back to the apiCode
            // field when the details or that key are missing.
            val effectiveApiCode = if (!currentLicenseKey.isNullOrEmpty()) {
                val details = licenseValidator.getLicenseDetails(currentLicenseKey)
                details?.get("apiCode") as? String ?: apiCode
            } else apiCode
            
            // The image and name are replaced with non-null values. The logo and description
            // extras may still be null.
            val safeProductImage = productImagePath ?: ""
            val safeProductName = productName ?: "Private Wealth Ghost EA"
            
            Log.d(TAG, "Starting SignalListenerService")
            Log.d(TAG, "Product Name: $safeProductName")
            Log.d(TAG, "API Code: $effectiveApiCode")
            Log.d(TAG, "License Key present: ${!currentLicenseKey.isNullOrEmpty()}")
            
            val intent = Intent(this, SignalListenerService::class.java).apply {
                putExtra("API_CODE", effectiveApiCode)
                putExtra("PRODUCT_ID", productId)
                putExtra("PRODUCT_NAME", safeProductName)
                putExtra("PRODUCT_IMAGE", safeProductImage)
                putExtra("PRODUCT_LOGO", productLogoPath)
                putExtra("PRODUCT_DESCRIPTION", productDescription)
                putExtra("PLATFORM", productPlatform)
                putExtra("LICENSE_KEY", currentLicenseKey)
            }
            
            // On newer Android versions, a service started this way must promptly call
            // startForeground itself, or the system stops it.
            startForegroundService(intent)
            Toast.makeText(this, "Signal listener started", Toast.LENGTH_SHORT).show()
            
            // The floating icon starts only when it is enabled and the cached permission says
            // granted. A denied permission therefore still lets the signal service run.
            if (isFloatingIconEnabled && isOverlayPermissionGranted()) {
                startFloatingIconService()
            }
            
            // The flag stays true for 1500 ms after a start, and the button is refreshed at the
            // same moment.
            handler.postDelayed({ 
                updateServiceStatus()
                isServiceStarting = false
            }, 1500)
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed in continueStartingService", e)
            Toast.makeText(this, "Failed to start service: ${e.message}", Toast.LENGTH_LONG).show()
            isServiceStarting = false
        }
    }
    
    /**
     * Does nothing if the service is already running or the overlay permission cache is false.
     * Failures are only logged.
     */
    private fun startFloatingIconService() {
        try {
            if (isServiceRunning("FloatingIconService")) {
                Log.d(TAG, "FloatingIconService is already running")
                return
            }
            
            if (!isOverlayPermissionGranted()) {
                Log.w(TAG, "Cannot start FloatingIconService: No overlay permission")
                return
            }
            
            Log.d(TAG, "Starting FloatingIconService")
            
            val intent = Intent(this, FloatingIconService::class.java).apply {
                putExtra("PRODUCT_NAME", productName)
                putExtra("PRODUCT_IMAGE", productImagePath)
                putExtra("PLATFORM", productPlatform)
                putExtra("LAST_SIGNAL", lastSignalInfo)
            }
            
            startForegroundService(intent)
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start FloatingIconService", e)
        }
    }
    
    /**
     * Stops both services, whichever of them is running. Stopping a service that is not running
     * does not throw.
     */
    private fun stopSignalService() {
        try {
            if (isServiceStopping) {
                Log.d(TAG, "Service is already stopping, ignoring request")
                return
            }
            
            isServiceStopping = true
            Log.d(TAG, "Stopping SignalListenerService")
            
            stopService(Intent(this, SignalListenerService::class.java))
            stopService(Intent(this, FloatingIconService::class.java))
            
            Toast.makeText(this, "Signal listener stopped", Toast.LENGTH_SHORT).show()
            handler.postDelayed({ 
                updateServiceStatus()
                lastSignalInfo = "No signals yet"
                isServiceStopping = false
            }, 1500)
            
        } catch (e: Exception) {
            Log.e(TAG, "Failed to stop service", e)
            Toast.makeText(this, "Failed to stop service: ${e.message}", Toast.LENGTH_LONG).show()
            isServiceStopping = false
        }
    }
    
    /**
     * When the signal service runs, the button shows STOP on red. Otherwise it shows START with
     * the themed style. The label and icon change only if the card's first child is a LinearLayout
     * holding those ids, but the colors change either way.
     */
    private fun updateServiceStatus() {
        val isRunning = isServiceRunning("SignalListenerService")
        
        Log.d(TAG, "updateServiceStatus - Service running: $isRunning")
        
        startButton?.let { button ->
            val buttonLayout = button.getChildAt(0) as? LinearLayout
            val buttonText = buttonLayout?.findViewById<TextView>(R.id.btnStartText)
            val buttonIcon = buttonLayout?.findViewById<ImageView>(R.id.btnStartIcon)
            
            if (isRunning) {
                buttonText?.text = "STOP"
                buttonIcon?.setImageResource(android.R.drawable.ic_media_pause)
                button.setCardBackgroundColor(getColor(R.color.red_button))
            } else {
                buttonText?.text = "START"
                buttonIcon?.setImageResource(android.R.drawable.ic_media_play)
                ThemeHelper.applyThemeToButton(this, button)
            }
        }
    }
    
    /**
     * Always stores the text. The relay broadcast uses the plain action string and is sent only
     * while the floating icon service is running.
     */
    private fun updateLastSignalInfo(signalInfo: String) {
        lastSignalInfo = signalInfo
        if (isServiceRunning("FloatingIconService")) {
            sendBroadcast(Intent("ACTION_SIGNAL_UPDATE").apply {
                putExtra("EXTRA_SIGNAL_INFO", lastSignalInfo)
            })
        }
    }
    
    /**
     * Substring match on class names, with Integer.MAX_VALUE as the list limit. On current Android
     * versions this call reports only the calling app's own services. An exception is logged and
     * reported as not running.
     */
    private fun isServiceRunning(serviceName: String): Boolean {
        try {
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.className.contains(serviceName)) {
                    return true
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking if service is running: ${e.message}")
        }
        return false
    }
    
    private fun canDrawOverlays(): Boolean {
        return try {
            Settings.canDrawOverlays(this)
        } catch (e: Exception) {
            Log.e(TAG, "Error checking overlay permission", e)
            false
        }
    }
    
    /**
     * The result comes back to onActivityResult under OVERLAY_PERMISSION_REQUEST_CODE. If no
     * screen handles the action, a toast asks the user to grant the permission manually.
     */
    private fun requestOverlayPermission() {
        try {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName")
            )
            startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE)
            
            Toast.makeText(
                this,
                "⚠️ Please enable 'Draw on Top' permission for floating icon to work",
                Toast.LENGTH_LONG
            ).show()
        } catch (e: Exception) {
            Log.e(TAG, "Error requesting overlay permission", e)
            Toast.makeText(this, "Please enable 'Draw on Top' permission in app settings manually", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * manualCheck controls only the toasts for no update and for errors. An available update shows
     * the dialog in both modes and is also passed to versionManager.checkForUpdates.
     */
    private fun checkForAppUpdates(manualCheck: Boolean = false) {
        coroutineScope.launch {
            try {
                Log.d(TAG, "Checking for app updates...")
                val result = versionManager.checkForUpdates(apiService, manualCheck)
                
                when (result) {
                    is UpdateCheckResult.UpdateAvailable -> {
                        Log.d(TAG, "Update available: ${result.versionInfo.latestVersion}")
                        showUpdateDialog(result.versionInfo)
                    }
                    is UpdateCheckResult.NoUpdateNeeded -> {
                        if (manualCheck) {
                            runOnUiThread {
                                Toast.makeText(this@MainActivity, "You're running the latest version!", Toast.LENGTH_SHORT).show()
                            }
                        }
                        Log.d(TAG, "No update needed")
                    }
                    is UpdateCheckResult.Error -> {
                        Log.e(TAG, "Error checking for updates: ${result.message}")
                        if (manualCheck) {
                            runOnUiThread {
                                Toast.makeText(this@MainActivity, "Couldn't check for updates", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception checking for updates", e)
            }
        }
    }
    
    /**
     * A non-empty downloadUrl downloads and installs the APK. Otherwise the store page opens. Skip
     * and Later are only logged here.
     */
    private fun showUpdateDialog(versionInfo: VersionResponse) {
        runOnUiThread {
            versionManager.showUpdateDialog(
                versionInfo = versionInfo,
                onUpdateNow = {
                    if (!versionInfo.downloadUrl.isNullOrEmpty()) {
                        versionManager.downloadAndInstallApk(versionInfo.downloadUrl)
                    } else {
                        versionManager.openPlayStore()
                    }
                },
                onSkip = {
                    Log.d(TAG, "User skipped version")
                },
                onLater = {
                    Log.d(TAG, "User chose later")
                }
            )
        }
    }
    
    /**
     * Clears any skipped version first, so a version the user skipped earlier is offered again on
     * a manual check.
     */
    fun manualCheckForUpdates() {
        versionManager.clearSkippedVersion()
        Toast.makeText(this, "Checking for updates...", Toast.LENGTH_SHORT).show()
        checkForAppUpdates(true)
    }


    /**
     * Without an active license the mentor card is hidden. With one, the count is fetched on IO
     * and updateUnreadBadge sets the badge on the main thread. Errors are only logged, and the
     * card keeps its current state.
     */
    private fun checkForNewMessages() {
        val licenseKey = licenseValidator.getActiveLicenseKey()

        if (!licenseKey.isNullOrEmpty()) {
            messageScope.launch {
                try {
                    // Fetch the unread count on a background thread (IO)
                    val unreadCount: Int = withContext(Dispatchers.IO) {
                        getUnreadCount(licenseKey, this@MainActivity)
                    }

                    // Update UI on the main thread (Main)
                    withContext(Dispatchers.Main) {
                        // Call the utility function to update the badge and visibility
                        com.velmeza.itradebot.utils.updateUnreadBadge(
                            activity = this@MainActivity,
                            unreadCount = unreadCount
                        )
                    }
                } catch (e: Exception) {
                    // Log any network or threading errors
                    Log.e(TAG, "Error in checkForNewMessages: ${e.message}")
                }
            }
        } else {
            // Hide the card if no license is available
            mentorMessagesCard?.visibility = View.GONE
        }
    }

    // Open chat activity
    private fun openMentorMessages() {
        // The license key may be null here. The mentor name falls back to a fixed label when
        // productName is null.
        try {
            val licenseKey = licenseValidator.getActiveLicenseKey()
            val mentorName = productName ?: "Your Mentor"

            val intent = Intent(this, MentorMessagesActivity::class.java)
            intent.putExtra("LICENSE_KEY", licenseKey)
            intent.putExtra("MENTOR_NAME", mentorName)
            startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Error opening mentor messages", e)
            Toast.makeText(this, "Messages not available", Toast.LENGTH_SHORT).show()
        }
    }



    // Get mentor name
    private fun getMentorName(): String {
        return productName ?: "Your Mentor"
    }

    companion object {
        /**
         * Identifies the overlay request in onActivityResult. It only needs to differ from any
         * other request code this activity uses with startActivityForResult.
         */
        private const val OVERLAY_PERMISSION_REQUEST_CODE = 100
    }

}
