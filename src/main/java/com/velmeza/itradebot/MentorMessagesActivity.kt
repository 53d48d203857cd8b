/*
 * Shows the mentor messages for one license key, loads them from a messaging server and lets the
 * user filter them by all, unread or important and mark them read. onCreate reads the intent
 * extras, binds the views, wires the listeners and starts loadMessages. loadMessages fetches and
 * parses the list off the main thread, stores it in allMessages and re-applies the selected
 * filter, which rebuilds the cards. The checked chip is the only record of the selected filter, so
 * every re-render reads it back through currentFilter. Read-state changes are posted to the server
 * first and only then applied to allMessages and re-rendered.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.chip.Chip
import com.velmeza.itradebot.api.MessagingApiService
import com.velmeza.itradebot.models.MentorMessage
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class MentorMessagesActivity : AppCompatActivity() {
    
    /**
     * Sent URL-encoded in the fetch query and as a form field in both read-marking posts.
     */
    var licenseKey: String = ""
    private var mentorName = ""
    
    private lateinit var messagesContainer: LinearLayout
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var emptyState: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var tvMentorName: TextView
    private lateinit var chipAll: Chip
    private lateinit var chipUnread: Chip
    private lateinit var chipImportant: Chip
    
    /**
     * Holds the unfiltered list from the last successful load. Loads and mark-all replace it,
     * single reads change one entry, and the display is always a filtered view of it.
     */
    private var allMessages = mutableListOf<MentorMessage>()
    /**
     * Coroutines resume on the main thread, so they can touch views after each withContext hop.
     * onDestroy cancels this scope so later results no longer reach the views.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mentor_messages)
        
        licenseKey = intent.getStringExtra("LICENSE_KEY") ?: ""
        mentorName = intent.getStringExtra("MENTOR_NAME") ?: "Your Mentor"
        
        // The order matters: mentorName must be set before initViews writes it into the header,
        // and the lateinit views must be bound before the listeners or loadMessages use them.
        initViews()
        setupListeners()
        loadMessages()
    }
    
    private fun initViews() {
        messagesContainer = findViewById(R.id.messages_container)
        swipeRefresh = findViewById(R.id.swipe_refresh)
        emptyState = findViewById(R.id.empty_state)
        progressBar = findViewById(R.id.progress_bar)
        tvMentorName = findViewById(R.id.tv_mentor_name)
        chipAll = findViewById(R.id.chip_all)
        chipUnread = findViewById(R.id.chip_unread)
        chipImportant = findViewById(R.id.chip_important)
        
        tvMentorName.text = "From: $mentorName"
    }
    
    private fun setupListeners() {
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<ImageButton>(R.id.btn_mark_all_read).setOnClickListener { markAllAsRead() }
        
        // The finally block in loadMessages clears the refresh spinner whether the load succeeds
        // or fails.
        swipeRefresh.setOnRefreshListener { loadMessages() }
        
        // filterMessages also sets the checked state of all three chips, so a click here changes
        // what currentFilter reports later.
        chipAll.setOnClickListener { filterMessages("all") }
        chipUnread.setOnClickListener { filterMessages("unread") }
        chipImportant.setOnClickListener { filterMessages("important") }
    }
    
    private fun loadMessages() {
        progressBar.visibility = View.VISIBLE
        emptyState.visibility = View.GONE
        
        scope.launch {
            try {
                val messages = withContext(Dispatchers.IO) {
                    fetchMessagesFromServer()
                }
                // Kept as the source list that filters and read-state updates work from. The
                // selected filter is applied again, so a reload keeps what the chips show.
                allMessages = messages.toMutableList()
                // If the server reports no success, the list arrives empty and this shows the
                // empty state instead of a toast.
                filterMessages(currentFilter)
            } catch (e: Exception) {
                // On failure allMessages and the cards on screen stay as they were.
                e.printStackTrace()
                Toast.makeText(this@MentorMessagesActivity, "Failed to load messages: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                progressBar.visibility = View.GONE
                swipeRefresh.isRefreshing = false
            }
        }
    }
    
    /**
     * A network, JSON or missing-field failure is rethrown, so the caller shows its failure toast
     * instead of the empty state.
     */
    suspend fun fetchMessagesFromServer(): List<MentorMessage> = withContext(Dispatchers.IO) {
        try {
            // The key is URL-encoded as UTF-8, so characters such as & or spaces cannot break the
            // query string.
            val response = MessagingApiService.get("https://messages.example/api/messages/get_mentor_messages.php?license_key=" + URLEncoder.encode(licenseKey, "UTF-8"))
            val json = JSONObject(response)
            // A missing "success" field makes getBoolean throw, which reaches the catch and is
            // rethrown.
            if (json.getBoolean("success")) {
                val messagesArray = json.getJSONArray("messages")
                parseMessages(messagesArray)
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }
    
    /**
     * The fields read with get* are required; if one is missing, JSONException aborts the whole
     * list. mentor_name and priority fall back to "Mentor" and "normal". is_read counts as read
     * only when it equals 1, so 0 or 2 give false. attachment_url becomes null when it is JSON
     * null or absent.
     */
    private fun parseMessages(messagesArray: JSONArray): List<MentorMessage> {
        val messages = mutableListOf<MentorMessage>()
        for (i in 0 until messagesArray.length()) {
            val obj = messagesArray.getJSONObject(i)
            messages.add(
                MentorMessage(
                    id = obj.getInt("id"),
                    licenseKey = obj.getString("license_key"),
                    mentorName = obj.optString("mentor_name", "Mentor"),
                    subject = obj.getString("subject"),
                    message = obj.getString("message"),
                    timestamp = obj.getString("created_at"),
                    isRead = obj.getInt("is_read") == 1,
                    priority = obj.optString("priority", "normal"),
                    attachmentUrl = if (obj.isNull("attachment_url")) null else obj.getString("attachment_url")
                )
            )
        }
        return messages
    }
    
    private fun displayMessages(messages: List<MentorMessage>) {
        // Clearing first keeps repeated renders from stacking duplicate cards.
        messagesContainer.removeAllViews()
        
        // An empty filtered list, for example the unread filter when everything is read, shows the
        // empty state.
        if (messages.isEmpty()) {
            emptyState.visibility = View.VISIBLE
            return
        }
        
        emptyState.visibility = View.GONE
        
        for (message in messages) {
            addMessageCard(message)
        }
    }
    
    private fun addMessageCard(message: MentorMessage) {
        // The card is inflated without being attached so it gets the container's layout params. It
        // is added at the end, after all its fields are set.
        val cardView = layoutInflater.inflate(R.layout.item_mentor_message, messagesContainer, false)
        
        // Set unread indicator
        if (!message.isRead) {
            // Each card is freshly inflated, so this indicator and the priority icon only ever
            // need to be made visible. Read messages keep the layout's default.
            cardView.findViewById<View>(R.id.unread_indicator).visibility = View.VISIBLE
        }
        
        // Set priority icon
        if (message.priority == "high" || message.priority == "urgent") {
            // Only the exact strings "high" and "urgent" count, the same rule the important filter
            // uses.
            cardView.findViewById<ImageView>(R.id.priority_icon).visibility = View.VISIBLE
        }
        
        // Set data
        cardView.findViewById<TextView>(R.id.tv_mentor_name).text = message.mentorName
        cardView.findViewById<TextView>(R.id.tv_subject).text = message.subject
        cardView.findViewById<TextView>(R.id.tv_message_preview).text = message.message
        cardView.findViewById<TextView>(R.id.tv_timestamp).text = formatTimestamp(message.timestamp)
        
        // Show attachment indicator
        if (!message.attachmentUrl.isNullOrEmpty()) {
            // An empty URL string counts as no attachment.
            cardView.findViewById<LinearLayout>(R.id.attachment_layout).visibility = View.VISIBLE
        }
        
        // Click to open detail
        cardView.setOnClickListener {
            openMessageDetail(message)
        }
        
        messagesContainer.addView(cardView)
    }
    
    private fun openMessageDetail(message: MentorMessage) {
        val intent = Intent(this, MessageDetailActivity::class.java)
        // This overload requires MentorMessage to be Serializable or Parcelable.
        intent.putExtra("MESSAGE", message)
        intent.putExtra("LICENSE_KEY", licenseKey)
        startActivity(intent)
        
        // Mark as read
        if (!message.isRead) {
            // Already read messages send no request. The detail screen is started before the
            // request, so it does not wait for the request.
            markMessageAsRead(message.id)
        }
    }
    
    /**
     * Posts the read flag, then replaces the matching entry with a read copy and re-renders with
     * the current filter. Under the unread filter the card then disappears. If no entry has that
     * id, only the re-render happens. Failures are only logged, and the list is left unchanged.
     */
    private fun markMessageAsRead(messageId: Int) {
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val params = mapOf(
                        "message_id" to messageId.toString(),
                        "license_key" to licenseKey
                    )
                    MessagingApiService.post("https://messages.example/api/messages/mark_message_read.php", params)
                }
                // Refresh list
                val updated = allMessages.find { it.id == messageId }?.copy(isRead = true)
                if (updated != null) {
                    // This looks up the position of the same first entry with that id that was
                    // copied above.
                    val index = allMessages.indexOf(allMessages.find { it.id == messageId })
                    allMessages[index] = updated
                }
                filterMessages(currentFilter)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    private fun markAllAsRead() {
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val params = mapOf("license_key" to licenseKey)
                    MessagingApiService.post("https://messages.example/api/messages/mark_all_messages_read.php", params)
                }
                // The local state changes only after the server call returns without throwing. On
                // failure the toast shows and the list stays as it was.
                allMessages = allMessages.map { it.copy(isRead = true) }.toMutableList()
                filterMessages(currentFilter)
                Toast.makeText(this@MentorMessagesActivity, "All messages marked as read", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@MentorMessagesActivity, "Failed to mark all as read", Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * An unknown filter string falls through to the whole list with no chip checked, and
     * currentFilter then reports "all", which stays consistent.
     */
    private fun filterMessages(filter: String) {
        chipAll.isChecked = filter == "all"
        chipUnread.isChecked = filter == "unread"
        chipImportant.isChecked = filter == "important"
        
        val filtered = when (filter) {
            "unread" -> allMessages.filter { !it.isRead }
            "important" -> allMessages.filter { it.priority == "high" || it.priority == "urgent" }
            else -> allMessages
        }
        
        displayMessages(filtered)
    }
    
    /**
     * If more than one chip were checked, unread takes precedence over important, and important
     * over all.
     */
    private val currentFilter: String
        get() = when {
            chipUnread.isChecked -> "unread"
            chipImportant.isChecked -> "important"
            else -> "all"
        }
    
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns the raw string if
     * parsing fails. Differences are truncated by integer division. 119 s gives "1m ago",
     * 5,400,000 ms gives 5,400,000 / 3,600,000 = 1, so "1h ago", and 3 days gives "3d ago". A week
     * or more shows month and day instead.
     */
    private fun formatTimestamp(timestamp: String): String {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val date = sdf.parse(timestamp) ?: return timestamp
            
            val now = Calendar.getInstance()
            val then = Calendar.getInstance().apply { time = date }
            
            val diffMs = now.timeInMillis - then.timeInMillis
            
            when {
                // A timestamp in the future gives a negative difference and lands here as
                // "Just now".
                diffMs < DateUtils.MINUTE_IN_MILLIS -> "Just now"
                diffMs < DateUtils.HOUR_IN_MILLIS -> "${diffMs / DateUtils.MINUTE_IN_MILLIS}m ago"
                diffMs < DateUtils.DAY_IN_MILLIS -> "${diffMs / DateUtils.HOUR_IN_MILLIS}h ago"
                diffMs < DateUtils.WEEK_IN_MILLIS -> "${diffMs / DateUtils.DAY_IN_MILLIS}d ago"
                else -> SimpleDateFormat("MMM dd", Locale.getDefault()).format(date)
            }
        } catch (e: Exception) {
            timestamp
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending coroutines from resuming, so their toasts and view updates do
        // not run after destruction.
        scope.cancel()
    }
    
    override fun onResume() {
        super.onResume()
        // This picks up server-side read state after returning from the detail screen. Because
        // onResume also follows onCreate, the first start begins a second load.
        loadMessages() // Refresh when returning
    }
}
