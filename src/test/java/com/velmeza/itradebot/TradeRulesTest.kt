/*
 * Robolectric tests that drive trade execution end to end: a WebViewTrader and an OverlayTrader
 * used directly, the background trading service, the trading screen and the account form. Each
 * test stores an account or symbol choice through the app's managers. It then plays the page's
 * side by handing replies to scripts the code evaluated in a WebView, and advances the main looper
 * by set numbers of milliseconds. Finally it checks which scripts ran, which callbacks fired, what
 * was logged, which dialog or toast appeared, and whether the service or screen stopped. The
 * TerminalPage shadow is installed for every test, and setUp runs before each one.
 */
package com.velmeza.itradebot

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velmeza.itradebot.api.models.Signal
import com.velmeza.itradebot.models.SymbolPreferences
import com.velmeza.itradebot.utils.CredentialsManager
import com.velmeza.itradebot.utils.OverlayTrader
import com.velmeza.itradebot.utils.SymbolsManager
import com.velmeza.itradebot.utils.TradingCredentials
import com.velmeza.itradebot.utils.TradingPreferences
import com.velmeza.itradebot.utils.WebViewTrader
import com.velmeza.itradebot.utils.WebViewTraderCallback
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The rules and error paths that trade execution rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TerminalPage::class])
class TradeRulesTest {
    /**
     * A status reply that reports no login, so any login poll answered with it does not count as
     * logged in.
     */
    private val notLoggedIn = """{"isLoggedIn":false,"confidence":0}"""
    /**
     * The description of this error is expected word for word inside the failure texts checked by
     * the login tests.
     */
    private val error = object : WebResourceError() {
        override fun getErrorCode() = -2
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    @Before fun setUp() = tradeTestSetUp()

    /**
     * Only isForMainFrame differs between the two requests, so a test can check that the app tells
     * a failed page apart from a failed image on that page.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("$DERIV/logo.png")
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * The cast fails the test if no dialog was shown or the latest one is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The !! fails the test if the dialog has no standard message view.
     */
    private fun message(d: AlertDialog) = d.findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun freshMt5LoginTypesTheServerNameAndPlacesTheOrderOnce() {
        saveAccount()
        val wv = webViewOf(background(signal()))
        pageFinished(wv)
        // Six "not logged in" replies, each followed by 3 s, must end with the login form as the
        // last evaluated script.
        repeat(6) { answer(wv, notLoggedIn, "accountInTitle"); idle(3000) }
        val form = scripts(wv).last().first
        // The form must type the saved server name into the server field, never the terminal
        // address held in DERIV.
        assertTrue(form.contains("elements.server.value = 'Deriv-Demo'"))
        assertFalse(form.contains("elements.server.value = '$DERIV'"))
        answer(wv, """{"success":true}""", "Login attempt initiated"); idle(5000)
        val seen = scripts(wv).size
        answer(wv, LOGGED_IN, "accountInTitle")
        // the page answers every status check still open
        scripts(wv).drop(seen).filter { it.first.contains("accountInTitle") }
            .forEach { it.second!!.onReceiveValue(JSONObject.quote(LOGGED_IN)) }
        idle()
        // Many status checks report the login, yet only one order script may be run, so the order
        // is not placed twice.
        assertEquals(1, scripts(wv).count { it.first.contains(BUY) })
    }

    /** Writes down each callback of a trader, as its caller would see it. */
    private fun recorder(said: MutableList<String>) = object : WebViewTraderCallback {
        override fun onLoginSuccess() { said += "login ok" }
        override fun onLoginFailure(errorMessage: String) { said += "login failed: $errorMessage" }
        override fun onTradeSuccess(message: String) { said += "trade ok: $message" }
        override fun onTradeFailure(errorMessage: String) { said += "trade failed: $errorMessage" }
    }

    /**
     * A shared EURUSD BUY signal for tests that call a trader directly; none of its other values
     * are asserted.
     */
    private val eurusd = Signal(42, 42, "EURUSD", "BUY", 1.085, 1.095, 1.08, 0.05, "Gold", "", "")

    @Test
    fun mt4LoginFillsTheTypedServerAndLeavesTheTraderFreeForTheNextLogin() {
        val wv = WebView(ctx)
        val said = mutableListOf<String>()
        val trader = WebViewTrader(wv, TradingCredentials("t", "MT4", "", "5012345", "pa55word", serverName = "Exness-Real7"),
            recorder(said))
        trader.loadTradingTerminal()
        // An MT4 account loads the mql5 web terminal, whatever address the credentials hold.
        assertEquals("https://trade.mql5.com/trade", shadowOf(wv).lastLoadedUrl)
        pageFinished(wv)
        assertTrue(scripts(wv).last().first.contains("serverInput.value = 'Exness-Real7'"))
        // 8 s pass after the login script reports success before the login check is answered.
        answer(wv, """{"success":true}""", "MT4 LOGIN SCRIPT"); idle(8000)
        answer(wv, LOGGED_IN, "MT4 login check")
        // Login succeeds, and the trade then fails at once because executeTrade was never called,
        // so no signal is pending.
        assertEquals(listOf("login ok", "trade failed: No pending signal to execute trade"), said)
        val before = scripts(wv).size
        // Calling login again runs exactly one new script, the MT4 login script, so the trader is
        // ready for another login.
        trader.login()
        assertEquals(before + 1, scripts(wv).size)
        assertTrue(scripts(wv).last().first.contains("MT4 LOGIN SCRIPT"))
    }

    @Test
    fun traderKeptOpenLogsInAgainForEachNewSignal() {
        val wv = WebView(ctx)
        val said = mutableListOf<String>()
        val trader = WebViewTrader(wv, TradingCredentials("t", "MT5", DERIV, "5012345", "pa55word", serverName = "Deriv - Deriv-Demo"),
            recorder(said))
        trader.loadTradingTerminal()
        pageFinished(wv)
        answer(wv, LOGGED_IN, "accountInTitle")
        // Each round runs executeTrade, answers the status check with a login and reports success,
        // so three rounds must give three order scripts.
        repeat(3) {
            trader.executeTrade(eurusd, 1)
            answer(wv, LOGGED_IN, "accountInTitle")
            page(wv, "onTradeSuccess", "Trade executed successfully for eurusd BUY")
        }
        assertEquals(3, scripts(wv).count { it.first.contains(BUY) })
        assertFalse(said.any { it.startsWith("login failed") })
    }

    @Test
    fun overlayTraderReportsOneSuccessAndNothingOnceCancelled() {
        // Overlay permission is granted so OverlayTrader can show its window.
        ShadowSettings.setCanDrawOverlays(true)
        val said = mutableListOf<String>()
        // With a null argument the run goes to its end; otherwise Cancel is pressed after that
        // many milliseconds and 8 s more pass.
        fun run(cancelAfterMs: Long?) {
            val wv = WebView(ctx)
            OverlayTrader(ctx, wv, TradingCredentials("t", "MT5", DERIV, "5012345", "pa55word"), recorder(said)).executeTrade(eurusd)
            // The last evaluated script is answered with "true" to let the overlay steps start.
            scripts(wv).last().second!!.onReceiveValue("true"); idle()
            if (cancelAfterMs != null) {
                idle(cancelAfterMs)
                val wm = shadowOf(ctx.getSystemService(WindowManager::class.java) as android.view.WindowManagerImpl) as ShadowWindowManagerImpl
                // single fails unless exactly one button labelled Cancel is found among the
                // windows added by the overlay.
                wm.views.flatMap { buttons(it) }.single { it.text == "Cancel" }.performClick()
            }
            idle(8000)
        }
        run(null)
        assertEquals(listOf("trade ok: Successfully executed BUY order for EURUSD"), said)
        run(1500) // the symbol step has run, the volume step is queued
        run(4500) // the order button step has run
        // The two cancelled runs must add no callback, so only the first success stays.
        assertEquals(1, said.size)
    }

    /**
     * Collects every Button in a view tree, depth first, by walking ViewGroup children.
     */
    private fun buttons(v: View): List<Button> = when (v) {
        is Button -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun backgroundServiceStartedAgainEndsTheEarlierRunAndCountsOnlyTheNewTrades() {
        saveAccount()
        val svc = background(signal(trades = 2))
        val first = webViewOf(svc)
        pageFinished(first)
        answer(first, LOGGED_IN, "accountInTitle")
        page(first, "onTradeSuccess", "Trade executed successfully for eurusd BUY")
        // A second start command with start id 2 arrives while the first run is still open; the
        // first WebView must be destroyed.
        svc.onStartCommand(Intent(ctx, BackgroundTradingService::class.java).putExtras(signal(trades = 2)), 0, 2); idle()
        assertTrue(shadowOf(first).wasDestroyCalled())
        val wv = webViewOf(svc)
        pageFinished(wv)
        answer(wv, LOGGED_IN, "accountInTitle")
        page(wv, "onTradeSuccess", "Trade executed successfully for eurusd BUY")
        // With two trades asked for, one success in the new run is not enough; the success seen
        // before the restart does not count toward it.
        assertFalse(shadowOf(svc).isStoppedBySelf)
        page(wv, "onTradeSuccess", "Trade executed successfully for eurusd BUY")
        assertTrue(shadowOf(svc).isStoppedBySelf)
    }

    @Test
    fun loginTestFailsOnAMainPageErrorNotOnASubResourceAndTimesOut() {
        val a = metaTraderForm()
        // Starts a login test from the account form.
        a.click(R.id.btnTestConnection, 500)
        val wv = a.findViewById<WebView>(R.id.testWebView)
        // A failed sub-resource leaves the status at "Testing" and shows no dialog.
        shadowOf(wv).webViewClient.onReceivedError(wv, request(false), error); idle()
        assertEquals("Testing login to Deriv - Deriv-Demo...", a.text(R.id.tvConnectionStatus))
        assertNull(ShadowDialog.getLatestDialog())
        // A failed main page ends the test as failed and shows the error in a dialog.
        shadowOf(wv).webViewClient.onReceivedError(wv, request(true), error); idle()
        assertEquals("✗ Login failed", a.text(R.id.tvConnectionStatus))
        assertTrue(message(dialog()).contains("Error: WebView error: net::ERR_NAME_NOT_RESOLVED"))
        // A second test that gets no page reply for 81 s ends with the timeout message.
        a.click(R.id.btnTestConnection, 81_000)
        assertEquals("Login test took too long. Check your connection.", message(dialog()))
    }

    @Test
    fun accountFormChecksItsFieldsAndKeepsOnlyTheLastAccount() {
        val a = metaTraderForm()
        // An empty Login ID is refused with a toast and nothing is stored.
        a.findViewById<EditText>(R.id.etLoginId).setText("")
        a.click(R.id.btnSaveConnection)
        assertEquals("Please enter your Login ID", ShadowToast.getTextOfLatestToast())
        assertTrue(CredentialsManager(ctx).getAllCredentials().isEmpty())
        a.findViewById<EditText>(R.id.etLoginId).setText("5012345")
        a.click(R.id.btnSaveConnection)
        // Choosing the first platform shows the server name field, which then also becomes
        // required.
        a.findViewById<Spinner>(R.id.spinnerPlatform).setSelection(0); idle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.serverNameCard).visibility)
        a.click(R.id.btnSaveConnection)
        assertEquals("Please enter your Server Name", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.etServerName).setText("Exness-Real7")
        a.click(R.id.btnSaveConnection)
        // single: two saves must leave one stored account, the last one.
        val c = CredentialsManager(ctx).getAllCredentials().single()
        assertEquals(listOf("MT4", "https://web.metatrader.app/terminal", "Exness-Real7", "5012345"),
            listOf(c.platformType, c.server, c.serverName, c.accountId))
    }

    @Test
    fun aFailingTradeIsTriedTenTimesThenSkippedAndTheScreenCloses() {
        // The trading screen is switched on so the activity runs the trade itself.
        TradingPreferences(ctx).setShowTradingUI(true)
        SymbolsManager(ctx).saveSymbolPreferences(SymbolPreferences(selectedSymbols = setOf("EURUSD")))
        saveAccount()
        val a = Robolectric.buildActivity(TradingActivity::class.java, signal()).setup().get()
        val wv = a.findViewById<WebView>(R.id.trading_webview)
        pageFinished(wv)
        answer(wv, LOGGED_IN, "accountInTitle")
        // Each of ten failures is answered with another order script; after the tenth the trade is
        // logged as skipped.
        repeat(10) { page(wv, "onTradeFailure", "Trade execution failed: Order button not found") }
        assertEquals(10, scripts(wv).count { it.first.contains(BUY) })
        assertTrue(logs().any { it.endsWith("Trade 1/1 skipped after max retries") })
        // 2 s after the skip the screen finishes.
        idle(2000)
        assertTrue(a.isFinishing)
    }

    @Test
    fun screenTradeAsksForAMissingAccountAndRefusesAnUnchosenSymbol() {
        TradingPreferences(ctx).setShowTradingUI(true)
        val noAccount = Robolectric.buildActivity(TradingActivity::class.java, signal()).setup().get()
        // With no account stored, the dialog's positive button opens the account form and finishes
        // the screen.
        assertTrue(message(dialog()).startsWith("No credentials found"))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(MetaTraderActivity::class.java.name, shadowOf(noAccount).nextStartedActivity.component!!.className)
        assertTrue(noAccount.isFinishing)
        saveAccount()
        SymbolsManager(ctx).saveSymbolPreferences(SymbolPreferences(selectedSymbols = setOf("EURUSD")))
        // GBPUSD is not among the chosen symbols, so the trade is blocked and the dialog's
        // positive button opens the symbol list.
        val gated = Robolectric.buildActivity(TradingActivity::class.java, signal(symbol = "GBPUSD")).setup().get()
        assertEquals("Trade BLOCKED: GBPUSD is not selected for trading", gated.text(R.id.status_text))
        assertTrue(message(dialog()).startsWith("GBPUSD is not in your selected symbols list."))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        assertEquals(PairsActivity::class.java.name, shadowOf(gated).nextStartedActivity.component!!.className)
    }

    @Test
    fun backgroundTradeStopsOnAMissingAccountABadSignalOrAFailureAndTradesOnceInTradeAllMode() {
        // With no account stored, the service stops itself and logs why.
        assertTrue(shadowOf(background(signal())).isStoppedBySelf)
        assertTrue(logs().contains("No trading credentials found"))
        saveAccount()
        // A signal with id 0 is rejected as invalid data.
        assertTrue(shadowOf(background(signal(id = 0))).isStoppedBySelf)
        assertTrue(logs().contains("Invalid signal data"))
        SymbolsManager(ctx).saveSymbolPreferences(SymbolPreferences(useAllSymbols = true))
        // In all-symbols mode a signal asking for 3 trades is processed as a single trade, as the
        // log line shows.
        val svc = background(signal(trades = 3))
        val wv = webViewOf(svc)
        assertTrue(logs().contains("Processing signal: EURUSD BUY (1 trade)"))
        pageFinished(wv)
        answer(wv, LOGGED_IN, "accountInTitle")
        // One failed trade stops the service and logs the failure text.
        page(wv, "onTradeFailure", "Trade execution failed: Symbol not found")
        assertTrue(shadowOf(svc).isStoppedBySelf)
        assertTrue(logs().contains("Trade failed: Trade execution failed: Symbol not found"))
        val other = background(signal())
        val wv2 = webViewOf(other)
        // An error on the main page during login stops a new service run and logs it as a login
        // failure.
        shadowOf(wv2).webViewClient.onReceivedError(wv2, request(true), error); idle()
        assertTrue(shadowOf(other).isStoppedBySelf)
        assertTrue(logs().contains("Login failed: WebView error: net::ERR_NAME_NOT_RESOLVED"))
    }
}
