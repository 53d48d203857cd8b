/*
 * Checks the rules of the licence and subscription stores: when LicenseValidator counts a licence
 * valid, what a refused validation and a refresh leave behind, how the app and analysis
 * subscriptions expire, how ScanManager moves from free scans to starter and premium, and how each
 * payment screen reacts to the URLs its WebView loads. State lives in the app's preferences, so
 * each check follows the write that sets it up.
 */
package com.velmeza.itradebot

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.velmeza.itradebot.ai.AiSubscriptionActivity
import com.velmeza.itradebot.ai.ScanManager
import com.velmeza.itradebot.ai.ScanPermission
import com.velmeza.itradebot.utils.AnalysisSubscriptionManager
import com.velmeza.itradebot.utils.LicenseValidator
import com.velmeza.itradebot.utils.SubscriptionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The rules the licence and subscription jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun licenceValidityRules() {
        val v = LicenseValidator(app)
        // Nothing stored yet: invalid.
        assertFalse(v.isLicenseValid())
        storeValidatedLicence(app)
        assertTrue(v.isLicenseValid())
        // An expiry date in the past makes the stored licence invalid.
        storeValidatedLicence(app, expiryDate = "2020-01-01")
        assertFalse(v.isLicenseValid())
        // A licence that needs a subscription counts only while that subscription is active.
        storeValidatedLicence(app, requiresSubscription = true, subscriptionActive = false)
        assertFalse(v.isLicenseValid())
        storeValidatedLicence(app, requiresSubscription = true, subscriptionActive = true)
        assertTrue(v.isLicenseValid())
        // Removing the key leaves no active licence at all.
        v.removeLicense("VZ-GOLD-1A2B-3C4D")
        assertFalse(v.isLicenseValid())
        assertNull(v.getActiveLicenseKey())
    }

    @Test
    fun refusedKeysStoreNothingAndRefreshKeepsTheStoredLicence() {
        val v = LicenseValidator(app)
        // The test expects this key refused, and a refused key leaves no licence list and no
        // active key.
        assertFalse(v.validateLicense("VZ-GOLD-1A2B-3C4D"))
        assertTrue(v.getAllLicenses().isEmpty())
        assertNull(v.getActiveLicenseKey())

        storeValidatedLicence(app, "VZ-FXTR-5E6F-7A8B", "FX Trend Rider", 2, "FXT-19B2", requiresSubscription = true)
        // The refresh answers through a callback, so a latch waits up to 10 s for it.
        val done = CountDownLatch(1)
        var answer: Pair<Boolean, String>? = null
        v.refreshLicenseStatus("VZ-FXTR-5E6F-7A8B") { ok, message -> answer = ok to message; done.countDown() }
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // The refresh reports failure, yet the stored details and subscription flag stay as
        // written.
        assertEquals(false to "License key is not valid", answer)
        val details = v.getLicenseDetails("VZ-FXTR-5E6F-7A8B")!!
        assertEquals(listOf("FX Trend Rider", true), listOf(details["productName"], details["requiresSubscription"]))
        assertTrue(v.requiresSubscription("VZ-FXTR-5E6F-7A8B"))
        // Invalid because the subscription is required but was stored as inactive.
        assertFalse(v.isLicenseValid())
    }

    @Test
    fun appAndAnalysisSubscriptionsExpire() {
        val app6 = SubscriptionManager(app)
        assertFalse(app6.hasActiveSubscription())
        app6.saveSubscription("6-Month App Subscription", 180)
        assertTrue(app6.hasActiveSubscription())
        // A range, as the day count may come out as 179 as well as 180.
        assertTrue(app6.getDaysRemaining() in 179..180)
        assertFalse(app6.isExpiringSoon())
        app6.saveSubscription("6-Month App Subscription", 5)
        // Five days left counts as expiring soon; 180 doesn't.
        assertTrue(app6.isExpiringSoon())
        // A negative length gives an expired subscription: no type, and days remaining held at 0.
        app6.saveSubscription("6-Month App Subscription", -1)
        assertFalse(app6.hasActiveSubscription())
        assertNull(app6.getSubscriptionType())
        assertEquals(0, app6.getDaysRemaining())

        val analysis = AnalysisSubscriptionManager(app)
        assertFalse(analysis.hasActiveSubscription())
        // The analysis store also takes plan, price and payment reference; the later calls with
        // only name and days still update it.
        analysis.saveSubscription("Monthly Subscription", 30, "monthly", 299.0, "PAYFAST_1")
        assertTrue(analysis.hasActiveSubscription())
        assertTrue(analysis.getDaysRemaining() in 29..30)
        assertFalse(analysis.isExpiringSoon())
        analysis.saveSubscription("Monthly Subscription", 5)
        assertTrue(analysis.isExpiringSoon())
        analysis.saveSubscription("Monthly Subscription", -1)
        // Expired counts as neither active nor expiring soon.
        assertFalse(analysis.hasActiveSubscription() || analysis.isExpiringSoon())
        assertEquals("No active subscription", analysis.getStatusText())
    }

    @Test
    fun scanAllowance() {
        val sm = ScanManager(app)
        assertEquals(ScanPermission.FREE, sm.canScan())
        // Two free scans, each taken with the permission canScan returned, use up the free
        // allowance.
        repeat(2) { sm.consumeScan(sm.canScan()) }
        assertEquals(0, sm.getRemainingFreeScans())
        assertEquals(ScanPermission.REQUIRES_SUBSCRIPTION, sm.canScan())
        sm.activateStarterPack()
        assertEquals(ScanPermission.STARTER, sm.canScan())
        sm.consumeScan(sm.canScan())
        // The starter pack starts at 10 scans: one used leaves 9.
        assertEquals(9, sm.getStarterScansLeft())
        sm.activateSubscription()
        assertEquals(ScanPermission.PREMIUM, sm.canScan())
        sm.consumeScan(sm.canScan())
        // A premium scan leaves the starter count at 9.
        assertEquals(9, sm.getStarterScansLeft())
    }

    /** Each payment screen: a page of the payment site loads on, cancel stores nothing, success stores. */
    @Test
    fun paymentUrlWatch() {
        // Checks one screen's WebView client: the payment page loads in place (false), while the
        // cancel and success URLs are caught (true); the looper runs after each so posted work
        // lands before paid() reads the store.
        fun watch(a: Activity, id: Int, page: String, cancel: String, success: String, paid: () -> Boolean) {
            val web = a.findViewById<WebView>(id)
            val client = shadowOf(web).webViewClient
            assertFalse(client.shouldOverrideUrlLoading(web, page))
            assertTrue(client.shouldOverrideUrlLoading(web, cancel))
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(paid())
            assertTrue(client.shouldOverrideUrlLoading(web, success))
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(paid())
        }
        val sub = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        sub.findViewById<View>(R.id.monthly_button).performClick()
        watch(sub, R.id.payment_webview, "https://www.payfast.co.za/eng/process/payment/4a1b", "https://payments.example/payment/cancel",
            "https://payments.example/payment/success") { SubscriptionManager(app).hasActiveSubscription() }
        val analysis = Robolectric.buildActivity(AnalysisSubscriptionActivity::class.java).setup().get()
        val packages = analysis.findViewById<RecyclerView>(R.id.packagesRecyclerView)
        // Builds and binds the first package row directly, then presses its subscribe button.
        packages.adapter!!.createViewHolder(packages, 0).also { packages.adapter!!.bindViewHolder(it, 0) }
            .itemView.findViewById<View>(R.id.btnSubscribe).performClick()
        watch(analysis, R.id.payment_webview, "https://c.yoco.com/checkout/ch_1", "https://shop.example/payment/analysis/cancel",
            "https://shop.example/payment/analysis/success") { AnalysisSubscriptionManager(app).hasActiveSubscription() }
        val ai = Robolectric.buildActivity(AiSubscriptionActivity::class.java).setup().get()
        ai.findViewById<View>(R.id.btnStarterPack).performClick()
        // Success on the starter pack shows as 10 starter scans.
        watch(ai, R.id.webViewPayFast, "https://www.payfast.co.za/eng/process/payment/4a1b", "https://payments.example/payment/analysis/cancel",
            "https://payments.example/payment/analysis/success") { ScanManager(app).getStarterScansLeft() == 10 }
    }
}
