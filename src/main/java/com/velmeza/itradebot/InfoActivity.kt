/*
 * Shows a live trading log: each local broadcast with action NEW_LOG becomes a colored card
 * appended to logContainer, and the list then scrolls to the bottom. On create it replays saved
 * logs from TradeLogManager, starting at the most recent message that matches a signal keyword. A
 * matching broadcast later wipes the shown cards and restarts numbering, so the screen only holds
 * the latest signal. logCount, isPaused and currentSignalStartTime are shared by the receiver, the
 * buttons and the export. Views are bound before the receiver is registered in onCreate, and the
 * receiver is unregistered in onDestroy.
 */
package com.velmeza.itradebot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velmeza.itradebot.utils.TradeLogManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InfoActivity : AppCompatActivity() {

    private lateinit var logContainer: LinearLayout
    private lateinit var scrollView: ScrollView
    private lateinit var statusDot: View
    private lateinit var tvStatus: TextView
    private lateinit var tvTimestamp: TextView
    private lateinit var btnPause: CardView
    private lateinit var btnPauseIcon: ImageView
    private lateinit var btnPauseText: TextView

    /**
     * When true, addLogEntry discards entries instead of buffering them, so cards that arrive
     * while paused never appear after resuming.
     */
    private var isPaused = false
    /**
     * Counts the cards currently in logContainer and doubles as the "#n" label. Both clear paths
     * reset it to 0, so the next card is #1.
     */
    private var logCount = 0
    /**
     * Timestamp of the message that began the displayed signal. It is null until a signal is seen
     * and again after a user clear, and only the export header reads it.
     */
    private var currentSignalStartTime: String? = null
    
    // Keywords to detect new signals/positions
    private val newSignalKeywords = listOf(
        "signal", "entry", "trade opened", "buy signal", "sell signal",
        "position opened", "new trade", "order placed", "entering"
    )

    // BroadcastReceiver to receive log updates
    private val logReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.velmeza.itradebot.NEW_LOG") {
                // A broadcast without a message is ignored entirely. A missing type defaults to
                // INFO and a missing timestamp to the current time.
                val message = intent.getStringExtra("log_message") ?: return
                val type = intent.getStringExtra("log_type") ?: "INFO"
                val timestamp = intent.getStringExtra("timestamp") ?: getCurrentTime()

                // valueOf is case-sensitive and throws on unknown names, so values like "success"
                // or "DEBUG" fall back to INFO.
                val logType = try {
                    TradeLogManager.LogType.valueOf(type)
                } catch (e: Exception) {
                    TradeLogManager.LogType.INFO
                }

                Log.d("InfoActivity", "Received broadcast: type=$logType, message=$message, timestamp=$timestamp")
                
                // Check if this is a new signal/position
                if (isNewSignal(message)) {
                    Log.d("InfoActivity", "New signal detected, clearing previous logs")
                    // Clearing before adding makes the signal message itself card #1. The clear
                    // also runs while paused, in which case addLogEntry then skips the message and
                    // the list stays empty.
                    clearLogsForNewSignal()
                    currentSignalStartTime = timestamp
                }

                addLogEntry(message, logType, timestamp)
            }
        }
    }

    // Check if log message indicates a new signal/position
    private fun isNewSignal(message: String): Boolean {
        // Matching is a case-insensitive substring test. For example, "BUY SIGNAL confirmed"
        // lowercases to contain "signal" and returns true, as does any message merely mentioning
        // "entry" or "entering".
        val lowerMessage = message.lowercase()
        return newSignalKeywords.any { keyword ->
            lowerMessage.contains(keyword)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        supportActionBar?.hide()

        initViews()
        setupButtons()

        // Register BroadcastReceiver using androidx.localbroadcastmanager
        LocalBroadcastManager.getInstance(this).registerReceiver(
            logReceiver,
            IntentFilter("com.velmeza.itradebot.NEW_LOG")
        )
        Log.d("InfoActivity", "BroadcastReceiver registered for com.velmeza.itradebot.NEW_LOG")

        // Load latest signal logs only
        loadLatestSignalLogs()

        // Add initial messages if no logs exist
        if (logCount == 0) {
            // These placeholders exist only in the view, since addLogEntry does not save anything.
            // They still count toward logCount and appear in exports.
            addLogEntry("Trading Log Initialized", TradeLogManager.LogType.INFO, getCurrentTime())
            addLogEntry("Waiting for trade signal...", TradeLogManager.LogType.INFO, getCurrentTime())
        }
    }

    private fun loadLatestSignalLogs() {
        // Load all saved logs but only display from last signal onwards
        val allLogs = TradeLogManager.getSavedLogs(this)
        
        // Find index of last new signal message
        var lastSignalIndex = -1
        // Scans from the end and stops at the first match, so only the most recent signal index is
        // kept.
        for (i in allLogs.indices.reversed()) {
            // Each saved log destructures as (timestamp, type, message), and only the message is
            // needed for the keyword test.
            val (_, _, message) = allLogs[i]
            if (isNewSignal(message)) {
                lastSignalIndex = i
                break
            }
        }
        
        // If we found a signal, only load logs from that point forward
        if (lastSignalIndex >= 0) {
            // With 10 saved logs and the last match at index 7, indices 7, 8 and 9 are shown as #1
            // to #3. isPaused is still false here, so none are skipped.
            for (i in lastSignalIndex until allLogs.size) {
                val (_, type, message) = allLogs[i]
                addLogEntry(message, type, allLogs[i].first)
            }
            currentSignalStartTime = allLogs[lastSignalIndex].first
            Log.d("InfoActivity", "Loaded ${logCount} logs from latest signal starting at $currentSignalStartTime")
        } else {
            // Nothing is displayed in this case, so logCount stays 0 and onCreate adds its two
            // placeholder cards.
            Log.d("InfoActivity", "No previous signal found in saved logs")
        }
    }

    private fun initViews() {
        logContainer = findViewById(R.id.logContainer)
        scrollView = findViewById(R.id.scrollView)
        statusDot = findViewById(R.id.statusDot)
        tvStatus = findViewById(R.id.tvStatus)
        tvTimestamp = findViewById(R.id.tvTimestamp)
        btnPause = findViewById(R.id.btnPause)
        btnPauseIcon = findViewById(R.id.btnPauseIcon)
        btnPauseText = findViewById(R.id.btnPauseText)

        // Must come after the findViewById calls because it writes to tvTimestamp.
        updateTimestamp()
    }

    private fun setupButtons() {
        // Back button
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            finish()
        }

        // Clear button
        findViewById<ImageView>(R.id.btnClear).setOnClickListener {
            clearLogs()
        }

        // Pause/Resume button
        btnPause.setOnClickListener {
            togglePause()
        }

        // Export button
        findViewById<CardView>(R.id.btnExport).setOnClickListener {
            exportLogs()
        }
    }

    /**
     * Builds entryLayout > cardView > contentLayout > [headerLayout(tvIndex, tvLogTimestamp,
     * tvType), tvMessage]. exportLogs reads these children by position, so reordering or inserting
     * views here breaks the export.
     */
    private fun addLogEntry(message: String, type: TradeLogManager.LogType, timestamp: String) {
        if (isPaused) {
            Log.d("InfoActivity", "Log entry skipped due to pause: $message")
            return
        }

        // Incremented before the views are built so the "#n" label shows the new count.
        logCount++

        val entryLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // setMargins and setPadding take raw pixels, not dp, so the spacing varies with
                // screen density.
                setMargins(0, 0, 0, 12)
            }
            setPadding(12, 12, 12, 12)
        }

        val cardView = CardView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            radius = 8f
            cardElevation = 2f

            // INFO and any other type not listed share the dark default background.
            val bgColor = when (type) {
                TradeLogManager.LogType.SUCCESS -> Color.parseColor("#1B5E20")
                TradeLogManager.LogType.ERROR -> Color.parseColor("#B71C1C")
                TradeLogManager.LogType.WARNING -> Color.parseColor("#E65100")
                else -> Color.parseColor("#1A1A1A")
            }
            setCardBackgroundColor(bgColor)
        }

        val contentLayout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(12, 10, 12, 10)
        }

        val headerLayout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
        }

        val tvIndex = TextView(this).apply {
            text = "#$logCount"
            textSize = 11f
            setTextColor(Color.parseColor("#888888"))
            setPadding(0, 0, 8, 0)
        }

        val tvLogTimestamp = TextView(this).apply {
            text = timestamp
            textSize = 11f
            setTextColor(Color.parseColor("#888888"))
            typeface = Typeface.MONOSPACE
        }

        val tvType = TextView(this).apply {
            text = when (type) {
                TradeLogManager.LogType.SUCCESS -> "\u2713 SUCCESS"
                TradeLogManager.LogType.ERROR -> "\u2717 ERROR"
                TradeLogManager.LogType.WARNING -> "\u26a0 WARNING"
                else -> "\u2022 INFO"
            }
            textSize = 11f
            setTextColor(Color.WHITE)
            setPadding(8, 0, 0, 0)
            // A zero width with weight 1 makes the type label fill the remaining header width,
            // letting END gravity push it right.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                gravity = android.view.Gravity.END
            }
        }

        headerLayout.addView(tvIndex)
        headerLayout.addView(tvLogTimestamp)
        headerLayout.addView(tvType)

        val tvMessage = TextView(this).apply {
            text = message
            textSize = 13f
            setTextColor(Color.WHITE)
            setPadding(0, 6, 0, 0)
            setLineSpacing(4f, 1f)
        }

        contentLayout.addView(headerLayout)
        contentLayout.addView(tvMessage)
        cardView.addView(contentLayout)
        entryLayout.addView(cardView)

        logContainer.addView(entryLayout)

        // Posting defers the scroll until after layout, so fullScroll sees the height that
        // includes the new card.
        scrollView.post {
            scrollView.fullScroll(ScrollView.FOCUS_DOWN)
        }

        // The header clock changes only when an entry is added, not on a timer.
        updateTimestamp()
        Log.d("InfoActivity", "Added log entry: #$logCount, type=$type, message=$message, timestamp=$timestamp")
    }

    /**
     * currentSignalStartTime is left alone here because the receiver sets it right after this
     * call.
     */
    private fun clearLogsForNewSignal() {
        // Clear UI logs without affecting storage
        logContainer.removeAllViews()
        logCount = 0
        Log.d("InfoActivity", "Logs cleared for new signal")
    }

    private fun clearLogs() {
        logContainer.removeAllViews()
        logCount = 0
        currentSignalStartTime = null
        // Deletes stored logs as well as the cards. The confirmation entry that follows is only
        // shown, not saved, and is skipped if paused, leaving logCount at 0.
        TradeLogManager.clearLogs(this)
        addLogEntry("Log cleared by user", TradeLogManager.LogType.INFO, getCurrentTime())
        Log.d("InfoActivity", "Logs cleared by user")
    }

    private fun togglePause() {
        // Only the button, status text and colors react to the flag. Entries that are already
        // shown stay as they are.
        isPaused = !isPaused

        if (isPaused) {
            btnPauseIcon.setImageResource(android.R.drawable.ic_media_play)
            btnPauseText.text = "Resume"
            btnPause.setCardBackgroundColor(Color.parseColor("#69F0AE"))
            tvStatus.text = "System Paused"
            tvStatus.setTextColor(Color.parseColor("#FFB300"))
            statusDot.setBackgroundResource(R.drawable.status_dot)
        } else {
            btnPauseIcon.setImageResource(android.R.drawable.ic_media_pause)
            btnPauseText.text = "Pause"
            btnPause.setCardBackgroundColor(Color.parseColor("#448AFF"))
            tvStatus.text = "System Active \u2022 Monitoring Markets"
            tvStatus.setTextColor(Color.parseColor("#00E5FF"))
            statusDot.setBackgroundResource(R.drawable.status_dot)
        }

        Log.d("InfoActivity", "Pause state changed: isPaused=$isPaused")
    }

    /**
     * Rebuilds the text from the displayed views rather than from storage, so the export matches
     * exactly what is on screen, placeholders included.
     */
    private fun exportLogs() {
        val logs = StringBuilder()
        logs.append("=== Trading Log Export (Latest Signal) ===\n")
        logs.append("Exported at: ${getCurrentTime()}\n")
        if (currentSignalStartTime != null) {
            logs.append("Signal started at: $currentSignalStartTime\n")
        }
        // logCount equals the number of cards because every added card increments it once.
        logs.append("Total entries: $logCount\n\n")

        for (i in 0 until logContainer.childCount) {
            // Children that do not have the expected shape are skipped rather than failing the
            // export.
            val entry = logContainer.getChildAt(i) as? LinearLayout ?: continue
            val cardView = entry.getChildAt(0) as? CardView ?: continue
            val contentLayout = cardView.getChildAt(0) as? LinearLayout ?: continue

            if (contentLayout.childCount >= 2) {
                val headerLayout = contentLayout.getChildAt(0) as? LinearLayout ?: continue
                val tvMessage = contentLayout.getChildAt(1) as? TextView ?: continue

                // Header child 1 is the timestamp and child 2 the type label. Child 0, the "#n"
                // index, is left out of the exported line.
                val tvTimestamp = headerLayout.getChildAt(1) as? TextView ?: continue
                val tvType = headerLayout.getChildAt(2) as? TextView ?: continue

                // Each line reads like "[timestamp] ✓ SUCCESS: message", because the type label
                // text includes its symbol.
                logs.append("[${tvTimestamp.text}] ${tvType.text}: ${tvMessage.text}\n")
            }
        }

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Trading Log Export (Latest Signal)")
            putExtra(Intent.EXTRA_TEXT, logs.toString())
        }
        // A chooser lets the user pick any app that accepts ACTION_SEND with text/plain.
        startActivity(Intent.createChooser(shareIntent, "Export Trading Log"))
        Log.d("InfoActivity", "Logs exported: $logCount entries from latest signal")
    }

    private fun getCurrentTime(): String {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared.
        // Locale.getDefault() can change the digits used in the output.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date())
    }

    private fun updateTimestamp() {
        tvTimestamp.text = getCurrentTime()
        Log.d("InfoActivity", "Timestamp updated: ${tvTimestamp.text}")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the same instance registered in onCreate, so broadcasts stop reaching views
        // that are being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logReceiver)
        Log.d("InfoActivity", "BroadcastReceiver unregistered")
    }
}
