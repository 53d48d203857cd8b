package com.velmeza.itradebot.api.adapters

import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.velmeza.itradebot.R
import com.velmeza.itradebot.api.models.Signal
import com.velmeza.itradebot.models.Symbol
import com.velmeza.itradebot.utils.SymbolsManager
import java.util.Locale

/**
 * Optimized adapter for displaying symbols in a RecyclerView
 * Uses ListAdapter with DiffUtil for efficient list updates
 */
class SymbolsAdapter(
    private val symbolsManager: SymbolsManager,
    private val onSymbolClick: (Symbol, Signal?) -> Unit
) : ListAdapter<Symbol, SymbolsAdapter.SymbolViewHolder>(SymbolDiffCallback()) {

    private val TAG = "SymbolsAdapter"
    private var signalsBySymbol: Map<String, Signal> = emptyMap()

    /**
     * Submit list with signals for efficient updates
     */
    fun submitList(symbols: List<Symbol>, signals: Map<String, Signal>) {
        // Assigned before submitting so rows bound during this diff read the new map. Every row is
        // rebound once the list is committed, so rows DiffUtil finds unchanged, and the rows of a
        // resubmitted list, show the new signals too.
        signalsBySymbol = signals
        // Submit to ListAdapter - it handles diffing internally
        submitList(symbols) { notifyItemRangeChanged(0, itemCount) }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SymbolViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_symbol, parent, false)
        return SymbolViewHolder(view)
    }

    override fun onBindViewHolder(holder: SymbolViewHolder, position: Int) {
        // Get symbol from ListAdapter's current list
        val symbol = getItem(position)
        // Normalize the symbol name for lookup: remove spaces/underscores and convert to uppercase
        val normalizedName = symbol.name.replace(" ", "").replace("_", "").uppercase()
        // Signal map keys must already be in this normalized form, e.g. "EUR_USD" or "EUR USD"
        // looks up "EURUSD". Missing keys give a null signal.
        val signal = signalsBySymbol[normalizedName]
        holder.bind(symbol, signal)
    }

    // DiffUtil callback for efficient list updates
    class SymbolDiffCallback : DiffUtil.ItemCallback<Symbol>() {
        override fun areItemsTheSame(oldItem: Symbol, newItem: Symbol): Boolean {
            // Rows are identified by name only, so two symbols with the same name are treated as
            // the same row.
            return oldItem.name == newItem.name
        }

        override fun areContentsTheSame(oldItem: Symbol, newItem: Symbol): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Inner so bind can read TAG and symbolsManager from the adapter.
     */
    inner class SymbolViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val symbolCard: CardView = itemView.findViewById(R.id.symbol_card)
        private val symbolName: TextView = itemView.findViewById(R.id.symbol_name)
        private val signalBadge: TextView = itemView.findViewById(R.id.signal_badge)
        private val symbolInfo: TextView = itemView.findViewById(R.id.symbol_info)
        private val symbolSwitch: SwitchMaterial = itemView.findViewById(R.id.symbol_switch)
        private val lotSizeContainer: LinearLayout = itemView.findViewById(R.id.lot_size_container)
        private val symbolLotSize: EditText = itemView.findViewById(R.id.symbol_lot_size)
        private val lotSizeRange: TextView = itemView.findViewById(R.id.lot_size_range)
        private val tradesContainer: LinearLayout = itemView.findViewById(R.id.trades_container)
        private val symbolTrades: EditText = itemView.findViewById(R.id.symbol_trades)
        private val tradesRange: TextView = itemView.findViewById(R.id.trades_range)
        private val signalIndicator: TextView = itemView.findViewById(R.id.signal_indicator)

        fun bind(symbol: Symbol, signal: Signal?) {
            Log.d(TAG, "Binding symbol: ${symbol.name}, isSelected: ${symbol.isSelected}, signalLots: ${signal?.lots}, trades: ${symbol.trades}")

            // Set symbol name with formatting
            symbolName.text = formatSymbolForDisplay(symbol.name)

            // Check if we're in signal-based mode
            val isSignalBased = symbolsManager.getUseAllSymbols()
            val hasSignal = signal != null

            // Show/hide signal indicators
            signalBadge.visibility = if (hasSignal) View.VISIBLE else View.GONE

            // Visual styling for selected/deselected symbols with enhanced appearance
            if (symbol.isSelected) {
                symbolCard.setCardBackgroundColor(Color.parseColor("#00E5FF")) // Cyan
                symbolName.setTextColor(Color.BLACK)

                // Show info based on mode
                val displayLots = if (isSignalBased && hasSignal) signal!!.lots else symbol.lotSize
                // In signal mode with a signal the trade count is always 1. Otherwise a zero or
                // negative count is shown as 1.
                val displayTrades = if (isSignalBased && hasSignal) 1 else (if (symbol.trades > 0) symbol.trades else 1)

                symbolInfo.text = if (hasSignal && isSignalBased) {
                    "\uD83D\uDCE1 Signal: ${String.format(Locale.US, "%.2f", displayLots)} lots"
                } else {
                    "Lot: ${String.format(Locale.US, "%.2f", displayLots)} | Trades: $displayTrades"
                }
                symbolInfo.setTextColor(Color.BLACK)
                symbolInfo.visibility = View.VISIBLE
            } else {
                symbolCard.setCardBackgroundColor(Color.parseColor("#1A1A1A")) // Dark
                symbolName.setTextColor(Color.WHITE)
                symbolInfo.visibility = View.GONE
            }

            // Set up click listener - report the click and animate the card
            symbolCard.setOnClickListener {
                // Set on every bind, so a recycled holder reports its current symbol and signal,
                // not the one it held before.
                onSymbolClick(symbol, signal)
                animateCardClick(symbolCard)
            }

            // Set switch state
            symbolSwitch.isChecked = symbol.isSelected

            // Update lot size display
            val displayLotSize = if (isSignalBased && hasSignal) signal!!.lots else symbol.lotSize
            // A zero or negative lot size leaves the field empty rather than showing 0.00.
            val lotSize = if (displayLotSize > 0) displayLotSize else null
            
            // Format lot size properly - ensure it shows real value with 2 decimals
            val formattedLotSize = if (lotSize != null) {
                String.format(Locale.US, "%.2f", lotSize)
            } else {
                ""
            }

            // Update EditText values
            symbolLotSize.setText(formattedLotSize)

            // Same rule as the info line, so the field and the card text always agree.
            val displayTrades = if (isSignalBased && hasSignal) 1 else (if (symbol.trades > 0) symbol.trades else 1)
            symbolTrades.setText(displayTrades.toString())
        }

        private fun formatSymbolForDisplay(symbol: String): String {
            // Format symbol for display (e.g., DJI30USD)
            return if (symbol.length >= 6) {
                // Splits after the first three characters: "EURUSD" gives "EUR/USD" and "DJI30USD"
                // gives "DJI/30USD". Names shorter than six characters are shown unchanged.
                val symbolBase = symbol.substring(0, 3)
                val symbolQuote = symbol.substring(3)
                "$symbolBase/$symbolQuote"
            } else {
                symbol
            }
        }

        private fun animateCardClick(card: CardView) {
            // Shrinks to 95% over 100 ms, then restores over another 100 ms, about 200 ms in all.
            card.animate()
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(100)
                .withEndAction {
                    card.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(100)
                        .start()
                }
                .start()
        }
    }
}
