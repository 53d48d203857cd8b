/*
 * Handles broadcasts from the app's notification actions and from device boot, choosing what to do
 * by the intent action. It can stop SignalListenerService and its notification, or open
 * MainActivity. After boot it opens MainActivity with an auto_start extra, but only when the
 * app_prefs flag allows it, and any action not listed is ignored. The companion helpers send
 * explicit broadcasts to this receiver class, so other components reach the same stop and
 * show-details branches through onReceive.
 */
package com.velmeza.itradebot.utils

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.velmeza.itradebot.MainActivity
import com.velmeza.itradebot.services.SignalListenerService

class NotificationActionReceiver : BroadcastReceiver() {
    private val TAG = "NotificationReceiver"
    
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "Received action: ${intent.action}")
        
        when (intent.action) {
            "com.velmeza.aimobile.STOP_SERVICE" -> {
                try {
                    // Stop the signal listener service
                    val serviceIntent = Intent(context, SignalListenerService::class.java)
                    context.stopService(serviceIntent)
                    
                    // Cancel the notification
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Cancels notification ID 1001, which has an effect only if the notification
                    // was posted with that same ID.
                    notificationManager.cancel(1001)
                    
                    Toast.makeText(context, "Signal service stopped", Toast.LENGTH_SHORT).show()
                    Log.d(TAG, "Stopping signal service from notification")
                } catch (e: Exception) {
                    Log.e(TAG, "Error stopping service: ${e.message}", e)
                    Toast.makeText(context, "Error stopping service", Toast.LENGTH_SHORT).show()
                }
            }
            "com.velmeza.aimobile.SHOW_DETAILS" -> {
                try {
                    // Launch the main activity
                    val launchIntent = Intent(context, com.velmeza.itradebot.MainActivity::class.java).apply {
                        action = "com.velmeza.aimobile.SHOW_DETAILS"
                        // A receiver's Context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
                        // required to start one; CLEAR_TOP finishes any activities above an
                        // existing MainActivity so that it comes to the front.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                    context.startActivity(launchIntent)
                    Log.d(TAG, "Opening main activity from notification")
                } catch (e: Exception) {
                    Log.e(TAG, "Error opening main activity: ${e.message}", e)
                }
            }
            "com.velmeza.aimobile.PAUSE_SERVICE" -> {
                // This is a placeholder for future implementation
                Toast.makeText(context, "Service paused (feature coming soon)", Toast.LENGTH_SHORT).show()
            }
            "com.velmeza.aimobile.SIGNAL_UPDATE" -> {
                // Null when the sender put no signal_info extra; the value is only logged.
                val signalInfo = intent.getStringExtra("signal_info")
                Log.d(TAG, "Signal update received: $signalInfo")
            }
            Intent.ACTION_BOOT_COMPLETED -> {
                // Launch the app if auto start on boot is enabled
                val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                // Reads the separate app_prefs file with a false default, so nothing starts until
                // that flag has been set.
                if (prefs.getBoolean("auto_start_on_boot", false)) {
                    Log.d(TAG, "Auto starting service after boot")
                    val startIntent = Intent(context, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        // The auto_start extra is the only thing in this intent that tells
                        // MainActivity the launch came from boot.
                        putExtra("auto_start", true)
                    }
                    context.startActivity(startIntent)
                }
            }
        }
    }
    
    companion object {
        fun supportsDirectBoot(): Boolean {
            return true
        }
        
        // Stop service from other components
        fun stopService(context: Context) {
            // Names this class explicitly, so the broadcast goes to this receiver and is handled
            // by its STOP_SERVICE branch.
            val intent = Intent(context, NotificationActionReceiver::class.java).apply {
                action = "com.velmeza.aimobile.STOP_SERVICE"
            }
            context.sendBroadcast(intent)
        }
        
        // Show details from other components
        fun showDetails(context: Context) {
            // Explicit like stopService, so the broadcast goes to this receiver's SHOW_DETAILS
            // branch, which then starts MainActivity.
            val intent = Intent(context, NotificationActionReceiver::class.java).apply {
                action = "com.velmeza.aimobile.SHOW_DETAILS"
            }
            context.sendBroadcast(intent)
        }
    }
}
