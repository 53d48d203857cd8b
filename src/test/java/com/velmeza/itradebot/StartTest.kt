package com.velmeza.itradebot

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {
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
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.no_license_container).visibility)
    }
}
