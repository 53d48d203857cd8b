/*
 * Runs as a sticky foreground service that takes product and API settings from its start intent,
 * drives a SignalListener, and turns each incoming trading signal into a TradingActivity launch.
 * Each start first posts a basic notification under NOTIFICATION_ID. It then loads the product
 * image and logo in the background and starts listening, and every later status change rebuilds
 * the notification with Stop and View Details actions under the same id. Signals arrive through
 * onNewSignal, are saved to history, filtered against the SymbolsManager preferences, and
 * forwarded with a per-symbol trade count and lot size. Errors arrive through onError, which
 * counts failures since the last signal and stops the service at MAX_ERROR_COUNT, while status
 * text goes out both through the companion's static callback and as an ACTION_SIGNAL_UPDATE
 * broadcast.
 */
package com.velmeza.itradebot.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.util.Base64
import android.util.Log
import androidx.core.app.NotificationCompat
import com.velmeza.itradebot.MainActivity
import com.velmeza.itradebot.TradingActivity
import com.velmeza.itradebot.api.ApiService
import com.velmeza.itradebot.api.SignalCallback
import com.velmeza.itradebot.api.SignalListener
import com.velmeza.itradebot.api.models.Signal
import com.velmeza.itradebot.utils.NotificationActionReceiver
import com.velmeza.itradebot.utils.SignalHistoryManager
import com.velmeza.itradebot.utils.SymbolsManager
import com.velmeza.itradebot.utils.TradeLogManager
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements SignalCallback so the SignalListener created in onStartCommand reports signals to
 * onNewSignal and failures to onError.
 */
class SignalListenerService : Service(), SignalCallback {
    private val TAG = "SignalListenerService"
    private val CHANNEL_ID = "trading_signals_channel"
    private val NOTIFICATION_ID = 1001
    
    private val MAX_ERROR_COUNT = 5
    /**
     * Counts onError calls since the last signal received; onNewSignal resets it to 0, and
     * reaching MAX_ERROR_COUNT stops the service.
     */
    private var apiErrorCount = 0
    private var lastErrorMessage = ""
    
    private var signalListener: SignalListener? = null
    private var apiCode: String? = null
    private var productId: Int = 0
     var productName: String? = null
    private var productDescription: String? = null
    private var productImageUrl: String? = null
    private var productLogoUrl: String? = null
    /**
     * Filled by loadProductImagesAsync; they stay null until a load finishes or when it fails, and
     * notifications are then built without a large icon.
     */
    private var productBitmap: Bitmap? = null
    private var logoBitmap: Bitmap? = null
    /**
     * Holds the latest image-loading coroutine so onDestroy can cancel it.
     */
    private var imageJob: Job? = null
    
    /**
     * Created in onCreate, which runs before any onStartCommand, so later methods use them without
     * an initialization check.
     */
    private lateinit var symbolsManager: SymbolsManager
    private lateinit var signalHistoryManager: SignalHistoryManager

    companion object {
        const val EXTRA_SIGNAL_INFO = "signal_info"
        const val ACTION_SIGNAL_UPDATE = "com.velmeza.aimobile.SIGNAL_UPDATE"
        const val ACTION_STOP_SERVICE = "com.velmeza.aimobile.STOP_SERVICE"
        const val ACTION_SHOW_DETAILS = "com.velmeza.aimobile.SHOW_DETAILS"
        
        /**
         * Kept in the companion, so there is one callback for the whole process; setting a new one
         * replaces the old, and broadcastSignalUpdate invokes it alongside the system broadcast.
         */
        private var signalUpdateListener: ((String) -> Unit)? = null
        
        fun setSignalUpdateListener(listener: (String) -> Unit) {
            signalUpdateListener = listener
        }
        
        fun removeSignalUpdateListener() {
            signalUpdateListener = null
        }
    }

    /**
     * Runs once per service instance, before the first onStartCommand, so the channel exists
     * before startForeground posts on CHANNEL_ID on Android 8.0 and later.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service created")
        
        symbolsManager = SymbolsManager(this)
        Log.d(TAG, "SymbolsManager initialized")
        
        signalHistoryManager = SignalHistoryManager(this)
        Log.d(TAG, "SignalHistoryManager initialized")
        
        createNotificationChannel()
    }

    /**
     * Runs on every start request, so the settings below are re-read each time while the
     * SignalListener is kept. START_STICKY lets the system restart the service after it is killed,
     * possibly with a null intent; the defaults here then apply: product id 0, no API code, and
     * the name "Trading Robot".
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "Service started")
        
        apiCode = intent?.getStringExtra("API_CODE")
        productId = intent?.getIntExtra("PRODUCT_ID", 0) ?: 0
        // Blank values fall back after trimming: a name of "  " trims to "" and becomes "Trading
        // Robot".
        val newProductName = intent?.getStringExtra("PRODUCT_NAME")?.trim()?.takeIf { it.isNotEmpty() } ?: "Trading Robot"
        productDescription = intent?.getStringExtra("PRODUCT_DESCRIPTION")
        productImageUrl = intent?.getStringExtra("PRODUCT_IMAGE")
        productLogoUrl = intent?.getStringExtra("PRODUCT_LOGO")
        
        Log.d(TAG, "Received intent with Product ID: $productId, Product Name: '$newProductName', Description: '$productDescription', Image URL: '$productImageUrl', Logo URL: '$productLogoUrl'")

        // Both branches store the new name; they differ only in what they log.
        if (this.productName != newProductName) {
            Log.d(TAG, "Product name changed from '${this.productName}' to '$newProductName'")
            this.productName = newProductName
        } else {
            this.productName = newProductName
            Log.d(TAG, "Product name set to: '${this.productName}'")
        }

        // Khởi tạo SignalListener hoặc cập nhật productName
        if (signalListener == null) {
            Log.d(TAG, "Creating SignalListener with productName: '$productName'")
            // The listener is built once per service instance; repeated starts only pass it the
            // new name, which is non-null here because it was assigned just above.
            signalListener = SignalListener(this, this, productName ?: "Trading Robot")
        } else {
            Log.d(TAG, "SignalListener already exists, updating productName to: '$productName'")
            signalListener?.updateProductName(productName!!)
        }

        // Set API Code ngay nếu có
        if (!apiCode.isNullOrEmpty()) {
            Log.d(TAG, "Setting API key, productName: '$productName'")
            // The key is set on the shared ApiService here and again on the listener further down.
            ApiService.apiKey = apiCode!!
        }

        // Promotes the service to the foreground before the slower image load and listener start;
        // later updateNotification calls reuse NOTIFICATION_ID and replace this notification.
        startForeground(NOTIFICATION_ID, createBasicNotification("Starting trading signal service for productName: '$productName'"))

        // Load product images asynchronously
        loadProductImagesAsync()

        // Bắt đầu lắng nghe tín hiệu ngay
        try {
            if (!apiCode.isNullOrEmpty()) {
                signalListener?.setApiKey(apiCode!!)
                Log.d(TAG, "Successfully set API key on SignalListener, productName: '$productName'")
            }
            
            // Log selected symbols configuration
            logSelectedSymbols()
            
            Log.d(TAG, "Starting signal listener for productName: '$productName'")
            // An exception while configuring or starting the listener is caught below, logged,
            // shown in the notification, and stops the service; START_STICKY is still returned.
            signalListener?.startListening(5)
            val statusMsg = "Actively monitoring for trading signals for productName: '$productName'"
            updateNotification(statusMsg)
            broadcastSignalUpdate(statusMsg)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start signal listener: ${e.message}, productName: '$productName'", e)
            TradeLogManager.error(this, "Failed to start signal listener: ${e.message}")
            updateNotification("Error: Signal service failed to start for productName: '$productName'")
            stopSelf()
        }

        return START_STICKY
    }

    /**
     * Log which symbols are configured for trading
     */
    private fun logSelectedSymbols() {
        try {
            // Three cases in priority order: useAllSymbols wins even if a list is stored, then a
            // non-empty list, otherwise a warning that nothing will trade. Failures are only
            // logged, so a preferences error does not interrupt the start sequence.
            val prefs = symbolsManager.getSymbolPreferences()
            val selectedSymbols = prefs.selectedSymbols
            
            if (prefs.useAllSymbols) {
                Log.d(TAG, "Symbol Filter: Trading ALL symbols (useAllSymbols=true)")
                TradeLogManager.info(this, "Trading bot active for ALL symbols")
            } else if (selectedSymbols.isNotEmpty()) {
                Log.d(TAG, "Symbol Filter: Trading only selected symbols (${selectedSymbols.size}): ${selectedSymbols.joinToString(", ")}")
                TradeLogManager.info(this, "Trading bot active for ${selectedSymbols.size} symbols: ${selectedSymbols.joinToString(", ")}")
            } else {
                Log.w(TAG, "Symbol Filter: No symbols selected! Bot will not execute any trades.")
                TradeLogManager.warning(this, "WARNING: No symbols selected! Bot will not execute any trades.")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error logging selected symbols: ${e.message}", e)
        }
    }

    /**
     * Check if a symbol is in the selected symbols list
     */
    private fun isSymbolSelected(symbol: String): Boolean {
        // Preferences are re-read on every call, so changes apply to the next signal without
        // restarting the service. Matching is exact equality against the stored list, and any
        // exception answers false, so the signal is skipped rather than traded.
        return try {
            val prefs = symbolsManager.getSymbolPreferences()
            val useAllSymbols = prefs.useAllSymbols
            val selectedSymbols = prefs.selectedSymbols
            
            if (useAllSymbols) {
                Log.d(TAG, "Symbol '$symbol' accepted (useAllSymbols=true)")
                true
            } else {
                val isSelected = selectedSymbols.contains(symbol)
                Log.d(TAG, "Symbol '$symbol' ${if (isSelected) "IS" else "IS NOT"} in selected list")
                isSelected
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking if symbol is selected: ${e.message}", e)
            false
        }
    }

    private fun loadProductImagesAsync() {
        // Runs on the IO dispatcher because both branches may block on network reads or decoding.
        // The image and then the logo load one after the other; a failure in one is logged and
        // does not stop the other.
        imageJob = CoroutineScope(Dispatchers.IO).launch {
            Log.d(TAG, "Loading product images for productName: '$productName'")
            productImageUrl?.takeIf { it.isNotEmpty() }?.let { url ->
                try {
                    // A data URL such as "data:image/png;base64,XYZ" is decoded in place, taking
                    // everything after "base64," as the payload; any other string is opened as a
                    // URL and streamed into BitmapFactory. An undecodable image leaves the bitmap
                    // null, while a malformed URL or invalid Base64 throws and is caught below.
                    productBitmap = if (url.startsWith("data:image")) {
                        val base64 = url.substringAfter("base64,")
                        val decodedBytes = Base64.decode(base64, Base64.DEFAULT)
                        BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                    } else {
                        val connection = URL(url).openConnection()
                        connection.getInputStream().use { BitmapFactory.decodeStream(it) }
                    }
                    Log.d(TAG, if (url.startsWith("data:image")) "Successfully loaded base64 product image, productName: '$productName'" else "Successfully loaded product image from URL: $url, productName: '$productName'")
                } catch (e: Exception) {
                    Log.e(TAG, "Error loading product image: ${e.message}, productName: '$productName'")
                }
            } ?: run {
                Log.w(TAG, "No product image URL provided, productName: '$productName'")
            }

            productLogoUrl?.takeIf { it.isNotEmpty() }?.let { url ->
                try {
                    // Same decoding rules as the product image above.
                    logoBitmap = if (url.startsWith("data:image")) {
                        val base64 = url.substringAfter("base64,")
                        val decodedBytes = Base64.decode(base64, Base64.DEFAULT)
                        BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                    } else {
                        val connection = URL(url).openConnection()
                        connection.getInputStream().use { BitmapFactory.decodeStream(it) }
                    }
                    Log.d(TAG, if (url.startsWith("data:image")) "Successfully loaded base64 product logo, productName: '$productName'" else "Successfully loaded product logo from URL: $url, productName: '$productName'")
                } catch (e: Exception) {
                    Log.e(TAG, "Error loading product logo: ${e.message}, productName: '$productName'")
                }
            } ?: run {
                Log.w(TAG, "No product logo URL provided, productName: '$productName'")
            }

            // Reposts on the main thread once both loads end, so the notification picks up
            // whichever bitmaps are now loaded.
            withContext(Dispatchers.Main) {
                updateNotification("Connected and monitoring for trading signals for productName: '$productName'")
            }
        }
    }

    /**
     * Stops the listener and announces the stop; exceptions in that step are logged so
     * super.onDestroy still runs.
     */
    override fun onDestroy() {
        Log.d(TAG, "Service destroyed, productName: '$productName'")
        TradeLogManager.info(this, "Signal monitoring service stopped")
        // A load still running posts no notification after the service is gone.
        imageJob?.cancel()
        
        try {
            signalListener?.stopListening()
            broadcastSignalUpdate("Service stopped for productName: '$productName'")
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping signal listener: ${e.message}, productName: '$productName'", e)
        }
        
        super.onDestroy()
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Order matters: the error count resets first, and the signal goes to history before
     * filtering, so skipped signals still appear there; a failed save is logged and does not block
     * trading.
     */
    override fun onNewSignal(signal: Signal) {
        Log.d(TAG, "New signal received: ${signal.symbol} - ${signal.type}, comment='${signal.comment}', productName: '$productName'")
        
        // Reset API error count on successful signal received
        apiErrorCount = 0
        
        // Save signal to history immediately regardless of whether it will be traded
        try {
            signalHistoryManager.saveSignal(signal)
            Log.d(TAG, "Signal saved to history: ${signal.symbol} ${signal.type}")
        } catch (e: Exception) {
            Log.e(TAG, "Error saving signal to history: ${e.message}", e)
        }
        
        // Filter signals by selected symbols
        if (!isSymbolSelected(signal.symbol)) {
            val skipMsg = "Signal SKIPPED: ${signal.symbol} is not in selected symbols list"
            Log.w(TAG, skipMsg)
            TradeLogManager.warning(this, skipMsg)
            
            val notifMsg = "Signal received but skipped: ${signal.symbol} (not selected)"
            updateNotification(notifMsg)
            broadcastSignalUpdate(notifMsg)
            // Returning here means no trade-count lookup and no activity launch for unselected
            // symbols.
            return
        }
        
        Log.d(TAG, "✅ Signal ACCEPTED: ${signal.symbol} is in selected symbols")
        
        // Log which symbol is being traded
        TradeLogManager.info(this, "Processing signal: ${signal.symbol} ${signal.type}")
        
        val notificationContent = "New signal: ${signal.symbol} ${signal.type} at ${signal.price} for productName: '$productName'"
        updateNotification(notificationContent)
        broadcastSignalUpdate(notificationContent)
        
        // Get trade count for this symbol
        val symbolPrefs = symbolsManager.getSymbolPreferences()
        // Symbols without a configured count trade once; this includes symbols accepted only
        // because useAllSymbols is on and that have no entry.
        val tradeCount = symbolPrefs.symbolTrades[signal.symbol] ?: 1
        Log.d(TAG, "Symbol ${signal.symbol} configured for $tradeCount trade(s)")
        TradeLogManager.info(this, "Executing $tradeCount trade(s) for ${signal.symbol}")
        
        // Each signal field travels as an intent extra; FLAG_ACTIVITY_NEW_TASK is needed because
        // the activity is started from a service context rather than from an activity.
        try {
            // Launch trading activity with signal details
            val tradingIntent = Intent(this, TradingActivity::class.java).apply {
                putExtra("SIGNAL_ID", signal.id)
                putExtra("SYMBOL", signal.symbol)
                putExtra("TRADE_TYPE", signal.type)
                putExtra("ENTRY_PRICE", signal.price)
                putExtra("TAKE_PROFIT", signal.tp)
                putExtra("STOP_LOSS", signal.sl)
                // The lot size set for the symbol on the Pairs screen; in trade-all mode the signal's own.
                putExtra("LOT_SIZE", symbolPrefs.symbolLotSizes[signal.symbol]?.takeUnless { symbolPrefs.useAllSymbols } ?: signal.lots)
                putExtra("COMMENT", signal.comment)
                putExtra("TRADES", tradeCount)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // A failure to start the activity is caught below and shown in the notification; the
            // signal stays in history but is not retried.
            startActivity(tradingIntent)
            Log.d(TAG, "Launched TradingActivity with signal ID=${signal.id}, trades=$tradeCount, productName: '$productName'")
            TradeLogManager.success(this, "Trade execution started for ${signal.symbol}")
        } catch (e: Exception) {
            val errorMsg = "Error launching trading activity: ${e.message}"
            Log.e(TAG, "$errorMsg, productName: '$productName'", e)
            TradeLogManager.error(this, errorMsg)
            updateNotification("Error: Unable to process trading signal for productName: '$productName'")
        }
    }

    /**
     * Delivers the same text twice: directly to the in-process callback if one is registered, and
     * as an ACTION_SIGNAL_UPDATE broadcast carrying it under EXTRA_SIGNAL_INFO.
     */
    private fun broadcastSignalUpdate(signalInfo: String) {
        Log.d(TAG, "Broadcasting signal update: $signalInfo, productName: '$productName'")
        signalUpdateListener?.invoke(signalInfo)
        val intent = Intent(ACTION_SIGNAL_UPDATE).putExtra(EXTRA_SIGNAL_INFO, signalInfo)
        sendBroadcast(intent)
    }

    /**
     * Each call counts toward MAX_ERROR_COUNT until onNewSignal resets it. With the limit of 5,
     * the fifth error since the last signal shows the stop message and stops the service instead
     * of the normal error text.
     */
    override fun onError(message: String) {
        Log.e(TAG, "Signal listener error: $message, productName: '$productName'")
        TradeLogManager.error(this, "Signal service error: $message")
        
        apiErrorCount++
        lastErrorMessage = message
        
        // Long messages are cut to 50 characters: a 60-character message shows its first 50
        // followed by "...", while a 50-character one shows in full.
        val errorMessage = "Signal service error: ${message.take(50)}${if (message.length > 50) "..." else ""} for productName: '$productName'"
        
        if (apiErrorCount >= MAX_ERROR_COUNT) {
            val stopMessage = "Signal service stopped due to $MAX_ERROR_COUNT repeated errors for productName: '$productName'"
            updateNotification(stopMessage)
            broadcastSignalUpdate(stopMessage)
            TradeLogManager.error(this, stopMessage)
            stopSelf()
            return
        }
        
        updateNotification(errorMessage)
        broadcastSignalUpdate(errorMessage)
    }

    /**
     * Channels exist only on Android 8.0 (API 26) and later; on older versions the channel id
     * passed to the builder is ignored.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Trading Signals",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Notifications for trading signals and service status"
                setShowBadge(true)
                enableLights(true)
                enableVibration(true)
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
            Log.d(TAG, "Created notification channel, productName: '$productName'")
        }
    }

    /**
     * Minimal notification for the initial startForeground call: tapping it opens MainActivity,
     * but it has no action buttons and no large icon.
     */
    private fun createBasicNotification(contentText: String): Notification {
        val intent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(productName ?: "AiMobileEA - Trading Automation")
            .setContentText(contentText)
            .setSmallIcon(com.velmeza.itradebot.R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(true)
            .setAutoCancel(false)
            .setSubText("powered by AiMobileEA")

        return builder.build()
    }

    /**
     * Builds the full status notification on every update, so it reflects the current productName
     * and whichever bitmaps have loaded so far.
     */
    private fun createNotification(contentText: String): Notification {
        Log.d(TAG, "Creating notification with content: $contentText, productName: '$productName'")
        
        // Intent để mở MainActivity
        val mainIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val mainPendingIntent = PendingIntent.getActivity(
            this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Intent để dừng dịch vụ
        val stopIntent = Intent(this, NotificationActionReceiver::class.java).apply {
            action = ACTION_STOP_SERVICE
        }
        // Stop goes as a broadcast to NotificationActionReceiver rather than to the service
        // directly.
        val stopPendingIntent = PendingIntent.getBroadcast(
            this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Intent để xem chi tiết
        val detailsIntent = Intent(this, MainActivity::class.java).apply {
            action = ACTION_SHOW_DETAILS
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 1 and the distinct action keep this PendingIntent separate from the tap
        // PendingIntent with code 0, so FLAG_UPDATE_CURRENT on one does not replace the other.
        val detailsPendingIntent = PendingIntent.getActivity(
            this, 1, detailsIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(productName ?: "AiMobileEA - Trading Automation")
            .setContentText(contentText)
            .setSmallIcon(com.velmeza.itradebot.R.drawable.ic_notification)
            .setContentIntent(mainPendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(true)
            .setAutoCancel(false)
            .setSubText("powered by AiMobileEA")
            .addAction(com.velmeza.itradebot.R.drawable.ic_stop, "Stop", stopPendingIntent)
            .addAction(com.velmeza.itradebot.R.drawable.ic_details, "View Details", detailsPendingIntent)

        // When both bitmaps are loaded, the logo is applied last and is the one shown.
        productBitmap?.let { builder.setLargeIcon(it) }
        logoBitmap?.let { builder.setLargeIcon(it) }

        return builder.build()
    }

    /**
     * Posting under NOTIFICATION_ID replaces the foreground notification rather than adding a
     * second one.
     */
    public fun updateNotification(contentText: String) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = createNotification(contentText)
        notificationManager.notify(NOTIFICATION_ID, notification)
        Log.d(TAG, "Updated notification with content: $contentText, productName: '$productName'")
    }
}
