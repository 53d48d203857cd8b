/*
 * Drives the home, pairs, signal history, floating icon, update and accessibility flows under
 * Robolectric, checking what each user action starts, stores, shows or stops. SignalsFixture
 * prepares the simulated device before each test: overlay permission, the enabled accessibility
 * service and the installed version code. It records service controllers so they can be destroyed
 * after the test, and it offers finders for dialogs, notifications, started activities and symbol
 * cards. Tests build activities and services through Robolectric controllers and drain the main
 * looper so posted work runs. They then read results from shadows and from the SymbolsManager and
 * SignalHistoryManager stores.
 */
package com.velmeza.itradebot

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.velmeza.itradebot.api.ApiService
import com.velmeza.itradebot.api.models.Signal
import com.velmeza.itradebot.models.SymbolPreferences
import com.velmeza.itradebot.services.FloatingIconService
import com.velmeza.itradebot.services.SignalListenerService
import com.velmeza.itradebot.utils.SignalHistoryManager
import com.velmeza.itradebot.utils.SymbolsManager
import com.velmeza.itradebot.utils.UpdateCheckResult
import com.velmeza.itradebot.utils.VersionManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl

/** Test plumbing shared by HomeSignalsTest and SignalRulesTest. */
abstract class SignalsFixture {
    /**
     * A getter rather than a stored value, so every read returns the application Robolectric set
     * up for the current test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Builds a new SignalHistoryManager on every read, so each access returns what is stored at
     * that moment; this lets waitFor conditions re-read it until the listener has saved its
     * signals.
     */
    val history get() = SignalHistoryManager(app).getAllSignals()
    /**
     * Controllers for the services a test starts through listener or keep; stopServices destroys
     * them after the test so their work does not outlive it.
     */
    private val services = mutableListOf<ServiceController<out Service>>()

    /** The version code that the manifest declares, read before [device] changes it. */
    var manifestVersionCode = 0L

    /**
     * Runs before each test with device's defaults, so every test starts with accessibility on,
     * overlay allowed and version code 2 unless it calls device again.
     */
    @Before
    fun setUpDevice() {
        // This read must come first, because device() overwrites longVersionCode in the same
        // package info that getPackageInfo returns.
        manifestVersionCode = app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
        device()
    }

    @After
    fun stopServices() {
        // destroy() drives each service through onDestroy, and clearing the list afterwards stops
        // a second call from destroying them again.
        services.forEach { it.destroy() }
        services.clear()
    }

    /** The device: accessibility service on or off, overlay permission, installed version code (2 = latest). */
    fun device(accessibility: Boolean = true, overlay: Boolean = true, versionCode: Long = 2) {
        ShadowSettings.setCanDrawOverlays(overlay)
        // The setting holds "package/class" component names; an empty string lists no service,
        // which is how the accessibility-off case is simulated.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            if (accessibility) "${app.packageName}/${app.packageName}.TradingAccessibilityService" else "")
        // Changes the package info held by the shadow package manager, so later getPackageInfo
        // calls made by the app report this versionCode.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = versionCode
    }

    /**
     * Returns the most recently shown dialog and fails if no dialog has been shown yet or if that
     * dialog is not an appcompat AlertDialog.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    fun AlertDialog.texts() = window!!.decorView.texts()
    /**
     * Idling the main looper after the click lets the button's handler finish any posted work,
     * such as a dismissal or a started activity, before the test asserts.
     */
    fun AlertDialog.click(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Replaces the ActivityManager's list of running services with exactly these classes; calling
     * it with no arguments empties the list, as the start/stop test does after pressing STOP.
     */
    fun running(vararg classes: Class<*>) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setServices(classes.map { ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, it) } })

    /** MainActivity with a licence, once the product and its image came from the server. */
    fun home(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { c ->
            val avatar = c.get().findViewById<ImageView>(R.id.robot_avatar)
            // Waits until the avatar shows a loaded bitmap, so every test that calls home starts
            // from a screen already filled with the product.
            waitFor("product image") { avatar.drawable is BitmapDrawable }
        }

    /** SignalListenerService started as MainActivity starts it; stopped by stopServices(). */
    fun listener(apiCode: String) = Robolectric.buildService(SignalListenerService::class.java,
        Intent(app, SignalListenerService::class.java).putExtra("API_CODE", apiCode).putExtra("PRODUCT_NAME", "Gold Scalper EA"))
        .create().startCommand(0, 1).also { services += it }

    /**
     * Registers a service controller built by the test itself, so that stopServices also destroys
     * it.
     */
    fun <T : Service> keep(c: ServiceController<T>) = c.also { services += it }

    /**
     * Reads the text extra of the notification posted under id; the tests read the listener's
     * notification under 1001. Returns null when no such notification exists or it has no text.
     */
    fun notificationText(id: Int = 1001): String? = shadowOf(app.getSystemService(NotificationManager::class.java))
        .getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /** A symbol's card on the Pairs screen, once the symbols have loaded. */
    fun PairsActivity.card(symbol: String): View {
        // The container holds row groups, and each row holds cards; the cards are flattened across
        // rows and the first one whose texts contain the symbol is returned, and first() throws if
        // no card has it.
        val rows = findViewById<ViewGroup>(R.id.pairsContainer)
        waitFor("symbol cards") { rows.childCount > 0 }
        return (0 until rows.childCount).flatMap { r -> (rows.getChildAt(r) as ViewGroup).let { row -> List(row.childCount) { row.getChildAt(it) } } }
            .first { symbol in it.texts() }
    }

    /**
     * Null for implicit intents, such as the overlay-settings intent, which carry no component.
     */
    val Intent.target get() = component?.className
    /**
     * Uses the deprecated untyped extras getter because the expected values mix Long, String,
     * Double and Int; a missing key yields null.
     */
    fun Intent.values(vararg keys: String): List<Any?> = keys.map { @Suppress("DEPRECATION") extras?.get(it) }

    /** Activities started since the last call, in start order (nextStartedActivity gives the latest first). */
    fun startedActivities(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()

    /** Whether a log line under [tag] holds any part of the stored licence's API code or key. */
    fun secretLogged(tag: String) = ShadowLog.getLogsForTag(tag).any { "GSX-7" in it.msg || "VZ-GOLD" in it.msg }
}

/**
 * Every test here expects the API to answer with the Gold Scalper EA product and, for the
 * listener, three signals with ids 101 to 103.
 */
@RunWith(RobolectricTestRunner::class)
class HomeSignalsTest : SignalsFixture() {
    /**
     * Drains pending main-looper tasks so that receivers and posted UI updates run before the next
     * assertion.
     */
    private val idle = { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Without the permission, back is refused with a toast. Allow opens the system overlay screen
     * for a result, and a granted result sends the user to MainActivity, finishes this screen and
     * records the grant in preferences.
     */
    @Test
    fun permissionScreenOpensTheOverlaySettingAndGoesHomeOnceGranted() {
        // Overrides the fixture's default so the screen starts without the permission.
        ShadowSettings.setCanDrawOverlays(false)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        screen.onBackPressedDispatcher.onBackPressed()
        assertFalse(screen.isFinishing)
        assertTrue(ShadowToast.showedToast("Please grant 'Draw on Top' permission to continue"))

        screen.findViewById<View>(R.id.btnAllowDrawOnTop).performClick()
        // The same intent is later handed back through receiveResult, so the result matches this
        // request.
        val settings = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(listOf(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, "package:${app.packageName}"), listOf(settings.action, settings.dataString))
        // The grant is turned on before the result arrives, so the check made on return finds it.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.target)
        assertTrue(screen.isFinishing)
        assertTrue(app.getSharedPreferences("AppPermissionsPrefs", 0).getBoolean("overlay_permission_granted", false))
    }

    @Test
    fun homeShowsAddRobotWithoutLicenceAndTheServersProductWithOne() {
        // No licence is stored yet, so the header stays hidden and only the Add Robot button leads
        // anywhere.
        val bare = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, bare.findViewById<View>(R.id.header_card).visibility)
        bare.findViewById<View>(R.id.add_robot_button_centered).performClick()
        assertEquals(ManageLicensesActivity::class.java.name, shadowOf(bare).nextStartedActivity.target)

        // A different stored product name is used so the assertion below can show that the
        // server's name wins.
        storeValidatedLicence(app, productName = "Stored Name")
        val c = home()
        val main = c.get()
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(R.id.no_license_container,
            R.id.header_card, R.id.action_buttons_container, R.id.ea_selection_card).map { main.findViewById<View>(it).visibility })
        // The name the server gives for the licence's product replaces the stored one.
        assertEquals(listOf("Gold Scalper EA", "Gold Scalper EA"), listOf(main.text(R.id.product_name_header), main.text(R.id.ea_name_text)))
        assertTrue(main.findViewById<ImageView>(R.id.robot_icon).drawable is BitmapDrawable)
        // Coming back to the screen keeps Home selected without the Home tab's toast.
        c.pause().resume()
        // pause/resume posts its work to the main looper, so the looper is drained before the
        // selected tab is read.
        idle()
        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertTrue(tabs.menu.findItem(R.id.nav_home).isChecked)
        // Every tab shows its own icon and its name.
        assertEquals(NavigationBarView.LABEL_VISIBILITY_LABELED, tabs.labelVisibilityMode)
        assertTrue(tabs.menu.children.all { it.icon != null })
        assertFalse(ShadowToast.showedToast("Home"))
    }

    @Test
    fun startButtonRunsListenerAndFloatingIconWithTheProductAndStopEndsBoth() {
        storeValidatedLicence(app)
        val main = home().get()
        val button = main.findViewById<View>(R.id.start_button)
        button.performClick()
        // Robolectric returns started services oldest first, so index 0 is the listener and index
        // 1 is the floating icon.
        val started = List(2) { shadowOf(app).nextStartedService }
        assertEquals(listOf(SignalListenerService::class.java.name, FloatingIconService::class.java.name), started.map { it.target })
        assertEquals(listOf("GSX-7F3A", 1, "Gold Scalper EA", "https://app-backend.example/assets/uploads/products/gold_scalper.png",
            "https://app-backend.example/assets/uploads/products/gold_scalper_logo.png", "MT5"),
            started[0].values("API_CODE", "PRODUCT_ID", "PRODUCT_NAME", "PRODUCT_IMAGE", "PRODUCT_LOGO", "PLATFORM"))
        // Right after start nothing has arrived yet, so the floating icon is given the placeholder
        // text.
        assertEquals("No signals yet", started[1].getStringExtra("LAST_SIGNAL"))
        assertTrue(ShadowToast.showedToast("Signal listener started"))

        // Fakes both services as running; the button label follows later, so it is awaited rather
        // than read at once.
        running(SignalListenerService::class.java, FloatingIconService::class.java)
        waitFor("STOP") { main.text(R.id.btnStartText) == "STOP" }
        button.performClick()
        // Stops are expected in the same order as the starts: listener first, then floating icon.
        assertEquals(started.map { it.target }, List(2) { shadowOf(app).nextStoppedService.target })
        assertTrue(ShadowToast.showedToast("Signal listener stopped"))
        // An empty running list should turn the label back to START.
        running()
        waitFor("START") { main.text(R.id.btnStartText) == "START" }
    }

    /**
     * Only XAUUSD is chosen, so of the three signals only 101 and 103 open TradingActivity. Lot
     * and trade count come from the symbol's saved settings, and the listener's notification, the
     * home screen and the floating icon all carry the last signal.
     */
    @Test
    fun listenerRecordsEachSignalAndOpensTheTradeForAChosenSymbolWithItsSettings() {
        storeValidatedLicence(app)
        SymbolsManager(app).saveSymbolPreferences(SymbolPreferences(selectedSymbols = setOf("XAUUSD"),
            symbolLotSizes = mapOf("XAUUSD" to 0.07), symbolTrades = mapOf("XAUUSD" to 2)))
        val main = home().get()
        listener("GSX-7F3A")
        // History is ordered newest first, so the ids read 103, 102, 101 even though 101 arrived
        // first.
        waitFor("3 signals in the history") { history.size == 3 }
        assertEquals(listOf(103L, 102L, 101L), history.map { it.id })

        // startedActivities drains the queue and reverses it, so trades[0] is the earliest trade,
        // signal 101.
        val trades = startedActivities()
        assertEquals(listOf(TradingActivity::class.java.name, TradingActivity::class.java.name), trades.map { it.target })
        // A start made from a service context, not an activity, needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(trades[0].flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val keys = arrayOf("SIGNAL_ID", "SYMBOL", "TRADE_TYPE", "ENTRY_PRICE", "TAKE_PROFIT", "STOP_LOSS", "COMMENT", "LOT_SIZE", "TRADES")
        // LOT_SIZE 0.07 and TRADES 2 come from the saved XAUUSD preferences; TRADE_TYPE keeps the
        // signal's own casing, "BUY" here and "sell" below.
        assertEquals(listOf(101L, "XAUUSD", "BUY", 2351.2, 2358.0, 2346.5, "London open", 0.07, 2), trades[0].values(*keys))
        assertEquals(listOf(103L, "XAUUSD", "sell", 2362.8, 2355.0, 2367.0, "NY reversal", 0.07, 2), trades[1].values(*keys))
        val last = "New signal: XAUUSD sell at 2362.8 for productName: 'Gold Scalper EA'"
        waitFor("notification") { notificationText() == last }
        assertFalse(secretLogged("SignalListenerService"))

        // The home screen heard the listener and hands the last signal to the floating icon.
        main.findViewById<View>(R.id.start_button).performClick()
        // The second started service is the floating icon, and its LAST_SIGNAL equals the
        // notification text for signal 103.
        assertEquals(last, List(2) { shadowOf(app).nextStartedService }[1].getStringExtra("LAST_SIGNAL"))
        // Forwarding to the running floating icon happens once per update, not in a loop.
        running(SignalListenerService::class.java, FloatingIconService::class.java)
        app.sendBroadcast(Intent(SignalListenerService.ACTION_SIGNAL_UPDATE).putExtra(SignalListenerService.EXTRA_SIGNAL_INFO, "update"))
        // Lets the home screen's receiver run before the recorded broadcasts are counted.
        idle()
        assertEquals(1, shadowOf(app).broadcastIntents.count { it.action == "ACTION_SIGNAL_UPDATE" })

        // Fires the PendingIntent behind the notification's Stop action, as a tap on that action
        // would.
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1001)
            .actions.first { it.title == "Stop" }.actionIntent.send()
        idle()
        assertEquals(SignalListenerService::class.java.name, shadowOf(app).nextStoppedService.target)
        assertTrue(ShadowToast.showedToast("Signal service stopped"))
    }

    /**
     * A tap selects a symbol with lot 0.01 and one trade. A long press opens its settings card,
     * where saving both selects the symbol and stores its values. The trade-all switch asks first
     * and, once confirmed, changes only useAllSymbols.
     */
    @Test
    fun pairsScreenTogglesSymbolsAndSavesTradesAndLotPerSymbol() {
        storeValidatedLicence(app)
        val main = home().get()
        main.findViewById<View>(R.id.symbols_button).performClick()
        val pairs = Robolectric.buildActivity(PairsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        pairs.card("XAUUSD").performClick()
        assertTrue(ShadowToast.showedToast("Loaded 2 trading symbols"))
        val prefs = { SymbolsManager(app).getSymbolPreferences() }
        // The expected value shows XAUUSD selected with lot 0.01 and one trade after a single tap.
        assertEquals(SymbolPreferences(false, setOf("XAUUSD"), 0.0, mapOf("XAUUSD" to 0.01), mapOf("XAUUSD" to 1)), prefs())
        assertTrue("Lot: 0.01 | Trades: 1" in pairs.card("XAUUSD").texts())

        // A long press opens the settings card instead of toggling selection; the card is
        // pre-filled with 1 trade and lot 0.05 for XAGUSD.
        pairs.card("XAGUSD").performLongClick()
        assertEquals(View.VISIBLE, pairs.findViewById<View>(R.id.settingsCard).visibility)
        assertEquals(listOf("XAGUSD", "1", "0.05"), listOf(R.id.tvSelectedPair, R.id.etNumberOfTrades, R.id.etLotSize).map { pairs.text(it) })
        pairs.findViewById<EditText>(R.id.etNumberOfTrades).setText("3")
        pairs.findViewById<EditText>(R.id.etLotSize).setText("0.2")
        pairs.findViewById<View>(R.id.btnSavePairSettings).performClick()
        // Saving the settings also added XAGUSD to the selected set, next to XAUUSD.
        val chosen = SymbolPreferences(false, setOf("XAUUSD", "XAGUSD"), 0.0, mapOf("XAUUSD" to 0.01, "XAGUSD" to 0.2),
            mapOf("XAUUSD" to 1, "XAGUSD" to 3))
        assertEquals(chosen, prefs())
        assertTrue("Lot: 0.2 | Trades: 3" in pairs.card("XAGUSD").texts())

        pairs.findViewById<View>(R.id.switchTradeAllSymbols).performClick()
        assertTrue("Trade All Symbols?" in dialog().texts())
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        // Confirming the dialog flips only useAllSymbols and keeps the chosen symbols and their
        // settings.
        assertEquals(chosen.copy(useAllSymbols = true), prefs())
        assertFalse(secretLogged("PairsActivity"))
    }

    /**
     * The list shows the newest signal first, upper-cases the trade type and prints prices with
     * five decimals, for example 30.41 as "30.41000". Clearing goes through a confirmation dialog.
     */
    @Test
    fun signalHistoryListsNewestFirstAndClears() {
        SignalHistoryManager(app).run {
            saveSignal(Signal(101, 5001001, "XAUUSD", "BUY", 2351.2, 2358.0, 2346.5, 0.02, "London open", "", ""))
            saveSignal(Signal(102, 5001002, "XAGUSD", "sell", 30.41, 30.05, 30.62, 0.05, "Range top", "", ""))
        }
        val screen = Robolectric.buildActivity(SignalsActivity::class.java).setup().get()
        assertEquals("2 signals", screen.text(R.id.signal_count_text))
        // Robolectric runs no layout pass by itself, so the list is measured and laid out by hand
        // before its child views exist to read.
        val list = screen.findViewById<RecyclerView>(R.id.signals_recycler_view).apply { measure(0, 0); layout(0, 0, 1000, 2000) }
        assertTrue(list.getChildAt(0).texts().containsAll(listOf("XAGUSD", "SELL", "Entry: 30.41000", "TP: 30.05000", "SL: 30.62000", "Range top")))
        assertTrue("XAUUSD" in list.getChildAt(1).texts())

        screen.findViewById<View>(R.id.clear_history_button).performClick()
        assertTrue("Clear Signal History" in dialog().texts())
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        assertEquals("No signals yet", screen.text(R.id.signal_count_text))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_signals_view).visibility)
        assertTrue(history.isEmpty())
        assertTrue(ShadowToast.showedToast("Signal history cleared"))
    }

    /**
     * The service adds one icon view to the window manager, and tapping it adds a popup. With no
     * symbols saved in this test, each listener signal is reported as skipped. The popup's signal
     * button opens the history and closes the popup, and its stop button stops the listener and
     * the icon service.
     */
    @Test
    fun floatingIconPopupShowsProductStatusLastSignalAndItsButtonsWork() {
        val icon = keep(Robolectric.buildService(FloatingIconService::class.java, Intent()
            .putExtra("PRODUCT_NAME", "Gold Scalper EA").putExtra("PLATFORM", "MT5").putExtra("LAST_SIGNAL", "No signals yet"))
            .create().startCommand(0, 1))
        // The shadow window manager lists the views the service added through addView.
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        // The popup is told apart from the icon by its last-signal view; the result is null while
        // the popup is closed.
        fun popup() = windows.views.firstOrNull { it.findViewById<View>(R.id.popup_last_signal) != null }
        // single() also checks that only the icon is on screen before the tap.
        windows.views.single().performClick()
        assertTrue(popup()!!.texts().containsAll(listOf("Gold Scalper EA", "MT5", "Active", "No signals yet")))

        listener("GSX-7F3A")
        val skipped = "Signal received but skipped: XAUUSD (not selected)"
        // XAUUSD arrives last among the skipped signals, so its message is what the popup shows as
        // the last signal.
        waitFor("last signal in the popup") { popup()!!.findViewById<TextView>(R.id.popup_last_signal).text == skipped }
        assertTrue("Signal SKIPPED: XAGUSD is not in selected symbols list" in popup()!!.texts())

        popup()!!.findViewById<View>(R.id.popup_signal_button).performClick()
        assertEquals(SignalsActivity::class.java.name, shadowOf(app).nextStartedActivity.target)
        assertNull(popup())
        // After the popup closed, the icon is again the only window view.
        windows.views.single().performClick()
        popup()!!.findViewById<View>(R.id.popup_stop_button).performClick()
        assertEquals(SignalListenerService::class.java.name, shadowOf(app).nextStoppedService.target)
        // The icon service ended itself with stopSelf rather than being stopped from outside.
        assertTrue(shadowOf(icon.get()).isStoppedBySelf)
    }

    /**
     * Unlike the default version code 2, the manifest's own version code is offered 1.1.0. "Update
     * now" opens the store page, "Later" records nothing, and "Skip" stores 1.1.0 as the skipped
     * version.
     */
    @Test
    fun updateDialogOffersTheNewVersionAndEachChoiceActs() {
        device(versionCode = manifestVersionCode)
        val skipped = { app.getSharedPreferences("version_prefs", 0).getString("skipped_version", null) }
        fun choose(button: Int): MainActivity {
            // Shown dialogs are counted before each new MainActivity, so the wait ends only when
            // this launch's dialog appears.
            val shown = ShadowDialog.getShownDialogs().size
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitFor("update dialog") { ShadowDialog.getShownDialogs().size > shown }
            assertTrue(dialog().texts().containsAll(listOf("Update available",
                "Version 1.1.0 is available.\n\nFaster signal polling and a new AI chart scan.", "Update now", "Skip", "Later")))
            dialog().click(button)
            return main
        }
        assertEquals("market://details?id=${app.packageName}", shadowOf(choose(DialogInterface.BUTTON_POSITIVE)).nextStartedActivity.dataString)
        // Neutral is "Later": the dialog closes and skipped_version stays unset.
        choose(DialogInterface.BUTTON_NEUTRAL)
        assertFalse(dialog().isShowing)
        assertNull(skipped())
        // Negative is "Skip", which stores the offered version name.
        choose(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("1.1.0", skipped())
        // A skipped version is not offered by the automatic check again; a manual check still offers it.
        val versions = VersionManager(app)
        // runBlocking runs both checks on the test thread so their results can be asserted
        // directly.
        runBlocking {
            assertEquals(UpdateCheckResult.NoUpdateNeeded, versions.checkForUpdates(ApiService.create(app), false))
            assertTrue(versions.checkForUpdates(ApiService.create(app), true) is UpdateCheckResult.UpdateAvailable)
        }
    }

    /**
     * With the service off, each new MainActivity shows the prompt; the neutral button opens the
     * battery settings of the device's brand.
     */
    @Test
    fun accessibilityPromptOpensItsSettingsAndTheBrandsBatterySettings() {
        device(accessibility = false)
        // The manufacturer decides which brand-specific settings activity is opened below.
        ShadowBuild.setManufacturer("HUAWEI")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(dialog().texts().containsAll(listOf("Enable Accessibility Service", "Open Battery Settings", "Later")))
        dialog().click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).nextStartedActivity.action)

        // Accessibility is still off, so a second launch shows the prompt again.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        dialog().click(DialogInterface.BUTTON_NEUTRAL)
        assertEquals("com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", shadowOf(again).nextStartedActivity.target)
    }
}
