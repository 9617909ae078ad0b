/*
 * Tests the reload overlay both from MainActivity's buttons and through AdsActivityBridge on plain
 * activities. A show puts a bottom window holding one NativeAdView over the host. After the user
 * closes it, a new ad is shown a short while later, until the session stops bringing new ones. The
 * overlay is found by reading WindowManagerGlobal's private mViews list through reflection and
 * keeping the single FrameLayout whose only child is a NativeAdView. Checks count MainActivity's
 * log lines, and compare NativeAd identity to tell a kept ad from a newly loaded one.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAdView
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * The 45% reload overlay from MainActivity's buttons (alias "overlay_reload", mrec_single_02_45_bottom,
 * close control after timeOut 5 s, a new ad timeShow 1 s after a dismiss, timeScan 3 close taps).
 */
@RunWith(RobolectricTestRunner::class)
class OverlayCollapseReloadTest {

    /**
     * A new MainActivity is built and resumed for each test method.
     */
    private val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun tearDown() {
        OverlayCollapseReloadNativeAdManager.clearAll()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(id: Int) {
        activity.requireViewById<View>(id).performClick()
        idle(200)
    }

    /**
     * Counts matching lines rather than testing for any, so tests can tell one load, display or
     * close from several.
     */
    private fun logs(text: String) = ShadowLog.getLogsForTag("MainTestActivity").count { text in it.msg }

    /** The overlay's window, a FrameLayout holding the ad view, or null. */
    private fun window(): FrameLayout? =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
            .filterIsInstance<FrameLayout>()
            .singleOrNull { it.childCount == 1 && it.getChildAt(0) is NativeAdView }

    /**
     * Null when no overlay window is present.
     */
    private fun overlay() = window()?.getChildAt(0) as NativeAdView?

    private fun loadAndShow(): NativeAdView {
        click(R.id.btn_load_overlay_reload)
        click(R.id.btn_show_overlay_reload)
        // Fails the test here if the show put no window on screen.
        return overlay()!!
    }

    /** Waits out the close countdown and taps the close control. */
    private fun closeAfterCountdown(ad: NativeAdView) {
        // Five seconds covers the countdown, so the close control is visible when tapped.
        idle(5000)
        ad.requireViewById<View>(R.id.ad_close_button).performClick()
    }

    // ==================== JOBS ====================

    @Test
    fun showCloseAndNewAdAfterDismiss() {
        click(R.id.btn_load_overlay_reload)
        assertEquals(1, logs("Reload overlay loaded: ca-app-pub-3940256099942544/2247696110"))

        click(R.id.btn_show_overlay_reload)
        val first = overlay()!!
        val params = window()!!.layoutParams as WindowManager.LayoutParams
        assertEquals(Gravity.BOTTOM, params.gravity)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width)
        // 45 percent of the screen height, truncated to whole pixels; a height of 800 gives 360.
        assertEquals((activity.resources.displayMetrics.heightPixels * 0.45f).toInt(), params.height)
        assertEquals("Ad 2247696110", first.requireViewById<TextView>(R.id.ad_headline).text.toString())
        assertEquals(1, logs("Reload overlay displayed"))

        closeAfterCountdown(first)
        assertEquals(1, logs("On Click Close Button"))
        assertEquals(1, logs("Reload overlay closed"))
        assertNull(overlay())

        // One second after the close, a second load is logged and the window holds a different
        // NativeAd.
        idle(1000)
        assertEquals(2, logs("Reload overlay loaded"))
        assertNotSame(first.nativeAd, overlay()!!.nativeAd)
    }

    @Test
    fun hideTakesItOffAndStopEndsReloads() {
        val shown = loadAndShow()
        // Hiding removes the window but keeps the ad, so the next show binds the same NativeAd.
        click(R.id.btn_hide_reload)
        assertNull(overlay())
        click(R.id.btn_show_overlay_reload)
        assertSame(shown.nativeAd, overlay()!!.nativeAd)

        closeAfterCountdown(overlay()!!)
        // Stopping after a close prevents the pending new ad, even ten seconds later.
        click(R.id.btn_stop_reload)
        idle(10_000)
        assertNull(overlay())
    }

    @Test
    fun malformedIdLogsFailureAndShowDoesNotCrash() {
        // The button sets MainActivity's logging callback; the config is then replaced by one
        // with a malformed id, which also drops the ad the button loaded.
        click(R.id.btn_load_overlay_reload)
        // Replacing the config with a malformed id makes the preload log one failure and drops the
        // ad loaded earlier.
        AdsActivityBridge.createOverlayCollapseReloadInstance(activity, "overlay_reload", """{"ids":["ca-app-pub-123/456"]}""")
        AdsActivityBridge.preloadAllOverlayCollapseReloadAds("overlay_reload", activity)
        idle(200)
        assertEquals(1, logs("Reload overlay failed"))

        click(R.id.btn_show_overlay_reload)
        assertNull(overlay())
        // With nothing preloaded, the show logs the reason and opens no window.
        assertEquals(1, logs("Reload overlay failed: Ad not preloaded"))
    }

    @Test
    fun gameShowsOverlayOnItsNextActivityAfterTheFirstIsGone() {
        // The game's own activities hand themselves in, as Unity's does
        fun show(host: Activity) {
            // Each host gets its own config and preload under an alias different from
            // MainActivity's buttons.
            AdsActivityBridge.createOverlayCollapseReloadInstance(host, "game_reload", """{"ids":["ca-app-pub-3940256099942544/2247696110"]}""")
            AdsActivityBridge.preloadAllOverlayCollapseReloadAds("game_reload", host)
            idle(200)
            AdsActivityBridge.showOverlayCollapseReload45("game_reload", host, "mrec_single_02_45_bottom", 1, 5, true, 3)
            idle(200)
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        show(host.get())
        assertNotNull(overlay())
        // Destroying the host removes its overlay, and a new activity can then show again under
        // the same alias.
        host.pause().stop().destroy()
        assertNull(overlay())

        show(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertNotNull(overlay())
    }

    // ==================== RULES ====================

    @Test
    fun closeControlOnlyAfterTheCountdown() {
        val ad = loadAndShow()
        val count = ad.requireViewById<TextView>(R.id.txt_time_count)
        val close = ad.requireViewById<View>(R.id.ad_close_button)
        // The count starts at 5, 200 ms after the show.
        assertEquals("5", count.text.toString())

        idle(3800)
        // At 4000 ms the count reads 1 and the close control is still GONE; by 5000 ms the count
        // is GONE and the control is VISIBLE.
        assertEquals("1", count.text.toString())
        assertEquals(View.GONE, close.visibility)
        idle(1000)
        assertEquals(View.GONE, count.visibility)
        assertEquals(View.VISIBLE, close.visibility)
    }

    @Test
    fun newAdComesTimeShowAfterEachOfTimeScanClosesThenNoMore() {
        var ad = loadAndShow()
        repeat(3) {
            closeAfterCountdown(ad)
            // Each new ad is absent at 900 ms after the tap and present by 1000 ms, and it is a
            // different NativeAd from the one closed.
            idle(900)
            assertNull(overlay())
            idle(100)
            assertNotSame(ad.nativeAd, overlay()!!.nativeAd)
            ad = overlay()!!
        }
        closeAfterCountdown(ad)
        // After the fourth close, ten seconds bring no further ad, and four close taps are logged
        // in all.
        idle(10_000)
        assertNull(overlay())
        assertEquals(4, logs("On Click Close Button"))

        // A new show starts a fresh session.
        click(R.id.btn_show_overlay_reload)
        // A fresh show works after the session has ended.
        assertNotNull(overlay())
    }

    @Test
    fun nothingRunsAfterStop() {
        val ad = loadAndShow()
        idle(2000)
        // Stopping 2 s into the countdown removes the window before the close control ever shows.
        click(R.id.btn_stop_reload)
        assertNull(overlay())
        val displayed = logs("Reload overlay displayed")

        idle(60_000)
        assertNull(overlay())
        assertEquals(View.GONE, ad.requireViewById<View>(R.id.ad_close_button).visibility)
        assertEquals(displayed, logs("Reload overlay displayed"))
        // A minute on, nothing has been displayed again and no task is left due on the main
        // looper.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle)
    }
}
