/*
 * Renders a list of Analysis items as cards. Each card shows the symbol, the timeframe with a
 * relative age, a bias badge, an animated probability bar, price levels with computed risk:reward
 * ratios, and a chart preview loaded with Glide. ListAdapter and AnalysisDiffCallback turn each
 * submitted list into row changes, matching rows by id and then by equality. Each view holder
 * keeps per-row async state: the chart target, the pending bar Runnable and the bar animator. bind
 * cancels that state before starting new work, so a recycled row never shows results meant for its
 * previous item. Taps go out through the four constructor callbacks.
 */
package com.velmeza.itradebot.adapters

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.velmeza.itradebot.R
import com.velmeza.itradebot.api.Analysis
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The four callbacks are only invoked from click listeners set in bind; onChartClick also receives
 * the item's non-empty chart URL.
 */
class AnalysisAdapter(
    private val onItemClick: (Analysis) -> Unit,
    private val onChartClick: (Analysis, String) -> Unit,
    private val onShareClick: (Analysis) -> Unit,
    private val onAlertClick: (Analysis) -> Unit
) : ListAdapter<Analysis, AnalysisAdapter.AnalysisViewHolder>(AnalysisDiffCallback()) {
    
    /**
     * The item layout is inflated with attachToRoot false because RecyclerView attaches the
     * returned holder's view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnalysisViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_analysis, parent, false)
        return AnalysisViewHolder(view)
    }
    
    /**
     * getItem reads from the list last submitted through submitList, so position refers to that
     * list.
     */
    override fun onBindViewHolder(holder: AnalysisViewHolder, position: Int) {
        val analysis = getItem(position)
        holder.bind(analysis)
    }
    
    /**
     * An inner class, so the holder can call the adapter's callbacks. Views are looked up once
     * here and then reused across every item the holder is bound to.
     */
    inner class AnalysisViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cardAnalysis: MaterialCardView = itemView.findViewById(R.id.cardAnalysis)
        private val tvSymbol: TextView = itemView.findViewById(R.id.tvSymbol)
        private val tvTimeframe: TextView = itemView.findViewById(R.id.tvTimeframe)
        
        // Bias Badge
        private val biasBadge: LinearLayout = itemView.findViewById(R.id.biasBadge)
        private val tvBiasEmoji: TextView = itemView.findViewById(R.id.tvBiasEmoji)
        private val tvBias: TextView = itemView.findViewById(R.id.tvBias)
        
        // Enhanced Probability Bar
        private val probabilityBar: View = itemView.findViewById(R.id.probabilityBar)
        private val tvProbability: TextView = itemView.findViewById(R.id.tvProbability)
        
        // Other views
        private val tvSummary: TextView = itemView.findViewById(R.id.tvSummary)
        private val tvEntry: TextView = itemView.findViewById(R.id.tvEntry)
        private val tvStopLoss: TextView = itemView.findViewById(R.id.tvStopLoss)
        private val tvTakeProfit1: TextView = itemView.findViewById(R.id.tvTakeProfit1)
        private val tvTakeProfit2: TextView = itemView.findViewById(R.id.tvTakeProfit2)
        private val tvRR1: TextView = itemView.findViewById(R.id.tvRR1)
        private val tvRR2: TextView = itemView.findViewById(R.id.tvRR2)
        
        // Clickable Chart views
        private val chartContainer: LinearLayout = itemView.findViewById(R.id.chartContainer)
        private val chartPreviewCard: MaterialCardView = itemView.findViewById(R.id.chartPreviewCard)
        val ivChartPreview: ImageView = itemView.findViewById(R.id.ivChartPreview)
        val chartLoadingProgress: ProgressBar = itemView.findViewById(R.id.chartLoadingProgress)
        private val noChartContainer: LinearLayout = itemView.findViewById(R.id.noChartContainer)
        
        // Action buttons
        private val btnShare: MaterialButton = itemView.findViewById(R.id.btnShare)
        private val btnSetAlert: MaterialButton = itemView.findViewById(R.id.btnSetAlert)
        
        // The holder's chart load, cleared on each rebind so a late load cannot land in this row
        private var chartTarget: CustomTarget<Drawable>? = null
        
        // The holder's pending bar start and bar animation, cancelled on each rebind
        private var barStart: Runnable? = null
        private var barAnimator: ValueAnimator? = null
        
        /**
         * Holders are recycled, so every call must overwrite every view's text, color, visibility
         * and listener. Any field left untouched would keep the previous item's value.
         */
        fun bind(analysis: Analysis) {
            // Header info
            tvSymbol.text = analysis.symbol
            tvTimeframe.text = buildTimeframeText(analysis)
            
            // Bias badge with color theming
            setupBiasBadge(analysis)
            
            // Enhanced probability bar with animation
            setupProbabilityBar(analysis)
            
            // Trading recommendation
            tvSummary.text = analysis.summary
            
            // Trading levels
            tvEntry.text = formatPrice(analysis.entry)
            tvStopLoss.text = formatPrice(analysis.sl)
            tvTakeProfit1.text = formatPrice(analysis.tp1)
            tvTakeProfit2.text = formatPrice(analysis.tp2)
            
            // Calculate and display Risk:Reward ratios
            val rr1 = calculateRR(analysis.entry, analysis.sl, analysis.tp1)
            // Both ratios share the same entry and stop, so only the reward distance differs
            // between TP1 and TP2.
            val rr2 = calculateRR(analysis.entry, analysis.sl, analysis.tp2)
            tvRR1.text = formatRiskReward(rr1)
            tvRR2.text = formatRiskReward(rr2)
            
            // Chart preview with click functionality
            setupChartPreview(analysis)
            
            // Click listeners
            cardAnalysis.setOnClickListener { onItemClick(analysis) }
            btnShare.setOnClickListener { onShareClick(analysis) }
            btnSetAlert.setOnClickListener { onAlertClick(analysis) }
        }
        
        private fun setupBiasBadge(analysis: Analysis) {
            val context = itemView.context
            // Uppercasing makes the match case-insensitive. Any value other than BULLISH or
            // BEARISH, including an empty string, gets the range emoji, text, color and
            // background.
            val bias = analysis.bias.uppercase()
            
            when (bias) {
                "BULLISH" -> {
                    tvBiasEmoji.text = "📈"
                    tvBias.text = context.getString(R.string.bullish)
                    tvBias.setTextColor(context.getColor(R.color.accent_green))
                    biasBadge.setBackgroundResource(R.drawable.bg_bias_bullish)
                }
                "BEARISH" -> {
                    tvBiasEmoji.text = "📉"
                    tvBias.text = context.getString(R.string.bearish)
                    tvBias.setTextColor(context.getColor(R.color.accent_red))
                    biasBadge.setBackgroundResource(R.drawable.bg_bias_bearish)
                }
                else -> {
                    tvBiasEmoji.text = "↔️"
                    tvBias.text = context.getString(R.string.range)
                    tvBias.setTextColor(context.getColor(R.color.accent_yellow))
                    biasBadge.setBackgroundResource(R.drawable.bg_bias_range)
                }
            }
        }
        
        private fun setupProbabilityBar(analysis: Analysis) {
            val context = itemView.context
            // Clamping keeps the bar inside its parent: 130 becomes 100 and -5 becomes 0. The
            // clamped value is used for both the label and the width.
            val probability = analysis.probability.coerceIn(0, 100)
            
            // Set probability text with proper formatting
            tvProbability.text = "$probability%"
            
            // Apply color coding to percentage text based on bias
            val textColor = getConfidenceColor(analysis.bias, probability)
            tvProbability.setTextColor(textColor)
            
            // Animate the probability bar width
            probabilityBar.removeCallbacks(barStart)
            barAnimator?.cancel()
            // Posting defers the measurement until after the current layout pass, when the parent
            // frame may have a nonzero width.
            probabilityBar.post(Runnable {
                val barFrame = probabilityBar.parent as? View
                if (barFrame != null && barFrame.width > 0) {
                    // Multiplying before dividing keeps the integer math exact enough: a 400 px
                    // frame at 65 gives 400 * 65 / 100 = 260 px, whereas 65 / 100 alone would be
                    // 0.
                    val targetWidth = (barFrame.width * probability / 100).coerceAtLeast(0)
                    
                    // Apply bias-based color to the probability bar
                    probabilityBar.setBackgroundColor(textColor)
                    
                    // Animate the width
                    animateBarWidth(targetWidth)
                } else {
                    // Fallback: set color immediately and animate when layout is ready
                    probabilityBar.setBackgroundColor(textColor)
                    
                    // Resetting to zero makes the bar start empty instead of at the width left
                    // over from the item this holder showed before.
                    probabilityBar.layoutParams.width = 0
                    probabilityBar.requestLayout()
                    
                    // Retry animation after layout
                    probabilityBar.postDelayed(Runnable {
                        val parentFrame = probabilityBar.parent as? View
                        if (parentFrame != null && parentFrame.width > 0) {
                            val targetWidth = (parentFrame.width * probability / 100).coerceAtLeast(0)
                            animateBarWidth(targetWidth)
                        }
                    }.also { barStart = it }, 50)
                }
            }.also { barStart = it })
        }
        
        /**
         * Grows the bar from 0 to targetWidth over 600 ms, slowing toward the end. The animator is
         * stored in barAnimator so setupProbabilityBar can cancel it on the next bind.
         */
        private fun animateBarWidth(targetWidth: Int) {
            val animator = ValueAnimator.ofInt(0, targetWidth).also { barAnimator = it }
            animator.duration = 600
            animator.interpolator = DecelerateInterpolator()
            
            animator.addUpdateListener { animation ->
                val animatedWidth = animation.animatedValue as Int
                val layoutParams = probabilityBar.layoutParams
                layoutParams.width = animatedWidth
                // Assigning layoutParams back, rather than only mutating the width, makes the view
                // request a new layout for each animated frame.
                probabilityBar.layoutParams = layoutParams
            }
            
            animator.start()
        }
        
        /**
         * A known bias decides the color regardless of probability; only other values use the
         * thresholds. For an unknown bias, 75 gives green, 55 gives yellow and 40 gives red. Such
         * a bias still gets the yellow range badge from setupBiasBadge, so the badge and the bar
         * can differ in color.
         */
        private fun getConfidenceColor(bias: String, probability: Int): Int {
            val context = itemView.context
            val biasUppercase = bias.uppercase()
            
            // Bias-based colors take precedence
            return when (biasUppercase) {
                "BULLISH" -> context.getColor(R.color.accent_green)
                "BEARISH" -> context.getColor(R.color.accent_red)
                "RANGE" -> context.getColor(R.color.accent_yellow)
                else -> {
                    // Fallback to probability-based colors only if bias is unclear
                    when {
                        probability >= 70 -> context.getColor(R.color.accent_green)
                        probability >= 50 -> context.getColor(R.color.accent_yellow)
                        else -> context.getColor(R.color.accent_red)
                    }
                }
            }
        }
        
        private fun setupChartPreview(analysis: Analysis) {
            // Clearing the previous target cancels any load still running for the old item; Glide
            // then calls onLoadCleared on that target.
            Glide.with(itemView.context).clear(chartTarget)
            // A null URL and an empty URL both take the no-chart branch.
            if (analysis.chartUrl?.isNotEmpty() == true) {
                // Show clickable chart preview
                ivChartPreview.visibility = View.VISIBLE
                noChartContainer.visibility = View.GONE
                chartLoadingProgress.visibility = View.VISIBLE
                
                // Load chart image with Glide and progress handling
                chartTarget = Glide.with(itemView.context)
                    .load(analysis.chartUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_chart_placeholder)
                    .error(R.drawable.ic_chart_error)
                    .into(object : CustomTarget<Drawable>() {
                        // The spinner shown at the start of the load is hidden only by one of
                        // these three callbacks.
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            chartLoadingProgress.visibility = View.GONE
                            ivChartPreview.setImageDrawable(resource)
                        }
                        
                        // Hides the spinner when Glide clears the request, for example when a new
                        // load replaces it, and drops the released image.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            chartLoadingProgress.visibility = View.GONE
                            ivChartPreview.setImageDrawable(placeholder)
                        }
                        
                        // Receives the drawable set with error(), so a failed load shows that
                        // image instead of a blank preview.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            chartLoadingProgress.visibility = View.GONE
                            ivChartPreview.setImageDrawable(errorDrawable)
                        }
                    })
                
                // Make chart clickable for full-screen view
                chartPreviewCard.setOnClickListener {
                    onChartClick(analysis, analysis.chartUrl!!)
                }
            } else {
                // Show no chart placeholder
                ivChartPreview.visibility = View.GONE
                noChartContainer.visibility = View.VISIBLE
                chartLoadingProgress.visibility = View.GONE
                chartPreviewCard.setOnClickListener(null)
            }
        }
        
        /**
         * Produces text such as "H1 • 5 min ago", or the timeframe followed by the raw timestamp
         * when it cannot be parsed.
         */
        private fun buildTimeframeText(analysis: Analysis): String {
            Log.d("AnalysisAdapter", "Raw timestamp from server: '${analysis.updatedAt}'")
            return "${analysis.timeframe} • ${getTimeAgo(analysis.updatedAt)}"
        }
        
        private fun formatPrice(price: Double): String {
            // Always five decimals, so 1.0845 shows as "1.08450". String.format uses the default
            // locale here, so the decimal separator can be a comma.
            return String.format("%.5f", price)
        }
        
        private fun formatRiskReward(ratio: Double): String {
            // A ratio of 2.5 shows as "2.50:1".
            return String.format("%.2f:1", ratio)
        }
        
        /**
         * Absolute distances make the ratio work for both long and short setups. For entry 1.1000,
         * stop 1.0950 and target 1.1100, risk is 0.0050, reward is 0.0100 and the result is 2.0. A
         * stop equal to the entry gives 0.0 instead of dividing by zero.
         */
        private fun calculateRR(entry: Double, stopLoss: Double, takeProfit: Double): Double {
            val risk = kotlin.math.abs(entry - stopLoss)
            val reward = kotlin.math.abs(takeProfit - entry)
            return if (risk > 0) reward / risk else 0.0
        }
        
        private fun getTimeAgo(timestamp: String): String {
            return try {
                val context = itemView.context
                // Try multiple date formats
                val formats = listOf(
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd'T'HH:mm:ss",    // ISO format
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                )
                
                // Patterns are tried in list order, all in UTC. SimpleDateFormat.parse throws when
                // a pattern does not match, and that exception only moves the loop on. It also
                // accepts a matching prefix, so the second pattern already takes "…T10:00:00Z" and
                // leaves the trailing text unread.
                var parsedDate: Date? = null
                for (format in formats) {
                    try {
                        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
                        // The server writes its times in UTC, with or without the 'Z'
                        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                        parsedDate = dateFormat.parse(timestamp)
                        if (parsedDate != null) {
                            Log.d("AnalysisAdapter", "Parsed timestamp: $timestamp using format: $format")
                            break
                        }
                    } catch (e: Exception) {
                        // Try next format
                    }
                }
                
                // An unparseable value is shown as-is, so the row still displays something.
                if (parsedDate == null) {
                    Log.e("AnalysisAdapter", "Failed to parse timestamp: $timestamp")
                    return timestamp
                }
                
                // Calculate time difference
                val now = System.currentTimeMillis()
                // Each unit is derived by truncating integer division. For 3,700,000 ms: 3700 s,
                // then 61 min, then 1 hour, then 0 days, which selects "1 hour ago".
                val diff = now - parsedDate.time
                val seconds = diff / 1000
                val minutes = seconds / 60
                val hours = minutes / 60
                val days = hours / 24
                
                Log.d("AnalysisAdapter", "Time difference: ${diff/1000} seconds")
                
                when {
                    // A negative difference, for example from a device clock running behind the
                    // server, is shown as "just now" rather than as a negative age.
                    seconds < 0 -> {
                        // Future timestamp - something's wrong
                        Log.w("AnalysisAdapter", "Timestamp is in future")
                        context.getString(R.string.updated_just_now)
                    }
                    seconds < 30 -> context.getString(R.string.updated_just_now) // Show "Just now" for 30 seconds
                    // The branches are checked in order, so each band starts where the previous
                    // one ends: 30 to 59 s shows seconds and 60 to 119 s shows "1 min ago".
                    seconds < 60 -> "${seconds}s ago"
                    minutes < 2 -> "1 min ago"
                    minutes < 60 -> context.getString(R.string.updated_minutes_ago, minutes.toInt())
                    hours < 2 -> "1 hour ago"
                    hours < 24 -> context.getString(R.string.updated_hours_ago, hours.toInt())
                    days < 2 -> "1 day ago"
                    else -> context.getString(R.string.updated_days_ago, days.toInt())
                }
            } catch (e: Exception) {
                Log.e("AnalysisAdapter", "Error parsing timestamp: $timestamp", e)
                timestamp // Return raw timestamp if parsing fails
            }
        }
    }
    
    /**
     * DiffUtil first pairs old and new rows by id. For paired rows, a false result from
     * Analysis.equals causes that row to be rebound.
     */
    class AnalysisDiffCallback : DiffUtil.ItemCallback<Analysis>() {
        override fun areItemsTheSame(oldItem: Analysis, newItem: Analysis): Boolean {
            return oldItem.id == newItem.id
        }
        
        override fun areContentsTheSame(oldItem: Analysis, newItem: Analysis): Boolean {
            return oldItem == newItem
        }
    }
}
