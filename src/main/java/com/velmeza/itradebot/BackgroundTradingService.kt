/*
 * Runs one trading signal, received as intent extras, as one or more trades in a web trading
 * terminal hosted in a WebView. It runs as a foreground service and stops itself when the work is
 * done or anything fails. onCreate builds the credential and symbol managers and posts the
 * foreground notification. onStartCommand then validates the extras, chooses credentials and a
 * trade count, and stores the Signal before starting the WebView. From there, WebViewTrader drives
 * the work through the callback methods: a successful login leads to executeTrade, and each
 * success report is counted against the stored total. onDestroy tears the WebView down.
 */
package com.velmeza.itradebot

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import com.velmeza.itradebot.api.models.Signal
import com.velmeza.itradebot.utils.CredentialsManager
import com.velmeza.itradebot.utils.SymbolsManager
import com.velmeza.itradebot.utils.TradeLogManager
import com.velmeza.itradebot.utils.TradingCredentials
import com.velmeza.itradebot.utils.WebViewTrader
import com.velmeza.itradebot.utils.WebViewTraderCallback

class BackgroundTradingService : Service(), WebViewTraderCallback {
    private val TAG = "BackgroundTradingService"
    private val NOTIFICATION_CHANNEL_ID = "TradingServiceChannel"
    private val NOTIFICATION_ID = 1

    private lateinit var credentialsManager: CredentialsManager
    private lateinit var symbolsManager: SymbolsManager
    private var webView: WebView? = null
    private var webViewTrader: WebViewTrader? = null
    private var signal: Signal? = null
    private var selectedCredentialId: String? = null

    // Track number of trades to execute
    private var totalTradesToExecute: Int = 0
    /**
     * Both counters are reset on each start command. onTradeSuccess increments tradesExecuted and
     * stops the service once it reaches totalTradesToExecute.
     */
    private var tradesExecuted: Int = 0

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "BackgroundTradingService created")

        // If either manager constructor throws, the notification is never posted and the service
        // stops itself. The later credentialsManager access in onStartCommand sits inside its own
        // try block.
        try {
            credentialsManager = CredentialsManager(this)
            symbolsManager = SymbolsManager(this)
            startForegroundServiceNotification()
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing managers: ${e.message}")
            TradeLogManager.error(this, "Failed to initialize trading service: ${e.message}")
            stopSelf()
        }
    }

    private fun startForegroundServiceNotification() {
        // Notification channels exist only from API 26 onward. On older versions
        // NotificationCompat ignores the channel id passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Trading Service",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Channel for Background Trading Service"
            }
            getSystemService(NotificationManager::class.java).createNotificationChannel(serviceChannel)
        }

        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("Trading Service")
            .setContentText("Running background trade execution...")
            .setSmallIcon(android.R.drawable.ic_notification_overlay)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        // This promotes the service to the foreground with an ongoing notification, so it keeps
        // running while trades execute.
        startForeground(NOTIFICATION_ID, notification)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "BackgroundTradingService started")

        // With no intent there is no signal data, so the service stops without trading.
        if (intent == null) {
            Log.e(TAG, "Service started with null intent")
            TradeLogManager.error(this, "Service started with null intent")
            stopSelf()
            return START_NOT_STICKY
        }

        try {
            TradeLogManager.info(this, "Starting background trade execution...")

            selectedCredentialId = intent.getStringExtra("CREDENTIAL_ID")
            // Missing extras fall back to defaults. A signal id of 0, or an empty SYMBOL or
            // TRADE_TYPE, is rejected by the check below. Lot size defaults to 0.1 and the trade
            // count to 1.
            val signalId = intent.getLongExtra("SIGNAL_ID", 0)
            val symbol = intent.getStringExtra("SYMBOL") ?: ""
            val tradeType = intent.getStringExtra("TRADE_TYPE") ?: ""
            val entryPrice = intent.getDoubleExtra("ENTRY_PRICE", 0.0)
            val takeProfit = intent.getDoubleExtra("TAKE_PROFIT", 0.0)
            val stopLoss = intent.getDoubleExtra("STOP_LOSS", 0.0)
            val lotSize = intent.getDoubleExtra("LOT_SIZE", 0.1)
            val comment = intent.getStringExtra("COMMENT") ?: ""
            val trades = intent.getIntExtra("TRADES", 1)

            // An explicit CREDENTIAL_ID is looked up directly. Otherwise the first stored
            // credential is used, and if either lookup finds nothing the service stops.
            val credentials = if (selectedCredentialId != null) {
                credentialsManager.getCredentials(selectedCredentialId)
            } else {
                credentialsManager.getAllCredentials().firstOrNull()
            }

            if (credentials == null) {
                TradeLogManager.error(this, "No trading credentials found")
                stopSelf()
                return START_NOT_STICKY
            }

            // This stores the id actually chosen, so in the fallback case it holds the first
            // credential's id.
            selectedCredentialId = credentials.credentialId
            TradeLogManager.info(this, "Using credentials: ${credentials.platformType} - ${credentials.accountId}")

            // This check runs after the credential lookup, so a missing credential is reported
            // even when the signal data is also invalid.
            if (signalId <= 0 || symbol.isEmpty() || tradeType.isEmpty()) {
                TradeLogManager.error(this, "Invalid signal data")
                stopSelf()
                return START_NOT_STICKY
            }

            // Get symbol preferences to determine trade count
            val symbolPrefs = symbolsManager.getSymbolPreferences()
            // The comparison with true treats a null preference as unchecked. When unchecked, a
            // requested count of 250 becomes 100 and a count of 0 or below becomes 1.
            val tradeCount = if (symbolPrefs.useAllSymbols == true) {
                1  // Always 1 trade when "All Symbols" is checked
            } else {
                trades.coerceIn(1, 100)  // Use provided count when unchecked
            }

            totalTradesToExecute = tradeCount
            tradesExecuted = 0

            // The ticket reuses the signal id, and the timestamps are left empty because the
            // intent does not carry them.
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
                created_at = "",
                updated_at = ""
            )

            TradeLogManager.info(this, "Processing signal: $symbol $tradeType ($tradeCount trade${if (tradeCount > 1) "s" else ""})")

            // The outcome of loading and trading arrives through the WebViewTraderCallback methods
            // below, not as a return value here.
            setupBackgroundWebView(credentials)

        } catch (e: Exception) {
            Log.e(TAG, "Error in onStartCommand: ${e.message}", e)
            TradeLogManager.error(this, "Trade execution failed: ${e.message}")
            stopSelf()
        }

        // START_NOT_STICKY means the system will not recreate the service after killing it, so an
        // interrupted run is not resumed.
        return START_NOT_STICKY
    }

    private fun setupBackgroundWebView(credentials: TradingCredentials) {
        try {
            // A run still loading or trading from an earlier start command is ended first
            webView?.destroy()
            webView = WebView(applicationContext)

            webView?.let { wv ->
                val settings = wv.settings
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // This user agent makes the page see a Windows desktop browser rather than an
                // Android WebView.
                settings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36"
                settings.cacheMode = WebSettings.LOAD_DEFAULT

                // The service passes itself as the callback, so login and trade results come back
                // to the methods below.
                webViewTrader = WebViewTrader(wv, credentials, this)

                TradeLogManager.info(this, "Loading ${credentials.platformType} platform...")
                webViewTrader?.loadTradingTerminal()
            } ?: run {
                TradeLogManager.error(this, "Failed to create WebView")
                stopSelf()
            }

        } catch (e: Exception) {
            Log.e(TAG, "Error setting up WebView: ${e.message}", e)
            TradeLogManager.error(this, "Failed to initialize trading platform: ${e.message}")
            stopSelf()
        }
    }

    // ==================== WebViewTraderCallback Implementation ====================

    override fun onLoginSuccess() {
        try {
            // Without a stored signal there is nothing to trade, so a login alone ends the run.
            signal?.let {
                TradeLogManager.success(this, "Login successful, executing trade(s)...")
                // Pass trade count to executeTrade
                webViewTrader?.executeTrade(it, totalTradesToExecute)
            } ?: run {
                TradeLogManager.info(this, "Login successful")
                stopSelf()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onLoginSuccess: ${e.message}", e)
            TradeLogManager.error(this, "Trade execution failed after login: ${e.message}")
            stopSelf()
        }
    }

    override fun onLoginFailure(errorMessage: String) {
        TradeLogManager.error(this, "Login failed: $errorMessage")
        stopSelf()
    }

    override fun onTradeSuccess(message: String) {
        try {
            // For example, with a total of 3, the third success makes the count 3 and stops the
            // service. Using >= also stops it if more reports arrive than expected.
            tradesExecuted++
            TradeLogManager.success(this, "Trade $tradesExecuted/$totalTradesToExecute executed: $message")

            // Stop service after all trades completed
            if (tradesExecuted >= totalTradesToExecute) {
                TradeLogManager.success(this, "All $totalTradesToExecute trade(s) completed successfully")
                stopSelf()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onTradeSuccess: ${e.message}", e)
            stopSelf()
        }
    }

    override fun onTradeFailure(errorMessage: String) {
        TradeLogManager.error(this, "Trade failed: $errorMessage")
        // Stop service immediately on first trade failure
        stopSelf()
    }

    // ==================== Service Lifecycle ====================

    override fun onBind(intent: Intent?): IBinder? {
        // Returning null means clients cannot bind; the service runs only through start commands.
        return null
    }

    override fun onDestroy() {
        super.onDestroy()

        try {
            // The blank page is loaded first to replace the terminal before destroy.
            // clearCache(true) also removes the cached files on disk.
            webView?.apply {
                loadUrl("about:blank")
                clearHistory()
                clearCache(true)
                destroy()
            }
            // Nulling both references makes later null-safe calls such as
            // webViewTrader?.executeTrade do nothing.
            webView = null
            webViewTrader = null
        } catch (e: Exception) {
            Log.e(TAG, "Error cleaning up WebView: ${e.message}", e)
        }

        Log.d(TAG, "BackgroundTradingService destroyed")
    }
}
