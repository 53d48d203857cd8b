/*
 * Tests where the splash screen leads: PermissionActivity without the overlay permission and
 * MainActivity with it, each after two seconds of looper time, and only once per launch.
 */
package com.velmeza.itradebot

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Builds the splash, runs its two-second delay on the main looper, checks it finished and
     * returns the intent it started.
     */
    private fun splashLeadsTo(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun splashLeadsToPermissionScreenWithoutOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false)
        assertEquals(PermissionActivity::class.java.name, splashLeadsTo().component!!.className)
    }

    @Test
    fun splashLeadsToHomeScreenWithOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true)
        val next = splashLeadsTo()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // No licence is stored, so home shows its empty-licence container.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.no_license_container).visibility)
    }

    @Test
    fun splashOpensTheNextScreenOnceAfterRotationAndNotAfterBack() {
        ShadowSettings.setCanDrawOverlays(true)
        val app = RuntimeEnvironment.getApplication()
        // recreate() plays a rotation; of the two splash instances only one may start the next
        // screen.
        Robolectric.buildActivity(SplashActivity::class.java).setup().recreate()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // A second poll finds nothing: one start across both instances.
        assertNull(shadowOf(app).nextStartedActivity)

        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        left.get().onBackPressedDispatcher.onBackPressed()
        // Back is pressed and the splash destroyed before its delay ends, so nothing opens.
        left.pause().stop().destroy()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
