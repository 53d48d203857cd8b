/*
 * Sells a six-month or yearly subscription and takes payment through PayFast or Yoco inside an
 * embedded WebView. onCreate builds the helpers, reads an optional license key and wires the
 * views, then checks for an existing subscription, which may end the screen at once. A plan button
 * sends the payment to the chosen method: Yoco gets a checkout URL from YocoPaymentHelper through
 * a callback, and PayFast gets a query-string URL built here; both paths hide the plan cards and
 * load the URL in the WebView. The WebView client watches redirects for success, cancel or failure
 * words. On success the subscription is saved and the screen either returns a result to its caller
 * or restarts into ManageLicensesActivity; selectedPlan, selectedPaymentMethod and
 * pendingLicenseKey are the state these callbacks share.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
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
import androidx.cardview.widget.CardView

import com.google.android.material.button.MaterialButton
import com.velmeza.itradebot.utils.SubscriptionManager
import com.velmeza.itradebot.utils.YocoPaymentHelper

class SubscriptionActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "SubscriptionActivity"
        /**
         * When this extra is true, every outcome is handed back through setResult and finish
         * instead of opening another screen, and pressing back first asks for confirmation.
         */
        const val EXTRA_FROM_LICENSE = "from_license"
        const val EXTRA_LICENSE_KEY = "license_key"
    }

    // ============================================
    // MODE CONFIGURATION
    // ============================================
    private val SANDBOX_MODE = false  // Set to false for production PayFast
    /**
     * When true, initiatePayment skips both providers and grants the chosen plan after a 2-second
     * delay; SANDBOX_MODE separately switches the PayFast credentials, base URL and status text.
     */
    private val TESTING_MODE = false  // Set to false for production payments

    /**
     * duration is in days and goes to saveSubscription, to Yoco as durationDays and to PayFast as
     * custom_int1. price is shown in the UI and sent as the PayFast amount, while priceInCents
     * goes to Yoco, so the two must agree: "450.00" rand is 45000 cents.
     */
    enum class SubscriptionPlan(
        val duration: Int,
        val price: String,
        val priceInCents: Int,
        val itemName: String
    ) {
        SIXMONTH(180, "450.00", 45000, "6-Month App Subscription"),
        YEARLY(365, "750.00", 75000, "Yearly App Subscription")
    }

    enum class PaymentMethod {
        PAYFAST, YOCO
    }

    // UI Components
    private lateinit var monthlyCard: CardView
    private lateinit var yearlyCard: CardView
    private lateinit var monthlyButton: MaterialButton
    private lateinit var yearlyButton: MaterialButton
    private lateinit var monthlyPrice: TextView
    private lateinit var yearlyPrice: TextView
    private lateinit var statusText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var backButton: ImageView
    private lateinit var webViewProgress: ProgressBar
    private lateinit var paymentWebView: WebView
    private lateinit var paymentMethodGroup: RadioGroup
    private lateinit var radioPayFast: RadioButton
    private lateinit var radioYoco: RadioButton

    private lateinit var subscriptionManager: SubscriptionManager
    private lateinit var yocoHelper: YocoPaymentHelper
    /**
     * Stays null until a card or plan button is tapped; the WebView success path then falls back
     * to SIXMONTH.
     */
    private var selectedPlan: SubscriptionPlan? = null
    /**
     * Starts as PAYFAST to match the radio button that initializeUI checks.
     */
    private var selectedPaymentMethod: PaymentMethod = PaymentMethod.PAYFAST
    /**
     * Tied to the main looper so the delayed testing-mode grant can touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Comes from the launching intent and may be null. It is forwarded to Yoco, added to PayFast
     * as custom_str1 when non-empty, and returned in the result intent.
     */
    private var pendingLicenseKey: String? = null

    // PayFast Credentials - Automatically selected based on SANDBOX_MODE
    private val PAYFAST_MERCHANT_ID = if (SANDBOX_MODE) "10000100" else "YOUR_PAYFAST_MERCHANT_ID"
    /**
     * The merchant id and key are picked from SANDBOX_MODE when the activity is constructed, and
     * buildPayFastUrl sends both as query parameters.
     */
    private val PAYFAST_MERCHANT_KEY = if (SANDBOX_MODE) "46f0cd694581a" else "YOUR_PAYFAST_MERCHANT_KEY"

    /**
     * The order of calls matters: the lateinit views must be bound before setupWebView and
     * setupListeners use them, and checkExistingSubscription runs last because it writes
     * statusText and may call finish.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        Log.d(TAG, "=== SubscriptionActivity onCreate ===")
        Log.d(TAG, "SANDBOX_MODE: $SANDBOX_MODE")
        Log.d(TAG, "TESTING_MODE: $TESTING_MODE")

        supportActionBar?.hide()

        subscriptionManager = SubscriptionManager(this)
        yocoHelper = YocoPaymentHelper(this)

        pendingLicenseKey = intent.getStringExtra(EXTRA_LICENSE_KEY)
        // Only whether the key is present is logged, not its value.
        Log.d(TAG, "Received license key: ${if (pendingLicenseKey.isNullOrEmpty()) "none" else "present"}")

        initializeUI()
        setupWebView()
        setupListeners()
        checkExistingSubscription()
    }

    private fun initializeUI() {
        monthlyCard = findViewById(R.id.monthly_card)
        yearlyCard = findViewById(R.id.yearly_card)
        monthlyButton = findViewById(R.id.monthly_button)
        yearlyButton = findViewById(R.id.yearly_button)
        monthlyPrice = findViewById(R.id.monthly_price)
        yearlyPrice = findViewById(R.id.yearly_price)
        statusText = findViewById(R.id.status_text)
        progressBar = findViewById(R.id.progress_bar)
        backButton = findViewById(R.id.btnBack)
        webViewProgress = findViewById(R.id.webview_progress)
        paymentWebView = findViewById(R.id.payment_webview)
        paymentMethodGroup = findViewById(R.id.payment_method_group)
        radioPayFast = findViewById(R.id.radio_payfast)
        radioYoco = findViewById(R.id.radio_yoco)

        // This shows "R450.00" and "R750.00/year", taken from the enum so the labels match the
        // amounts charged.
        monthlyPrice.text = "R${SubscriptionPlan.SIXMONTH.price}"
        yearlyPrice.text = "R${SubscriptionPlan.YEARLY.price}/year"

        progressBar.visibility = View.GONE
        webViewProgress.visibility = View.GONE
        paymentWebView.visibility = View.GONE

        // The checked-change listener is not attached until setupListeners runs, so this does not
        // fire it; that is why the method is also set by hand.
        radioPayFast.isChecked = true
        selectedPaymentMethod = PaymentMethod.PAYFAST

        Log.d(TAG, "UI Initialized. Default payment method: $selectedPaymentMethod")
    }

    private fun setupWebView() {
        // JavaScript and DOM storage are turned on so the hosted checkout pages can run inside the
        // WebView.
        paymentWebView.settings.javaScriptEnabled = true
        paymentWebView.settings.domStorageEnabled = true

        paymentWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                webViewProgress.visibility = View.VISIBLE
                Log.d(TAG, "WebView loading: $url")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                webViewProgress.visibility = View.GONE
                Log.d(TAG, "WebView loaded: $url")
            }

            // The checks run in order: success, then cancel, then failure. A URL with both
            // "success" and "cancel" in it is therefore treated as success. Returning true stops
            // the WebView from loading the matched URL, and false lets any other page load
            // normally.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.d(TAG, "WebView URL change: $url")

                return if (url?.contains("yoco-success") == true ||
                    url?.contains("/payment/success") == true ||
                    url?.contains("success") == true) {
                    Log.d(TAG, "✅ Payment success detected")

                    // The saved reference is a local timestamp, not an id from the provider or the
                    // PayFast m_payment_id.
                    val paymentRef = "SUCCESS_${System.currentTimeMillis()}"
                    handlePaymentSuccess(paymentRef, selectedPlan ?: SubscriptionPlan.SIXMONTH)
                    true

                } else if (url?.contains("yoco-cancel") == true ||
                    url?.contains("/payment/cancel") == true ||
                    url?.contains("cancel") == true) {
                    Log.d(TAG, "❌ Payment cancelled")
                    handlePaymentCancel()
                    true

                } else if (url?.contains("yoco-failure") == true ||
                    url?.contains("failure") == true) {
                    Log.d(TAG, "❌ Payment failed")
                    // A failure goes to the same handler as a cancel, so the user sees "Payment
                    // cancelled".
                    handlePaymentCancel()
                    true

                } else {
                    false
                }
            }
        }
    }

    private fun setupListeners() {
        backButton.setOnClickListener { onBackPressed() }

        // Tapping a card only highlights the plan; the payment itself starts only from the two
        // buttons below.
        monthlyCard.setOnClickListener { selectPlan(SubscriptionPlan.SIXMONTH) }
        yearlyCard.setOnClickListener { selectPlan(SubscriptionPlan.YEARLY) }

        // Any unknown id falls back to PayFast, so selectedPaymentMethod is never left unset.
        paymentMethodGroup.setOnCheckedChangeListener { _, checkedId ->
            selectedPaymentMethod = when (checkedId) {
                R.id.radio_payfast -> {
                    Log.d(TAG, "🏦 PayFast selected")
                    PaymentMethod.PAYFAST
                }
                R.id.radio_yoco -> {
                    Log.d(TAG, "💳 Yoco selected")
                    PaymentMethod.YOCO
                }
                else -> {
                    Log.d(TAG, "⚠️ Unknown payment method, defaulting to PayFast")
                    PaymentMethod.PAYFAST
                }
            }
            updateStatusForPaymentMethod()
        }

        // The button sets selectedPlan itself so the WebView success callback records this plan
        // even if no card was tapped.
        monthlyButton.setOnClickListener {
            selectedPlan = SubscriptionPlan.SIXMONTH
            Log.d(TAG, "6-month plan selected, payment method: $selectedPaymentMethod")
            initiatePayment(SubscriptionPlan.SIXMONTH)
        }

        yearlyButton.setOnClickListener {
            selectedPlan = SubscriptionPlan.YEARLY
            Log.d(TAG, "Yearly plan selected, payment method: $selectedPaymentMethod")
            initiatePayment(SubscriptionPlan.YEARLY)
        }
    }

    private fun updateStatusForPaymentMethod() {
        val methodName = when (selectedPaymentMethod) {
            PaymentMethod.PAYFAST -> "PayFast (Multiple Options)"
            PaymentMethod.YOCO -> "Yoco (Card Payment)"
        }
        statusText.text = "Payment Method: $methodName\nSelect a plan to continue"
        statusText.setTextColor(getColor(R.color.text_secondary))
    }

    /**
     * Both cards are reset to white first, so only one card is highlighted at a time.
     */
    private fun selectPlan(plan: SubscriptionPlan) {
        selectedPlan = plan

        monthlyCard.setCardBackgroundColor(Color.WHITE)
        yearlyCard.setCardBackgroundColor(Color.WHITE)

        when (plan) {
            SubscriptionPlan.SIXMONTH -> {
                monthlyCard.setCardBackgroundColor(getColor(R.color.chip_blue_light))
            }
            SubscriptionPlan.YEARLY -> {
                yearlyCard.setCardBackgroundColor(getColor(R.color.chip_blue_light))
            }
        }
    }

    /**
     * If a subscription is active, the status shows its type and days left. Without one, the
     * status shows the payment-method prompt.
     */
    private fun checkExistingSubscription() {
        val hasSubscription = subscriptionManager.hasActiveSubscription()
        val fromLicense = intent.getBooleanExtra(EXTRA_FROM_LICENSE, false)

        Log.d(TAG, "Checking existing subscription. Has subscription: $hasSubscription")

        if (hasSubscription) {
            val daysRemaining = subscriptionManager.getDaysRemaining()
            val subscriptionType = subscriptionManager.getSubscriptionType() ?: "Unknown"

            statusText.text = "You have an active $subscriptionType subscription\n$daysRemaining days remaining"
            statusText.setTextColor(getColor(R.color.status_green))

            // When opened from license activation with a subscription already active, the screen
            // finishes at once with RESULT_OK and shows no purchase flow.
            if (fromLicense) {
                Log.d(TAG, "Has subscription and from license. Returning with success.")
                Toast.makeText(this, "Subscription is active. Activating license...", Toast.LENGTH_SHORT).show()
                returnToLicenseActivation(true)
            }
        } else {
            updateStatusForPaymentMethod()
        }
    }

    /**
     * The try block only catches exceptions thrown while starting the payment; a failed Yoco
     * checkout arrives later through its callback and is handled there.
     */
    private fun initiatePayment(plan: SubscriptionPlan) {
        try {
            progressBar.visibility = View.VISIBLE

            Log.d(TAG, "=== INITIATING PAYMENT ===")
            Log.d(TAG, "Plan: ${plan.itemName}")
            Log.d(TAG, "Payment Method: $selectedPaymentMethod")
            Log.d(TAG, "Testing Mode: $TESTING_MODE")

            if (TESTING_MODE) {
                Log.d(TAG, "⚠️ TESTING MODE: Granting subscription without payment")
                statusText.text = "Testing mode: Granting subscription..."

                // After 2000 ms the plan is granted with a "TEST_" reference through the normal
                // success path.
                handler.postDelayed({
                    handlePaymentSuccess("TEST_${System.currentTimeMillis()}", plan)
                }, 2000)
                return
            }

            // AUTOMATIC ROUTING TO CORRECT PAYMENT METHOD
            Log.d(TAG, "Routing to payment method: $selectedPaymentMethod")
            when (selectedPaymentMethod) {
                PaymentMethod.YOCO -> {
                    Log.d(TAG, "→ Calling initiateYocoPayment()")
                    initiateYocoPayment(plan)
                }
                PaymentMethod.PAYFAST -> {
                    Log.d(TAG, "→ Calling initiatePayFastPayment()")
                    initiatePayFastPayment(plan)
                }
            }

        } catch (e: Exception) {
            Log.e(TAG, "❌ Error initiating payment", e)
            progressBar.visibility = View.GONE
            statusText.text = "Error initiating payment"
            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    private fun initiateYocoPayment(plan: SubscriptionPlan) {
        Log.d(TAG, "🔐 YOCO: Initiating Yoco payment for ${plan.itemName}")
        Log.d(TAG, "Amount: R${plan.price} (${plan.priceInCents} cents)")

        statusText.text = "Connecting to Yoco...\nSecure card payment processing"

        // The result is handled inside runOnUiThread, so the view changes run on the main thread
        // whichever thread delivers the callback.
        yocoHelper.createCheckout(
            amountInCents = plan.priceInCents,
            description = plan.itemName,
            licenseKey = pendingLicenseKey,
            durationDays = plan.duration
        ) { result ->
            runOnUiThread {
                // The WebView opens only when the result reports success and carries a URL;
                // otherwise the plans stay visible and errorMessage is shown in a toast.
                if (result.success && result.checkoutUrl != null) {
                    Log.d(TAG, "✅ YOCO: Checkout created successfully")
                    Log.d(TAG, "Checkout ID: ${result.checkoutId}")
                    Log.d(TAG, "Redirect URL: ${result.checkoutUrl}")

                    monthlyCard.visibility = View.GONE
                    yearlyCard.visibility = View.GONE
                    findViewById<View>(R.id.payment_method_card).visibility = View.GONE

                    paymentWebView.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE

                    paymentWebView.loadUrl(result.checkoutUrl)

                } else {
                    Log.e(TAG, "❌ YOCO: Failed to create checkout")
                    Log.e(TAG, "Error: ${result.errorMessage}")

                    progressBar.visibility = View.GONE
                    statusText.text = "Error creating Yoco payment session"
                    Toast.makeText(
                        this,
                        "Yoco Error: ${result.errorMessage}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * This is called from a click, so it runs on the main thread: the runOnUiThread block runs at
     * once and hides the plan UI before loadUrl starts. The reference is sent to PayFast as
     * m_payment_id but is not kept here.
     */
    private fun initiatePayFastPayment(plan: SubscriptionPlan) {
        Log.d(TAG, "🔐 PAYFAST: ${if (SANDBOX_MODE) "SANDBOX" else "PRODUCTION"} MODE - Processing PayFast payment")
        Log.d(TAG, "Amount: R${plan.price}")

        statusText.text = if (SANDBOX_MODE) {
            "Connecting to PayFast Sandbox...\nUse test card: 5200000000000015"
        } else {
            "Connecting to PayFast..."
        }

        val paymentReference = "SUB_PF_${System.currentTimeMillis()}"
        val payFastUrl = buildPayFastUrl(plan, paymentReference)

        Log.d(TAG, "PAYFAST: Payment reference: $paymentReference")
        Log.d(TAG, "PAYFAST: URL length: ${payFastUrl.length}")

        runOnUiThread {
            monthlyCard.visibility = View.GONE
            yearlyCard.visibility = View.GONE
            findViewById<View>(R.id.payment_method_card).visibility = View.GONE

            paymentWebView.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }

        Log.d(TAG, "PAYFAST: Loading URL in WebView")
        paymentWebView.loadUrl(payFastUrl)
    }

    /**
     * The parameters are joined with "&" after the sandbox or live base URL. For SIXMONTH with no
     * license key this gives "...process?merchant_id=...&amount=450.00&item_name=6-Month App
     * Subscription&m_payment_id=SUB_PF_...&return_url=...&cancel_url=...&notify_url=...&custom_int1=180".
     * The return and cancel URLs contain "/payment/success" and "/payment/cancel", which the
     * WebView client intercepts.
     */
    private fun buildPayFastUrl(plan: SubscriptionPlan, paymentRef: String): String {
        val baseUrl = if (SANDBOX_MODE) {
            "https://sandbox.payfast.co.za/eng/process?"
        } else {
            "https://www.payfast.co.za/eng/process?"
        }

        val params = mutableListOf(
            "merchant_id=$PAYFAST_MERCHANT_ID",
            "merchant_key=$PAYFAST_MERCHANT_KEY",
            "amount=${plan.price}",
            "item_name=${plan.itemName}",
            "m_payment_id=$paymentRef",
            "return_url=https://payments.example/payment/success",
            "cancel_url=https://payments.example/payment/cancel",
            "notify_url=https://payments.example/api/payfast/notify"
        )

        // custom_str1 is left out when the key is null or empty, but custom_int1 is always sent.
        if (!pendingLicenseKey.isNullOrEmpty()) {
            params.add("custom_str1=$pendingLicenseKey")
        }
        params.add("custom_int1=${plan.duration}")  // 180 for 6-month, 365 for yearly

        return baseUrl + params.joinToString("&")
    }

    /**
     * The subscription is saved before any UI change, with the plan's itemName as its type and its
     * duration in days. Callers are the WebView client and the main-looper handler.
     */
    private fun handlePaymentSuccess(paymentRef: String, plan: SubscriptionPlan) {
        Log.d(TAG, "✅ Payment successful: $paymentRef for plan: ${plan.itemName}")

        subscriptionManager.saveSubscription(plan.itemName, plan.duration, paymentRef)

        runOnUiThread {
            progressBar.visibility = View.GONE
            paymentWebView.visibility = View.GONE

            Toast.makeText(this, "Subscription activated successfully!", Toast.LENGTH_LONG).show()

            // Opened from license activation, the screen returns RESULT_OK to its caller.
            // Otherwise it opens the license list as a new task.
            if (intent.getBooleanExtra(EXTRA_FROM_LICENSE, false)) {
                returnToLicenseActivation(true)
            } else {
                navigateToApp()
            }
        }
    }

    /**
     * This undoes what the initiate methods hid: the WebView is hidden and the plan cards and
     * payment-method card come back, so the user can choose again.
     */
    private fun handlePaymentCancel() {
        Log.d(TAG, "Payment cancelled or failed")

        runOnUiThread {
            progressBar.visibility = View.GONE
            webViewProgress.visibility = View.GONE
            paymentWebView.visibility = View.GONE

            monthlyCard.visibility = View.VISIBLE
            yearlyCard.visibility = View.VISIBLE
            findViewById<View>(R.id.payment_method_card).visibility = View.VISIBLE

            Toast.makeText(this, "Payment cancelled", Toast.LENGTH_SHORT).show()
            statusText.text = "Payment cancelled. Please try again."
            statusText.setTextColor(getColor(R.color.status_red))
        }
    }

    /**
     * The key is returned as received, and may be null. RESULT_CANCELED is used only when the user
     * confirms leaving from the back dialog.
     */
    private fun returnToLicenseActivation(success: Boolean) {
        val resultIntent = Intent()
        resultIntent.putExtra("subscription_activated", success)
        resultIntent.putExtra("license_key", pendingLicenseKey)
        setResult(if (success) RESULT_OK else RESULT_CANCELED, resultIntent)
        finish()
    }

    private fun navigateToApp() {
        val intent = Intent(this, ManageLicensesActivity::class.java)
        // Clearing the task removes this screen and everything below it, so back cannot return to
        // the purchase flow.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * The on-screen back arrow also comes here. When the screen was opened from license
     * activation, leaving needs a confirmation; "No" only closes the dialog and keeps the screen
     * open.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra(EXTRA_FROM_LICENSE, false)) {
            AlertDialog.Builder(this)
                .setTitle("Cancel Subscription")
                .setMessage("You need an active subscription to use subscription-based licenses. Cancel anyway?")
                .setPositiveButton("Yes") { _, _ ->
                    returnToLicenseActivation(false)
                }
                .setNegativeButton("No", null)
                .show()
        } else {
            super.onBackPressed()
        }
    }
}
