/*
 * Robolectric tests for the signal side of the app: the gates the home screen puts before the
 * signal listener, the listener's symbol filter and its error limit, the pairs screen's settings
 * dialog and its failure path, the symbol list adapter's badge refresh, and the end of the glow
 * border animation. Tests write licence or symbol preferences first, then start real activities
 * and services and watch what a user would see: toasts, dialogs, notifications and the intents a
 * screen or service starts. Much of this work finishes later, so waitFor keeps pumping the main
 * looper until the expected effect appears or its timeout fails the test.
 */
package com.velmeza.itradebot

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.itradebot.api.adapters.SymbolsAdapter
import com.velmeza.itradebot.api.models.Signal
import com.velmeza.itradebot.models.Symbol
import com.velmeza.itradebot.models.SymbolPreferences
import com.velmeza.itradebot.services.SignalListenerService
import com.velmeza.itradebot.utils.SymbolsManager
import com.velmeza.itradebot.utils.ThemeHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SignalRulesTest : SignalsFixture() {
    /**
     * A getter, so each use builds a fresh SymbolsManager over the fixture's app instead of
     * holding one for the whole test.
     */
    private val symbols get() = SymbolsManager(app)

    /**
     * setup() takes the activity through create, start and resume; the code goes in as the
     * API_CODE extra unchanged, null included.
     */
    private fun pairs(apiCode: String?): PairsActivity =
        Robolectric.buildActivity(PairsActivity::class.java, Intent(app, PairsActivity::class.java).putExtra("API_CODE", apiCode)).setup().get()

    @Test
    fun subscriptionGateKeepsTheListenerFromStarting() {
        // requiresSubscription with subscriptionActive left at its default false: a licence that
        // needs a subscription it doesn't have.
        storeValidatedLicence(app, requiresSubscription = true)
        // auto_start asks the home screen to start by itself, so the test checks that path against
        // the gate as well as the button.
        val main = home(Intent(app, MainActivity::class.java).putExtra("auto_start", true)).get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.subscription_warning_card).visibility)
        assertFalse(main.findViewById<View>(R.id.start_button).isEnabled)
        main.findViewById<View>(R.id.subscribe_now_button).performClick()
        // The subscribe button must open SubscriptionActivity carrying the stored key, which is
        // storeValidatedLicence's default.
        with(shadowOf(main).nextStartedActivity) { assertEquals(listOf(SubscriptionActivity::class.java.name, "VZ-GOLD-1A2B-3C4D"), listOf(target, getStringExtra("license_key"))) }
        // The automatic start meets the same gate.
        waitFor("Subscription Required") { ShadowDialog.getLatestDialog() != null }
        assertTrue("Subscription Required" in dialog().texts())
        // No service has started, so the automatic start stopped at the dialog.
        assertNull(shadowOf(app).nextStartedService)
        // The dialog's positive button leads to the same SubscriptionActivity as the card's
        // button.
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(main).nextStartedActivity.target)
    }

    @Test
    fun accessibilityAndOverlayGatesAsWritten() {
        storeValidatedLicence(app)
        device(accessibility = false, overlay = false)
        val main = home().get()
        val start = main.findViewById<View>(R.id.start_button)
        // Counts the dialogs shown so far, so the check below proves the click added exactly one
        // prompt.
        val prompts = ShadowDialog.getShownDialogs().size
        start.performClick()
        assertEquals(prompts + 1, ShadowDialog.getShownDialogs().size)
        assertTrue("Enable Accessibility Service" in dialog().texts())
        assertNull(shadowOf(app).nextStartedService)

        // Without the overlay the setting is opened first; denied, the listener starts without the icon.
        device(accessibility = true, overlay = false)
        start.performClick()
        assertNull(shadowOf(app).nextStartedService)
        // Expected: overlay settings opened for a result with request code 100, and still no
        // service.
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(listOf(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 100), listOf(settings.intent.action, settings.requestCode))
        // Answers the settings screen with RESULT_CANCELED, as if the user came back without
        // granting the permission.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        waitFor("listener start") { ShadowToast.showedToast("❌ Draw on Top permission denied. Floating icon will not work.") }
        assertEquals(SignalListenerService::class.java.name, shadowOf(app).nextStartedService.target)
        // A second poll finds nothing, so the listener was started exactly once.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun symbolFilterRecordsEverySignalButTradesOnlyChosenOnes() {
        // Nothing chosen: all recorded, none traded.
        listener("GSX-7F3A")
        // The feed for GSX-7F3A yields three signals, as the trade list below also shows; with
        // nothing chosen all three still reach history.
        waitFor("history") { history.size == 3 }
        assertTrue(startedActivities().isEmpty())
        // The last signal is XAUUSD, so the final notification names it as skipped.
        waitFor("notification") { notificationText() == "Signal received but skipped: XAUUSD (not selected)" }
        // Stops the first listener so the second run starts under the new preferences.
        stopServices()

        // Trade all: every signal is traded with its own lot; trade counts still per symbol.
        symbols.saveSymbolPreferences(SymbolPreferences(useAllSymbols = true, selectedSymbols = setOf("XAUUSD"),
            symbolLotSizes = mapOf("XAUUSD" to 0.07), symbolTrades = mapOf("XAUUSD" to 2)))
        // useAllSymbols overrides the one-symbol selection; the lot comes from each signal (0.02,
        // 0.05, 0.01), not the saved 0.07, while trades come from symbolTrades: 2 for XAUUSD and 1
        // for XAGUSD, which has none saved.
        listener("GSX-7F3A")
        val trades = mutableListOf<Intent>()
        // Appends each poll's intents and stops once three trade screens have been gathered.
        waitFor("3 trades") { trades += startedActivities(); trades.size == 3 }
        assertEquals(listOf(listOf("XAUUSD", 0.02, 2), listOf("XAGUSD", 0.05, 1), listOf("XAUUSD", 0.01, 2)),
            trades.map { it.values("SYMBOL", "LOT_SIZE", "TRADES") })
    }

    @Test
    fun listenerReportsAMalformedReplyAndStopsAfterFiveErrors() {
        // A signal whose price is no number: an error, nothing recorded or traded.
        val service = listener("BRK-0000").get()
        // The price that is no number surfaces as a service error notification, not as a signal.
        waitFor("malformed reply") { notificationText()?.startsWith("Signal service error: ") == true }
        assertTrue(history.isEmpty())
        assertTrue(startedActivities().isEmpty())
        // The malformed reply was error one; three timeouts make four, still below the limit.
        repeat(3) { service.onError("Timeout") }
        assertFalse(shadowOf(service).isStoppedBySelf)
        // The fifth error stops the service, and its notification names the count and the
        // licence's product.
        service.onError("Timeout")
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals("Signal service stopped due to 5 repeated errors for productName: 'Gold Scalper EA'", notificationText())
    }

    @Test
    fun homeFallsBackToTheDefaultImageAndPairsCloseWhenTheServerFails() {
        storeValidatedLicence(app, key = "VZ-BRKN-0000-0000", productName = "Broken Feed EA", productId = 3, apiCode = "BRK-0000")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Three image attempts run before the fallback, so this wait is longer than the default 10
        // s.
        waitFor("default image", 15_000) { ShadowToast.showedToast("Could not load product image. Using default.") }
        assertTrue(ShadowToast.showedToast("Loading image... (Attempt 3/3)"))

        // A code the server doesn't know: the pairs screen reports it and finishes.
        val unknown = pairs("NO-SUCH-CODE")
        waitFor("pairs closed") { unknown.isFinishing }
        assertTrue(ShadowToast.showedToast("Failed to load symbols: Product not found"))
    }

    @Test
    fun pairSettingsChecksTradeAllCancelAndUnchoosing() {
        val screen = pairs("GSX-7F3A")
        // A long click on the XAUUSD card opens its settings dialog.
        screen.card("XAUUSD").performLongClick()
        // Fills both fields, presses save and returns the latest toast, so each call reads that
        // attempt's message.
        fun save(trades: String, lot: String): String {
            screen.findViewById<EditText>(R.id.etNumberOfTrades).setText(trades)
            screen.findViewById<EditText>(R.id.etLotSize).setText(lot)
            screen.findViewById<View>(R.id.btnSavePairSettings).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        // The checks run in this order: empty trades, empty lot, trades not above zero, lot not
        // above zero, then a trades value that isn't a whole number, "1.5".
        assertEquals(listOf("Please enter number of trades", "Please enter lot size", "Number of trades must be greater than 0",
            "Lot size must be greater than 0", "Please enter valid numbers"),
            listOf(save("", "0.1"), save("1", ""), save("0", "0.1"), save("1", "0"), save("1.5", "0.1")))
        // No rejected attempt saved anything: preferences still equal the defaults.
        assertEquals(SymbolPreferences(), symbols.getSymbolPreferences())

        val all = screen.findViewById<CompoundButton>(R.id.switchTradeAllSymbols)
        all.performClick()
        // Cancelling the trade-all confirmation turns the switch back off and saves nothing.
        dialog().click(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(all.isChecked)
        assertEquals(SymbolPreferences(), symbols.getSymbolPreferences())

        // A valid save keeps 0.3 as the XAUUSD lot.
        save("2", "0.3")
        assertEquals(mapOf("XAUUSD" to 0.3), symbols.getSymbolPreferences().symbolLotSizes)
        // A plain click on a chosen card unchooses it, and preferences return to the defaults.
        screen.card("XAUUSD").performClick()
        assertEquals(SymbolPreferences(), symbols.getSymbolPreferences())
    }

    @Test
    fun symbolRowsFollowTheSignalsSubmittedWithAnUnchangedList() {
        val clicked = mutableListOf<Signal?>()
        // The click callback records the signal the row held when clicked.
        val adapter = SymbolsAdapter(symbols) { _, signal -> clicked += signal }
        val list = RecyclerView(ContextThemeWrapper(app, R.style.Theme_ITradeBot))
            .apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        // The list has no window, so it is measured and laid out by hand before its first child is
        // read.
        fun row(): View { list.measure(0, 0); list.layout(0, 0, 1000, 2000); return list.getChildAt(0) }
        val rows = listOf(Symbol("XAUUSD", 0.01, isSelected = true))
        adapter.submitList(rows, emptyMap())
        assertEquals(View.GONE, row().findViewById<View>(R.id.signal_badge).visibility)
        // The same list again, then an equal new list, each with other signals.
        adapter.submitList(rows, mapOf("XAUUSD" to Signal(101, 5001001, "XAUUSD", "BUY", 2351.2, 2358.0, 2346.5, 0.02, "London open", "", "")))
        // Resubmitting the same list instance with a signal for XAUUSD shows the badge at once.
        assertEquals(View.VISIBLE, row().findViewById<View>(R.id.signal_badge).visibility)
        adapter.submitList(rows.toList(), emptyMap())
        // An equal but new list with no signals: polled, not checked at once, until the badge
        // hides.
        waitFor("badge gone") { row().findViewById<View>(R.id.signal_badge).visibility == View.GONE }
        row().findViewById<View>(R.id.symbol_card).performClick()
        // The click after the badge hid passes null, not the earlier signal.
        assertEquals(listOf<Signal?>(null), clicked)
    }

    @Test
    fun glowBorderAnimationEndsWhenCalledAgainAndWhenItsScreenCloses() {
        // Frames follow the clock, one per 16 ms step, so the animation moves only as time passes.
        ShadowChoreographer.setPaused(true)
        // 60 steps of 16 ms move the clock 960 ms.
        fun aSecondLater() = repeat(60) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }
        val screen = Robolectric.buildActivity(SignalsActivity::class.java).setup()
        val card = CardView(screen.get()).also { screen.get().addContentView(it, ViewGroup.LayoutParams(10, 10)) }
        val colour = { card.cardBackgroundColor.defaultColor }
        ThemeHelper.applyGlowBorderToCard(app, card, useGradient = true)
        // A second call without the gradient replaces the first; the colour it leaves must stay
        // put over the next second.
        ThemeHelper.applyGlowBorderToCard(app, card)
        val plain = colour()
        aSecondLater()
        assertEquals(plain, colour())

        ThemeHelper.applyGlowBorderToCard(app, card, useGradient = true)
        aSecondLater()
        // Destroying the screen must end the gradient animation started above, so the colour read
        // next holds afterwards.
        screen.pause().stop().destroy()
        val left = colour()
        aSecondLater()
        assertEquals(left, colour())
    }
}
