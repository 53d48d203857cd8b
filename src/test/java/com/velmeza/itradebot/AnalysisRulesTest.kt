/*
 * Drives the analysis and chart-scan screens under Robolectric and checks the rules they enforce.
 * These are a subscription gate in front of the analysis list, a server refusal state, a scan
 * allowance across starter, free and premium tiers, failures that must not charge a scan, and the
 * camera permission and capture path. Each test seeds shared preferences with commit() before it
 * builds an activity, so the screen reads that state when it is created. Helpers such as
 * awaitOnMain, openScanWithPicked and scanAndFollow come from AnalysisAiSteps.
 */
package com.velmeza.itradebot

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.velmeza.itradebot.ai.*
import com.velmeza.itradebot.utils.AnalysisSubscriptionManager
import okhttp3.OkHttpClient
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AnalysisRulesTest : AnalysisAiSteps() {

    /**
     * Writes the three allowance values in one synchronous commit. The defaults of zero mean no
     * free scans used, no starter scans left and no premium expiry.
     */
    private fun scanPrefs(freeUsed: Int = 0, starterLeft: Int = 0, premiumUntil: Long = 0) =
        app.getSharedPreferences("ai_scan_prefs", Context.MODE_PRIVATE).edit().putInt("free_scans_used", freeUsed)
            .putInt("starter_scans_left", starterLeft).putLong("premium_expiry", premiumUntil).commit()

    @Test
    fun analysisSubscriptionGateOverlayRenewReturnAndClose() {
        // A logged-in user id makes the expired subscription, and not a missing login, the reason
        // the list stays empty.
        app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putInt("user_id", 1).commit()
        // 86_400_000 ms is one day, so the stored expiry lies a day in the past.
        app.getSharedPreferences("analysis_subscription", Context.MODE_PRIVATE).edit()
            .putLong("expiry", System.currentTimeMillis() - 86_400_000).commit()
        val controller = Robolectric.buildActivity(AnalysisViewActivity::class.java).setup()
        val screen = controller.get()
        assertEquals(View.VISIBLE, screen.vis(R.id.subscriptionExpiredOverlay))
        assertEquals("Expired", screen.text(R.id.tvSubscriptionStatus))
        screen.findViewById<View>(R.id.btnRefresh).performClick()
        // Refresh is refused while the subscription is expired: the toast appears and, once the
        // looper settles, the list still has no cards.
        assertEquals("Subscription expired", ShadowToast.getTextOfLatestToast())
        settle()
        assertEquals(0, cards(screen).adapter!!.itemCount)

        screen.findViewById<View>(R.id.btnRenewSubscription).performClick()
        assertEquals(AnalysisSubscriptionActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Back from a successful renewal: the overlay goes and the analyses load.
        AnalysisSubscriptionManager(app).saveSubscription("Monthly", 30)
        // Pausing and then resuming runs the activity's resume path again, which must recheck the
        // subscription saved just before.
        controller.pause().resume()
        assertEquals(View.GONE, screen.vis(R.id.subscriptionExpiredOverlay))
        // The cards load asynchronously, so the count is polled until it reaches the four analyses
        // expected for this user.
        awaitOnMain("cards after renewal") { cards(screen).adapter!!.itemCount == 4 }
        assertEquals("Active", screen.text(R.id.tvSubscriptionStatus))

        // Clearing the subscription prefs models a user who never subscribed. A fresh screen must
        // show the same overlay, and its close button must finish the activity.
        app.getSharedPreferences("analysis_subscription", Context.MODE_PRIVATE).edit().clear().commit()
        val never = Robolectric.buildActivity(AnalysisViewActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, never.vis(R.id.subscriptionExpiredOverlay))
        never.findViewById<View>(R.id.btnCloseExpiredOverlay).performClick()
        assertTrue(never.isFinishing)
    }

    @Test
    fun serverRefusalShowsTheErrorStateAndRetryKeepsIt() {
        // Opened without a login (as from the subscription screen): the server refuses user 0.
        AnalysisSubscriptionManager(app).saveSubscription("Monthly", 30)
        val screen = Robolectric.buildActivity(AnalysisViewActivity::class.java).setup().get()
        // The request finishes asynchronously, so the test waits until loading has ended and the
        // error container is showing.
        awaitOnMain("the error state") { screen.vis(R.id.loadingContainer) == View.GONE && screen.vis(R.id.errorStateContainer) == View.VISIBLE }
        assertEquals("Please log in to view analysis", screen.text(R.id.tvErrorMessage))
        assertEquals(View.GONE, cards(screen).visibility)
        // Retry repeats the request; once loading ends, the error state is still the one on
        // screen.
        screen.findViewById<View>(R.id.btnRetryError).performClick()
        awaitOnMain("the retry") { screen.vis(R.id.loadingContainer) == View.GONE }
        assertEquals(View.VISIBLE, screen.vis(R.id.errorStateContainer))
    }

    @Test
    fun scanAllowanceStarterThenPaywallThenPremium() {
        // Two free scans used and one starter scan left, so the label names the starter tier and
        // the count shows one scan.
        scanPrefs(freeUsed = 2, starterLeft = 1)
        val scan = openScanWithPicked(chartJpeg(green = 1, red = 3))
        assertEquals(listOf("AI SCAN LICENCE  •  STARTER", "1 scans left"), scan.texts(R.id.tvFreeScansLabel, R.id.tvFreeScansCount))
        awaitReady(scan)
        // The picked chart is built with green = 1 and red = 3, and the result passed to the next
        // screen must read BEARISH.
        assertEquals("BEARISH", scanAndFollow(scan).getSerializableExtra("scan_result", ScanResult::class.java)!!.trend)
        // That scan used the last starter scan, so the label switches to the used-up text and the
        // count turns into an upgrade prompt.
        assertEquals(listOf("FREE SCANS USED UP", "UPGRADE →"), scan.texts(R.id.tvFreeScansLabel, R.id.tvFreeScansCount))

        // With nothing left, a further scan opens the AI subscription screen instead of a result,
        // and tapping the count does the same.
        assertEquals(AiSubscriptionActivity::class.java.name, scanAndFollow(scan).component!!.className)
        scan.findViewById<View>(R.id.tvFreeScansCount).performClick()
        assertEquals(AiSubscriptionActivity::class.java.name, shadowOf(scan).nextStartedActivity.component!!.className)

        // A premium expiry one day ahead outweighs the exhausted free count.
        scanPrefs(freeUsed = 2, premiumUntil = System.currentTimeMillis() + 86_400_000)
        val premium = openScanWithPicked(chartJpeg(green = 1, red = 3))
        assertEquals(listOf("✦ AI SCAN LICENCE  •  PREMIUM", "UNLIMITED"), premium.texts(R.id.tvFreeScansLabel, R.id.tvFreeScansCount))
        awaitReady(premium)
        assertEquals(AiResultActivity::class.java.name, scanAndFollow(premium).component!!.className)
        // A premium scan leaves free_scans_used at 2. The -1 default makes a missing key fail the
        // check.
        assertEquals(2, app.getSharedPreferences("ai_scan_prefs", Context.MODE_PRIVATE).getInt("free_scans_used", -1))
    }

    @Test
    fun unreadableImageAndFailedScanLeaveTheAllowance() {
        val scan = openScanWithPicked(chartJpeg(green = 2, red = 2))
        awaitReady(scan)
        // A new pick that fails to load leaves nothing to scan: the previous image is dropped.
        pick(scan, File(app.cacheDir, "notes.jpg").apply { writeText("not an image") })
        // The failed decode is reported asynchronously, so the toast is polled; the safe call
        // yields null until any toast exists.
        awaitOnMain("the decode error") { ShadowToast.getTextOfLatestToast()?.startsWith("Failed to load image") }
        // With the earlier image dropped, the button asks for a chart, and tapping it only shows a
        // toast.
        assertEquals("⬡  SELECT A CHART FIRST", scan.text(R.id.tvScanBtnLabel))
        scan.findViewById<View>(R.id.btnScanChart).performClick()
        assertEquals("Please select a chart image first", ShadowToast.getTextOfLatestToast())

        pick(scan, chartJpeg(green = 2, red = 2))
        awaitReady(scan)
        // The network goes down: pooled connections are dropped and requests must pass a dead proxy.
        (ClaudeVisionApi::class.java.getDeclaredField("client").apply { isAccessible = true }.get(null) as OkHttpClient).connectionPool.evictAll()
        // OkHttp falls back to the JVM default ProxySelector, which reads these properties, so the
        // fresh connection goes through a loopback proxy that the test expects to refuse it.
        System.setProperty("https.proxyHost", "127.0.0.1"); System.setProperty("https.proxyPort", "9")
        try {
            scan.findViewById<View>(R.id.btnScanChart).performClick()
            awaitOnMain("the scan failure") { ShadowToast.getTextOfLatestToast()?.startsWith("Scan failed: ") }
        } finally {
            // The properties are cleared in finally, so later tests connect directly even if the
            // wait times out.
            System.clearProperty("https.proxyHost"); System.clearProperty("https.proxyPort")
        }
        // After the failure the loading overlay is hidden again.
        assertEquals(View.GONE, scan.vis(R.id.loadingOverlay))
        // No scan prefs were written in this test, and the count still reads 2 / 2 after the
        // failure, so the failed scan was not charged.
        assertEquals("2 / 2", scan.text(R.id.tvFreeScansCount))
        // Drains every recorded start and requires none with an explicit component, so neither a
        // result screen nor the paywall opened. Implicit intents, which have no component, are
        // passed over.
        assertNull(generateSequence { shadowOf(scan).nextStartedActivity }.firstOrNull { it.component != null })
    }

    @Test
    fun cameraAsksForThePermissionThenCapturesIntoACacheFile() {
        val scan = Robolectric.buildActivity(AiChartScanActivity::class.java).setup().get()
        // Without the permission granted, the first tap only requests CAMERA.
        scan.findViewById<View>(R.id.btnTakePhoto).performClick()
        val request = shadowOf(scan).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Sends a denial back through the permission callback, using the same request code.
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Camera denied. Use Gallery instead.", ShadowToast.getTextOfLatestToast())

        shadowOf(scan.application).grantPermissions(Manifest.permission.CAMERA)
        scan.findViewById<View>(R.id.btnTakePhoto).performClick()
        // Once the permission is granted, the capture is started for a result, so it is read from
        // the for-result queue.
        val camera = shadowOf(scan).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        val target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        // The output uri uses the app's file provider authority. Its last path segment names a
        // file that already exists in the cache directory before the camera runs.
        assertEquals("com.velmeza.itradebot.provider", target.authority)
        assertTrue(File(scan.cacheDir, target.lastPathSegment!!).exists())
        // A cancelled capture leaves the screen without an image to scan.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_CANCELED, null)
        assertEquals("⬡  SELECT A CHART FIRST", scan.text(R.id.tvScanBtnLabel))
    }
}
