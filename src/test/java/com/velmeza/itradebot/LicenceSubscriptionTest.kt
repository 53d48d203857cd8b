/*
 * Runs the licence list, licence entry, app subscription, analysis subscription and AI scan
 * purchase screens as a user would, under Robolectric. The helpers click views and drain the main
 * looper after each click, answer dialogs through their buttons, and read payment WebViews by
 * their last loaded URL. A payment result is simulated by handing a return URL to the WebView
 * client's shouldOverrideUrlLoading. Keys typed in are refused by the licence server, so valid
 * licences are stored with storeValidatedLicence, and purchases are read back through
 * SubscriptionManager, AnalysisSubscriptionManager and ScanManager.
 */
package com.velmeza.itradebot

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velmeza.itradebot.ai.AiSubscriptionActivity
import com.velmeza.itradebot.ai.ScanManager
import com.velmeza.itradebot.utils.AnalysisSubscriptionManager
import com.velmeza.itradebot.utils.LicenseValidator
import com.velmeza.itradebot.utils.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The licence and subscription jobs as a user runs them; the licence server refuses, billing stays unpaid. */
@RunWith(RobolectricTestRunner::class)
class LicenceSubscriptionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val fx = "VZ-FXTR-5E6F-7A8B"

    /**
     * Stores the FX licence as a subscription licence; calling it before or after the Gold licence
     * decides which of the two ends up active.
     */
    private fun storeFx() = storeValidatedLicence(app, fx, "FX Trend Rider", 2, "FXT-19B2", "2099-06-30",
        requiresSubscription = true, subscriptionActive = true)

    /**
     * reified lets callers name the activity type, as in launch<ManageLicensesActivity>(), or
     * leave it to be inferred from the assigned variable, as in a = launch().
     */
    private inline fun <reified T : Activity> launch(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Idling after the click lets handlers that post work, such as list refreshes or toasts,
     * finish before the assertion.
     */
    private fun View.click(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private val Activity.root: View get() = window.decorView
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    /**
     * Reads the title view of the appcompat AlertDialog layout; the !! fails if the latest dialog
     * has no title view.
     */
    private fun dialogTitle() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    private fun answer(button: Int) { dialog().getButton(button).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun Activity.started() = shadowOf(this).nextStartedActivity
    private fun Activity.web(id: Int) = findViewById<WebView>(id)
    /**
     * Falls back to an empty string when nothing has loaded yet, so waitFor conditions can call
     * startsWith on it without a null check.
     */
    private fun Activity.loaded(id: Int) = shadowOf(web(id)).lastLoadedUrl ?: ""
    /** The payment page reporting back: the WebView navigates to [url]. */
    private fun Activity.report(id: Int, url: String) =
        shadowOf(web(id)).webViewClient.shouldOverrideUrlLoading(web(id), url).also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Drains the looper so the adapter holds its data, then lays the list out at exactly 1080 by
     * 6000 px so RecyclerView binds rows; only rows that fit in that height are returned.
     */
    private fun rows(a: Activity, id: Int): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        val rv = a.findViewById<RecyclerView>(id)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 6000)
        return (0 until rv.childCount).map(rv::getChildAt)
    }

    /**
     * Rows are keyed by product name; if two rows had the same name, only the last one would be
     * kept.
     */
    private fun licenceRows(a: Activity) = rows(a, R.id.licenses_recycler_view).associateBy { it.text(R.id.product_name) }

    /**
     * Without a licence, an empty key and a refused key are both reported and nothing is stored,
     * and the nav tabs are blocked. With two stored licences, the test activates Gold, finds FX
     * needing an app subscription, sees a refused refresh keep FX, opens the tabs and deletes
     * Gold.
     */
    @Test
    fun manageLicences() {
        var a = launch<ManageLicensesActivity>()
        a.root.click(R.id.add_license_button)
        assertEquals("Please enter a license key", toast())
        a.findViewById<EditText>(R.id.license_key_input).setText("VZ-GOLD-1A2B-3C4D")
        a.root.click(R.id.add_license_button)
        waitFor("the refusal") { toast() == "Invalid license key" }
        assertTrue(LicenseValidator(app).getAllLicenses().isEmpty())
        assertTrue(a.root.shown(R.id.empty_state_text))
        assertEquals("No active app subscription", a.root.text(R.id.subscription_status_text))
        assertEquals("Get Subscription", a.root.text(R.id.manage_subscription_button))
        var nav = a.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // Setting selectedItemId fires the item listener just as a tap would.
        nav.selectedItemId = R.id.nav_metatrader
        assertEquals("Valid license required", toast())
        nav.selectedItemId = R.id.nav_home
        assertEquals("Please complete setup first", toast())

        storeValidatedLicence(app)
        storeFx() // validated last, so FX is the active one
        a = launch()
        var rows = licenceRows(a)
        val gold = rows.getValue("Gold Scalper EA")
        // The key is masked down to its first four and last four characters, so
        // "VZ-GOLD-1A2B-3C4D" shows as "VZ-G-****-3C4D"; the list uses the short month format.
        assertEquals(listOf("VZ-G-****-3C4D", "Dec 31, 2099", "Inactive", "Perpetual", "Activate"),
            listOf(R.id.license_key, R.id.expiry_date, R.id.status, R.id.license_type_chip, R.id.activate_button).map { gold.text(it) })
        assertFalse(gold.shown(R.id.refresh_button) || gold.shown(R.id.subscription_status_chip))
        assertEquals(listOf("Active", "Subscription", "Needs App Sub"),
            listOf(R.id.status, R.id.license_type_chip, R.id.subscription_status_chip).map { rows.getValue("FX Trend Rider").text(it) })

        // Activating Gold makes it the active licence, sets RESULT_OK and leaves FX inactive.
        gold.click(R.id.activate_button)
        assertEquals("Activated license for Gold Scalper EA", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        rows = licenceRows(a)
        val fxRow = rows.getValue("FX Trend Rider")
        assertEquals(listOf("Active", "Inactive", "Needs Subscription"),
            listOf(rows.getValue("Gold Scalper EA").text(R.id.status), fxRow.text(R.id.status), fxRow.text(R.id.activate_button)))
        fxRow.click(R.id.activate_button)
        assertEquals("App Subscription Required", dialogTitle())
        // Declining the subscription dialog leaves the FX licence stored.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(fx, LicenseValidator(app).getLicenseDetails(fx)!!["licenseKey"])

        fxRow.click(R.id.refresh_button)
        // The server refuses the refresh, yet the row still shows FX as a subscription licence.
        waitFor("the refusal") { toast() == "License key is not valid" }
        assertEquals("Subscription", licenceRows(a).getValue("FX Trend Rider").text(R.id.license_type_chip))

        // With a valid licence, each tab opens its own screen.
        nav = a.findViewById(R.id.bottomNavigation)
        nav.selectedItemId = R.id.nav_metatrader
        assertEquals(MetaTraderActivity::class.java.name, a.started().component!!.className)
        nav.selectedItemId = R.id.nav_profile
        assertEquals(ProfileActivity::class.java.name, a.started().component!!.className)
        nav.selectedItemId = R.id.nav_help
        assertEquals(HelpActivity::class.java.name, a.started().component!!.className)

        // Gold was the active licence, so removing it leaves no valid licence even though FX
        // remains listed.
        licenceRows(a).getValue("Gold Scalper EA").click(R.id.delete_button)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("License removed", toast())
        assertEquals(setOf("FX Trend Rider"), licenceRows(a).keys)
        assertFalse(LicenseValidator(app).isLicenseValid())
    }

    /**
     * A refused key shows the invalid status and no continue button. With a stored licence, the
     * input is hidden, the details show the full month name ("December 31, 2099"), and continue
     * opens MainActivity and finishes this screen.
     */
    @Test
    fun licenceScreen() {
        var a = launch<LicenseActivity>()
        a.root.click(R.id.activate_button)
        assertEquals(app.getString(R.string.enter_license), toast())
        a.findViewById<EditText>(R.id.license_key_input).setText("VZ-GOLD-1A2B-3C4D")
        a.root.click(R.id.activate_button)
        waitFor("the status") { a.root.text(R.id.status_text) == app.getString(R.string.license_invalid) }
        assertFalse(a.root.shown(R.id.continue_button))

        storeValidatedLicence(app)
        a = launch()
        assertFalse(a.root.shown(R.id.license_key_input) || a.root.shown(R.id.activate_button))
        assertEquals(app.getString(R.string.license_info_format, "Gold Scalper EA", "VZ-G-****-3C4D",
            app.getString(R.string.valid_until, "December 31, 2099")), a.root.text(R.id.status_text))
        a.root.click(R.id.continue_button)
        assertEquals(MainActivity::class.java.name, a.started().component!!.className)
        assertTrue(a.isFinishing)
    }

    /**
     * Activating FX asks for the app subscription and opens SubscriptionActivity with its key. The
     * PayFast path returns subscription_activated, which lets the licence list activate FX. The
     * Yoco path, started with from_license false, goes back to ManageLicensesActivity after
     * payment.
     */
    @Test
    fun appSubscription() {
        storeFx()
        storeValidatedLicence(app) // Gold active; FX needs the app subscription
        val manage = launch<ManageLicensesActivity>()
        licenceRows(manage).getValue("FX Trend Rider").click(R.id.activate_button)
        answer(DialogInterface.BUTTON_POSITIVE)
        val request = manage.started()
        assertEquals(fx, request.getStringExtra("license_key"))

        var s = launch<SubscriptionActivity>(request)
        assertEquals(listOf("R450.00", "R750.00/year"), listOf(R.id.monthly_price, R.id.yearly_price).map { s.root.text(it) })
        // Back asks for confirmation, and the negative button keeps the user on the plans.
        s.onBackPressed()
        assertEquals("Cancel Subscription", dialogTitle())
        answer(DialogInterface.BUTTON_NEGATIVE)
        s.root.click(R.id.monthly_button)
        val url = s.loaded(R.id.payment_webview)
        // The URL is the failure message, so a mismatch shows what was loaded; custom_int1=180 is
        // the six-month length in days.
        assertTrue(url, url.startsWith("https://www.payfast.co.za/eng/process?") && url.contains("amount=450.00&item_name=6-Month App Subscription")
            && url.contains("custom_str1=$fx&custom_int1=180"))
        assertTrue(s.root.shown(R.id.payment_webview) && !s.root.shown(R.id.monthly_card))
        // A true return means the client handled the return URL itself instead of letting the
        // WebView load it.
        assertTrue(s.report(R.id.payment_webview, "https://payments.example/payment/success"))
        assertTrue(s.isFinishing)
        val result = shadowOf(s).resultIntent
        assertTrue(result.getBooleanExtra("subscription_activated", false))
        assertEquals("6-Month App Subscription", SubscriptionManager(app).getSubscriptionType())
        // The result is delivered with the original request intent so the licence list matches it
        // to its request.
        shadowOf(manage).receiveResult(request, shadowOf(s).resultCode, result)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(fx, LicenseValidator(app).getActiveLicenseKey())
        assertEquals("Activated license for FX Trend Rider", toast())
        assertTrue(manage.root.text(R.id.subscription_status_text).startsWith("Active 6-Month App Subscription\n"))

        // Yoco, started as MainActivity starts it
        s = launch(Intent(app, SubscriptionActivity::class.java).putExtra("license_key", fx).putExtra("from_license", false))
        // This launch comes from MainActivity's path, so from_license is false.
        s.root.click(R.id.radio_yoco)
        assertTrue(s.root.text(R.id.status_text).startsWith("Payment Method: Yoco (Card Payment)"))
        s.root.click(R.id.yearly_button)
        // The Yoco checkout URL appears only after a checkout request completes, so it is waited
        // for.
        waitFor("the checkout") { s.loaded(R.id.payment_webview).startsWith("https://c.yoco.com/checkout/ch_") }
        // A cancel URL closes the payment page and shows the plan cards again.
        assertTrue(s.report(R.id.payment_webview, "https://payments.example/payment/yoco-cancel"))
        assertEquals("Payment cancelled", toast())
        assertTrue(s.root.shown(R.id.yearly_card) && !s.root.shown(R.id.payment_webview))
        s.root.click(R.id.yearly_button)
        waitFor("the payment page") { s.root.shown(R.id.payment_webview) }
        assertTrue(s.report(R.id.payment_webview, "https://payments.example/payment/yoco-success"))
        assertEquals("Yearly App Subscription", SubscriptionManager(app).getSubscriptionType())
        assertEquals(ManageLicensesActivity::class.java.name, s.started().component!!.className)
        assertTrue(s.isFinishing)
    }

    @Test
    fun renewSubscriptionOpensThePurchase() {
        SubscriptionManager(app).saveSubscription("Yearly App Subscription", 365)
        val manage = launch<ManageLicensesActivity>()
        // The subscription was saved for 365 days, so the remaining-days count starts with "36"
        // whether it reads 365 or 364.
        assertTrue(manage.root.text(R.id.subscription_status_text).startsWith("Active Yearly App Subscription\n36"))
        assertEquals("Renew Subscription", manage.root.text(R.id.manage_subscription_button))
        manage.root.click(R.id.manage_subscription_button)
        val s = launch<SubscriptionActivity>(manage.started())
        assertFalse(s.isFinishing)
        assertTrue(s.root.text(R.id.status_text).startsWith("You have an active Yearly App Subscription subscription"))
        s.root.click(R.id.yearly_button)
        assertTrue(s.loaded(R.id.payment_webview).contains("amount=750.00"))
    }

    /**
     * With no subscription, the status reads expired and analysis is refused. Buying the monthly
     * package through PayFast and the quarterly one through Yoco each stores the package, and a
     * Yoco purchase also stores a reference starting with "YOCO_".
     */
    @Test
    fun analysisSubscription() {
        var a = launch<AnalysisSubscriptionActivity>()
        assertEquals(listOf("EXPIRED", "No active subscription"), listOf(R.id.tvStatusText, R.id.tvSubscriptionStatus).map { a.root.text(it) })
        a.root.click(R.id.btnViewAnalysis)
        assertEquals("Please subscribe to access analysis", toast())
        var rows = rows(a, R.id.packagesRecyclerView)
        assertEquals(listOf("Monthly Subscription", "Quarterly Subscription", "Yearly Subscription"), rows.map { it.text(R.id.tvPackageName) })
        assertEquals(listOf("R299", "R799", "R2999"), rows.map { it.text(R.id.tvPackagePrice) })
        assertEquals(listOf("30 days access", "90 days access", "365 days access"), rows.map { it.text(R.id.tvPackageDuration) })
        assertEquals(listOf(false, true, true), rows.map { it.shown(R.id.tvPackageSavings) })
        assertEquals(listOf("Save 11%", "Save 17%"), rows.drop(1).map { it.text(R.id.tvPackageSavings) })
        // These figures equal price divided by days over 30: 799 ÷ (90 ÷ 30) = 266.33 and 2999 ÷
        // (365 ÷ 30) ≈ 246.49.
        assertEquals(listOf("R266.33/month", "R246.49/month"), rows.drop(1).map { it.text(R.id.tvMonthlyEquivalent) })
        assertEquals(listOf(false, false, true), rows.map { it.shown(R.id.popularBadgeContainer) })

        // The first row is the monthly package, so the URL carries 299.00 and 30 days.
        rows[0].click(R.id.btnSubscribe)
        val url = a.loaded(R.id.payment_webview)
        assertTrue(url, url.startsWith("https://www.payfast.co.za/eng/process?") && url.contains("amount=299.00&item_name=Monthly Subscription - iTradeBot Analysis")
            && url.contains("custom_int1=30"))
        assertTrue(a.report(R.id.payment_webview, "https://shop.example/payment/analysis/success"))
        val store = AnalysisSubscriptionManager(app)
        assertTrue(store.hasActiveSubscription())
        assertEquals("Monthly Subscription", store.getPackageName())
        assertEquals(listOf("ACTIVE", "✅ Active - 30 days remaining"), listOf(R.id.tvStatusText, R.id.tvSubscriptionStatus).map { a.root.text(it) })
        a.root.click(R.id.btnViewAnalysis)
        assertEquals(AnalysisViewActivity::class.java.name, a.started().component!!.className)

        // A fresh launch reads the stored subscription, so it starts out active.
        a = launch()
        assertEquals("ACTIVE", a.root.text(R.id.tvStatusText))
        assertTrue(a.root.text(R.id.tvExpiryDate).startsWith("Expires on "))
        // Choosing Yoco before subscribing sends the quarterly purchase through Yoco's checkout
        // rather than PayFast.
        a.root.click(R.id.radio_yoco)
        rows = rows(a, R.id.packagesRecyclerView)
        rows[1].click(R.id.btnSubscribe)
        waitFor("the checkout") { a.loaded(R.id.payment_webview).startsWith("https://c.yoco.com/checkout/ch_") }
        assertTrue(a.report(R.id.payment_webview, "https://payments.example/payment/yoco-success"))
        assertEquals("Quarterly Subscription", store.getPackageName())
        assertTrue(store.getPaymentReference()!!.startsWith("YOCO_"))
    }

    /**
     * The starter pack (150.00 for 10 scans) and the premium licence (797.00 for 30 days) are each
     * paid through PayFast and show the success layout. Once premium is active, a relaunch shows
     * that layout at once.
     */
    @Test
    fun aiScanLicence() {
        var a = launch<AiSubscriptionActivity>()
        a.root.click(R.id.btnStarterPack)
        val url = a.loaded(R.id.webViewPayFast)
        // Spaces in item_name are form-encoded as "+".
        assertTrue(url, url.startsWith("https://www.payfast.co.za/eng/process?") && url.contains("amount=150.00&item_name=AI+Scan+Licence+10+Scans"))
        assertTrue(a.root.shown(R.id.layoutWebView))
        assertTrue(a.report(R.id.webViewPayFast, "https://payments.example/payment/analysis/success"))
        assertEquals(10, ScanManager(app).getStarterScansLeft())
        assertTrue(a.root.shown(R.id.layoutSuccess))
        assertEquals("10 Scans Activated! 🎉", a.root.text(R.id.tvSuccessTitle))
        a.root.click(R.id.btnDoneSuccess)
        assertTrue(a.isFinishing)

        // The relaunch reads the 10 starter scans ScanManager stored.
        a = launch()
        assertEquals("10 scans left", a.root.text(R.id.tvStarterStatus))
        a.root.click(R.id.btnPremium)
        assertTrue(a.loaded(R.id.webViewPayFast).contains("amount=797.00&item_name=AI+Premium+Licence+30+Days"))
        assertTrue(a.report(R.id.webViewPayFast, "https://payments.example/payment/analysis/success"))
        assertTrue(ScanManager(app).isSubscribed())
        assertEquals("Premium Licence Activated! 🎉", a.root.text(R.id.tvSuccessTitle))

        a = launch()
        assertTrue(a.root.shown(R.id.layoutSuccess))
        assertEquals("ACTIVE ✓", a.root.text(R.id.tvPremiumStatus))
    }
}
