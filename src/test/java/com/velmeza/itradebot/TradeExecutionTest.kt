/*
 * Tests of trade execution, each started as a user would, with the test playing the broker's web
 * terminal. TerminalPage, installed as WebView's shadow, records every injected script with its
 * callback; answer() replies to the newest script as the page's JavaScript would, and page() calls
 * the AndroidTrader bridge as the page would. tradeTestSetUp pauses frames so animations move only
 * with idle(), and swaps in an in-memory AndroidKeyStore so credentials can be encrypted under
 * Robolectric. A run follows one order: the terminal URL loads, pageFinished, the login check is
 * answered, then the trade script is read and success reported through the bridge.
 */
package com.velmeza.itradebot

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.velmeza.itradebot.models.SymbolPreferences
import com.velmeza.itradebot.services.FloatingIconService
import com.velmeza.itradebot.utils.CredentialsManager
import com.velmeza.itradebot.utils.SymbolsManager
import com.velmeza.itradebot.utils.TradeLogManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.time.Duration
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/** The jobs of trade execution, each started as a user starts it; the test plays the terminal page. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TerminalPage::class])
class TradeExecutionTest {
    /**
     * Runs before each test so paused frames, cleared debug records and the test keystore are in
     * place first.
     */
    @Before fun setUp() = tradeTestSetUp()

    @Test
    fun savesMetaTraderAccountEncryptedAndFillsTheFormAgain() {
        val a = metaTraderForm()
        a.click(R.id.btnSaveConnection)
        assertEquals("Connection details saved successfully!", a.text(R.id.tvConnectionStatus))
        assertEquals("✓ MT5 saved!\nBroker: Deriv\nServer: Deriv-Demo\nLogin: 5012345", ShadowToast.getTextOfLatestToast())
        val c = CredentialsManager(ctx).getAllCredentials().single()
        // The stored server is the terminal URL, and serverName joins broker and server.
        assertEquals(listOf("MT5", DERIV, "5012345", "pa55word", "Deriv - Deriv-Demo"),
            listOf(c.platformType, c.server, c.accountId, c.password, c.serverName))
        // Neither preferences file holds the password as plain text.
        assertFalse(ctx.getSharedPreferences("encrypted_credentials", 0).all.toString().contains("pa55word"))
        assertFalse(ctx.getSharedPreferences("MetaTraderConnection", 0).all.toString().contains("pa55word"))
        // A fresh screen reloads the saved account; 500 ms lets it fill the fields and spinner.
        val again = Robolectric.buildActivity(MetaTraderActivity::class.java).setup().get(); idle(500)
        assertEquals("5012345", again.findViewById<EditText>(R.id.etLoginId).text.toString())
        assertEquals("pa55word", again.findViewById<EditText>(R.id.etPassword).text.toString())
        assertEquals("Deriv-Demo", again.findViewById<Spinner>(R.id.spinnerServer).selectedItem)
    }

    @Test
    fun testsTheBrokerLoginOnTheChosenTerminal() {
        val a = metaTraderForm()
        a.click(R.id.btnTestConnection, 500)
        val wv = a.findViewById<WebView>(R.id.testWebView)
        assertEquals(DERIV, shadowOf(wv).lastLoadedUrl)
        assertEquals("Testing login to Deriv - Deriv-Demo...", a.text(R.id.tvConnectionStatus))
        pageFinished(wv)
        // Answers the login check, the script marked accountInTitle, with a logged-in result.
        answer(wv, LOGGED_IN, "accountInTitle")
        assertEquals("✓ Login successful!", a.text(R.id.tvConnectionStatus))
        assertEquals("✓ Login successful!\nDeriv - Deriv-Demo", ShadowToast.getTextOfLatestToast())
        // After 3.5 s the test WebView is hidden again.
        idle(3500)
        assertEquals(View.GONE, wv.visibility)
        // The recorder's debugging list must hold exactly two values, both false.
        assertEquals(listOf(false, false), WebDebuggingRecorder.debugging)
        a.click(R.id.btnTestConnection, 500)
        // A second test gets no page answer; after 77 s the status still reads as testing.
        idle(77_000)
        assertEquals("Testing login to Deriv - Deriv-Demo...", a.text(R.id.tvConnectionStatus))
    }

    @Test
    fun tradesASignalInTheBackgroundAndStops() {
        saveAccount()
        val a = Robolectric.buildActivity(TradingActivity::class.java, signal()).setup().get()
        // The default trading mode hands the signal to a background service and closes the screen
        // at once.
        assertTrue(a.isFinishing)
        assertEquals("Trade running in background. Check Trading Log for updates.", ShadowToast.getTextOfLatestToast())
        val started = shadowOf(a).nextStartedService
        assertEquals(BackgroundTradingService::class.java.name, started.component!!.className)
        // Starts that service with the same extras the activity received.
        val svc = background(started)
        val wv = webViewOf(svc)
        assertEquals(DERIV, shadowOf(wv).lastLoadedUrl)
        pageFinished(wv)
        answer(wv, LOGGED_IN, "accountInTitle")
        // The last injected script is the trade itself; it must carry the lowercased symbol, lot
        // 0.05, take profit 1.095, stop loss 1.08, the comment "Gold" with its suffix, and the buy
        // button's label.
        val trade = scripts(wv).last().first
        listOf("searchInput.value = 'eurusd'", "}, 0.05, 'volume')", "}, 1.095, 'take profit')", "}, 1.08, 'stop loss')",
            "'Gold-iTradeBot'", "Buy by Market").forEach { assertTrue(it, trade.contains(it)) }
        page(wv, "onTradeSuccess", "Trade executed successfully for eurusd BUY")
        // With 1 of 1 trades reported, the service stops itself.
        assertTrue(shadowOf(svc).isStoppedBySelf)
        assertTrue(logs().containsAll(listOf("Using credentials: MT5 - 5012345", "Processing signal: EURUSD BUY (1 trade)",
            "All 1 trade(s) completed successfully")))
    }

    @Test
    fun tradesASignalOnScreenTheNumberOfTimesAskedThenCloses() {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Switches trading to the on-screen mode, so TradingActivity stays open and trades in its
        // own WebView.
        profile.click(R.id.switchTradingUI)
        // EURUSD chosen, matching the signal's symbol.
        SymbolsManager(ctx).saveSymbolPreferences(SymbolPreferences(selectedSymbols = setOf("EURUSD")))
        saveAccount()
        val screen = Robolectric.buildActivity(TradingActivity::class.java, signal(trades = 2)).setup()
        val a = screen.get()
        assertEquals("Processing signal: EURUSD BUY (2 trades)", a.text(R.id.status_text))
        val wv = a.findViewById<WebView>(R.id.trading_webview)
        assertEquals(DERIV, shadowOf(wv).lastLoadedUrl)
        pageFinished(wv)
        answer(wv, LOGGED_IN, "accountInTitle")
        page(wv, "onTradeSuccess", "Trade executed successfully for eurusd BUY")
        // Two trade scripts so far: the first reported success made the screen send the second.
        assertEquals(2, scripts(wv).count { it.first.contains(BUY) })
        // One trade left, so the screen stays open.
        assertFalse(a.isFinishing)
        page(wv, "onTradeSuccess", "Trade executed successfully for eurusd BUY")
        assertEquals("All 2 trade(s) executed on MT5 (Account: 5012345)", a.text(R.id.status_text))
        idle(2000)
        // 2 s after the final success the screen closes.
        assertTrue(a.isFinishing)
        assertEquals(listOf(false, false), WebDebuggingRecorder.debugging)
        val mark = a.findViewById<TextView>(R.id.trademark_text)
        screen.pause().stop().destroy()
        // After destroy, a colour set on the trademark must outlast 3 s, so its colour animation
        // has stopped.
        mark.setTextColor(Color.BLACK); idle(3000)
        assertEquals(Color.BLACK, mark.currentTextColor)
    }

    @Test
    fun tradingLogOpensFromTheFloatingPopupAndFollowsTheTrade() {
        // An entry from an earlier run, which the log screen must not show.
        TradeLogManager.info(ctx, "Earlier run finished")
        // Puts more than a second between the two entries' times.
        Thread.sleep(1100)
        TradeLogManager.info(ctx, "Processing signal: EURUSD BUY (1 trade)")
        val svc = Robolectric.buildService(FloatingIconService::class.java).create().startCommand(0, 1).get()
        // The shadow window manager lists the views the service added as overlays.
        val wm = shadowOf(svc.getSystemService(WindowManager::class.java) as android.view.WindowManagerImpl) as ShadowWindowManagerImpl
        // The floating card opens a popup; its view button then opens the log screen.
        wm.views.first { it.findViewById<View>(R.id.floating_card) != null }.performClick(); idle()
        wm.views.firstNotNullOf { it.findViewById<View>(R.id.popup_view_button) }.performClick(); idle()
        val open = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(InfoActivity::class.java.name, open.component!!.className)
        val info = Robolectric.buildActivity(InfoActivity::class.java, open).setup().get()
        // Reads every text under the log container, hidden ones included.
        val shown = { texts(info.findViewById(R.id.logContainer)) }
        assertTrue(shown().contains("Processing signal: EURUSD BUY (1 trade)"))
        assertFalse(shown().contains("Earlier run finished"))
        // Entries written while the screen is open appear in it.
        TradeLogManager.success(ctx, "Trade 1/1 executed: ok"); idle()
        assertTrue(shown().contains("Trade 1/1 executed: ok"))
        info.click(R.id.btnPause)
        assertEquals("System Paused", info.text(R.id.tvStatus))
        // An entry written while paused never appears, even after resume.
        TradeLogManager.info(ctx, "Dropped while paused"); idle()
        assertFalse(shown().contains("Dropped while paused"))
        info.click(R.id.btnPause)
        // Clearing empties the saved log and leaves only its own notice on screen.
        info.click(R.id.btnClear)
        assertTrue(TradeLogManager.getSavedLogs(ctx).isEmpty())
        assertTrue(shown().contains("Log cleared by user") && !shown().contains("Trade 1/1 executed: ok"))
        info.click(R.id.btnExport)
        // Export starts a chooser whose EXTRA_INTENT carries the log text with its level.
        val share = shadowOf(info).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("INFO: Log cleared by user"))
    }

    @Test
    fun accessibilityServiceIsTheOneTheHomeGateLooksForAndLogsMetaTraderNotifications() {
        // The component name the home gate checks for, in package/class form.
        assertEquals("${ctx.packageName}/${ctx.packageName}.TradingAccessibilityService",
            ComponentName(ctx, TradingAccessibilityService::class.java).flattenToString())
        val svc = Robolectric.buildService(TradingAccessibilityService::class.java).create().get()
        assertFalse(TradingAccessibilityService.isServiceRunning())
        // onServiceConnected is protected in AccessibilityService, so it is called by reflection
        // as the system would call it.
        TradingAccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(svc)
        assertTrue(TradingAccessibilityService.isServiceRunning())
        fun notify(pkg: String) = svc.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
            .apply { packageName = pkg; text.add("Order #123"); text.add("filled") })
        // One notification from the MetaTrader 5 package, one from another; the log must show each
        // outcome.
        notify("com.metaquotes.metatrader5"); notify("com.example.other")
        val said = ShadowLog.getLogsForTag("TradingAccessibilityService").map { it.msg }
        assertTrue(said.contains("Notification text: Order #123 filled"))
        assertTrue(said.contains("❌ Notification not from MetaTrader"))
        svc.onDestroy()
        assertFalse(TradingAccessibilityService.isServiceRunning())
    }
}

// ---- test-only plumbing: the terminal page's part, shared by TradeRulesTest ----

internal const val DERIV = "https://mt5-demo-web.deriv.com"
/**
 * The login-check result answer() sends: logged in, at confidence 60.
 */
internal const val LOGGED_IN = """{"isLoggedIn":true,"confidence":60}"""
/**
 * The label every buy trade script contains; counting scripts that contain it counts trades sent.
 */
internal const val BUY = "Buy by Market"
/**
 * A getter, so it reads Robolectric's application at each use.
 */
internal val ctx: Context get() = RuntimeEnvironment.getApplication()

/** Lets [ms] of clock time pass in 10 ms steps, so that tasks posted on the way run on time too. */
internal fun idle(ms: Long = 50) = repeat((ms / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }

/**
 * The same account metaTraderForm types in: MT5 login 5012345 on the Deriv demo terminal.
 */
internal fun saveAccount() = CredentialsManager(ctx).saveCredentials("MT5", DERIV, "5012345", "pa55word", serverName = "Deriv - Deriv-Demo")

/**
 * A BUY signal for TradingActivity with entry 1.085, take profit 1.095, stop loss 1.08 and lot
 * 0.05; trades, symbol and id vary per test.
 */
internal fun signal(trades: Int = 1, symbol: String = "EURUSD", id: Long = 42) = Intent(ctx, TradingActivity::class.java)
    .putExtra("SIGNAL_ID", id).putExtra("SYMBOL", symbol).putExtra("TRADE_TYPE", "BUY").putExtra("ENTRY_PRICE", 1.085)
    .putExtra("TAKE_PROFIT", 1.095).putExtra("STOP_LOSS", 1.08).putExtra("LOT_SIZE", 0.05).putExtra("COMMENT", "Gold")
    .putExtra("TRADES", trades)

/**
 * Clicks, then lets ms of clock time pass so posted work runs.
 */
internal fun Activity.click(id: Int, ms: Long = 50) { findViewById<View>(id).performClick(); idle(ms) }

internal fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * Copies the signal extras onto a service intent, then creates and starts the service with flags 0
 * and start id 1.
 */
internal fun background(intent: Intent): BackgroundTradingService = Robolectric.buildService(BackgroundTradingService::class.java,
    Intent(ctx, BackgroundTradingService::class.java).putExtras(intent)).create().startCommand(0, 1).get()

/**
 * Reads the service's private webView field by reflection.
 */
internal fun webViewOf(svc: BackgroundTradingService) =
    BackgroundTradingService::class.java.getDeclaredField("webView").apply { isAccessible = true }.get(svc) as WebView

/**
 * Keeps only the third part of each saved entry, the message text.
 */
internal fun logs() = TradeLogManager.getSavedLogs(ctx).map { it.third }

/** Lets the main looper run until [done] holds; fails after [timeoutMs] of real time. */
internal fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    // The timeout is measured in real time, not looper time.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // Each round moves the looper 50 ms and sleeps 50 ms of real time, so both posted tasks
        // and background threads make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }
}

/** The texts the user can see under a view (texts(v) below lists hidden ones too). */
@JvmName("visibleTexts")
internal fun View.texts(): List<String> = when {
    // A hidden view yields nothing, and so does everything under it.
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/**
 * Walks the same tree but ignores visibility.
 */
internal fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** The MetaTrader screen with an MT5 Deriv account typed in. */
internal fun metaTraderForm(): MetaTraderActivity {
    val a = Robolectric.buildActivity(MetaTraderActivity::class.java).setup().get()
    // Picks the second broker; 200 ms lets the work that selection posts run before the fields are
    // filled.
    a.findViewById<Spinner>(R.id.spinnerBroker).setSelection(1); idle(200)
    a.findViewById<EditText>(R.id.etLoginId).setText("5012345")
    a.findViewById<EditText>(R.id.etPassword).setText("pa55word")
    return a
}

internal fun scripts(wv: WebView) = Shadow.extract<TerminalPage>(wv).scripts

/** The page loaded: WebViewTrader waits 2 s for it to settle (on the wall clock), then logs in. */
internal fun pageFinished(wv: WebView) {
    // Reports the page finished, then waits 2 s of real time and 2 s of looper time, covering the
    // settle delay on both clocks.
    shadowOf(wv).webViewClient.onPageFinished(wv, wv.url); Thread.sleep(2000); idle(2000)
}

/** Answers the last injected script, which must contain [marker], as the page's script would. */
internal fun answer(wv: WebView, json: String, marker: String) {
    // Takes the newest script with its callback; the marker check fails the test if a different
    // script came last.
    val (script, callback) = scripts(wv).last()
    assertTrue("last script is not '$marker'", script.contains(marker))
    // evaluateJavascript hands results back JSON-encoded, so the JSON text is quoted as a string
    // result would be.
    callback!!.onReceiveValue(JSONObject.quote(json)); idle()
}

/** Calls the AndroidTrader bridge as the terminal page's script does. */
internal fun page(wv: WebView, method: String, arg: String) {
    // The object the screen registered under the name AndroidTrader.
    val bridge = shadowOf(wv).getJavascriptInterface("AndroidTrader")
    // Invokes the named one-string method by reflection, then idles so the work the bridge posts
    // runs.
    bridge.javaClass.getMethod(method, String::class.java).apply { isAccessible = true }.invoke(bridge, arg); idle()
}

/** Robolectric's WebView, keeping every injected script with its result callback. */
@Implements(WebView::class)
class TerminalPage : WebDebuggingRecorder() {
    /**
     * Scripts in injection order; the newest is last.
     */
    val scripts = mutableListOf<Pair<String, ValueCallback<String>?>>()

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Records first, then lets the recorder's own behaviour run.
        scripts += script to callback
        super.evaluateJavascript(script, callback)
    }
}

/** Frames run only as the clock moves (TradingActivity's colour animation never ends); a keystore in memory. */
internal fun tradeTestSetUp() {
    // Paused frames advance only as idle() moves the clock.
    ShadowChoreographer.setPaused(true)
    // Clears the debug records left by an earlier test.
    WebDebuggingRecorder.debugging.clear()
    // Replaces any AndroidKeyStore provider with one backed by the in-memory classes below.
    Security.removeProvider("AndroidKeyStore")
    Security.addProvider(object : Provider("AndroidKeyStore", "1", "test keystore") {
        init {
            put("KeyStore.AndroidKeyStore", TestKeyStoreSpi::class.java.name)
            put("KeyGenerator.AES", TestKeyGenerator::class.java.name)
        }
    })
}

/**
 * Keys live in a static map shared by every instance, so a key generated under an alias can be
 * read back through any AndroidKeyStore KeyStore.
 */
class TestKeyStoreSpi : KeyStoreSpi() {
    companion object { val keys = HashMap<String, Key>() }
    override fun engineGetKey(alias: String, password: CharArray?) = keys[alias]
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineAliases() = Collections.enumeration(keys.keys)
    override fun engineContainsAlias(alias: String) = alias in keys
    override fun engineIsKeyEntry(alias: String) = alias in keys
    override fun engineSize() = keys.size
    /**
     * No certificates are held; entries are keys only.
     */
    override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String?): Certificate? = null
    override fun engineGetCertificateAlias(cert: Certificate?): String? = null
    override fun engineGetCreationDate(alias: String?) = Date()
    override fun engineIsCertificateEntry(alias: String?) = false
    override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = Unit
    override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = Unit
    /**
     * Store and load do nothing, so the map is the whole keystore.
     */
    override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
}

class TestKeyGenerator : KeyGeneratorSpi() {
    private var alias = ""
    override fun engineInit(random: SecureRandom?) {}
    override fun engineInit(keysize: Int, random: SecureRandom?) {}
    /**
     * Only the KeyGenParameterSpec form records an alias; the other init forms leave the alias
     * unchanged.
     */
    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { alias = (params as KeyGenParameterSpec).keystoreAlias }
    /**
     * addProvider appends at the lowest priority, so this plain "AES" lookup resolves to an
     * earlier provider's generator, not this class; the 256-bit key is filed under the alias in
     * the test keystore.
     */
    override fun engineGenerateKey(): SecretKey =
        KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { TestKeyStoreSpi.keys[alias] = it }
}
