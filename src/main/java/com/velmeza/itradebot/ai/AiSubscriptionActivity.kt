/*
 * Sells two AI scan licence tiers by showing a paywall, loading a hosted PayFast payment page in a
 * WebView and, when that page navigates to a success address, granting the tier through
 * ScanManager. The paywall, web view and success layouts are switched by visibility from the click
 * handlers, the WebView client and the result handlers. The tier button sets currentPurchase
 * before the payment page loads, and the success handler later reads it to decide what to
 * activate, so that order matters. The cancel paths return to the paywall, and a user who is
 * already subscribed sees the premium success screen as soon as the activity is created.
 */
package com.velmeza.itradebot.ai

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.velmeza.itradebot.R

/**
 * AI Subscription Activity
 *
 * Payment backend: PayFast
 */
class AiSubscriptionActivity : AppCompatActivity() {

    companion object {
        private const val SANDBOX_MODE = false

        // ── PayFast credentials ──────────────────────────────────────────────────
        private val MERCHANT_ID  = "YOUR_MERCHANT_ID"
        private val MERCHANT_KEY = "YOUR_MERCHANT_KEY"

        private val PAYFAST_URL  = "https://www.payfast.co.za/eng/process"

        /**
         * These addresses are sent to the payment page as the return and cancel targets. The
         * WebView client spots them by host plus the words "success" or "cancel" and does not load
         * them.
         */
        private const val RETURN_URL = "https://payments.example/payment/analysis/success"
        private const val CANCEL_URL = "https://payments.example/payment/analysis/cancel"

        // ── Pricing ───────────────────────────────────────────────────────────
        // Starter Pack: 10 scans
        // Premium: 30 days unlimited
        private const val STARTER_AMOUNT   = "150.00"
        /**
         * The item names use '+' in place of spaces because the query string is joined without URL
         * encoding, and '+' reads as a space in form-encoded values.
         */
        private const val STARTER_ITEM_NAME = "AI+Scan+Licence+10+Scans"

        private const val PREMIUM_AMOUNT   = "797.00"
        private const val PREMIUM_ITEM_NAME = "AI+Premium+Licence+30+Days"
    }

    /**
     * NONE means no tier button has been pressed in this activity instance, so a success URL seen
     * in that state just closes the screen.
     */
    enum class PurchaseType { NONE, STARTER, PREMIUM }

    // ── State ─────────────────────────────────────────────────────────────────
    private var currentPurchase = PurchaseType.NONE

    // ── Views ─────────────────────────────────────────────────────────────────
    private lateinit var layoutPaywall:   View
    private lateinit var layoutWebView:   View
    private lateinit var webView:         WebView
    private lateinit var progressWeb:     ProgressBar
    private lateinit var btnStarterPack:  LinearLayout
    private lateinit var btnPremium:      LinearLayout
    private lateinit var btnBack:         View
    private lateinit var btnWebBack:      View
    private lateinit var layoutSuccess:   View
    private lateinit var tvSuccessTitle:   TextView
    private lateinit var tvSuccessMessage: TextView

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_subscription)
        bindViews()
        setupWebView()
        setupClicks()
        // The badges are filled in before the subscription check, so they are already current if
        // the user goes back to the paywall.
        updateTierBadges()

        // Check if already subscribed — show success screen
        val scanManager = ScanManager(this)
        // An active subscription skips straight to the premium success text, even if starter scans
        // also remain.
        if (scanManager.isSubscribed()) {
            showSuccess(PurchaseType.PREMIUM)
        }
    }

    private fun bindViews() {
        layoutPaywall    = findViewById(R.id.layoutPaywall)
        layoutWebView    = findViewById(R.id.layoutWebView)
        webView          = findViewById(R.id.webViewPayFast)
        progressWeb      = findViewById(R.id.progressWeb)
        btnStarterPack   = findViewById(R.id.btnStarterPack)
        btnPremium       = findViewById(R.id.btnPremium)
        btnBack          = findViewById(R.id.btnBack)
        btnWebBack       = findViewById(R.id.btnWebBack)
        layoutSuccess    = findViewById(R.id.layoutSuccess)
        tvSuccessTitle   = findViewById(R.id.tvSuccessTitle)
        tvSuccessMessage = findViewById(R.id.tvSuccessMessage)
    }

    // ── Click listeners ───────────────────────────────────────────────────────
    private fun setupClicks() {
        btnBack.setOnClickListener { finish() }
        btnWebBack.setOnClickListener { confirmCancelPayment() }

        // Starter Pack — R150 for 10 scans
        btnStarterPack.setOnClickListener {
            // This must be set before initiatePayment so that the success URL is credited to this
            // tier.
            currentPurchase = PurchaseType.STARTER
            initiatePayment(STARTER_AMOUNT, STARTER_ITEM_NAME)
        }

        // Premium — R797 for 30 days unlimited
        btnPremium.setOnClickListener {
            currentPurchase = PurchaseType.PREMIUM
            initiatePayment(PREMIUM_AMOUNT, PREMIUM_ITEM_NAME)
        }

        findViewById<View>(R.id.btnDoneSuccess).setOnClickListener { finish() }
    }

    // ── Update tier cards with current status ─────────────────────────────────
    private fun updateTierBadges() {
        val sm = ScanManager(this)

        // Starter pack badge
        val startersLeft = sm.getStarterScansLeft()
        // A count of zero or less leaves the badge with the text from the layout.
        if (startersLeft > 0) {
            // The safe call skips the update when the layout has no view with this id.
            findViewById<TextView>(R.id.tvStarterStatus)?.text =
                "$startersLeft scans left"
        }

        // Premium badge
        if (sm.isSubscribed()) {
            findViewById<TextView>(R.id.tvPremiumStatus)?.text = "ACTIVE ✓"
        }
    }

    // ── WebView ───────────────────────────────────────────────────────────────
    private fun setupWebView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressWeb.visibility = View.VISIBLE
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressWeb.visibility = View.GONE
            }
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // A null URL returns false, so the WebView loads it as usual.
                val u = url?.lowercase() ?: return false
                // The branches are checked in order, so a matching URL that contains both words
                // counts as a success. For example, RETURN_URL lowercased contains the return host
                // and "success", so the first branch runs, the activity grants the tier, and true
                // stops the WebView from loading that page.
                return when {
                    u.contains("payments.example") && u.contains("success") ||
                    u.contains("payfast.co.za") && u.contains("success") -> {
                        handlePaymentSuccess(); true
                    }
                    u.contains("payments.example") && u.contains("cancel") ||
                    u.contains("payfast.co.za") && u.contains("cancel") -> {
                        handlePaymentCancel(); true
                    }
                    else -> false
                }
            }
            // Any reported load error only shows a toast and leaves the web view on screen, so the
            // user can retry or back out.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                Toast.makeText(
                    this@AiSubscriptionActivity,
                    "Connection error. Check your internet.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    // ── Build PayFast URL ─────────────────────────────────────────────────────
    private fun initiatePayment(amount: String, itemName: String) {
        val params = listOf(
            "merchant_id=$MERCHANT_ID",
            "merchant_key=$MERCHANT_KEY",
            "return_url=${RETURN_URL}",
            "cancel_url=${CANCEL_URL}",
            "amount=$amount",
            "item_name=$itemName"
        )
        // For the Starter tier the query ends in amount=150.00&item_name=AI+Scan+Licence+10+Scans.
        // The return and cancel addresses are inserted raw, without encoding.
        val paymentUrl = "$PAYFAST_URL?${params.joinToString("&")}"
        // The paywall is swapped for the web view and the spinner is shown at once, before
        // onPageStarted fires.
        layoutPaywall.visibility = View.GONE
        layoutWebView.visibility = View.VISIBLE
        progressWeb.visibility   = View.VISIBLE
        webView.loadUrl(paymentUrl)
    }

    // ── Payment result handlers ───────────────────────────────────────────────
    private fun handlePaymentSuccess() {
        val sm = ScanManager(this)
        // This is the only place a tier is activated, and it runs only when a success URL is
        // intercepted. With NONE nothing is granted and the activity finishes.
        when (currentPurchase) {
            PurchaseType.STARTER -> {
                sm.activateStarterPack()
                showSuccess(PurchaseType.STARTER)
            }
            PurchaseType.PREMIUM -> {
                sm.activateSubscription()
                showSuccess(PurchaseType.PREMIUM)
            }
            else -> finish()
        }
    }

    /**
     * Shared by the intercepted cancel URL and the confirm dialog. It also hides the success
     * layout, and currentPurchase stays as it was until the next tier button overwrites it.
     */
    private fun handlePaymentCancel() {
        Toast.makeText(this, "Payment cancelled.", Toast.LENGTH_SHORT).show()
        layoutWebView.visibility = View.GONE
        layoutPaywall.visibility = View.VISIBLE
        layoutSuccess.visibility = View.GONE
    }

    /**
     * The negative button has no listener, so choosing it just dismisses the dialog and leaves the
     * payment page open.
     */
    private fun confirmCancelPayment() {
        AlertDialog.Builder(this)
            .setTitle("Cancel Payment?")
            .setMessage("Are you sure you want to cancel?")
            .setPositiveButton("Yes, Cancel") { _, _ -> handlePaymentCancel() }
            .setNegativeButton("No, Continue", null)
            .show()
    }

    // ── Success screen ────────────────────────────────────────────────────────
    private fun showSuccess(type: PurchaseType) {
        layoutWebView.visibility = View.GONE
        layoutPaywall.visibility = View.GONE
        layoutSuccess.visibility = View.VISIBLE

        // NONE leaves both text views with whatever they already held.
        when (type) {
            PurchaseType.STARTER -> {
                tvSuccessTitle.text   = "10 Scans Activated! 🎉"
                tvSuccessMessage.text = "Your AI Scan Licence is ready.\n" +
                    "You have 10 scans to use anytime."
            }
            PurchaseType.PREMIUM -> {
                tvSuccessTitle.text   = "Premium Licence Activated! 🎉"
                tvSuccessMessage.text = "Your AI Premium Licence is active.\n" +
                    "Enjoy unlimited scans for 30 days."
            }
            else -> {}
        }
    }

    // ── Back press ────────────────────────────────────────────────────────────
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While the payment page is showing, back asks for confirmation instead of closing.
        // Otherwise the default behaviour finishes the activity.
        if (layoutWebView.visibility == View.VISIBLE) confirmCancelPayment()
        else super.onBackPressed()
    }
}
