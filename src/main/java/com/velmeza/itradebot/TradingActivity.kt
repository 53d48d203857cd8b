/*
 * Runs one trade signal against a trading web terminal inside a WebView, or passes the signal to
 * BackgroundTradingService when the trading UI is turned off. In UI mode, onCreate resolves a
 * saved credential, builds a WebViewTrader around the WebView and loads the terminal. When the
 * first page finishes loading, a delayed login follows. The signal comes from intent extras or
 * from a fetch by signal ID, and the WebViewTraderCallback methods then count each trade result
 * until the planned total is reached. The attemptingLogin flag, selectedCredentialId and the trade
 * counters are shared across these callbacks, which all update the status text and the trade log.
 */
package com.velmeza.itradebot

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.velmeza.itradebot.api.ApiService
import com.velmeza.itradebot.api.SignalsResponse
import com.velmeza.itradebot.api.models.Signal
import com.velmeza.itradebot.utils.CredentialsManager
import com.velmeza.itradebot.utils.SymbolsManager
import com.velmeza.itradebot.utils.TradeLogManager
import com.velmeza.itradebot.utils.TradingPreferences
import com.velmeza.itradebot.utils.WebViewTrader
import com.velmeza.itradebot.utils.WebViewTraderCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the WebViewTraderCallback for the WebViewTrader it creates, so login and trade outcomes
 * come back to the methods below.
 */
class TradingActivity : AppCompatActivity(), WebViewTraderCallback {

    private val TAG = "TradingActivity"
    private lateinit var webViewTrader: WebViewTrader
    private var webView: WebView? = null
    private lateinit var loadingProgressBar: LinearProgressIndicator
    private lateinit var statusText: TextView
    private lateinit var closeButton: Button
    private lateinit var apiService: ApiService
    private var signal: Signal? = null
    /**
     * Incremented once per successful trade and compared with totalTradesToExecute to decide when
     * the run is complete.
     */
    private var tradesExecuted = 0
    /**
     * Planned number of trades for the signal, always clamped to 1..100 when set from the intent
     * or the fetched signal, and 0 until a signal is processed.
     */
    private var totalTradesToExecute = 0
    /**
     * Armed just before the terminal is loaded and cleared by the first onPageFinished, so only
     * one login is scheduled per terminal load.
     */
    private var attemptingLogin = false
    private lateinit var credentialsManager: CredentialsManager
    private lateinit var symbolsManager: SymbolsManager
    /**
     * Runs the delayed login and the delayed finish on the main thread, where the views may be
     * touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    lateinit var trademarkText: TextView
    /**
     * Becomes true only once every planned trade has succeeded, and the close button reads it to
     * choose its toast.
     */
    private var tradeExecuted = false
    /**
     * Starts as the intent's CREDENTIAL_ID and is overwritten with the resolved credential's own
     * ID, so every later lookup finds the same account.
     */
    private var selectedCredentialId: String? = null
    /**
     * Held so onDestroy can detach its listener and stop the endless colour cycle.
     */
    private var colorAnimator: ValueAnimator? = null

    // WebAppInterface for JavaScript communication
    private inner class WebAppInterface {
        /**
         * Bridge methods exposed to page scripts as AndroidTrader; WebView calls them off the UI
         * thread, so this one hops to runOnUiThread before touching statusText or showing a toast.
         */
        @JavascriptInterface
        fun onTradeSuccess(result: String) {
            runOnUiThread {
                // Show which account was used
                val credentials = credentialsManager.getCredentials(selectedCredentialId)
                Log.d(TAG, "✅ Trade success on account: ${credentials?.accountId}")

                val message = "Trade executed on ${credentials?.platformType ?: "Unknown"} (Account: ${credentials?.accountId}): $result"
                statusText.text = message
                TradeLogManager.success(this@TradingActivity, message)
                Toast.makeText(this@TradingActivity, message, Toast.LENGTH_SHORT).show()
            }
        }

        @JavascriptInterface
        fun onTradeFailure(error: String) {
            runOnUiThread {
                val message = "Trade error: $error"
                TradeLogManager.error(this@TradingActivity, message)
                showError(message)
            }
        }

        @JavascriptInterface
        fun logMessage(message: String) {
            TradeLogManager.info(this@TradingActivity, "WebView JS: $message")
        }
    }

    /**
     * Chooses background or UI mode, then in UI mode sets up views, managers and the credential,
     * loads the terminal and processes the signal. Each failing step reports its error and
     * finishes, with a return so that no later step runs on half-initialised lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TradeLogManager.info(this, "TradingActivity started")
        Log.d(TAG, "TradingActivity started")

        // Check if we should use background service instead of UI
        val tradingPrefs = TradingPreferences(this)
        val showTradingUI = tradingPrefs.shouldShowTradingUI()

        // In background mode no layout is inflated and every signal extra is copied into the
        // service intent, so the service receives the same data this activity was given.
        if (!showTradingUI) {
            TradeLogManager.info(this, "Starting background trade execution...")
            try {
                val backgroundServiceIntent = Intent(this, BackgroundTradingService::class.java).apply {
                    putExtra("CREDENTIAL_ID", intent.getStringExtra("CREDENTIAL_ID"))
                    putExtra("SIGNAL_ID", intent.getLongExtra("SIGNAL_ID", 0))
                    putExtra("SYMBOL", intent.getStringExtra("SYMBOL"))
                    putExtra("TRADE_TYPE", intent.getStringExtra("TRADE_TYPE"))
                    putExtra("ENTRY_PRICE", intent.getDoubleExtra("ENTRY_PRICE", 0.0))
                    putExtra("TAKE_PROFIT", intent.getDoubleExtra("TAKE_PROFIT", 0.0))
                    putExtra("STOP_LOSS", intent.getDoubleExtra("STOP_LOSS", 0.0))
                    // Defaults here differ from processIntentData: a missing TRADES becomes 1 for
                    // the service, but 0 in UI mode, where 0 means use the per-symbol setting.
                    putExtra("LOT_SIZE", intent.getDoubleExtra("LOT_SIZE", 0.1))
                    putExtra("COMMENT", intent.getStringExtra("COMMENT"))
                    putExtra("TRADES", intent.getIntExtra("TRADES", 1))
                }
                startForegroundService(backgroundServiceIntent)
                TradeLogManager.info(this, "Trade running in background. Check Trading Log for updates.")
                Toast.makeText(this, "Trade running in background. Check Trading Log for updates.", Toast.LENGTH_LONG).show()
                // The activity closes right after handing off the work, on both success and
                // failure, and the return stops onCreate before any UI setup.
                finish()
                return
            } catch (e: Exception) {
                val message = "Failed to start background service: ${e.message}"
                TradeLogManager.error(this, message)
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                finish()
                return
            }
        }

        // Full UI mode - proceed with normal WebView interface
        setContentView(R.layout.activity_trading)
        supportActionBar?.hide()

        // Initialize views
        try {
            initViews()
            TradeLogManager.info(this, "UI views initialized")
        } catch (e: Exception) {
            val message = "Failed to initialize UI: ${e.message}"
            TradeLogManager.error(this, message)
            showErrorAndFinish(message)
            return
        }

        // Initialize managers
        try {
            apiService = ApiService.create(this)
            credentialsManager = CredentialsManager(this)
            symbolsManager = SymbolsManager(this)
            TradeLogManager.info(this, "CredentialsManager, SymbolsManager, and ApiService initialized")
        } catch (e: Exception) {
            val message = "Failed to initialize managers: ${e.message}"
            TradeLogManager.error(this, message)
            showErrorAndFinish(message)
            return
        }

        // Log all saved credentials for troubleshooting
        Log.d(TAG, "========== COMPREHENSIVE CREDENTIALS AUDIT ==========")
        // The full credential list is dumped to Logcat only; nothing below depends on it.
        val allCredentials = credentialsManager.getAllCredentials()
        Log.d(TAG, "Total credentials in CredentialsManager: ${allCredentials.size}")
        allCredentials.forEachIndexed { index, cred ->
            Log.d(TAG, "  [$index] ${cred.platformType}: ${cred.accountId} | Server: ${cred.serverName} | SavedAt: ${cred.savedAt}")
        }

        selectedCredentialId = intent.getStringExtra("CREDENTIAL_ID")
        TradeLogManager.info(this, "Received CREDENTIAL_ID from intent: $selectedCredentialId")
        Log.d(TAG, "🎯 Intent CREDENTIAL_ID: $selectedCredentialId")

        // An explicit ID is looked up directly, and without one the first stored credential is
        // used. Both branches can yield null, which the check below handles.
        val credentials = if (selectedCredentialId != null) {
            Log.d(TAG, "🔍 Loading specific credential: $selectedCredentialId")
            TradeLogManager.info(this, "Attempting to load credentials for credentialId=$selectedCredentialId")
            credentialsManager.getCredentials(selectedCredentialId)
        } else {
            Log.d(TAG, "⚠️ No CREDENTIAL_ID provided, loading MOST RECENT credential")
            TradeLogManager.warning(this, "No CREDENTIAL_ID provided, loading most recent credential")
            // Load the most recent credential (first in the list)
            val mostRecent = credentialsManager.getAllCredentials().firstOrNull()
            if (mostRecent != null) {
                Log.d(TAG, "✅ Most recent credential: ${mostRecent.accountId} (savedAt: ${mostRecent.savedAt})")
            }
            mostRecent
        }

        // Without a credential there is nothing to log in with, so the user is offered the
        // credentials screen instead of a terminal.
        if (credentials == null) {
            val message = "No credentials found for ID: $selectedCredentialId or no credentials available"
            TradeLogManager.error(this, message)
            Log.e(TAG, "❌ $message")
            showErrorAndPromptCredentials(message)
            return
        }

        // Log the credentials being used
        Log.d(TAG, "========== LOADED CREDENTIALS VERIFICATION ==========")
        Log.d(TAG, "✅ Using credential ID: ${credentials.credentialId}")
        Log.d(TAG, "✅ Platform: ${credentials.platformType}")
        Log.d(TAG, "✅ Account ID: ${credentials.accountId}")
        Log.d(TAG, "✅ Server: ${credentials.server}")
        Log.d(TAG, "✅ Server Name: ${credentials.serverName}")
        Log.d(TAG, "✅ Saved At: ${credentials.savedAt}")
        Log.d(TAG, "====================================================")

        // Needed for the fallback path: when no ID came in the intent, this stores the chosen
        // credential's ID so the login and trade callbacks look up the same account.
        selectedCredentialId = credentials.credentialId

        TradeLogManager.info(this, "🎯 TRADING WITH: credentialId=${credentials.credentialId}, platform=${credentials.platformType}, accountId=${credentials.accountId}, server=${credentials.server}, serverName=${credentials.serverName}")

        // Setup WebView and start login
        try {
            // webView stays null if the layout lacks the view, and the run branch then reports it
            // and finishes. The WebView is configured before WebViewTrader is built, so the page
            // load below already uses these clients.
            webView?.let { webView ->
                setupWebView(webView)
                webViewTrader = WebViewTrader(webView, credentials, this)

                // Start login process
                attemptingLogin = true
                statusText.text = "Loading ${credentials.platformType} platform..."
                loadingProgressBar.visibility = View.VISIBLE
                webViewTrader.loadTradingTerminal()
                TradeLogManager.info(
                    this,
                    "Loading trading terminal for platform=${credentials.platformType}, accountId=${credentials.accountId}"
                )
                Log.d(TAG, "🚀 WebViewTrader initialized with accountId: ${credentials.accountId}")
            } ?: run {
                TradeLogManager.error(this, "WebView is null, cannot initialize WebViewTrader")
                showErrorAndFinish("WebView is null, cannot initialize WebViewTrader")
                return
            }
        } catch (e: Exception) {
            val message = "Failed to initialize trading platform: ${e.message}"
            TradeLogManager.error(this, message)
            showErrorAndFinish(message)
            return
        }

        // Setup close button
        closeButton.setOnClickListener {
            // tradeExecuted is only set after the full planned count succeeds, so closing mid-run
            // still reports a cancellation.
            val message = if (!tradeExecuted) {
                TradeLogManager.info(this, "Trade was cancelled")
                "Trade was cancelled"
            } else {
                TradeLogManager.info(this, "Trade already executed")
                "Trade already executed"
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            finish()
        }

        // Start trademark animation
        try {
            // A failure here is only logged, because the colour cycle is cosmetic and trading can
            // go on without it.
            startTrademarkAnimation()
            TradeLogManager.info(this, "Started trademark animation")
        } catch (e: Exception) {
            TradeLogManager.error(this, "Error starting trademark animation: ${e.message}")
        }

        // Handle intent data
        if (intent.getLongExtra("SIGNAL_ID", 0) > 0) {
            processIntentData()
        } else {
            TradeLogManager.info(this, "No signal ID provided, loading trading platform directly")
        }
    }

    private fun initViews() {
        webView = findViewById(R.id.trading_webview)
        loadingProgressBar = findViewById(R.id.loading_progress)
        statusText = findViewById(R.id.status_text)
        closeButton = findViewById(R.id.close_button)
        trademarkText = findViewById(R.id.trademark_text)
    }

    /**
     * Builds the Signal from intent extras after a symbol whitelist check, or falls back to
     * fetching the signal when key fields are missing or invalid.
     */
    private fun processIntentData() {
        val signalId = intent.getLongExtra("SIGNAL_ID", 0)
        val symbol = intent.getStringExtra("SYMBOL")
        val tradeType = intent.getStringExtra("TRADE_TYPE")
        val entryPrice = intent.getDoubleExtra("ENTRY_PRICE", 0.0)
        val takeProfit = intent.getDoubleExtra("TAKE_PROFIT", 0.0)
        val stopLoss = intent.getDoubleExtra("STOP_LOSS", 0.0)
        val lotSize = intent.getDoubleExtra("LOT_SIZE", 0.1)
        val comment = intent.getStringExtra("COMMENT") ?: ""
        // var because a value of 0 or less is replaced by the symbol's configured trade count
        // below.
        var trades = intent.getIntExtra("TRADES", 0)

        TradeLogManager.info(this, "Received signal: ID=$signalId, Symbol=$symbol, Type=$tradeType, Price=$entryPrice, TP=$takeProfit, SL=$stopLoss, Lots=$lotSize, Comment=$comment, Trades=$trades")

        // Check if symbol is allowed before doing anything else
        symbol?.takeIf { it.isNotEmpty() }?.let { sym ->
            val prefs = symbolsManager.getSymbolPreferences()
            val allowMode = if (prefs.useAllSymbols) "ALL symbols mode" else "selected symbols"

            // Blocks only when whitelist mode is on and the symbol is absent; with useAllSymbols
            // true every symbol passes. An empty or null symbol skips this check and is handled by
            // the completeness test below.
            if (!prefs.useAllSymbols && !prefs.selectedSymbols.contains(sym)) {
                val message = "Trade BLOCKED: $sym is not selected for trading"
                TradeLogManager.error(this, message)
                statusText.text = message
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()

                // Show dialog asking to add symbol
                AlertDialog.Builder(this)
                    .setTitle("Symbol Not Selected")
                    .setMessage("$sym is not in your selected symbols list.\n\n" +
                            "Please select this symbol in the Pairs Activity if you want to trade it.")
                    .setPositiveButton("Select Symbols") { _, _ ->
                        val intent = Intent(this, PairsActivity::class.java)
                        startActivity(intent)
                        finish()
                    }
                    .setNegativeButton("Cancel") { _, _ -> finish() }
                    .setCancelable(false)
                    .show()

                // Returns from processIntentData, not just the let block, so no signal is created
                // and the dialog's buttons decide where the user goes.
                return
            } else {
                TradeLogManager.info(this, "✅ Symbol check passed: $sym is allowed ($allowMode)")
            }
        }

        // Any one invalid field triggers a network fetch, for example SIGNAL_ID 42 with entryPrice
        // 0.0. With signalId 0 the fetch searches for ID 0.
        if (signalId <= 0 || symbol.isNullOrEmpty() || tradeType.isNullOrEmpty() || entryPrice <= 0) {
            TradeLogManager.warning(
                this,
                "Incomplete signal data in intent, fetching details for signal ID: $signalId"
            )
            fetchSignalDetails(signalId)
            return
        }

        // Create signal object
        val timestamp = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.getDefault()
        ).format(Date())

        val symbolPreferences = symbolsManager.getSymbolPreferences()
        // Example: TRADES missing gives 0, the symbolTrades entry for the symbol gives 3, and 3 is
        // used. With no entry, 1 is used.
        if (trades <= 0) {
            trades = symbolPreferences.symbolTrades[symbol] ?: 1
        }
        // Clamped so that, for example, 250 becomes 100 and -2 becomes 1.
        totalTradesToExecute = trades.coerceIn(1, 100)

        // ticket reuses the signal ID, and both timestamps are the local time at which the intent
        // was processed.
        signal = Signal(
            id = signalId,
            ticket = signalId,
            symbol = symbol,
            type = tradeType,
            price = entryPrice,
            tp = takeProfit,
            sl = stopLoss,
            lots = lotSize,
            comment = comment,
            updated_at = timestamp,
            created_at = timestamp
        )
        statusText.text = "Processing signal: ${signal?.symbol} ${signal?.type} " +
                "($totalTradesToExecute trade${if (totalTradesToExecute > 1) "s" else ""})"
        TradeLogManager.info(
            this,
            "Signal created from intent: ${signal?.toString()}, Total trades: $totalTradesToExecute"
        )
    }

    /**
     * Enables JavaScript and DOM storage for the terminal, and installs the progress, page-load
     * and URL handling clients plus the AndroidTrader bridge.
     */
    private fun setupWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            // A desktop browser user agent, together with the wide viewport and the script
            // injected in onPageFinished, steers the site toward its desktop layout.
            userAgentString =
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36"
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            databaseEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of
            // blocking all of them.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        TradeLogManager.info(this, "WebView settings configured")

        webView.webChromeClient = object : WebChromeClient() {
            // Shows the bar while loading and hides it at 100%, so the bar follows page loads as
            // well as the explicit toggles elsewhere.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress < 100) {
                    loadingProgressBar.visibility = View.VISIBLE
                } else {
                    loadingProgressBar.visibility = View.GONE
                }
            }

            override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
                TradeLogManager.info(
                    this@TradingActivity,
                    "WebView Console: $message at $sourceID:$lineNumber"
                )
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Injected after every finished page, including redirects and later navigations,
                // and the script's result is ignored.
                view?.evaluateJavascript(getForceDesktopJS()) { result -> }

                // The flag is cleared in this same branch, so later page loads within the session
                // do not log in again until a new terminal load sets it.
                if (attemptingLogin && url != null) {
                    // Get the credentials for the specific credential that's trading
                    val credentials = credentialsManager.getCredentials(selectedCredentialId)
                    Log.d(TAG, "🔑 Page finished, logging in with accountId: ${credentials?.accountId}")

                    val platformType = credentials?.platformType ?: "Unknown"
                    statusText.text = "Attempting to login to $platformType with account ${credentials?.accountId}..."
                    // Login waits 1.5 seconds after page finish, and webViewTrader is already
                    // initialised by then because onCreate creates it before loading.
                    handler.postDelayed({
                        webViewTrader.login()
                    }, 1500)
                    attemptingLogin = false
                    TradeLogManager.info(
                        this@TradingActivity,
                        "Page finished loading, attempting login for platform=$platformType, accountId=${credentials?.accountId}, url=$url"
                    )
                }
            }

            // Every navigation is loaded inside this WebView rather than handed to an external
            // browser.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }

            // Uses the older error callback, which fires for main-frame failures with a
            // description, and reports the description without closing the activity.
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                val error = "WebView error: $description"
                TradeLogManager.error(this@TradingActivity, error)
                showError(error)
            }
        }

        // The name must match what page scripts call, for example AndroidTrader.onTradeSuccess.
        webView.addJavascriptInterface(WebAppInterface(), "AndroidTrader")
        // Remote debugging of the WebView is on only when the app is built with the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        TradeLogManager.info(this, "WebView JavaScript interface enabled")
    }

    /**
     * Executes the pending signal the planned number of times when one is set; with no signal it
     * only reports the logged-in account.
     */
    override fun onLoginSuccess() {
        signal?.let {
            // Get credentials to show which account is trading
            val credentials = credentialsManager.getCredentials(selectedCredentialId)
            Log.d(TAG, "✅ Login successful for account: ${credentials?.accountId}")

            val message = "Executing trade(s) on ${credentials?.platformType ?: "Unknown"} (Account: ${credentials?.accountId}): " +
                    "${it.symbol} ${it.type} ($totalTradesToExecute trade" +
                    (if (totalTradesToExecute > 1) "s" else "") + ")"
            statusText.text = message
            TradeLogManager.info(this, message)
            webViewTrader.executeTrade(it, totalTradesToExecute)
        } ?: run {
            // Get credentials for status message
            val credentials = credentialsManager.getCredentials(selectedCredentialId)
            val message = "Logged in to ${credentials?.platformType ?: "Unknown"} platform (Account: ${credentials?.accountId})"
            statusText.text = message
            TradeLogManager.info(this, message)
        }
    }

    /**
     * Finishes only through a dialog button, either closing or opening MetaTraderActivity to edit
     * the credential.
     */
    override fun onLoginFailure(errorMessage: String) {
        // Get credentials to show which account failed
        val credentials = credentialsManager.getCredentials(selectedCredentialId)
        val platformType = credentials?.platformType ?: "Unknown"

        val message = "Login failed for platform=$platformType (Account: ${credentials?.accountId}): $errorMessage"
        TradeLogManager.error(this, message)
        Log.e(TAG, "❌ $message")

        AlertDialog.Builder(this)
            .setTitle("$platformType Login Failed")
            .setMessage("Could not login to the $platformType trading platform with account ${credentials?.accountId}.\n\nError: $errorMessage")
            .setPositiveButton("Close") { _, _ ->
                finish()
            }
            .setNeutralButton("Edit Credentials") { _, _ ->
                val credentialsIntent = Intent(this, MetaTraderActivity::class.java)
                startActivity(credentialsIntent)
                finish()
            }
            .show()
    }

    /**
     * Counts each success. Example: with a total of 3 the toasts read 1/3, 2/3, 3/3, and the third
     * one marks the run complete.
     */
    override fun onTradeSuccess(message: String) {
        tradesExecuted++
        // Get credentials to show which account executed the trade
        val credentials = credentialsManager.getCredentials(selectedCredentialId)
        val platformType = credentials?.platformType ?: "Unknown"

        val fullMessage = "Trade $tradesExecuted/$totalTradesToExecute executed on $platformType (Account: ${credentials?.accountId}): $message"
        Toast.makeText(this, fullMessage, Toast.LENGTH_SHORT).show()
        TradeLogManager.success(this, fullMessage)
        Log.d(TAG, "✅ $fullMessage")

        // Uses >= so any extra success callback also counts as completion, and the activity closes
        // 2 seconds later so the final status stays readable.
        if (tradesExecuted >= totalTradesToExecute) {
            statusText.text = "All $totalTradesToExecute trade(s) executed on $platformType (Account: ${credentials?.accountId})"
            tradeExecuted = true
            TradeLogManager.success(
                this,
                "All $totalTradesToExecute trade(s) executed on $platformType (Account: ${credentials?.accountId})"
            )
            // Finish activity after a short delay
            handler.postDelayed({
                finish()
            }, 2000)
        }
    }

    /**
     * A failure does not advance tradesExecuted. The activity only auto-closes when the success
     * count has already reached the total, otherwise it stays open for the remaining results.
     */
    override fun onTradeFailure(errorMessage: String) {
        val message = "Trade execution failed: $errorMessage"
        TradeLogManager.error(this, message)
        showError(message)
        if (tradesExecuted >= totalTradesToExecute) {
            // Finish once the executed count has reached the total
            handler.postDelayed({
                finish()
            }, 3000)
        } else {
            // Log that we're continuing with remaining trades
            TradeLogManager.info(
                this,
                "Continuing with remaining trades (${tradesExecuted}/${totalTradesToExecute})"
            )
        }
    }

    /**
     * Downloads the signal list, picks the entry whose ID matches, applies the same symbol
     * whitelist as processIntentData and then reloads the terminal so that login is followed by
     * execution.
     */
    private fun fetchSignalDetails(signalId: Long) {
        statusText.text = "Fetching signal details..."
        loadingProgressBar.visibility = View.VISIBLE
        TradeLogManager.info(this, "Fetching signal details for signalId=$signalId")

        // An empty key is treated as missing, and the activity ends without a network call.
        val apiKey = ApiService.apiKey.takeIf { it.isNotEmpty() }
        if (apiKey == null) {
            TradeLogManager.error(this, "API key not configured")
            showErrorAndFinish("API key not configured")
            return
        }

        apiService.getSignals(apiKey).enqueue(object : Callback<SignalsResponse> {
            override fun onResponse(
                call: Call<SignalsResponse>,
                response: Response<SignalsResponse>
            ) {
                loadingProgressBar.visibility = View.GONE
                if (response.isSuccessful && response.body()?.success == true) {
                    val signalList = response.body()?.signals
                    // Matches by ID in the returned list, so a successful response that lacks this
                    // signal falls into the not-found branch below, which reports the response
                    // code.
                    val targetSignal = signalList?.find { it.id == signalId }
                    if (targetSignal != null) {
                        // Check symbol selection
                        val prefs = symbolsManager.getSymbolPreferences()
                        val allowMode = if (prefs.useAllSymbols) "ALL symbols mode" else "selected symbols"

                        if (!prefs.useAllSymbols && !prefs.selectedSymbols.contains(targetSignal.symbol)) {
                            val message = "Trade BLOCKED: ${targetSignal.symbol} is not selected for trading"
                            TradeLogManager.error(this@TradingActivity, message)
                            showErrorAndFinish(message)
                            return
                        } else {
                            TradeLogManager.info(this@TradingActivity, "✅ Symbol check passed: ${targetSignal.symbol} is allowed ($allowMode)")
                        }

                        // The per-symbol count is clamped to 1..100, and a symbol without an entry
                        // gives 1. Unlike the intent path, there is no TRADES extra to prefer.
                        totalTradesToExecute = symbolsManager.getSymbolPreferences().symbolTrades[targetSignal.symbol]?.coerceIn(1, 100) ?: 1
                        signal = targetSignal
                        // Re-arms login and reloads the terminal, so the next onPageFinished logs
                        // in again and onLoginSuccess now finds this signal.
                        if (selectedCredentialId != null) {
                            attemptingLogin = true
                            webViewTrader.loadTradingTerminal()
                            statusText.text = "Processing signal: ${signal?.symbol} ${signal?.type} " +
                                    "($totalTradesToExecute trade${if (totalTradesToExecute > 1) "s" else ""})"
                            TradeLogManager.info(
                                this@TradingActivity,
                                "Signal fetched: ${targetSignal.symbol} ${targetSignal.type}, Total trades: $totalTradesToExecute"
                            )
                        } else {
                            TradeLogManager.error(this@TradingActivity, "No credentials selected")
                            showErrorAndPromptCredentials("No credentials selected")
                        }
                    } else {
                        val errorMsg = "Failed to fetch signal details: responseCode=${response.code()}"
                        TradeLogManager.error(this@TradingActivity, errorMsg)
                        showErrorAndFinish(errorMsg)
                    }
                } else {
                    val errorMsg = "Failed to fetch signal details: responseCode=${response.code()}"
                    TradeLogManager.error(this@TradingActivity, errorMsg)
                    showErrorAndFinish(errorMsg)
                }
            }

            override fun onFailure(call: Call<SignalsResponse>, t: Throwable) {
                loadingProgressBar.visibility = View.GONE
                val errorMsg = "Network error fetching signal: ${t.message}"
                TradeLogManager.error(this@TradingActivity, errorMsg)
                showErrorAndFinish(errorMsg)
            }
        })
    }

    /**
     * Disables stylesheets limited to small screens, removes mobile class names from the root and
     * body, and rewrites an existing viewport meta tag. The function runs immediately and returns
     * nothing.
     */
    private fun getForceDesktopJS(): String {
        return """
        (function() {
            var mobileCss = document.querySelectorAll('link[media*="only screen and (max-width"], link[media*="screen and (max-device-width"]');
            for (var i = 0; i < mobileCss.length; i++) {
                mobileCss[i].disabled = true;
            }
            document.documentElement.classList.remove('mobile', 'mobile-view', 'mobile-site');
            document.body.classList.remove('mobile', 'mobile-view', 'mobile-site');
            var viewportMeta = document.querySelector('meta[name="viewport"]');
            if (viewportMeta) {
                viewportMeta.content = 'width=device-width, initial-scale=1.0, maximum-scale=1.0';
            }
        })();
        """.trimIndent()
    }

    /**
     * Logs, shows the message in the status line and shows a long toast, without closing the
     * activity.
     */
    private fun showError(message: String) {
        TradeLogManager.error(this, message)
        statusText.text = message
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * The toast is queued before finish, so it stays visible after the activity closes.
     */
    private fun showErrorAndFinish(message: String) {
        showError(message)
        finish()
    }

    /**
     * Offers MetaTraderActivity with FORCE_UPDATE set. Both buttons finish this activity, but the
     * dialog can still be dismissed without a choice.
     */
    private fun showErrorAndPromptCredentials(message: String) {
        TradeLogManager.error(this, message)
        statusText.text = message

        AlertDialog.Builder(this)
            .setTitle("Credentials Error")
            .setMessage("$message\nWould you like to add credentials now?")
            .setPositiveButton("Add Credentials") { _, _ ->
                val intent = Intent(this, MetaTraderActivity::class.java)
                intent.putExtra("FORCE_UPDATE", true)
                startActivity(intent)
                finish()
            }
            .setNegativeButton("Cancel") { _, _ ->
                finish()
            }
            .show()
    }

    /**
     * Fades the trademark text through three colours in a loop: each 2-second fade ends by
     * starting the next fade from the current colour.
     */
    private fun startTrademarkAnimation() {
        val colors = arrayOf(
            ContextCompat.getColor(this, R.color.accent_color),
            ContextCompat.getColor(this, R.color.status_green),
            ContextCompat.getColor(this, R.color.status_red)
        )

        colorAnimator = ValueAnimator.ofObject(
            ArgbEvaluator(),
            colors[0],
            colors[1]
        ).apply {
            duration = 2000
            addUpdateListener { animator ->
                trademarkText.setTextColor(animator.animatedValue as Int)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    val currentColor = trademarkText.currentTextColor
                    // Finds the colour the fade ended on. Example: ending on status_green (index
                    // 1) makes the next target status_red, and (2 + 1) % 3 wraps back to
                    // accent_color. An unmatched colour gives -1, which also leads to index 0.
                    val currentIndex = colors.indexOf(currentColor)
                    val nextIndex = (currentIndex + 1) % colors.size
                    // Restarts the same animator from inside its own end callback, which is why
                    // onDestroy must remove this listener before cancelling.
                    setObjectValues(trademarkText.currentTextColor, colors[nextIndex])
                    start()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
        }
        colorAnimator?.start()
    }

    /**
     * Stops the colour loop and releases the WebView, and a cleanup exception is logged instead of
     * thrown.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Without its listener, the cancelled animator's end no longer starts it again
        colorAnimator?.apply { removeAllListeners(); cancel() }
        try {
            // Navigates to a blank page and clears history and cache before destroy, so the
            // session page is unloaded before the WebView is released.
            webView?.let { wv ->
                wv.loadUrl("about:blank")
                wv.clearHistory()
                wv.clearCache(true)
                wv.destroy()
                TradeLogManager.info(this, "WebView cleaned up successfully")
            } ?: TradeLogManager.info(this, "WebView was null, no cleanup needed")
        } catch (e: Exception) {
            TradeLogManager.error(this, "Error cleaning up WebView: ${e.message}")
        }
        TradeLogManager.info(this, "TradingActivity destroyed")
    }
}
