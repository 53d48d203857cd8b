/*
 * Robolectric tests drive the live-analysis screen, the AI chart scan, its result screen and the
 * scan history through real activities, views and the scan database. AnalysisAiSteps holds the
 * shared steps: a wait that idles the main looper until a condition holds, set-up that stores a
 * login and a subscription, view-text helpers, and navigation that clicks a home card and then
 * builds the activity from the intent that click recorded. Before each test, AnalysisAiTest clears
 * the database singleton, and each test then follows one user path and asserts on texts,
 * visibility, dialogs, toasts, shared text and saved rows. Tests that open the live analysis call
 * loggedInAndSubscribed first, because without it the home card shows a login dialog.
 */
package com.velmeza.itradebot

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import com.velmeza.itradebot.adapters.AnalysisAdapter
import com.velmeza.itradebot.ai.*
import com.velmeza.itradebot.utils.AnalysisSubscriptionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Steps shared by AnalysisAiTest and AnalysisRulesTest. */
abstract class AnalysisAiSteps {
    /** Idles the main looper until [get] gives a non-null, non-false value (10 s at most). */
    protected fun <T> awaitOnMain(what: String, get: () -> T?): T {
        // The deadline is in wall-clock time because loading, decoding and database work run on
        // real threads, so only real time lets them finish.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Runs the tasks queued on the main looper, so results posted from background threads
            // reach the views before get is checked.
            shadowOf(Looper.getMainLooper()).idle()
            get()?.takeIf { it != false }?.let { return it }
            // After 10 s, check throws an IllegalStateException naming what was awaited, which
            // fails the test.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    /**
     * A getter, so each use reads the current test's application rather than one kept from an
     * earlier test.
     */
    protected val app: Context get() = RuntimeEnvironment.getApplication()

    /** Lets queued work finish where there is nothing to wait for. */
    protected fun settle() = repeat(10) { awaitOnMain("idle") { true }; Thread.sleep(30) }

    /** Set-up: the login and the analysis subscription that a paid package stores. */
    protected fun loggedInAndSubscribed() {
        // commit writes synchronously, so the stored user id is in place before any activity reads
        // user_prefs.
        app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putInt("user_id", 1).commit()
        AnalysisSubscriptionManager(app).saveSubscription("Monthly", 30)
    }

    protected fun Activity.vis(id: Int) = findViewById<View>(id).visibility
    protected fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    protected fun Activity.texts(vararg ids: Int) = window.decorView.texts(*ids)
    /**
     * The cast fails if the newest dialog is not an appcompat AlertDialog.
     */
    protected fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * alertTitle is appcompat's title view; !! fails the test if the dialog shows no title.
     */
    protected fun AlertDialog.title() = findViewById<TextView>(R.id.alertTitle)!!.text.toString()
    protected fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()
    /**
     * Share starts a chooser that carries the real intent in EXTRA_INTENT. nextStartedActivity
     * removes the recorded intent, so each call uses up one started activity.
     */
    protected fun sharedText(from: Activity) = shadowOf(from).nextStartedActivity
        .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!

    /** The analysis screen, opened from the home card, once its first load shows the 4 analyses. */
    protected fun openLiveAnalysis(): AnalysisViewActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The click only records the started intent; nothing is launched until the next line
        // builds it.
        home.findViewById<View>(R.id.cardAnalysis).performClick()
        val screen = Robolectric.buildActivity(AnalysisViewActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Waits for both four items and a bound holder at position 0, so a following card(screen,
        // 0) finds a view.
        awaitOnMain("4 cards") { cards(screen).adapter!!.itemCount == 4 && cards(screen).findViewHolderForAdapterPosition(0) != null }
        return screen
    }

    protected fun cards(screen: Activity) = screen.findViewById<RecyclerView>(R.id.recyclerViewAnalysis)
    protected fun card(screen: Activity, position: Int): View {
        // Scrolling makes the RecyclerView lay out and bind that position. The lookup stays null
        // until then, which the wait covers.
        cards(screen).scrollToPosition(position)
        return awaitOnMain("card $position") { cards(screen).findViewHolderForAdapterPosition(position)?.itemView }
    }

    /** A candle chart JPEG: [green] rising green candles, then [red] red ones, on a dark ground. */
    protected fun chartJpeg(green: Int, red: Int): File {
        // The width is a 16 px margin plus 48 px per candle. For green = 3 and red = 1 that gives
        // 16 + 48 × 4 = 208 px, by 160 px high.
        val bitmap = Bitmap.createBitmap(16 + 48 * (green + red), 160, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap).apply { drawColor(Color.rgb(16, 16, 16)) }
        val paint = Paint()
        repeat(green + red) { i ->
            paint.color = if (i < green) Color.GREEN else Color.RED
            // Each body is 32 px wide and leaves a 16 px gap before the next. Candle 0 spans x
            // 16–48 and candle 1 spans x 64–96, both from y 32 to 128.
            canvas.drawRect(16f + 48 * i, 32f, 48f + 48 * i, 128f, paint)
        }
        // The counts are in the file name, so charts with different counts do not overwrite each
        // other in the cache directory.
        return File(app.cacheDir, "chart-$green-$red.jpg").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
    }

    /** The scan screen as the home card opens it, with [file] picked from the gallery. */
    protected fun openScanWithPicked(file: File): AiChartScanActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.cardAiChartScan).performClick()
        val scan = Robolectric.buildActivity(AiChartScanActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        pick(scan, file)
        return scan
    }

    protected fun pick(scan: AiChartScanActivity, file: File) {
        scan.findViewById<View>(R.id.btnChooseGallery).performClick()
        // The request the gallery button started for a result; its intent is needed to deliver the
        // reply.
        val picker = shadowOf(scan).nextStartedActivityForResult
        // The photo picker hands over a content URI; its content is the file.
        val uri = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/media/${file.name}")
        // Every open of the URI through the content resolver gets a fresh stream of the file.
        shadowOf(scan.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // Replies as a picker would, with RESULT_OK and the URI as the data.
        shadowOf(scan).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * The scan is tapped only once the button label is back to its ready text after the picked
     * image has been handled.
     */
    protected fun awaitReady(scan: AiChartScanActivity) = awaitOnMain("the encoded image") { scan.text(R.id.tvScanBtnLabel) == "⬡  SCAN CHART" }

    /** Taps scan and returns the next screen started (result or paywall). */
    protected fun scanAndFollow(scan: AiChartScanActivity): Intent {
        scan.findViewById<View>(R.id.btnScanChart).performClick()
        return awaitOnMain("a screen after the scan") {
            // Intents without a component, such as implicit ones, are skipped. Each poll removes
            // one recorded intent, so a skipped intent is gone for good.
            shadowOf(scan).nextStartedActivity?.takeIf { it.component != null }
        }
    }
}

/**
 * Native graphics mode gives real bitmap drawing and decoding, so the chart JPEG and the loaded
 * thumbnails have real pixels and sizes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnalysisAiTest : AnalysisAiSteps() {

    /**
     * Reflection sets the static INSTANCE to null, so getInstance builds a new database on this
     * test's application instead of keeping rows from an earlier test.
     */
    @Before
    fun freshScanDatabase() {
        // The singleton outlives a test's app.
        AiDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /**
     * A getter, so it always asks the current instance for its DAO.
     */
    private val dao get() = AiDatabase.getInstance(app).chartScanDao()

    @Test
    fun liveAnalysisAsksToLogInThenShowsCardsCountsAndRefreshes() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.cardAnalysis).performClick()
        assertEquals("Login Required", latestDialog().title())
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The register screen is started for a result, so it is read from
        // nextStartedActivityForResult.
        val register = awaitOnMain("the register screen") { shadowOf(home).nextStartedActivityForResult }.intent
        assertEquals(RegisterActivity::class.java.name, register.component!!.className)
        assertTrue(register.getBooleanExtra("return_to_analysis", false))

        loggedInAndSubscribed()
        val screen = openLiveAnalysis()
        // Four analyses split into 2 bullish, 1 bearish and 1 range, as the loaded data gives
        // them.
        assertEquals(listOf("4", "2", "1", "1", "Active"),
            screen.texts(R.id.tvTotalCount, R.id.tvBullishCount, R.id.tvBearishCount, R.id.tvRangeCount, R.id.tvSubscriptionStatus))
        assertEquals(View.GONE, screen.vis(R.id.subscriptionExpiredOverlay))
        val gold = card(screen, 0)
        // Risk/reward comes from entry, stop and target. The risk is 2350.5 − 2342 = 8.5. TP1
        // gives 11.5 / 8.5 ≈ 1.35 and TP2 gives 24.5 / 8.5 ≈ 2.88.
        assertEquals(listOf("XAUUSD", "Bullish", "78%", "2350.50000", "2342.00000", "2362.00000", "2375.00000", "1.35:1", "2.88:1"),
            gold.texts(R.id.tvSymbol, R.id.tvBias, R.id.tvProbability, R.id.tvEntry, R.id.tvStopLoss, R.id.tvTakeProfit1, R.id.tvTakeProfit2, R.id.tvRR1, R.id.tvRR2))
        // The age depends on the current time, so only the shape of the label is matched.
        assertTrue(gold.texts(R.id.tvTimeframe)[0].matches(Regex("H1 • .* ago")))
        // A width above 1 means a real image has been loaded, not a missing or one-pixel drawable.
        awaitOnMain("the chart thumbnail") { gold.findViewById<ImageView>(R.id.ivChartPreview).drawable?.intrinsicWidth?.let { it > 1 } }

        screen.findViewById<View>(R.id.btnRefresh).performClick()
        awaitOnMain("the reload") { screen.vis(R.id.loadingContainer) == View.GONE }
        assertEquals(4, cards(screen).adapter!!.itemCount)
        assertEquals(View.VISIBLE, cards(screen).visibility)

        // The server's times are UTC, with or without the 'Z': ages are right in any device zone.
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // A UTC time three hours back, in the same format the server sends.
        val threeHoursAgo = utc.format(Date(System.currentTimeMillis() - 3 * 3_600_000))
        val analyses = cards(screen).adapter as AnalysisAdapter
        val device = TimeZone.getDefault()
        // Johannesburg is UTC+2. A parser that read the string in the device zone would place it
        // two hours earlier and show "5 hours ago".
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg"))
        try {
            analyses.submitList(listOf(analyses.currentList[0].copy(updatedAt = threeHoursAgo),
                analyses.currentList[1].copy(updatedAt = threeHoursAgo.replace(' ', 'T') + "Z")))
            // submitList diffs on a background thread, so the new count shows up only after a
            // wait.
            awaitOnMain("the two new analyses") { analyses.itemCount == 2 }
            assertEquals(listOf("H1 • 3 hours ago", "H4 • 3 hours ago"), List(2) { card(screen, it).texts(R.id.tvTimeframe)[0] })
        } finally {
            // Restores the zone, so later tests do not inherit Johannesburg.
            TimeZone.setDefault(device)
        }
    }

    @Test
    fun filtersBySymbolAndTimeframeAndKeepsTheEmptyStateAfterRefresh() {
        loggedInAndSubscribed()
        val screen = openLiveAnalysis()
        val symbol = screen.findViewById<Spinner>(R.id.spinnerSymbol)
        val timeframe = screen.findViewById<Spinner>(R.id.spinnerTimeframe)
        // Each spinner has four entries. For the timeframe, only entries 1 to 3 are asserted
        // below.
        awaitOnMain("filter options") { symbol.adapter?.count == 4 && timeframe.adapter?.count == 4 }
        // Lets the first selection callbacks of both spinners run before the test changes a
        // selection.
        settle()
        assertEquals(listOf("All Symbols", "XAUUSD", "EURUSD", "GBPUSD", "H1", "H4", "D1"),
            List(4) { symbol.adapter.getItem(it) } + List(3) { timeframe.adapter.getItem(it + 1) })
        val counts = { screen.texts(R.id.tvTotalCount, R.id.tvBullishCount, R.id.tvBearishCount, R.id.tvRangeCount) }

        // Index 1 is XAUUSD. Both gold analyses are bullish, which gives counts 2, 2, 0, 0.
        symbol.setSelection(1)
        awaitOnMain("the gold filter") { cards(screen).adapter!!.itemCount == 2 }
        assertEquals(listOf("2", "2", "0", "0"), counts())
        // Index 3 is D1, which leaves the single daily gold analysis.
        timeframe.setSelection(3)
        awaitOnMain("gold D1") { cards(screen).adapter!!.itemCount == 1 }
        assertEquals(listOf("XAUUSD", "2340.00000"), card(screen, 0).texts(R.id.tvSymbol, R.id.tvEntry))

        // Index 2 is H4, and no gold analysis has it, so the list is empty.
        timeframe.setSelection(2)
        awaitOnMain("an empty filter") { cards(screen).adapter!!.itemCount == 0 }
        assertEquals(listOf("0", "0", "0", "0"), counts())
        val empty = screen.findViewById<View>(R.id.emptyStateContainer)
        assertEquals(View.VISIBLE, empty.visibility)
        // Retrying reloads and the filter still matches nothing: the empty state stays.
        screen.findViewById<View>(R.id.btnRetry).performClick()
        awaitOnMain("the reload") { screen.vis(R.id.loadingContainer) == View.GONE }
        assertEquals(View.VISIBLE, empty.visibility)
        // The list stays hidden while the empty state shows.
        assertEquals(View.GONE, cards(screen).visibility)

        symbol.setSelection(0); timeframe.setSelection(0)
        awaitOnMain("all again") { cards(screen).adapter!!.itemCount == 4 }
        assertEquals(View.GONE, empty.visibility)

        // A card reused for an analysis without a chart opens none.
        symbol.setSelection(3); timeframe.setSelection(1)
        // Binds the one card to GBPUSD H1 first, so the gold D1 analysis that follows reuses a
        // holder that showed another analysis.
        awaitOnMain("GBPUSD H1") { cards(screen).adapter!!.itemCount == 1 }
        settle()
        symbol.setSelection(1); timeframe.setSelection(3)
        awaitOnMain("gold D1 again") { cards(screen).adapter!!.itemCount == 1 && card(screen, 0).texts(R.id.tvSymbol) == listOf("XAUUSD") }
        card(screen, 0).findViewById<View>(R.id.chartPreviewCard).performClick()
        // A null result means the click started no activity at all.
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun cardDetailsShareAndChartFullScreen() {
        loggedInAndSubscribed()
        val screen = openLiveAnalysis()
        val euro = card(screen, 1)
        euro.performClick()
        assertEquals("EURUSD H4", latestDialog().title())
        assertEquals("Rejected at weekly resistance; momentum fading.", latestDialog().message())
        latestDialog().dismiss()

        // The shared text opens with symbol, timeframe, bias and probability, then the levels at
        // five decimals.
        euro.findViewById<View>(R.id.btnShare).performClick()
        val text = sharedText(screen)
        assertTrue(text, text.startsWith("EURUSD (H4) - Bearish 64%\nEntry: 1.08600\nSL: 1.09050\nTP1: 1.08000\nTP2: 1.07600"))
        assertTrue(text.contains("Rejected at weekly resistance"))

        euro.findViewById<View>(R.id.btnSetAlert).performClick()
        assertEquals("Price alert set for EURUSD", ShadowToast.getTextOfLatestToast())

        euro.findViewById<View>(R.id.chartPreviewCard).performClick()
        val open = shadowOf(screen).nextStartedActivity
        assertEquals(ChartFullscreenActivity::class.java.name, open.component!!.className)
        assertEquals("https://images-host.example/charts/eurusd_h4.png", open.getStringExtra("chart_url"))
        // PhotoView holds the image view as its first child, so that is where the loaded drawable
        // is checked.
        val chart = Robolectric.buildActivity(ChartFullscreenActivity::class.java, open).setup().get()
        val photo = chart.findViewById<PhotoView>(R.id.ivChartFullscreen)
        awaitOnMain("the full-screen chart") { (photo.getChildAt(0) as ImageView).drawable?.intrinsicWidth?.let { it > 1 } }
        assertEquals(View.GONE, chart.vis(R.id.progressBar))

        // A card reused for an analysis whose chart is still on its way no longer shows the previous chart.
        val analyses = cards(screen).adapter as AnalysisAdapter
        // A holder created and bound by hand, outside the list, so its rebinding can be watched
        // directly.
        val holder = analyses.onCreateViewHolder(cards(screen), 0).apply { bind(analyses.currentList[0]) }
        val gold = awaitOnMain("the gold chart") { holder.ivChartPreview.drawable as? BitmapDrawable }
        // The new URL has not loaded yet. The old gold bitmap must be gone at once, not only after
        // the new load.
        holder.bind(analyses.currentList[3].copy(chartUrl = "https://images-host.example/charts/xauusd_d1.png"))
        // An identity check: any drawable other than the gold bitmap passes.
        assertNotSame(gold, holder.ivChartPreview.drawable)

        // The daily gold analysis has no chart: the card says so and the viewer refuses an empty URL.
        assertEquals(View.VISIBLE, card(screen, 3).findViewById<View>(R.id.noChartContainer).visibility)
        // Started with no extras, so there is no chart_url.
        val none = Robolectric.buildActivity(ChartFullscreenActivity::class.java).setup().get()
        assertEquals("No chart URL provided", ShadowToast.getTextOfLatestToast())
        assertTrue(none.isFinishing)
    }

    @Test
    fun aiChartScanOfAGalleryImageUsesAFreeScan() {
        val scan = openScanWithPicked(chartJpeg(green = 3, red = 1))
        assertEquals("FREE SCANS REMAINING", scan.text(R.id.tvFreeScansLabel))
        awaitReady(scan)
        // Two of two free scans before scanning.
        assertEquals("2 / 2", scan.text(R.id.tvFreeScansCount))

        val next = scanAndFollow(scan)
        assertTrue(next.component!!.className == AiResultActivity::class.java.name && next.getBooleanExtra("save_to_db", false))
        // The typed lookup form of getSerializableExtra.
        val result = next.getSerializableExtra("scan_result", ScanResult::class.java)!!
        assertEquals("BULLISH", result.trend)
        // Only a range is asserted for the confidence.
        assertTrue("${result.confidence}", result.confidence in 70..80)
        assertTrue(result.patterns.contains("Bullish Engulfing"))
        assertNotNull(result.support); assertNotNull(result.entry)
        // The scan used one free scan, taking the count from 2 to 1.
        assertEquals("1 / 2", scan.text(R.id.tvFreeScansCount))
    }

    @Test
    fun scanResultShowsSignalPatternsLevelsSetupSharesAndSaves() {
        val result = ScanResult("BEARISH", 80, listOf("Bearish Engulfing", "Rising Wedge"), "1.0800", "1.0900",
            "Sellers lead", "h4", "1.0860", "1.0910", "1.0760", "1:2", "Sell the retest")
        val created = Robolectric.buildActivity(AiResultActivity::class.java,
            Intent(app, AiResultActivity::class.java).putExtra("scan_result", result).putExtra("save_to_db", true)).setup()
        val screen = created.get()
        // For a bearish 80% result, bear shows 80% and bull shows 100 − 80 = 20%. The timeframe
        // "h4" is shown as "H4", though the shared text keeps "h4".
        assertEquals(listOf("SELL", "H4", "20%", "80%", "AI Confidence: 80%", "\"Sellers lead\"", "1.0800", "1.0900", "1.0860", "1.0910", "1.0760", "1:2", "\"Sell the retest\""),
            screen.texts(R.id.tvSignalText, R.id.tvTimeframe, R.id.tvBullPercent, R.id.tvBearPercent, R.id.tvConfidenceLabel, R.id.tvBias,
                R.id.tvSupportValue, R.id.tvResistanceValue, R.id.tvEntryValue, R.id.tvSlValue, R.id.tvTpValue, R.id.tvRrValue, R.id.tvStrategyValue))
        val pills = screen.findViewById<LinearLayout>(R.id.layoutPatterns)
        assertEquals(2, pills.childCount)
        pills.getChildAt(0).performClick()
        assertEquals("Bearish Engulfing", latestDialog().title())
        assertTrue(latestDialog().message().startsWith("❤️ Strong sell signal"))
        pills.getChildAt(1).performClick()
        assertTrue(latestDialog().message().contains("Search \"Rising Wedge\""))

        screen.findViewById<View>(R.id.btnShare).performClick()
        val text = sharedText(screen)
        assertTrue(text, text.contains("Signal     : 🔴 SELL\nConfidence : 80%\nTimeframe  : h4\nPatterns   : Bearish Engulfing, Rising Wedge"))
        assertTrue(text.contains("R:R Ratio  : 1:2") && text.contains("Strategy: Sell the retest"))

        // singleOrNull stays null while there are no rows, or more than one, so this waits for
        // exactly one saved scan.
        val saved = awaitOnMain("the saved scan") { runBlocking { dao.getAllScans() }.singleOrNull() }
        // Patterns are stored as a JSON array string.
        assertEquals(listOf("BEARISH", "80", "[\"Bearish Engulfing\",\"Rising Wedge\"]", "1.0800", "h4"),
            listOf(saved.trend, "${saved.confidence}", saved.patternsJson, saved.support, saved.timeframe))
        // Recreating the screen, as a rotation does, saves nothing more.
        created.recreate()
        settle()
        // Still one row: recreating the activity does not save the result a second time.
        assertEquals(1, runBlocking { dao.getTotalCount() })
    }

    @Test
    fun scanHistoryListsNewestFirstOpensWithoutSavingDeletesAndClears() {
        runBlocking {
            dao.insertScan(ChartScanEntity(0, "BULLISH", 75, "[\"Hammer\"]", "1.1", null, "Buyers", "h1", 1_700_000_000_000))
            // This timestamp is 100,000,000 ms after the first, so this scan is newest and listed
            // first.
            dao.insertScan(ChartScanEntity(0, "RANGING", 50, "[]", null, null, "Flat", "d1", 1_700_100_000_000))
        }
        val scan = Robolectric.buildActivity(AiChartScanActivity::class.java).setup().get()
        scan.findViewById<View>(R.id.btnHistory).performClick()
        val history = Robolectric.buildActivity(AiHistoryActivity::class.java, shadowOf(scan).nextStartedActivity).setup().get()
        val list = history.findViewById<RecyclerView>(R.id.recyclerHistory)
        awaitOnMain("two rows") { list.childCount == 2 }
        assertEquals("2 scans saved", history.text(R.id.tvScanCount))
        val newest = list.getChildAt(0)
        // RANGING shows as "◆ WAIT", an empty "[]" shows as "No patterns", and "d1" is
        // upper-cased.
        assertEquals(listOf("◆ WAIT", "50%", "D1", "No patterns", "\"Flat\""),
            newest.texts(R.id.tvHistorySignal, R.id.tvHistoryConfidence, R.id.tvHistoryTimeframe, R.id.tvHistoryPatterns, R.id.tvHistoryBias))
        val older = list.getChildAt(1)
        // With only support stored, the levels line shows just "S: 1.1".
        assertEquals(listOf("▲ BUY", "Hammer", "S: 1.1  "), older.texts(R.id.tvHistorySignal, R.id.tvHistoryPatterns, R.id.tvHistoryLevels))

        older.performClick()
        val open = shadowOf(history).nextStartedActivity
        // Opening from history passes save_to_db as false; the default true makes a missing extra
        // fail.
        assertFalse(open.getBooleanExtra("save_to_db", true))
        val shown = Robolectric.buildActivity(AiResultActivity::class.java, open).setup().get()
        assertEquals("BUY", shown.text(R.id.tvSignalText))
        settle()
        // Still two rows, so viewing a saved scan stored nothing new.
        assertEquals(2, runBlocking { dao.getTotalCount() })

        newest.findViewById<View>(R.id.btnHistoryDelete).performClick()
        assertEquals("Delete Scan?", latestDialog().title())
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitOnMain("one row") { history.text(R.id.tvScanCount) == "1 scan saved" }
        // Deleting the newest row leaves only the bullish scan.
        assertEquals("BULLISH", runBlocking { dao.getAllScans() }.single().trend)

        history.findViewById<View>(R.id.btnClearHistory).performClick()
        assertEquals("Clear All History?", latestDialog().title())
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitOnMain("no rows") { history.text(R.id.tvScanCount) == "0 scans saved" }
        // After clearing, the empty layout shows and the clear button is hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(history.vis(R.id.layoutEmptyHistory), history.vis(R.id.btnClearHistory)))
    }
}
