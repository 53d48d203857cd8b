/*
 * Accessibility service that, once the system connects it, limits itself to notification,
 * window-state and content-change events from two listed packages and logs them. The volatile
 * static instance is set on connect and cleared on destroy. Other code can use it through
 * isServiceRunning or getInstance to reach the live service. Notification events are the only ones
 * whose text is read, and that text is joined and logged with no further action.
 */
package com.velmeza.itradebot

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.util.Log
import android.view.accessibility.AccessibilityEvent

class TradingAccessibilityService : AccessibilityService() {

    private val TAG = "TradingAccessibilityService"

    companion object {
        /**
         * Volatile so that other threads calling isServiceRunning see writes made by the service
         * lifecycle.
         */
        @Volatile
        private var instance: TradingAccessibilityService? = null

        /**
         * True only between onServiceConnected and onDestroy.
         */
        fun isServiceRunning(): Boolean = instance != null

        fun getInstance(): TradingAccessibilityService? = instance
    }

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
        Log.d(TAG, "\u2705 Accessibility Service Connected")

        // Configure the accessibility service
        val info = AccessibilityServiceInfo().apply {
            // Monitor these event types
            eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED or
                    // The event types are combined into one bitmask, and onAccessibilityEvent
                    // handles these three by name.
                    AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED or
                    AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED

            // Feedback type
            feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC

            // Only monitor MT4/MT5 packages
            packageNames = arrayOf(
                "com.metaquotes.metatrader4",
                "com.metaquotes.metatrader5"
            )

            // Notification timeout
            notificationTimeout = 100

            // Flags
            flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS or
                    // Also reports views marked not important and view resource ids, and lets the
                    // service reach interactive windows.
                    AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS or
                    AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS
        }

        // Assigning serviceInfo applies this configuration at runtime. The packageNames filter
        // means events from other apps are not delivered, and notificationTimeout spaces out
        // events of the same type by at least 100 ms.
        serviceInfo = info
        Log.d(TAG, "Service configured for MT4/MT5 monitoring")
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        // Null events are ignored.
        if (event == null) return

        when (event.eventType) {
            // Only notification events get further processing, and the other branches just log.
            AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED -> {
                handleNotificationEvent(event)
            }
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED -> {
                Log.d(TAG, "Window changed: ${event.packageName}")
            }
            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED -> {
                Log.d(TAG, "Content changed: ${event.packageName}")
            }
            else -> {
                Log.d(TAG, "Other event type: ${event.eventType}")
            }
        }
    }

    private fun handleNotificationEvent(event: AccessibilityEvent) {
        try {
            // A null package name becomes an empty string, which fails both substring checks and
            // is logged as not matching.
            val packageName: String = event.packageName?.toString() ?: ""
            Log.d(TAG, "\ud83d\udce2 Notification from: $packageName")

            // Check if it's from MetaTrader
            if (packageName.contains("metatrader4") || packageName.contains("metatrader5")) {
                // The check is a substring match, so any package name containing either fragment
                // passes.
                Log.d(TAG, "\u2705 MetaTrader notification detected!")

                // The event text parts are joined with spaces, and a null text list gives an empty
                // string.
                val notificationText = event.text?.joinToString(" ") ?: ""

                Log.d(TAG, "Notification text: $notificationText")
            } else {
                Log.d(TAG, "\u274c Notification not from MetaTrader")
            }
        } catch (e: Exception) {
            // Any exception while reading the event is logged and swallowed, so the service keeps
            // running.
            Log.e(TAG, "Error handling notification: ${e.message}", e)
        }
    }

    override fun onInterrupt() {
        Log.d(TAG, "\u26a0\ufe0f Accessibility Service Interrupted")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared after super.onDestroy so isServiceRunning reports false once the service is
        // gone.
        instance = null
        Log.d(TAG, "\u274c Accessibility Service Destroyed")
    }
}
