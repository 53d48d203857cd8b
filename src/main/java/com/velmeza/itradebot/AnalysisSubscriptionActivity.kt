/*
 * Shows three fixed subscription packages and, when one is tapped, takes payment through either a
 * PayFast form or a Yoco checkout page in an embedded WebView, then records the subscription
 * locally. onCreate wires the views, checks for an existing subscription and fills the package
 * list. A tap stores selectedPackage and then dispatches on selectedPaymentMethod. The WebView
 * client inspects every navigation URL. Success-like URLs go to handlePaymentSuccess and
 * cancel-like URLs go to handlePaymentCancel, and both swap the WebView back out for the scroll
 * container. Both selections are read when the URL is intercepted, so they must be set before the
 * payment page loads.
 */
package com.velmeza.itradebot

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.itradebot.api.SubscriptionPackage
import com.velmeza.itradebot.utils.AnalysisSubscriptionManager
import com.velmeza.itradebot.utils.YocoPaymentHelper

/**
 * Holds the screen state for one payment attempt at a time: selectedPackage and
 * selectedPaymentMethod are overwritten by each new tap or radio change.
 */
class AnalysisSubscriptionActivity : AppCompatActivity() {

    /**
     * scrollContainer and paymentWebView are shown alternately: the initiate methods hide the
     * first and show the second, and the success and cancel handlers reverse it. onBackPressed
     * uses the WebView's visibility to tell whether a payment is in progress.
     */
    private lateinit var scrollContainer: View
    private lateinit var statusContainer: View
    private lateinit var packagesRecyclerView: RecyclerView
    private lateinit var paymentWebView: WebView
    private lateinit var webViewProgress: ProgressBar
    private lateinit var backButton: ImageView
    private lateinit var subscriptionManager: AnalysisSubscriptionManager

    private lateinit var yocoHelper: YocoPaymentHelper

    // Payment method selection
    private lateinit var paymentMethodGroup: RadioGroup
    private lateinit var radioPayFast: RadioButton
    private lateinit var radioYoco: RadioButton

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set by handlePackageSelection before any payment starts. If it is still null when a success
     * URL is intercepted, nothing is saved, but that URL is still blocked.
     */
    private var selectedPackage: SubscriptionPackage? = null
    /**
     * Zero when no user id is stored; it is sent to PayFast as custom_int2.
     */
    private var userId: Int = 0
    /**
     * Refilled by loadSubscriptionPackages. The same list instance is handed to the adapter, so
     * clearing it first keeps entries from being duplicated.
     */
    private val packages = mutableListOf<SubscriptionPackage>()
    private lateinit var paymentMethodCard: View

    // Payment method tracking
    private enum class PaymentMethod {
        PAYFAST, YOCO
    }

    /**
     * Matches the radio button checked in setupViews. It chooses both the payment path and the
     * prefix of the reference saved on success.
     */
    private var selectedPaymentMethod: PaymentMethod = PaymentMethod.PAYFAST

    companion object {
        private const val TAG = "AnalysisSubscription"

        // BUILD CONFIGURATION FLAGS
        private const val TESTING_MODE = false  // false: real payments
        private const val SANDBOX_MODE = false  // false: real payments

        // PayFast PRODUCTION credentials
        private const val PAYFAST_MERCHANT_ID = "YOUR_PAYFAST_MERCHANT_ID"
        private const val PAYFAST_MERCHANT_KEY = "YOUR_PAYFAST_MERCHANT_KEY"

    }

    /**
     * The call order matters. The managers and userId must exist before the listeners and URL
     * builder use them. setupViews must run before setupWebView and setupListeners, which use the
     * views it looks up. The package list is built last, so taps can only reach fully wired state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets content draw behind the system bars; a colour int of 0 makes the status bar fully
        // transparent.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = 0

        setContentView(R.layout.activity_analysis_subscription)

        Log.d(TAG, "=== AnalysisSubscriptionActivity onCreate ===")
        Log.d(TAG, "SANDBOX_MODE: $SANDBOX_MODE")
        Log.d(TAG, "TESTING_MODE: $TESTING_MODE")
        Log.d(TAG, "PayFast Merchant ID: $PAYFAST_MERCHANT_ID")

        supportActionBar?.hide()

        subscriptionManager = AnalysisSubscriptionManager(this)
        yocoHelper = YocoPaymentHelper(this)
        userId = getLoggedInUserId()

        setupViews()
        setupWebView()
        setupListeners()
        checkExistingSubscription()
        loadSubscriptionPackages()
    }

    private fun setupViews() {
        scrollContainer = findViewById(R.id.scroll_container)
        statusContainer = findViewById(R.id.subscriptionStatusContainer)
        packagesRecyclerView = findViewById(R.id.packagesRecyclerView)
        packagesRecyclerView.layoutManager = LinearLayoutManager(this)

        // Payment method views (already in layout)
        paymentMethodGroup = findViewById(R.id.payment_method_group)
        radioPayFast = findViewById(R.id.radio_payfast)
        radioYoco = findViewById(R.id.radio_yoco)
        paymentMethodCard = findViewById(R.id.payment_method_card)

        paymentWebView = findViewById(R.id.payment_webview)
        webViewProgress = findViewById(R.id.webview_progress)
        backButton = findViewById(R.id.btnBack)

        // Initially hide WebView container
        paymentWebView.visibility = View.GONE
        webViewProgress.visibility = View.GONE

        // Set default payment method
        radioPayFast.isChecked = true
        selectedPaymentMethod = PaymentMethod.PAYFAST

        Log.d(TAG, "Views initialized. Default payment method: $selectedPaymentMethod")
    }

    private fun setupListeners() {
        backButton.setOnClickListener {
            onBackPressed()
        }

        // Payment method selection handler
        paymentMethodGroup.setOnCheckedChangeListener { _, checkedId ->
            val method = when (checkedId) {
                R.id.radio_payfast -> {
                    Log.d(TAG, "\ud83c\udfe6 PayFast selected")
                    PaymentMethod.PAYFAST
                }
                R.id.radio_yoco -> {
                    Log.d(TAG, "\ud83d\udcb3 Yoco selected")
                    PaymentMethod.YOCO
                }
                else -> {
                    Log.d(TAG, "\u26a0\ufe0f Unknown payment method, defaulting to PayFast")
                    PaymentMethod.PAYFAST
                }
            }
            selectedPaymentMethod = method
            updatePaymentMethodStatus()
        }

        // Check if button exists
        val btnViewAnalysis = findViewById<View>(R.id.btnViewAnalysis)
        if (btnViewAnalysis != null) {
            btnViewAnalysis.setOnClickListener {
                // Check if user has active subscription
                if (subscriptionManager.hasActiveSubscription()) {
                    startActivity(Intent(this, AnalysisViewActivity::class.java))
                } else {
                    Toast.makeText(this, "Please subscribe to access analysis", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * status_text is shared with the initiate methods and handlePaymentCancel. Resetting the
     * colour to text_secondary undoes the red that a cancel leaves behind.
     */
    private fun updatePaymentMethodStatus() {
        val statusText = findViewById<TextView>(R.id.status_text)

        val status: String = when (selectedPaymentMethod) {
            PaymentMethod.YOCO -> "\ud83d\udcb3 Yoco - Secure card payment"
            PaymentMethod.PAYFAST -> "\ud83c\udfe6 PayFast - Card, EFT & more"
        }

        statusText?.text = "Payment Method: $status"
        statusText?.setTextColor(getColor(R.color.text_secondary))
    }

    private fun setupWebView() {
        // The hosted checkout pages are loaded with JavaScript and DOM storage turned on.
        paymentWebView.settings.javaScriptEnabled = true
        paymentWebView.settings.domStorageEnabled = true

        paymentWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                webViewProgress.visibility = View.VISIBLE
                Log.d(TAG, "\ud83d\udcc4 WebView PAGE STARTED: $url")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webViewProgress.visibility = View.GONE
                Log.d(TAG, "\u2705 WebView PAGE FINISHED: $url")
            }

            // Returning true stops the WebView from loading the URL, and returning false lets it
            // load. Success is tested before cancel, so a URL containing both words counts as
            // success. For example, ".../payment/analysis/success" is treated as success, while
            // any URL containing "failure" on any host is treated as a cancel.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.d(TAG, "\ud83c\udf10 WebView URL intercepted: $url")

                // Lowercasing makes every match case-insensitive. A null URL is allowed to load
                // without being checked.
                val lowerUrl = url?.lowercase() ?: return false

                // CHECK FOR ANALYSIS SUCCESS FIRST:
                // the analysis return URL, or a known payment host together with "success"
                val isAnalysisSuccessUrl = lowerUrl.contains("shop.example/payment/analysis/success") ||
                        (lowerUrl.contains("shop.example") && lowerUrl.contains("success")) ||
                        (lowerUrl.contains("yoco.com") && lowerUrl.contains("success")) ||
                        (lowerUrl.contains("payfast.co.za") && lowerUrl.contains("success")) ||
                        lowerUrl.contains("yoco-success") ||
                        lowerUrl.contains("/payment/success")

                if (isAnalysisSuccessUrl) {
                    Log.d(TAG, "\u2705 Payment SUCCESS detected in WebView URL")
                    selectedPackage?.let { packageItem ->
                        val paymentRef = when (selectedPaymentMethod) {
                            PaymentMethod.YOCO -> "YOCO_${System.currentTimeMillis()}"
                            PaymentMethod.PAYFAST -> "PAYFAST_${System.currentTimeMillis()}"
                        }
                        handlePaymentSuccess(paymentRef, packageItem)
                    }
                    return true // Prevent WebView from loading this URL
                }

                // CHECK FOR CANCEL/FAILURE
                val isCancelUrl = lowerUrl.contains("shop.example/payment/analysis/cancel") ||
                        (lowerUrl.contains("shop.example") && lowerUrl.contains("cancel")) ||
                        (lowerUrl.contains("yoco.com") && lowerUrl.contains("cancel")) ||
                        (lowerUrl.contains("payfast.co.za") && lowerUrl.contains("cancel")) ||
                        lowerUrl.contains("yoco-cancel") ||
                        lowerUrl.contains("/payment/cancel") ||
                        lowerUrl.contains("yoco-failure") ||
                        lowerUrl.contains("failure")

                // Because of the bare "failure" test, this branch can also fire for URLs that are
                // not from the three payment hosts.
                if (isCancelUrl) {
                    Log.d(TAG, "\u274c Payment CANCELLED/FAILED detected in WebView URL")
                    handlePaymentCancel()
                    return true
                }

                // Log any unrecognized URLs for debugging
                if (lowerUrl.contains("shop.example")) {
                    Log.w(TAG, "\u26a0\ufe0f shop.example URL but no success/cancel match")
                    Log.w(TAG, "Full URL: $url")
                }
                return false // Allow WebView to load this URL
            }

            // Only timeouts, connection failures and host lookup failures show a toast. Other
            // error codes are only logged, and the WebView stays on screen.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Log.e(TAG, "\u274c WebView ERROR: $description (code: $errorCode) at $failingUrl")

                if (errorCode == WebViewClient.ERROR_TIMEOUT ||
                        errorCode == WebViewClient.ERROR_CONNECT ||
                        errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                    runOnUiThread {
                        Toast.makeText(this@AnalysisSubscriptionActivity,
                                "Connection error. Please check your internet.",
                                Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    /**
     * Sets the status area from stored data at startup. A missing package name is shown as
     * "Unknown", and the inactive case passes 0 days.
     */
    private fun checkExistingSubscription() {
        val hasSubscription = subscriptionManager.hasActiveSubscription()
        Log.d(TAG, "Checking existing subscription. Has subscription: $hasSubscription")

        if (hasSubscription) {
            val daysRemaining = subscriptionManager.getDaysRemaining()
            val packageName = subscriptionManager.getPackageName() ?: "Unknown"
            updateStatusUI(true, daysRemaining)

            Toast.makeText(
                    this,
                    "\u2705 Active $packageName subscription\n$daysRemaining days remaining",
                    Toast.LENGTH_LONG
            ).show()
        } else {
            updateStatusUI(false, 0)
        }
    }

    /**
     * The packages are defined in code, not fetched. The savings strings are display text only and
     * are not computed from the prices.
     */
    private fun loadSubscriptionPackages() {
        packages.clear()

        packages.add(SubscriptionPackage(
                id = "monthly",
                name = "Monthly Subscription",
                durationDays = 30,
                price = 299.00,
                currency = "ZAR",
                description = "30 days full access",
                savings = null,
                recommended = false,
                features = listOf(
                        "Real-time analysis",
                        "Entry, SL & TP",
                        "Chart screenshots"
                )
        ))

        packages.add(SubscriptionPackage(
                id = "quarterly",
                name = "Quarterly Subscription",
                durationDays = 90,
                price = 799.00,
                currency = "ZAR",
                description = "90 days full access",
                savings = "Save 11%",
                recommended = false,
                features = listOf(
                        "Priority updates",
                        "Real-time analysis",
                        "Entry, SL & TP",
                        "Chart screenshots"
                )
        ))

        packages.add(SubscriptionPackage(
                id = "yearly",
                name = "Yearly Subscription",
                durationDays = 365,
                price = 2999.00,
                currency = "ZAR",
                description = "Full year access",
                savings = "Save 17%",
                recommended = true,
                features = listOf(
                        "Exclusive features",
                        "Priority support",
                        "Real-time analysis",
                        "Entry, SL & TP",
                        "Chart screenshots"
                )
        ))

        setupPackagesAdapter()
    }

    /**
     * A new adapter is built around the shared list, and each item tap goes to
     * handlePackageSelection.
     */
    private fun setupPackagesAdapter() {
        val adapter = SubscriptionPackagesAdapter(packages) { packageItem ->
            handlePackageSelection(packageItem)
        }
        packagesRecyclerView.adapter = adapter
    }

    /**
     * There is no confirmation step: a tap starts payment immediately. The package is stored first
     * so the URL interceptor can save it on success.
     */
    private fun handlePackageSelection(packageItem: SubscriptionPackage) {
        selectedPackage = packageItem
        startPaymentFlow(packageItem)
    }

    private fun startPaymentFlow(packageItem: SubscriptionPackage) {
        Log.d(TAG, "=== INITIATING PAYMENT FOR ANALYSIS SUBSCRIPTION ===")
        Log.d(TAG, "Package: ${packageItem.name}")
        Log.d(TAG, "Price: R${packageItem.price}")
        Log.d(TAG, "Duration: ${packageItem.durationDays} days")
        Log.d(TAG, "Payment Method: $selectedPaymentMethod")
        Log.d(TAG, "Testing Mode: $TESTING_MODE")
        Log.d(TAG, "Sandbox Mode: $SANDBOX_MODE")

        when (selectedPaymentMethod) {
            PaymentMethod.YOCO -> initiateYocoPayment(packageItem)
            PaymentMethod.PAYFAST -> initiatePayFastPayment(packageItem)
        }
    }

    private fun initiateYocoPayment(packageItem: SubscriptionPackage) {
        Log.d(TAG, "\ud83d\udd10 YOCO: Initiating Yoco payment for ${packageItem.name}")

        // Converts rand to cents; for example, 299.00 becomes 29900. toInt drops any fractional
        // part instead of rounding.
        val amountInCents = (packageItem.price * 100).toInt()

        // Show loading message
        val statusText = findViewById<TextView>(R.id.status_text)
        statusText?.text = "\ud83d\udd12 Connecting to Yoco...\nSecure card payment processing"

        // The callback is wrapped in runOnUiThread so the views are touched on the main thread,
        // whichever thread the helper calls back on.
        yocoHelper.createCheckout(
                amountInCents = amountInCents,
                description = packageItem.name,
                licenseKey = null,
                durationDays = packageItem.durationDays
        ) { result ->
            runOnUiThread {
                // The page is loaded only when the helper reports success and also returns a URL.
                // Otherwise an error toast is shown and the package list stays visible.
                if (result.success && result.checkoutUrl != null) {
                    Log.d(TAG, "\u2705 YOCO: Checkout created successfully")
                    Log.d(TAG, "Checkout ID: ${result.checkoutId}")
                    Log.d(TAG, "Redirect URL: ${result.checkoutUrl}")

                    // Load Yoco checkout in WebView
                    scrollContainer.visibility = View.GONE
                    paymentWebView.visibility = View.VISIBLE
                    webViewProgress.visibility = View.VISIBLE

                    paymentWebView.loadUrl(result.checkoutUrl)

                } else {
                    Log.e(TAG, "\u274c YOCO: Failed to create checkout")
                    Log.e(TAG, "Error: ${result.errorMessage}")
                    Toast.makeText(
                            this,
                            "\u274c Yoco error: ${result.errorMessage}",
                            Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * Unlike the Yoco path, there is no network call before loading: the form URL is built locally
     * and opened straight away.
     */
    private fun initiatePayFastPayment(packageItem: SubscriptionPackage) {
        Log.d(TAG, "\ud83d\udd10 PAYFAST (PRODUCTION): Processing PayFast payment")
        Log.d(TAG, "Amount: R${packageItem.price}")
        Log.d(TAG, "Merchant ID: $PAYFAST_MERCHANT_ID")

        // Show loading message
        val statusText = findViewById<TextView>(R.id.status_text)
        statusText?.text = "\ud83d\udd12 Connecting to PayFast...\nSecure payment processing"

        // This reference is sent only as m_payment_id. handlePaymentSuccess receives a separate
        // PAYFAST_ reference built when the URL is intercepted.
        val paymentRef = "ANALYSIS_PF_${System.currentTimeMillis()}"
        val paymentUrl = buildPayFastUrl(packageItem, paymentRef)

        Log.d(TAG, "PAYFAST: Payment reference: $paymentRef")
        Log.d(TAG, "PAYFAST: URL length: ${paymentUrl.length}")
        // Merchant key is masked in the log
        Log.d(TAG, "PAYFAST: Full URL: ${paymentUrl.replace(PAYFAST_MERCHANT_KEY, "***")}")

        // Swaps the package list for the payment page; the success and cancel handlers restore it.
        scrollContainer.visibility = View.GONE
        paymentWebView.visibility = View.VISIBLE
        webViewProgress.visibility = View.VISIBLE

        paymentWebView.loadUrl(paymentUrl)
    }

    /**
     * Builds a GET form URL from name=value pairs joined with "&".
     */
    private fun buildPayFastUrl(packageItem: SubscriptionPackage, paymentRef: String): String {
        val baseUrl = "https://www.payfast.co.za/eng/process"

        // Hard-coded amounts for the known packages; other ids use packageItem.price
        val amount = when (packageItem.id) {
            "monthly" -> "299.00"
            "quarterly" -> "799.00"
            "yearly" -> "2999.00"
            else -> String.format("%.2f", packageItem.price)
        }

        Log.d(TAG, "PAYFAST: Package ID: ${packageItem.id}")
        Log.d(TAG, "PAYFAST: Package price field: ${packageItem.price}")
        Log.d(TAG, "PAYFAST: HARD-CODED amount for PayFast: $amount")

        val params = mutableListOf<String>()
        params.add("merchant_id=$PAYFAST_MERCHANT_ID")
        params.add("merchant_key=$PAYFAST_MERCHANT_KEY")
        params.add("amount=$amount")
        params.add("item_name=${packageItem.name} - iTradeBot Analysis")
        params.add("m_payment_id=$paymentRef")
        // The interceptor looks for these return and cancel URLs to end the flow. Changing them
        // means changing the matches in shouldOverrideUrlLoading.
        params.add("return_url=https://shop.example/payment/analysis/success")
        params.add("cancel_url=https://shop.example/payment/analysis/cancel")
        params.add("notify_url=https://shop.example/api/payfast/analysis-notify")

        // Passes the duration, the user id (0 when not logged in) and an "analysis" marker through
        // PayFast's custom fields.
        params.add("custom_int1=${packageItem.durationDays}")
        params.add("custom_int2=$userId")
        params.add("custom_str1=analysis")

        val fullUrl = "$baseUrl?${params.joinToString("&")}"

        Log.d(TAG, "PAYFAST: Final amount in URL: $amount")

        return fullUrl
    }

    /**
     * Runs from the URL interceptor. The subscription is saved before the UI update so that
     * updateStatusUI reads the new expiry date from the manager.
     */
    private fun handlePaymentSuccess(paymentRef: String, packageItem: SubscriptionPackage) {
        Log.d(TAG, "\u2705 Payment successful: $paymentRef for package: ${packageItem.name}")

        subscriptionManager.saveSubscription(
                packageName = packageItem.name,
                durationDays = packageItem.durationDays,
                packageId = packageItem.id,
                packagePrice = packageItem.price,
                paymentReference = paymentRef
        )

        runOnUiThread {
            paymentWebView.visibility = View.GONE
            webViewProgress.visibility = View.GONE
            scrollContainer.visibility = View.VISIBLE

            // Shows the package's full duration as the days remaining instead of asking the
            // manager.
            updateStatusUI(true, packageItem.durationDays)

            Toast.makeText(
                    this,
                    "\ud83c\udf89 Subscription activated successfully!\n${packageItem.durationDays} days access",
                    Toast.LENGTH_LONG
            ).show()

            Log.d(TAG, "Subscription info: ${subscriptionManager.getSubscriptionInfo()}")
        }
    }

    /**
     * Used both by the URL interceptor and by the back-press dialog. selectedPackage is left set,
     * so a later tap simply replaces it.
     */
    private fun handlePaymentCancel() {
        Log.d(TAG, "\u274c Payment cancelled or failed")

        runOnUiThread {
            paymentWebView.visibility = View.GONE
            webViewProgress.visibility = View.GONE
            scrollContainer.visibility = View.VISIBLE

            val statusText = findViewById<TextView>(R.id.status_text)
            statusText?.text = "\u274c Payment cancelled. Please try again."
            // Sets the status text to red; updatePaymentMethodStatus resets it on the next radio
            // change.
            statusText?.setTextColor(getColor(R.color.accent_red))

            Toast.makeText(this, "Payment cancelled", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every view lookup is null-checked, so any of these views can be absent from the layout. The
     * expiry line is hidden when inactive. The warning shows only for an active subscription with
     * 7 or fewer days left: for example, 5 shows it, while 30 or inactive hides it.
     */
    private fun updateStatusUI(isActive: Boolean, daysRemaining: Int) {
        val tvSubscriptionStatus = findViewById<TextView>(R.id.tvSubscriptionStatus)
        tvSubscriptionStatus?.text = if (isActive) "\u2705 Active - $daysRemaining days remaining" else "No active subscription"

        val tvStatusText = findViewById<TextView>(R.id.tvStatusText)
        tvStatusText?.text = if (isActive) "ACTIVE" else "EXPIRED"
        tvStatusText?.setTextColor(getColor(if (isActive) R.color.accent_green else R.color.accent_red))

        val tvExpiryDate = findViewById<TextView>(R.id.tvExpiryDate)
        if (tvExpiryDate != null) {
            val expiryText: String = if (isActive) "Expires on ${subscriptionManager.getExpiryDateFormatted()}" else ""
            tvExpiryDate.text = expiryText
            tvExpiryDate.visibility = if (isActive) View.VISIBLE else View.GONE
        }

        val warningExpiryContainer = findViewById<View>(R.id.warningExpiryContainer)
        warningExpiryContainer?.visibility = if (!isActive || daysRemaining > 7) View.GONE else View.VISIBLE
    }

    /**
     * Returns 0 when no "user_id" has been stored in "user_prefs".
     */
    private fun getLoggedInUserId(): Int {
        val sharedPref = getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
        return sharedPref.getInt("user_id", 0)
    }

    /**
     * While the payment page is shown, back first moves through the WebView history. On the first
     * page it asks for confirmation: "Yes" runs handlePaymentCancel, and "No" leaves the page as
     * it is. Otherwise the default back behaviour applies.
     */
    override fun onBackPressed() {
        if (paymentWebView.visibility == View.VISIBLE) {
            if (paymentWebView.canGoBack()) {
                paymentWebView.goBack()
            } else {
                AlertDialog.Builder(this)
                        .setTitle("Cancel Payment?")
                        .setMessage("Are you sure you want to cancel the payment?")
                        .setPositiveButton("Yes, Cancel") { _, _ ->
                            handlePaymentCancel()
                        }
                        .setNegativeButton("No, Continue", null)
                        .show()
            }
        } else {
            super.onBackPressed()
        }
    }
}
