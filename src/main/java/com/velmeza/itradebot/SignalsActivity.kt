/*
 * Shows the saved trading signals from SignalHistoryManager in a RecyclerView, with a count line
 * above it and an empty-state view when there are none. onCreate sets up the toolbar, theme, views
 * and adapter, then calls loadSignals. loadSignals reads every stored signal, switches between the
 * list and the empty view and hands the list to the inner SignalAdapter. onResume reloads so the
 * list picks up signals saved while the screen was away. The clear button asks for confirmation,
 * wipes the history and reloads, and each row colours its direction green for BUY and red for
 * anything else.
 */
package com.velmeza.itradebot

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velmeza.itradebot.utils.SignalHistoryManager
import com.velmeza.itradebot.utils.ThemeHelper

class SignalsActivity : AppCompatActivity() {

    private val TAG = "SignalsActivity"
    /**
     * Created in onCreate before the first loadSignals call; touching it earlier throws because it
     * is lateinit.
     */
    private lateinit var signalHistoryManager: SignalHistoryManager
    /**
     * These views are bound in onCreate, and loadSignals relies on all of them already being
     * assigned.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SignalAdapter
    private lateinit var emptyView: View
    private lateinit var signalCountText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signals)

        // Initialize signal history manager
        signalHistoryManager = SignalHistoryManager(this)

        // Setup toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // Makes the toolbar the action bar so supportActionBar is non-null below, and so the up
        // arrow reaches onSupportNavigateUp.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Trading Signals"

        // Apply theme
        applyTheme()

        // Initialize views
        recyclerView = findViewById(R.id.signals_recycler_view)
        emptyView = findViewById(R.id.empty_signals_view)
        signalCountText = findViewById(R.id.signal_count_text)

        // Setup RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts with an empty list and draws no rows until loadSignals passes it data.
        adapter = SignalAdapter()
        recyclerView.adapter = adapter

        // Clear history button
        findViewById<CardView>(R.id.clear_history_button).setOnClickListener {
            showClearHistoryDialog()
        }

        // Load signals
        loadSignals()
    }

    /**
     * Runs after onCreate as well, so on first start the list is loaded twice: once in onCreate
     * and once here.
     */
    override fun onResume() {
        super.onResume()
        loadSignals()
    }

    /**
     * The toolbar and clear-button lookups use safe calls, so a layout without those ids skips
     * that step instead of crashing.
     */
    private fun applyTheme() {
        val rootView = findViewById<View>(R.id.signals_root)
        ThemeHelper.applyThemeToActivity(this, rootView)

        // Apply theme to toolbar
        findViewById<Toolbar>(R.id.toolbar)?.setBackgroundColor(
            ThemeHelper.getThemeColor(this, "primary")
        )

        // Apply theme to clear button
        findViewById<CardView>(R.id.clear_history_button)?.let {
            ThemeHelper.applyThemeToButton(this, it)
        }
    }

    private fun loadSignals() {
        val signals = signalHistoryManager.getAllSignals()

        Log.d(TAG, "Loading ${signals.size} signals")

        // With no signals the adapter is not updated and keeps whatever list it last held, hidden
        // while the RecyclerView is GONE.
        if (signals.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            signalCountText.text = "No signals yet"
        } else {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            // The suffix is added for every count except exactly one: 1 gives "1 signal", 3 gives
            // "3 signals".
            signalCountText.text = "${signals.size} signal${if (signals.size != 1) "s" else ""}"
            adapter.updateSignals(signals)
        }
    }

    /**
     * Cancel has a null listener, so it only dismisses the dialog and leaves the history
     * untouched.
     */
    private fun showClearHistoryDialog() {
        AlertDialog.Builder(this)
            .setTitle("Clear Signal History")
            .setMessage("Are you sure you want to delete all signal history? This cannot be undone.")
            .setPositiveButton("Clear") { _, _ ->
                signalHistoryManager.clearHistory()
                // Reloads right after clearing so the empty view and "No signals yet" appear at
                // once.
                loadSignals()
                Toast.makeText(this, "Signal history cleared", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Closes this screen on the toolbar up arrow and returns true to mark the navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    // RecyclerView Adapter
    inner class SignalAdapter : RecyclerView.Adapter<SignalAdapter.SignalViewHolder>() {

        /**
         * Replaced as a whole by updateSignals and never changed in place.
         */
        private var signals: List<SignalHistoryManager.SignalHistory> = emptyList()

        fun updateSignals(newSignals: List<SignalHistoryManager.SignalHistory>) {
            signals = newSignals
            // No diff is computed, so every visible row is rebound after each update.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignalViewHolder {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_signal, parent, false)
            return SignalViewHolder(view)
        }

        override fun onBindViewHolder(holder: SignalViewHolder, position: Int) {
            holder.bind(signals[position])
        }

        override fun getItemCount(): Int = signals.size

        /**
         * Looks up each child view once per inflated row, and bind reuses them when the row is
         * recycled.
         */
        inner class SignalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val symbolText: TextView = itemView.findViewById(R.id.signal_symbol)
            private val directionText: TextView = itemView.findViewById(R.id.signal_direction)
            private val directionIcon: ImageView = itemView.findViewById(R.id.signal_direction_icon)
            private val priceText: TextView = itemView.findViewById(R.id.signal_price)
            private val tpText: TextView = itemView.findViewById(R.id.signal_tp)
            private val slText: TextView = itemView.findViewById(R.id.signal_sl)
            private val timeText: TextView = itemView.findViewById(R.id.signal_time)
            private val commentText: TextView = itemView.findViewById(R.id.signal_comment)
            private val cardView: CardView = itemView.findViewById(R.id.signal_card)

            fun bind(signal: SignalHistoryManager.SignalHistory) {
                // Set symbol
                symbolText.text = signal.symbol

                // Set direction with color
                val isBuy = signal.type.equals("BUY", ignoreCase = true)
                // The type is shown in upper case however it is stored, and isBuy also matches
                // "buy" or "Buy". Any other value, including SELL or an unknown string, takes the
                // red down-arrow branch.
                directionText.text = signal.type.uppercase()

                // Set colors and icon based on direction
                if (isBuy) {
                    // Both branches set the colour, icon and tint because a recycled row still
                    // carries the previous signal's styling.
                    directionText.setTextColor(ContextCompat.getColor(itemView.context, R.color.green_success))
                    directionIcon.setImageResource(android.R.drawable.arrow_up_float)
                    directionIcon.setColorFilter(ContextCompat.getColor(itemView.context, R.color.green_success))
                } else {
                    directionText.setTextColor(ContextCompat.getColor(itemView.context, R.color.red_button))
                    directionIcon.setImageResource(android.R.drawable.arrow_down_float)
                    directionIcon.setColorFilter(ContextCompat.getColor(itemView.context, R.color.red_button))
                }

                // Set prices
                priceText.text = "Entry: ${formatPrice(signal.price)}"
                // Entry, TP and SL all go through the same five-decimal formatting.
                tpText.text = "TP: ${formatPrice(signal.tp)}"
                slText.text = "SL: ${formatPrice(signal.sl)}"

                // Set time
                timeText.text = signal.formattedTime

                // Show/hide comment
                if (!signal.comment.isNullOrEmpty()) {
                    // Visibility is set in both branches so a recycled row never shows the
                    // previous signal's comment.
                    commentText.visibility = View.VISIBLE
                    commentText.text = signal.comment
                } else {
                    commentText.visibility = View.GONE
                }
            }

            private fun formatPrice(price: Double): String {
                // Always prints five decimals, so 1.2345 becomes "1.23450". It uses the default
                // locale, so the decimal separator can be a comma.
                return String.format("%.5f", price)
            }
        }
    }
}
