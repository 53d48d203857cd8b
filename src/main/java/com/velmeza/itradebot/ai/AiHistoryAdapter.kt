/*
 * Binds stored chart scan records into RecyclerView rows and turns a record back into a
 * ScanResult. ListAdapter compares each submitted list using DIFF_CALLBACK, matching rows by id
 * and redrawing a row when any of its fields differ. onBindViewHolder maps the trend to a colored
 * signal label, decodes the JSON pattern list, hides the levels line when both levels are blank,
 * and hands the bound record to one of the two constructor callbacks when the row or its delete
 * button is clicked. toScanResult decodes the patterns the same way.
 */
package com.velmeza.itradebot.ai

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.itradebot.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray

class AiHistoryAdapter(
    private val onItemClick  : (ChartScanEntity) -> Unit,
    private val onDeleteClick: (ChartScanEntity) -> Unit
) : ListAdapter<ChartScanEntity, AiHistoryAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ChartScanEntity>() {
            // A matching id marks the same scan, so DiffUtil updates or moves that row instead of
            // removing and reinserting it.
            override fun areItemsTheSame(a: ChartScanEntity, b: ChartScanEntity) = a.id == b.id
            // Relies on the entity's equals, so any field change counts as changed content.
            override fun areContentsTheSame(a: ChartScanEntity, b: ChartScanEntity) = a == b
        }

        /**
         * The pattern gives the day, the short month name and a four-digit year, then two spaces
         * and the 24-hour time, in the locale read when the class loads.
         */
        private val DATE_FORMAT = SimpleDateFormat("dd MMM yyyy  HH:mm", Locale.getDefault())
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSignal    : TextView = view.findViewById(R.id.tvHistorySignal)
        val tvConfidence: TextView = view.findViewById(R.id.tvHistoryConfidence)
        val tvTimeframe : TextView = view.findViewById(R.id.tvHistoryTimeframe)
        val tvPatterns  : TextView = view.findViewById(R.id.tvHistoryPatterns)
        val tvDate      : TextView = view.findViewById(R.id.tvHistoryDate)
        val tvLevels    : TextView = view.findViewById(R.id.tvHistoryLevels)
        val tvBias      : TextView = view.findViewById(R.id.tvHistoryBias)
        val btnDelete   : View     = view.findViewById(R.id.btnHistoryDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_scan_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        // The check ignores case, so "bullish" gives the green BUY label, and any other value,
        // including an empty string, falls through to WAIT.
        val (signal, color) = when (item.trend.uppercase()) {
            "BULLISH" -> "▲ BUY"  to "#00FF88"
            "BEARISH" -> "▼ SELL" to "#FF3D6B"
            else      -> "◆ WAIT" to "#FFD600"
        }
        holder.tvSignal.text     = signal
        holder.tvSignal.setTextColor(Color.parseColor(color))

        // Confidence
        holder.tvConfidence.text = "${item.confidence}%"
        // Confidence takes the same color as the signal label.
        holder.tvConfidence.setTextColor(Color.parseColor(color))

        holder.tvTimeframe.text = item.timeframe.uppercase()

        // Patterns (entries read before a parse error are kept)
        val patterns = mutableListOf<String>()
        try {
            val arr = JSONArray(item.patternsJson)
            // getString turns non-string entries such as numbers into text.
            for (i in 0 until arr.length()) patterns.add(arr.getString(i))
        } catch (e: Exception) { }

        holder.tvPatterns.text = if (patterns.isEmpty()) "No patterns"
        else patterns.joinToString(" • ")

        // Support / Resistance — show only if at least one is not blank
        val hasLevels = !item.support.isNullOrBlank() || !item.resistance.isNullOrBlank()
        if (hasLevels) {
            holder.tvLevels.visibility = View.VISIBLE
            // Only null is checked here, so a blank support or resistance that is not null still
            // gets its label. When resistance is null, the two trailing spaces after the support
            // value remain.
            holder.tvLevels.text = buildString {
                item.support?.let    { append("S: $it  ") }
                item.resistance?.let { append("R: $it") }
            }
        } else {
            // Recycled holders may keep VISIBLE from an earlier row, so this branch must reset it.
            holder.tvLevels.visibility = View.GONE
        }

        holder.tvBias.text = "\"${item.bias}\""
        holder.tvDate.text = DATE_FORMAT.format(Date(item.timestamp))

        // The lambdas capture this bound item, and each rebind replaces them, so a click always
        // reports the record currently shown in the row.
        holder.itemView.setOnClickListener { onItemClick(item) }
        holder.btnDelete.setOnClickListener { onDeleteClick(item) }
    }

    // Helper — convert entity back to ScanResult
    fun toScanResult(entity: ChartScanEntity): ScanResult {
        // If the JSON is malformed, the result keeps whatever entries were read before the error,
        // which may be none.
        val patterns = mutableListOf<String>()
        try {
            val arr = JSONArray(entity.patternsJson)
            for (i in 0 until arr.length()) patterns.add(arr.getString(i))
        } catch (e: Exception) { }

        // The five trailing nulls are passed by position, which compiles because every earlier
        // argument is named in its own position.
        return ScanResult(
            trend           = entity.trend,
            confidence      = entity.confidence,
            patterns        = patterns,
            support         = entity.support,
            resistance      = entity.resistance,
            bias            = entity.bias,
            timeframe       = entity.timeframe,
            null,
            null,
            null,
            null,
            null
        )
    }
}
