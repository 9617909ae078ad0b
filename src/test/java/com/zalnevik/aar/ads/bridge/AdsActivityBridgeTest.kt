/*
 * Robolectric tests of AdsActivityBridge and AppSecurityChecker through their public calls.
 * setEnvironment changes state that outlives a test, so tearDown sets release back after each one.
 */
package com.zalnevik.aar.ads.bridge

import android.content.ContextWrapper
import android.os.Looper
import android.view.View
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.ui.feature.test.MainActivity
import com.zalnevik.aar.utils.debug.DebugLogBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The bridge's inspector button and package allow-list, then its layout and environment rules. */
@RunWith(RobolectricTestRunner::class)
class AdsActivityBridgeTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AdsActivityBridge.setEnvironment("release")

    @Test
    fun languageIntroButtonLogsTheInspectorsAnswer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Cleared first so single() sees only the lines this click logs, and fails on none or
        // several.
        DebugLogBuffer.clear()
        main.findViewById<View>(R.id.btn_language_intro)!!.performClick()
        // Runs what the click posted to the main looper before the log is read.
        shadowOf(Looper.getMainLooper()).idle()

        val answer = DebugLogBuffer.getAll().single { it.tag == "AdsActivityBridge" }
        assertTrue(answer.message, answer.message.startsWith("Ad inspector error: 0 | "))
    }

    @Test
    fun packageAllowListHoldsListedPackagesOnly() {
        // The test app's own package is refused, while a context that only overrides
        // getPackageName with a listed name passes, so the check goes by that name.
        assertFalse(AppSecurityChecker.isAppPackageAllowed(context))
        val listed = object : ContextWrapper(context) {
            override fun getPackageName() = "com.mygame.main"
        }
        assertTrue(AppSecurityChecker.isAppPackageAllowed(listed))
    }

    @Test
    fun resolveLayoutFallsBackForANameWithNoLayout() {
        // Names that have a layout resolve to it, with or without an orientation; names with none,
        // including one containing a space, fall back to fs_single_universal_04 under auto.
        assertEquals(R.layout.fs_single_transparent_06, AdsActivityBridge.resolveLayout(context, "fs_single_transparent_06", "landscape"))
        assertEquals(R.layout.mrec_single_02_45_bottom, AdsActivityBridge.resolveLayout(context, "mrec_single_02_45_bottom"))
        assertEquals(R.layout.fs_single_universal_04, AdsActivityBridge.resolveLayout(context, "layout_native_full_screen", "auto"))
        assertEquals(R.layout.fs_single_universal_04, AdsActivityBridge.resolveLayout(context, "mrec_single_manual_1 1", "auto"))
    }

    @Test
    fun environmentIsParsedIgnoringCaseAndDefaultsToRelease() {
        // Case and outer spaces are ignored, and both production and an empty string end as
        // RELEASE.
        val parsed = listOf("debug", "STAGING", " Release ", "production", "").map {
            AdsActivityBridge.setEnvironment(it)
            AdsActivityBridge.environment
        }
        assertEquals(
            listOf(Environment.DEBUG, Environment.STAGING, Environment.RELEASE, Environment.RELEASE, Environment.RELEASE),
            parsed
        )
    }
}
