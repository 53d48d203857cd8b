/*
 * Keeps overlay windows alive as a foreground service: onStartCommand takes the product details
 * from optional extras, posts the notification and adds the icon window once. Tapping the icon
 * opens or closes a centred popup, and the popup's log section swaps it for a separate log window.
 * Each overlay window is tracked by a nullable binding, where null means not shown. The close
 * methods remove the window's view and clear its binding, so calling them when nothing is shown
 * does nothing. Two receivers feed state into this: signal broadcasts replace lastSignal and
 * refresh an open popup, and log broadcasts add a row to each open log view.
 */
package com.velmeza.itradebot.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.velmeza.itradebot.InfoActivity
import com.velmeza.itradebot.MainActivity
import com.velmeza.itradebot.R
import com.velmeza.itradebot.SignalsActivity
import com.velmeza.itradebot.databinding.LayoutFloatingIconBinding
import com.velmeza.itradebot.databinding.LayoutFloatingPopupBinding
import com.velmeza.itradebot.databinding.LayoutSignalLogWindowBinding
import com.velmeza.itradebot.databinding.LogEntryItemBinding
import com.velmeza.itradebot.utils.TradeLogManager
import kotlin.math.hypot

/**
 * Foreground service that keeps a draggable floating icon over other apps while the signal
 * listener runs. A tap on the icon opens a popup with the product, the listener status, the last
 * signal update and the recent trade log; the log also opens in a window of its own.
 */
class FloatingIconService : Service() {
    private val TAG = "FloatingIconService"
    private val CHANNEL_ID = "floating_icon_channel"
    private val NOTIFICATION_ID = 1002
    /**
     * The same cap applies in two places: fillLog loads only the last MAX_LOG_ROWS saved entries,
     * and addLogRow drops the oldest row once a container grows past it.
     */
    private val MAX_LOG_ROWS = 50

    private lateinit var windowManager: WindowManager
    private lateinit var inflater: LayoutInflater
    /**
     * Held as a field so the icon keeps its dragged position between gestures. With TOP|START
     * gravity, x and y are pixel offsets from the top-left corner, starting at x 0 and y 300.
     */
    private val iconParams = overlayParams(Gravity.TOP or Gravity.START).apply { y = 300 }
    /**
     * Null when the icon window is not shown; onStartCommand checks it so that a repeated start
     * does not add a second icon.
     */
    private var iconBinding: LayoutFloatingIconBinding? = null
    private var popupBinding: LayoutFloatingPopupBinding? = null
    private var logWindowBinding: LayoutSignalLogWindowBinding? = null

    /**
     * These are defaults until onStartCommand extras replace them; lastSignal also changes with
     * every signal broadcast.
     */
    private var productName = "Trading Robot"
    private var productImage: String? = null
    private var platform = "MT5"
    private var lastSignal = "No signals yet"

    /**
     * Bundles the views addLogRow writes to, so one routine serves both the popup and the log
     * window; countText formats the row count for each one.
     */
    private class LogViews(
        val container: LinearLayout, val scroll: ScrollView, val count: TextView, val time: TextView, val countText: (Int) -> String
    )

    private val signalUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // MainActivity forwards "ACTION_SIGNAL_UPDATE" with "EXTRA_SIGNAL_INFO"; SignalListenerService
            // sends its own action with EXTRA_SIGNAL_INFO ("signal_info").
            lastSignal = intent.getStringExtra("EXTRA_SIGNAL_INFO")
                ?: intent.getStringExtra(SignalListenerService.EXTRA_SIGNAL_INFO) ?: return
            // Only an open popup is refreshed; a popup opened later reads lastSignal in showPopup.
            popupBinding?.let { showStatus(it) }
        }
    }

    private val logReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getStringExtra(TradeLogManager.EXTRA_LOG_MESSAGE) ?: return
            // A missing or unknown type makes valueOf throw, for example valueOf(""), and the row
            // then falls back to INFO.
            val type = try {
                TradeLogManager.LogType.valueOf(intent.getStringExtra(TradeLogManager.EXTRA_LOG_TYPE) ?: "")
            } catch (e: Exception) {
                TradeLogManager.LogType.INFO
            }
            val timestamp = intent.getStringExtra(TradeLogManager.EXTRA_TIMESTAMP) ?: ""
            // The row goes to each open view and is skipped when neither is open; fillLog reloads
            // the saved log when a view opens later.
            listOfNotNull(popupBinding?.logViews(), logWindowBinding?.logViews()).forEach { addLogRow(it, timestamp, type, message) }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service created")
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // The layouts hold Material views, which need the app theme that a Service context lacks.
        inflater = LayoutInflater.from(ContextThemeWrapper(this, R.style.Theme_ITradeBot))
        createNotificationChannel()
        // One filter takes both action names, and RECEIVER_NOT_EXPORTED keeps other apps from
        // sending to this receiver.
        ContextCompat.registerReceiver(
            this,
            signalUpdateReceiver,
            IntentFilter("ACTION_SIGNAL_UPDATE").apply { addAction(SignalListenerService.ACTION_SIGNAL_UPDATE) },
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // This receiver is registered with the in-process LocalBroadcastManager, so onDestroy must
        // unregister it from that same manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(logReceiver, IntentFilter(TradeLogManager.ACTION_NEW_LOG))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A blank or whitespace-only product name and an empty platform are ignored, but the image
        // and last signal are taken even when empty. With START_STICKY the system may restart the
        // service with a null intent, and earlier values then stay.
        intent?.getStringExtra("PRODUCT_NAME")?.trim()?.takeIf { it.isNotEmpty() }?.let { productName = it }
        intent?.getStringExtra("PRODUCT_IMAGE")?.let { productImage = it }
        intent?.getStringExtra("PLATFORM")?.takeIf { it.isNotEmpty() }?.let { platform = it }
        intent?.getStringExtra("LAST_SIGNAL")?.let { lastSignal = it }
        Log.d(TAG, "Started for productName: '$productName', platform: $platform")

        // Runs on every start, so the notification is rebuilt with the current productName.
        startForeground(NOTIFICATION_ID, createNotification())
        if (iconBinding == null) showFloatingIcon()
        return START_STICKY
    }

    override fun onDestroy() {
        Log.d(TAG, "Service destroyed")
        unregisterReceiver(signalUpdateReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver)
        closePopup()
        closeLogWindow()
        // The icon is removed only if it was added; popup and log window were closed above.
        iconBinding?.let { windowManager.removeView(it.root) }
        iconBinding = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * FLAG_NOT_FOCUSABLE leaves key input with the app underneath. TYPE_APPLICATION_OVERLAY needs
     * API 26 and the draw-over-apps permission.
     */
    private fun overlayParams(gravity: Int) = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply { this.gravity = gravity }

    private fun showFloatingIcon() {
        val binding = LayoutFloatingIconBinding.inflate(inflater)
        // Slop is in device pixels, scaled for screen density.
        val touchSlop = ViewConfiguration.get(this).scaledTouchSlop
        var startX = 0
        var startY = 0
        var downX = 0f
        var downY = 0f
        var dragging = false
        // A drag moves the icon window; a touch that stays within the touch slop is a click.
        binding.root.setOnTouchListener { view, event ->
            when (event.action) {
                // Positions are saved at touch-down and each move is applied relative to them, not
                // added step by step.
                MotionEvent.ACTION_DOWN -> {
                    startX = iconParams.x
                    startY = iconParams.y
                    downX = event.rawX
                    downY = event.rawY
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    // Once a gesture has become a drag, it stays one. For example, with a slop of
                    // 16, a move of (12, 9) gives 15 and is no drag, while (12, 12) gives about 17
                    // and starts one.
                    if (hypot(dx, dy) > touchSlop) dragging = true
                    if (dragging) {
                        iconParams.x = startX + dx.toInt()
                        iconParams.y = startY + dy.toInt()
                        windowManager.updateViewLayout(view, iconParams)
                    }
                }
                // The listener returns true and consumes every event, so the click has to be
                // raised here through performClick.
                MotionEvent.ACTION_UP -> if (!dragging) view.performClick()
            }
            true
        }
        binding.root.setOnClickListener { if (popupBinding == null) showPopup() else closePopup() }
        windowManager.addView(binding.root, iconParams)
        iconBinding = binding
    }

    private fun showPopup() {
        val binding = LayoutFloatingPopupBinding.inflate(inflater)
        binding.popupRobotName.text = productName
        binding.eaPlatformBadge.text = platform
        Glide.with(this).load(productImage).placeholder(R.drawable.robot_icon).error(R.drawable.robot_icon)
            .into(binding.popupProductImage)
        showStatus(binding)

        binding.popupViewButton.setOnClickListener { closePopup(); openActivity(InfoActivity::class.java) }
        binding.popupSignalButton.setOnClickListener { closePopup(); openActivity(SignalsActivity::class.java) }
        binding.popupStopButton.setOnClickListener { stopAll() }
        binding.signalLogCollapse.setOnClickListener {
            // Whether the log is collapsed is read from the scroll's visibility. The arrow turns
            // 180 degrees while the log is hidden.
            val collapse = binding.signalLogScroll.visibility == View.VISIBLE
            binding.signalLogScroll.visibility = if (collapse) View.GONE else View.VISIBLE
            binding.signalLogCollapse.rotation = if (collapse) 180f else 0f
        }
        // The popup closes first; showLogWindow returns early if the window is already open.
        binding.signalLogSection.setOnClickListener { closePopup(); showLogWindow() }
        // Rows are filled before the window is added.
        fillLog(binding.logViews())

        // Each popup gets fresh centred params and, unlike the icon, cannot be dragged.
        windowManager.addView(binding.root, overlayParams(Gravity.CENTER))
        popupBinding = binding
    }

    private fun closePopup() {
        popupBinding?.let { windowManager.removeView(it.root) }
        popupBinding = null
    }

    private fun showLogWindow() {
        if (logWindowBinding != null) return
        val binding = LayoutSignalLogWindowBinding.inflate(inflater)
        binding.signalLogClose.setOnClickListener { closeLogWindow() }
        fillLog(binding.logViews())
        windowManager.addView(binding.root, overlayParams(Gravity.CENTER))
        logWindowBinding = binding
    }

    private fun closeLogWindow() {
        logWindowBinding?.let { windowManager.removeView(it.root) }
        logWindowBinding = null
    }

    /**
     * The listener's own updates say "stopped" once it has shut down, whether stopped by the user
     * or after repeated errors.
     */
    private fun showStatus(binding: LayoutFloatingPopupBinding) {
        // Any text containing "stopped", in any case, shows red "Stopped". Everything else,
        // including the default "No signals yet", shows green "Active".
        val stopped = lastSignal.contains("stopped", ignoreCase = true)
        val statusColor = Color.parseColor(if (stopped) "#FF1744" else "#00E676")
        binding.popupStatus.text = if (stopped) "Stopped" else "Active"
        binding.popupStatus.setTextColor(statusColor)
        binding.statusIndicatorDot.backgroundTintList = ColorStateList.valueOf(statusColor)
        binding.popupLastSignal.text = lastSignal
    }

    // The popup's count doubles as the section title; the window has a title of its own.
    private fun LayoutFloatingPopupBinding.logViews() =
        LogViews(signalLogContainer, signalLogScroll, signalLogCount, signalLogTimestamp) { "Signal log ($it)" }

    private fun LayoutSignalLogWindowBinding.logViews() =
        LogViews(signalLogContainer, signalLogScroll, signalLogCount, signalLogTimestamp) { "$it" }

    private fun fillLog(views: LogViews) {
        // The count is reset first, so an empty saved log still shows "Signal log (0)" or "0".
        views.count.text = views.countText(0)
        // Each saved entry is destructured in the order timestamp, type, message.
        TradeLogManager.getSavedLogs(this).takeLast(MAX_LOG_ROWS)
            .forEach { (timestamp, type, message) -> addLogRow(views, timestamp, type, message) }
    }

    private fun addLogRow(views: LogViews, timestamp: String, type: TradeLogManager.LogType, message: String) {
        // Inflating with attachToParent true appends the row at the bottom of the container.
        val row = LogEntryItemBinding.inflate(inflater, views.container, true)
        row.tvLogTime.text = timestamp
        row.tvLogType.text = type.name
        row.tvLogMessage.text = message
        row.logIndicator.setBackgroundColor(Color.parseColor(when (type) {
            TradeLogManager.LogType.SUCCESS -> "#00E676"
            TradeLogManager.LogType.ERROR -> "#FF1744"
            TradeLogManager.LogType.WARNING -> "#FFB300"
            TradeLogManager.LogType.INFO -> "#00E5FF"
        }))
        // On a 51st row the top child at index 0 is dropped, so the count shown never goes above
        // 50.
        if (views.container.childCount > MAX_LOG_ROWS) views.container.removeViewAt(0)
        views.count.text = views.countText(views.container.childCount)
        // The header time follows the timestamp of the latest row.
        views.time.text = timestamp
        // Posted so the scroll runs after layout has measured the new row.
        views.scroll.post { views.scroll.fullScroll(ScrollView.FOCUS_DOWN) }
    }

    private fun openActivity(activity: Class<*>) {
        // A service context needs NEW_TASK to start an activity. CLEAR_TOP with SINGLE_TOP brings
        // back an existing instance instead of stacking a new one.
        startActivity(Intent(this, activity).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        ))
    }

    /**
     * Like MainActivity's stop: the listener and the floating icon are stopped together.
     */
    private fun stopAll() {
        stopService(Intent(this, SignalListenerService::class.java))
        Toast.makeText(this, "Signal listener stopped", Toast.LENGTH_SHORT).show()
        // stopSelf leads to onDestroy, which removes every overlay window.
        stopSelf()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26; on earlier versions the builder ignores
        // CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Floating Icon", NotificationManager.IMPORTANCE_LOW).apply {
                description = "Keeps the floating icon shown over other apps"
            }
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun createNotification(): Notification {
        val mainIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across starts. Android
        // 12 and later require FLAG_IMMUTABLE or FLAG_MUTABLE.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The notification stays ongoing at low priority and opens MainActivity when tapped.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(productName)
            .setContentText("Floating icon active")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()
    }
}
