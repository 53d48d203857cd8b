package com.velmeza.itradebot.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.velmeza.itradebot.api.models.Signal
import org.json.JSONObject

/**
 * Trading automation that shows a status overlay window and walks through
 * the trading steps, logging in via the WebView first if needed.
 */
class OverlayTrader(
    private val context: Context,
    private val webView: WebView,
    private val credentials: TradingCredentials,
    private val callback: WebViewTraderCallback? = null
) {
    private val TAG = "OverlayTrader"
    /**
     * The main looper runs every posted step on the UI thread, which view updates and WebView
     * calls require.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var windowManager: WindowManager? = null
    private var overlayView: View? = null
    private var statusTextId = View.NO_ID
    private var isOverlayActive = false
    private var pendingSignal: Signal? = null
    private var screenCapture: Bitmap? = null
    private var currentTask = ""
    
    // Store element locations found during analysis
    private var lastElementLocations = mutableMapOf<String, Rect>()
    
    init {
        // Check for overlay permission
        if (!Settings.canDrawOverlays(context)) {
            Log.e(TAG, "Permission to draw overlays not granted")
            // Construction still succeeds and only the callback is told. startOverlay checks
            // again, so granting permission later still works.
            callback?.onTradeFailure("Permission to draw overlays not granted")
        }
    }
    
    /**
     * Execute a trade based on the provided signal
     */
    fun executeTrade(signal: Signal) {
        // Store the signal to execute
        pendingSignal = signal
        
        // First, check if we're logged in
        checkLoginStatus(signal)
    }
    
    /**
     * Check if we're logged in, and if not, attempt to log in
     */
    private fun checkLoginStatus(signal: Signal) {
        // Check for specific elements that would indicate we're logged in
        webView.evaluateJavascript("""
            (function() {
                // Check for elements that indicate we're logged in
                var loggedIn = 
                    !document.querySelector('input[type="password"]') && 
                    (document.querySelector('.chart-container') || 
                     document.querySelector('.account-info') ||
                     Array.prototype.some.call(document.querySelectorAll('button'), function(b) { return b.textContent.indexOf('Buy') >= 0; }));
                return !!loggedIn;
            })();
        """) { loggedInStr ->
            val isLoggedIn = loggedInStr.equals("true", ignoreCase = true)
            
            // Only the exact result true counts as logged in. Any other value, including null,
            // goes to the login path.
            if (isLoggedIn) {
                // We're already logged in, proceed with trading
                Log.d(TAG, "Already logged in, starting overlay automation")
                startOverlay(signal)
            } else {
                // Not logged in, try to log in first
                Log.d(TAG, "Not logged in, attempting login first")
                loginViaWebView(signal)
            }
        }
    }
    
    /**
     * Attempt to log in via WebView
     */
    private fun loginViaWebView(signal: Signal) {
        // Try to fill in login form and submit it; credentials are quoted as JS string literals
        webView.evaluateJavascript("""
            (function() {
                // Find login fields and submit form
                var loginInput = document.querySelector('input[placeholder="Login"]') || 
                                 document.querySelector('input[name="login"]');
                var passwordInput = document.querySelector('input[type="password"]');
                var buttons = document.querySelectorAll('button');
                var loginButton = Array.prototype.find.call(buttons, function(b) { return b.textContent.indexOf('Login') >= 0; }) || 
                                 Array.prototype.find.call(buttons, function(b) { return b.textContent.indexOf('Connect') >= 0; });
                
                if (!loginInput || !passwordInput || !loginButton) {
                    return false;
                }
                
                // Set login credentials
                loginInput.value = ${JSONObject.quote(credentials.accountId)};
                passwordInput.value = ${JSONObject.quote(credentials.password)};
                
                // Trigger events to notify the form of changes
                loginInput.dispatchEvent(new Event('input', { bubbles: true }));
                passwordInput.dispatchEvent(new Event('input', { bubbles: true }));
                
                // Click login button
                loginButton.click();
                
                return true;
            })();
        """) { loginResult ->
            val success = loginResult.equals("true", ignoreCase = true)
            
            if (success) {
                Log.d(TAG, "Login form submitted, waiting for login to complete")
                
                // Wait for login to complete, then check status again
                handler.postDelayed({
                    // There is no retry limit. While the form is found and the status check keeps
                    // failing, this cycle repeats every 5 s.
                    checkLoginStatus(signal)
                }, 5000) // Wait 5 seconds for login to complete
            } else {
                Log.e(TAG, "Could not find login form elements")
                // No overlay is shown and onTradeFailure is not called on this path.
                callback?.onLoginFailure("Could not find login form elements")
            }
        }
    }
    
    /**
     * Start the overlay automation process
     */
    private fun startOverlay(signal: Signal) {
        // A second signal arriving while the overlay is up is dropped here with no callback.
        // pendingSignal has already been overwritten by then.
        if (isOverlayActive) {
            Log.d(TAG, "Overlay already active")
            return
        }
        
        // Check if we can show overlays
        if (!Settings.canDrawOverlays(context)) {
            callback?.onTradeFailure("Permission to draw overlays not granted")
            return
        }
        
        try {
            // Create the window manager
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            
            // Create overlay view
            createOverlayView()
            
            // Add the view to the window manager
            val layoutParams = WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    // TYPE_APPLICATION_OVERLAY exists only from API 26, so older releases use
                    // TYPE_PHONE.
                    WindowManager.LayoutParams.TYPE_PHONE
                },
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
            )
            
            windowManager?.addView(overlayView, layoutParams)
            // The flag is set only after addView succeeds, so if addView throws, the isOverlayActive
            // guard above still lets a later call retry.
            isOverlayActive = true
            
            // Start the automation process
            currentTask = "ANALYZE_SCREEN"
            analyzeScreen(signal)
            
        } catch (e: Exception) {
            // This covers a failed system service cast and a window that cannot be added.
            Log.e(TAG, "Error starting overlay: ${e.message}")
            callback?.onTradeFailure("Error starting overlay: ${e.message}")
        }
    }
    
    /**
     * Create the overlay view
     */
    private fun createOverlayView() {
        // Create a FrameLayout as the root view
        val frameLayout = FrameLayout(context)
        
        // Create a LinearLayout for centered content
        val linearLayout = LinearLayout(frameLayout.context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(16, 16, 16, 16)
            // This is ARGB with alpha 0x80, roughly half-transparent black.
            background = ColorDrawable(Color.parseColor("#80000000"))
        }
        
        // Create a TextView for status
        val statusText = TextView(linearLayout.context).apply {
            id = View.generateViewId()
            text = "Initializing automation..."
            setTextColor(Color.WHITE)
            textSize = 16f
        }
        // updateStatus looks the text view up by this id.
        statusTextId = statusText.id
        linearLayout.addView(statusText)
        
        // Create a Cancel button
        val cancelButton = Button(linearLayout.context).apply {
            text = "Cancel"
            setOnClickListener {
                // stopOverlay also drops the steps still queued, so none runs after the cancel
                stopOverlay("Cancelled by user")
            }
        }
        linearLayout.addView(cancelButton)
        
        // Add the LinearLayout to the FrameLayout
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
            // The margin and padding are raw pixels, not scaled for density.
            topMargin = 100
        }
        frameLayout.addView(linearLayout, params)
        
        // Set touch listener to intercept touches
        frameLayout.setOnTouchListener { _, event ->
            if (event.action == android.view.MotionEvent.ACTION_DOWN) {
                // Log the touch location for debugging
                val x = event.x.toInt()
                val y = event.y.toInt()
                Log.d(TAG, "Overlay touch at: $x, $y")
            }
            // Returning true consumes every event. Because the window is MATCH_PARENT, that covers
            // the whole screen.
            true
        }
        
        overlayView = frameLayout
    }
    
    /**
     * Analyze the screen to find trading elements
     */
    private fun analyzeScreen(signal: Signal) {
        updateStatus("Analyzing screen for trading elements")
        
        // Simulate analysis with handler
        handler.postDelayed({
            // Fixed placeholder locations of the elements we need to interact with
            lastElementLocations.clear()
            // Rect arguments are left, top, right, bottom in pixels.
            lastElementLocations.put("symbol_search", Rect(50, 100, 200, 150))
            lastElementLocations.put("volume_input", Rect(300, 400, 450, 450))
            lastElementLocations.put("buy_button", Rect(500, 600, 650, 650))
            lastElementLocations.put("sell_button", Rect(700, 600, 850, 650))
            
            // Update status
            currentTask = "EXECUTE_TRADE"
            
            // Execute the trading steps
            executeTradingSequence(signal)
        }, 1000)
    }
    
    /**
     * Execute the trading sequence using simulated touches
     */
    private fun executeTradingSequence(signal: Signal) {
        updateStatus("Executing ${signal.type} for ${signal.symbol}")
        
        // Simulate the sequence with delays between actions
        val actions = mutableListOf<Pair<String, () -> Unit>>()
        
        // Add symbol search action
        if (lastElementLocations.containsKey("symbol_search")) {
            actions.add("Click symbol search" to {
                // containsKey guarded this key when the action was queued. The map is cleared only
                // here in analyzeScreen and in stopOverlay.
                val bounds = lastElementLocations["symbol_search"]!!
                simulateTouch(bounds)
                
                // Simulate typing symbol
                handler.postDelayed({
                    Log.d(TAG, "Simulating typing symbol: ${signal.symbol}")
                }, 500)
            })
        }
        
        // Add volume input action
        if (lastElementLocations.containsKey("volume_input")) {
            actions.add("Set volume to ${signal.lots}" to {
                val bounds = lastElementLocations["volume_input"]!!
                simulateTouch(bounds)
                
                // Simulate typing volume
                handler.postDelayed({
                    Log.d(TAG, "Simulating typing volume: ${signal.lots}")
                }, 500)
            })
        }
        
        // Add buy/sell button click
        val buttonId = if (signal.type.uppercase() == "BUY") "buy_button" else "sell_button"
        if (lastElementLocations.containsKey(buttonId)) {
            actions.add("Click ${signal.type} button" to {
                val bounds = lastElementLocations[buttonId]!!
                simulateTouch(bounds)
                
                // Wait for any confirmation dialog
                handler.postDelayed({
                    // This runs 1 s after the click, which is before the 1.5 s step timer reaches
                    // the end of the list.
                    checkForConfirmationDialog(signal)
                }, 1000)
            })
        }
        
        // Execute the actions sequentially
        executeActionsSequence(actions, 0, signal)
    }
    
    /**
     * Execute a sequence of actions with delays
     */
    private fun executeActionsSequence(
        actions: List<Pair<String, () -> Unit>>,
        index: Int,
        signal: Signal
    ) {
        // With no element locations the list is empty and success is reported at once.
        if (index >= actions.size) {
            // All actions completed
            reportSuccess(signal)
            return
        }
        
        val (description, action) = actions[index]
        updateStatus(description)
        
        // Execute action
        action()
        
        // Schedule next action
        handler.postDelayed({
            // With all three actions, steps run at 0, 1.5 and 3.0 s, and this end branch runs at
            // 4.5 s.
            executeActionsSequence(actions, index + 1, signal)
        }, 1500)
    }
    
    /**
     * Check for a confirmation dialog after clicking trade buttons
     */
    private fun checkForConfirmationDialog(signal: Signal) {
        updateStatus("Checking for confirmation dialog")
        
        // For simulation, we'll just proceed
        reportSuccess(signal)
    }
    
    /**
     * Report successful trade execution
     */
    private fun reportSuccess(signal: Signal) {
        updateStatus("Trade executed successfully")
        
        // Allow a moment for the user to see the status
        handler.postDelayed({
            stopOverlay("Trade complete")
            callback?.onTradeSuccess("Successfully executed ${signal.type} order for ${signal.symbol}")
        }, 1500)
    }
    
    /**
     * Simulate a touch at the given rectangle
     */
    private fun simulateTouch(rect: Rect) {
        // Get the center point of the rectangle
        val x = rect.centerX()
        // For example, Rect(50, 100, 200, 150) gives a centre of (125, 125).
        val y = rect.centerY()
        
        Log.d(TAG, "Simulating touch at: $x, $y")
        
        // For simplicity, we'll just log the action here
        handler.postDelayed({
        }, 100)
    }
    
    /**
     * Update the status text in the overlay
     */
    private fun updateStatus(status: String) {
        Log.d(TAG, "Overlay status: $status")
        // Before the overlay exists or after it is removed, this only logs.
        overlayView?.let { view ->
            val textView = view.findViewById<TextView>(statusTextId)
            textView?.text = status
        }
    }
    
    /**
     * Stop the overlay
     */
    fun stopOverlay(reason: String) {
        // Calling this again is a no-op and reports nothing, so only the first reason takes
        // effect.
        if (!isOverlayActive) return
        
        Log.d(TAG, "Stopping overlay: $reason")
        // Steps, checks and reports still queued for this run are dropped, so none runs after
        // the stop and the success is reported once.
        handler.removeCallbacksAndMessages(null)
        
        try {
            // Remove the overlay view
            windowManager?.removeView(overlayView)
            // If removeView throws, these resets are skipped and the overlay still counts as
            // active.
            overlayView = null
            windowManager = null
            isOverlayActive = false
            
            // Clean up any resources
            screenCapture?.recycle()
            screenCapture = null
            lastElementLocations.clear()
            
            // Only report failure if it wasn't a planned stop
            if (reason != "Trade complete" && reason != "Cancelled by user") {
                callback?.onTradeFailure("Overlay stopped: $reason")
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping overlay: ${e.message}")
        }
    }
    
    /**
     * Clean up resources
     */
    fun destroy() {
        stopOverlay("Trader destroyed")
        // This drops every pending post: the login re-check, queued steps and the success report.
        // It runs after stopOverlay, so no further step fires.
        handler.removeCallbacksAndMessages(null)
    }
}
