/*
 * Shows one chart-scan result that arrives as a Serializable ScanResult Intent extra, and can save
 * it to a Room history table and share it as plain text. onCreate binds the views, reads the extra
 * and finishes at once if it is missing. Otherwise it runs the render pass, which fills the signal
 * card, the bull/bear bar, the pattern pills, the key levels and the trade setup. The result is
 * written to history only on the first creation of a fresh scan. The share button reuses the same
 * result, so all sections and the shared text come from one object.
 */
package com.velmeza.itradebot.ai

import android.animation.ValueAnimator
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.velmeza.itradebot.R
import kotlinx.coroutines.launch
import org.json.JSONArray

class AiResultActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key; the value must be a ScanResult, and a missing extra or one of another
         * type makes the activity finish without rendering.
         */
        const val EXTRA_RESULT      = "scan_result"
        /**
         * The extra defaults to true when absent, so a caller reopening a history entry must pass
         * false explicitly or the entry is inserted again.
         */
        const val EXTRA_SAVE_TO_DB  = "save_to_db"   // true = save, false = viewing history

        // ── Pattern explanations for traders ─────────────────────────────────
        private val PATTERN_EXPLANATIONS = mapOf(
            "Hammer"              to "🔨 Bullish reversal. Buyers pushed price back up after sellers drove it down. Look for a green candle next to confirm.",
            "Inverted Hammer"     to "🔨 Potential bullish reversal. Price rejected lower levels. Wait for the next candle to confirm before entering.",
            "Shooting Star"       to "⭐ Bearish reversal. Price was pushed up but sellers rejected it strongly. Red candle next confirms the signal.",
            "Hanging Man"         to "📉 Bearish warning after an uptrend. Sellers are starting to appear. Wait for confirmation before selling.",
            "Doji"                to "⚖️ Market indecision. Bulls and bears are equal. Wait for the next candle to show clear direction.",
            "Bullish Engulfing"   to "💚 Strong buy signal. A big green candle completely swallowed the previous red — buyers took full control.",
            "Bearish Engulfing"   to "❤️ Strong sell signal. A big red candle completely swallowed the previous green — sellers took full control.",
            "Morning Star"        to "🌅 Powerful 3-candle bullish reversal. Downtrend ended with indecision then a strong green candle.",
            "Evening Star"        to "🌆 Powerful 3-candle bearish reversal. Uptrend ended with indecision then a strong red candle.",
            "Bullish Harami"      to "🤰 Possible bullish reversal. Small green candle inside the previous large red — momentum is slowing.",
            "Bearish Harami"      to "🤰 Possible bearish reversal. Small red candle inside the previous large green — upside fading.",
            "Spinning Top"        to "🌀 Indecision candle. Neither side won. Avoid trading until a clear direction forms.",
            "Marubozu"            to "💪 Strong momentum candle with no wicks. Either pure buyers (green) or pure sellers (red) dominated.",
            "Three White Soldiers" to "🪖 Very bullish. Three strong green candles — buyers firmly in control.",
            "Three Black Crows"   to "🐦 Very bearish. Three strong red candles — sellers firmly in control.",
            "Tweezer Top"         to "🔝 Bearish reversal at resistance. Price failed twice to break higher — expect a drop.",
            "Tweezer Bottom"      to "⬇️ Bullish reversal at support. Price failed twice to break lower — expect a bounce.",
            "Inside Bar"          to "📦 Price consolidating. A breakout above or below signals the next move.",
            "Pin Bar"             to "📌 Strong rejection candle. Long wick shows price was rejected hard from a level.",
            "Piercing Line"       to "🏹 Bullish reversal. Green candle closed above the midpoint of the previous red.",
            "Dark Cloud Cover"    to "☁️ Bearish reversal. Red candle closed below the midpoint of the previous green.",
        )
    }

    // ── Views ─────────────────────────────────────────────────────────────
    private lateinit var cardSignal        : LinearLayout
    /**
     * Every lateinit view below is assigned in bindViews; touching one before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvSignalEmoji     : TextView
    private lateinit var tvSignalText      : TextView
    private lateinit var tvTimeframe       : TextView

    private lateinit var tvBullPercent     : TextView
    private lateinit var tvBearPercent     : TextView
    private lateinit var viewBullBar       : View
    private lateinit var tvConfidenceLabel : TextView

    private lateinit var tvBias            : TextView
    private lateinit var layoutPatterns    : LinearLayout
    private lateinit var tvNoPatterns      : TextView

    private lateinit var tvSupportValue    : TextView
    private lateinit var tvResistanceValue : TextView

    private lateinit var layoutLevels      : View
    private lateinit var layoutTradeSetup  : View
    private lateinit var tvEntryValue      : TextView
    private lateinit var tvSlValue         : TextView
    private lateinit var tvTpValue         : TextView
    private lateinit var tvRrValue         : TextView
    private lateinit var tvStrategyValue   : TextView

    private lateinit var btnShare          : LinearLayout
    private lateinit var btnScanAgain      : LinearLayout
    private lateinit var btnBack           : View

    // ─────────────────────────────────────────────────────────────────────
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_result)

        // This must run after setContentView, because findViewById needs the inflated layout, and
        // before render, which uses every field.
        bindViews()

        // API 33 and later use the typed overload; older versions cast with as?, so an extra of
        // the wrong type also becomes null.
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra(EXTRA_RESULT, ScanResult::class.java)
        else
            @Suppress("DEPRECATION") intent.getSerializableExtra(EXTRA_RESULT) as? ScanResult

        if (result == null) {
            // finish() does not end onCreate, so the listeners below are still wired and
            // shareResult must accept a null result.
            finish()
        } else {
            render(result)

            // Only save to Room if coming from a fresh scan (not from history)
            val saveToDb = intent.getBooleanExtra(EXTRA_SAVE_TO_DB, true)
            // Checking savedInstanceState keeps a recreated activity, such as after rotation, from
            // inserting the same scan a second time.
            if (saveToDb && savedInstanceState == null) saveToHistory(result)
        }

        btnBack.setOnClickListener   { finish() }
        // "Scan again" only closes this screen and returns to whatever activity launched it.
        btnScanAgain.setOnClickListener { finish() }
        btnShare.setOnClickListener  { shareResult(result) }
    }

    private fun bindViews() {
        cardSignal        = findViewById(R.id.cardSignal)
        tvSignalEmoji     = findViewById(R.id.tvSignalEmoji)
        tvSignalText      = findViewById(R.id.tvSignalText)
        tvTimeframe       = findViewById(R.id.tvTimeframe)
        tvBullPercent     = findViewById(R.id.tvBullPercent)
        tvBearPercent     = findViewById(R.id.tvBearPercent)
        viewBullBar       = findViewById(R.id.viewBullBar)
        tvConfidenceLabel = findViewById(R.id.tvConfidenceLabel)
        tvBias            = findViewById(R.id.tvBias)
        layoutPatterns    = findViewById(R.id.layoutPatterns)
        tvNoPatterns      = findViewById(R.id.tvNoPatterns)
        tvSupportValue    = findViewById(R.id.tvSupportValue)
        tvResistanceValue = findViewById(R.id.tvResistanceValue)
        layoutLevels      = findViewById(R.id.layoutLevels)
        layoutTradeSetup  = findViewById(R.id.layoutTradeSetup)
        tvEntryValue      = findViewById(R.id.tvEntryValue)
        tvSlValue         = findViewById(R.id.tvSlValue)
        tvTpValue         = findViewById(R.id.tvTpValue)
        tvRrValue         = findViewById(R.id.tvRrValue)
        tvStrategyValue   = findViewById(R.id.tvStrategyValue)
        btnShare          = findViewById(R.id.btnShare)
        btnScanAgain      = findViewById(R.id.btnScanAgain)
        btnBack           = findViewById(R.id.btnBack)
    }

    // ── Save to Room in background ────────────────────────────────────────
    private fun saveToHistory(result: ScanResult) {
        // The coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // first; any exception during the insert is caught and dropped without telling the user.
        lifecycleScope.launch {
            try {
                val dao = AiDatabase.getInstance(this@AiResultActivity).chartScanDao()
                dao.insertScan(
                    ChartScanEntity(
                        trend      = result.trend,
                        confidence = result.confidence,
                        patternsJson = JSONArray(result.patterns).toString(),
                        support    = result.support,
                        resistance = result.resistance,
                        bias       = result.bias,
                        timeframe  = result.timeframe
                    )
                )
            } catch (_: Exception) { }
        }
    }

    // ── Render all sections ───────────────────────────────────────────────
    private fun render(result: ScanResult) {
        // Each helper writes only its own views, so the order of these calls does not change the
        // result.
        renderSignalCard(result)
        renderBattleBar(result)
        renderBiasAndPatterns(result)
        renderKeyLevels(result)
        renderTradeSetup(result)
    }

    private fun renderSignalCard(result: ScanResult) {
        // The trend is matched case-insensitively; "bullish" and "BULLISH" both give BUY, and any
        // other value, including an empty one, falls to WAIT.
        val (emoji, text, colorHex, bgRes) = when (result.trend.uppercase()) {
            "BULLISH" -> Quad("🟢", "BUY",     "#00FF88", R.drawable.bg_signal_bullish)
            "BEARISH" -> Quad("🔴", "SELL",    "#FF3D6B", R.drawable.bg_signal_bearish)
            else      -> Quad("🟡", "WAIT",    "#FFD600", R.drawable.bg_signal_ranging)
        }
        tvSignalEmoji.text = emoji
        tvSignalText.text  = text
        tvSignalText.setTextColor(Color.parseColor(colorHex))
        cardSignal.setBackgroundResource(bgRes)
        // A blank timeframe shows an em dash instead of an empty label.
        tvTimeframe.text   = result.timeframe.uppercase().ifBlank { "—" }
    }

    private fun renderBattleBar(result: ScanResult) {
        // The bar is the bull side of a 100% split, e.g. BEARISH with confidence 70 gives 30% bull
        // and 70% bear, and a ranging trend is always 50/50 whatever its confidence.
        val bullPct = when (result.trend.uppercase()) {
            "BULLISH" -> result.confidence
            "BEARISH" -> 100 - result.confidence
            else      -> 50
        }
        val bearPct = 100 - bullPct
        tvBullPercent.text     = "$bullPct%"
        tvBearPercent.text     = "$bearPct%"
        tvConfidenceLabel.text = "AI Confidence: ${result.confidence}%"

        // post() defers the work until after layout, so the parent has a real width; the parent
        // must be a FrameLayout or the cast throws.
        viewBullBar.post {
            val parentWidth = (viewBullBar.parent as FrameLayout).width
            // With a parent 800 px wide and bullPct 30, the bar animates from 0 to 240 px over 900
            // ms.
            val targetWidth = (parentWidth * bullPct / 100f).toInt()
            val anim = ValueAnimator.ofInt(0, targetWidth).apply {
                duration = 900
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    // The params object is assigned back because setLayoutParams triggers a new
                    // layout; changing only the width field would not redraw the bar.
                    viewBullBar.layoutParams = (viewBullBar.layoutParams).also { lp ->
                        lp.width = it.animatedValue as Int
                    }
                }
            }
            anim.start()
        }
    }

    private fun renderBiasAndPatterns(result: ScanResult) {
        tvBias.text = "\"${result.bias}\""

        // Pills are appended to layoutPatterns without clearing it, which relies on render running
        // once per activity instance.
        if (result.patterns.isEmpty()) {
            tvNoPatterns.visibility = View.VISIBLE
        } else {
            tvNoPatterns.visibility = View.GONE
            result.patterns.forEach { patternName ->
                val pill = TextView(this).apply {
                    text = patternName
                    textSize = 12f
                    setTextColor(getColor(R.color.ai_accent_cyan))
                    // Padding and margins here are raw pixels, not dp, so pill size varies with
                    // screen density.
                    setPadding(28, 14, 28, 14)
                    background = getDrawable(R.drawable.bg_ai_pill_cyan)
                    gravity = Gravity.CENTER
                    val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    lp.setMargins(0, 0, 16, 0)
                    layoutParams = lp
                    isClickable = true
                    isFocusable = true
                    // Each pill captures its own pattern name, so a tap opens the explanation for
                    // exactly that pattern.
                    setOnClickListener { showPatternExplanation(patternName) }
                }
                layoutPatterns.addView(pill)
            }
        }
    }

    private fun showPatternExplanation(pattern: String) {
        // The lookup is exact and case-sensitive; "doji" or any name not in the map gets the
        // generic text that quotes the name.
        val explanation = PATTERN_EXPLANATIONS[pattern]
            ?: "A candlestick pattern detected in your chart. Search \"$pattern\" to learn more."

        val dialog = AlertDialog.Builder(this)
            .setTitle(pattern)
            .setMessage(explanation)
            .setPositiveButton("Got it", null)
            .show()

        // getButton returns a button only after show(), so the colour is applied after the dialog
        // is displayed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            ?.setTextColor(getColor(R.color.ai_accent_cyan))
    }

    private fun renderKeyLevels(result: ScanResult) {
        // The section appears if either level is non-blank; a null level shows a dash, but an
        // empty non-null string is shown as empty text.
        val hasSupport    = !result.support.isNullOrBlank()
        val hasResistance = !result.resistance.isNullOrBlank()
        layoutLevels.visibility = if (hasSupport || hasResistance) View.VISIBLE else View.GONE
        tvSupportValue.text    = result.support    ?: "—"
        tvResistanceValue.text = result.resistance ?: "—"
    }

    private fun renderTradeSetup(result: ScanResult) {
        // Only entry, stop loss and take profit decide visibility, so a result with just an R:R
        // ratio or a strategy keeps the whole section hidden.
        val anySet = listOf(result.entry, result.stopLoss, result.takeProfit).any { !it.isNullOrBlank() }
        layoutTradeSetup.visibility = if (anySet) View.VISIBLE else View.GONE
        if (!anySet) return

        tvEntryValue.text = result.entry    ?: "—"
        tvSlValue.text    = result.stopLoss ?: "—"
        tvTpValue.text    = result.takeProfit ?: "—"

        // The R:R row is hidden on its own when missing, inside an otherwise visible setup
        // section.
        if (!result.rrRatio.isNullOrBlank()) {
            tvRrValue.text = result.rrRatio
            tvRrValue.visibility = View.VISIBLE
        } else {
            tvRrValue.visibility = View.GONE
        }

        if (!result.strategy.isNullOrBlank()) {
            tvStrategyValue.text = "\"${result.strategy}\""
            tvStrategyValue.visibility = View.VISIBLE
        } else {
            tvStrategyValue.visibility = View.GONE
        }
    }

    /**
     * The parameter is nullable because the click listener captures onCreate's result, which may
     * be null when the extra was absent.
     */
    private fun shareResult(result: ScanResult?) {
        if (result == null) return
        val signal = when (result.trend.uppercase()) {
            "BULLISH" -> "🟢 BUY"
            "BEARISH" -> "🔴 SELL"
            else      -> "🟡 WAIT"
        }
        // Fixed header lines always appear; each later optional line is added only when its value
        // is non-empty.
        val sb = StringBuilder()
            .appendLine("📊 iTradeBot AI Chart Scan")
            .appendLine("──────────────────────")
            .appendLine("Signal     : $signal")
            .appendLine("Confidence : ${result.confidence}%")
            .appendLine("Timeframe  : ${result.timeframe}")
        if (result.patterns.isNotEmpty())  sb.appendLine("Patterns   : ${result.patterns.joinToString(", ")}")
        if (!result.support.isNullOrBlank())    sb.appendLine("Support    : ${result.support}")
        if (!result.resistance.isNullOrBlank()) sb.appendLine("Resistance : ${result.resistance}")
        if (!result.entry.isNullOrBlank())      sb.appendLine("Entry      : ${result.entry}")
        if (!result.stopLoss.isNullOrBlank())   sb.appendLine("Stop Loss  : ${result.stopLoss}")
        if (!result.takeProfit.isNullOrBlank()) sb.appendLine("Take Profit: ${result.takeProfit}")
        if (!result.rrRatio.isNullOrBlank())    sb.appendLine("R:R Ratio  : ${result.rrRatio}")
        // The bias line is always written and is quoted even when empty.
        sb.appendLine("──────────────────────")
            .appendLine("\"${result.bias}\"")
        if (!result.strategy.isNullOrBlank()) sb.appendLine("Strategy: ${result.strategy}")
        // The leading newline puts a blank line before the footer.
        sb.appendLine("\nPowered by iTradeBot AI")

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, sb.toString())
        }
        // createChooser lets the user pick any app that accepts text/plain.
        startActivity(Intent.createChooser(shareIntent, "Share Scan Result"))
    }

    /**
     * renderSignalCard destructures this class by position, so reordering the fields would swap
     * emoji, label, colour and background.
     */
    private data class Quad(val emoji: String, val label: String, val color: String, val bg: Int)
}
