/*
 * Tests OverlayCollapseNativeAdManager's overlay windows on a MainActivity host, along with the
 * native splash that AdsActivityBridge starts. Each test preloads the alias with one id and a
 * recording callback. It then shows the ad either full screen over a dim, or as a collapse panel
 * pinned to the bottom at 45, 35 or 25 percent of screen height. The overlay is found as the
 * application-panel window among WindowManagerGlobal's views: its last child is the NativeAdView,
 * and in the full-screen form its first child is the dim. Callback events are recorded in order,
 * so tests check which events fired and in what sequence. Time moves only through idleMs, and
 * tearDown clears every alias.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapse

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashActivity
import com.zalnevik.aar.ui.feature.test.MainActivity
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The collapse overlay as the game drives it: OverlayCollapseNativeAdManager's static calls on a host
 * activity, and the native splash of SplashActivity.
 */
@RunWith(RobolectricTestRunner::class)
class OverlayCollapseTest {

    private val alias = "overlay_collapse"
    private val id = "ca-app-pub-3940256099942544/2247696110"
    private val layout = "mrec_single_02_45_bottom"
    /**
     * Built fresh in setUp before each test, so pausing or resuming it affects only that test.
     */
    private lateinit var host: ActivityController<MainActivity>
    /**
     * Each callback appends a short tag, adding the ad unit or error code where a test compares
     * them; order is kept.
     */
    private val events = mutableListOf<String>()

    /**
     * Records every event the manager reports for the alias, in the order they arrive.
     */
    private val callback = object : OverlayCollapseNativeAdCallback {
        override fun onONACollapseFailedToLoad(adUnit: String, errorCode: Int, error: String?) { events += "failed:$adUnit:$errorCode" }
        override fun onONACollapseLoaded(ad: NativeAdInfo) { events += "loaded:${ad.adUnitId}" }
        override fun onONACollapseDisplayable() { events += "displayable" }
        override fun onONACollapseDisplayed(ad: NativeAdInfo) { events += "displayed:${ad.adUnitId}" }
        override fun onONACollapseClicked(ad: NativeAdInfo) { events += "clicked" }
        override fun onONACollapsePaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo?) { events += "paid" }
        override fun onONACollapseOpened(ad: NativeAdInfo) { events += "opened" }
        override fun onONACollapseClosed(ad: NativeAdInfo) { events += "closed:${ad.adUnitId}" }
    }

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    @After
    fun tearDown() = OverlayCollapseNativeAdManager.clearAll()

    private fun idleMs(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Config first, then callback, then preload, so the load result reaches the callback;
     * idleMs(0) runs only tasks already due, without moving the clock.
     */
    private fun load(adUnitId: String = id) {
        OverlayCollapseNativeAdManager.setConfig(alias, AndroidNAConfig(listOf(adUnitId)), host.get())
        OverlayCollapseNativeAdManager.setCallback(alias, host.get(), callback)
        OverlayCollapseNativeAdManager.preloadAll(alias, host.get())
        idleMs(0)
    }

    /**
     * With the default auto close of 0, the overlay in these tests stays up until it is hidden,
     * closed or stopped.
     */
    private fun show45(timeClose: Long = 2, timeAutoClose: Long = 0) {
        OverlayCollapseNativeAdManager.showOverlayCollapse45(alias, host.get(), layout, timeClose, timeAutoClose, "portrait")
        idleMs(100)
    }

    /** The displayer's panel window over the host, if one is on screen. */
    private fun overlay(): ViewGroup? = WindowManagerGlobal.getInstance().windowViews.firstOrNull {
        (it.layoutParams as? WindowManager.LayoutParams)?.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
    } as ViewGroup?

    private fun ViewGroup.adView() = getChildAt(childCount - 1) as NativeAdView

    /**
     * Either a pixel height or MATCH_PARENT, as set on the window.
     */
    private fun ViewGroup.windowHeight() = (layoutParams as WindowManager.LayoutParams).height

    /**
     * Multiplying before dividing keeps the precision: a height of 800 at 45 gives 36000 / 100 =
     * 360, whereas 45 / 100 first would give 0.
     */
    private fun screenPercent(percent: Int) = host.get().resources.displayMetrics.heightPixels * percent / 100

    // ==================== JOBS ====================

    @Test
    fun fullScreenAdOverDimGetsItsCloseControlAfterTimeCloseAndReportsClosed() {
        load()
        // A successful load reports loaded, then displayable, and nothing else.
        assertEquals(listOf("loaded:$id", "displayable"), events)

        OverlayCollapseNativeAdManager.showFullScreen(alias, host.get(), "fs_single_transparent_06", 3, "landscape")
        idleMs(100)

        val overlay = overlay()!!
        // The full-screen window fills the height, and its first child, the dim, is showing.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, overlay.windowHeight())
        assertTrue(overlay.getChildAt(0).isShown)
        val ad = overlay.adView()
        assertEquals("Ad 2247696110", ad.findViewById<TextView>(R.id.ad_headline)!!.text.toString())
        assertTrue("displayed:$id" in events)

        val close = ad.findViewById<View>(R.id.ad_close_button)!!
        // With a timeClose of 3, the control is still hidden at 2900 ms including the 100 ms after
        // the show, and appears by 3100 ms.
        idleMs(2800)
        assertFalse(close.isShown)
        idleMs(200)
        assertTrue(close.isShown)

        // The tap removes the window and reports closed as the last event.
        close.performClick()
        assertNull(overlay())
        assertEquals("closed:$id", events.last())
    }

    @Test
    fun collapseOverlaysTakeTheirShareOfTheScreenAtTheBottomAndCloseThemselves() {
        for (percent in listOf(45, 35, 25)) {
            // Each auto close released its ad, so every round preloads again.
            load()
            when (percent) {
                // Only the 45 variant takes an orientation argument; all three get a timeClose of
                // 1 and an auto close of 5.
                45 -> OverlayCollapseNativeAdManager.showOverlayCollapse45(alias, host.get(), layout, 1, 5, "portrait")
                35 -> OverlayCollapseNativeAdManager.showOverlayCollapse35(alias, host.get(), layout, 1, 5)
                else -> OverlayCollapseNativeAdManager.showOverlayCollapse25(alias, host.get(), layout, 1, 5)
            }
            idleMs(100)

            val overlay = overlay()!!
            // A collapse window takes its share of the screen, sits at the bottom, and holds only
            // the ad, with no dim.
            assertEquals(screenPercent(percent), overlay.windowHeight())
            assertEquals(Gravity.BOTTOM, (overlay.layoutParams as WindowManager.LayoutParams).gravity)
            assertEquals(1, overlay.childCount)

            // Counting the 100 ms after the show, the window is still up at 4900 ms and gone at
            // 5000 ms, matching the auto close of 5 s.
            idleMs(4800)
            assertNotNull(overlay())
            idleMs(100)
            assertNull(overlay())
            assertEquals("closed:$id", events.last())
        }
    }

    @Test
    fun nativeSplashShowsThePreloadedAdInFrAdsAndStopsWhenTheSplashMovesOn() {
        // Splash config with the native splash switched on for this id and layout.
        val json = """{"splashConfigs": {"layoutScene": "bgp_012_014_splash_01", "enableLaunchAd": false,
            "adLaunchTimeOut": 3, "nativeSplashConfigs": {"nativeSplashToggle": true, "nativeSplashId": "$id",
            "layoutAd": "$layout", "timeShow": 15, "timeReload": 0}}}"""
        // The bridge starts the splash by an intent, and the splash is built from that same
        // intent.
        AdsActivityBridge.showLanguageIntroAds(host.get(), "language_intro", "portrait", json)
        val intent = shadowOf(host.get()).nextStartedActivity
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        idleMs(500)

        val frAds = splash.findViewById<ViewGroup>(R.id.fr_ads)!!
        assertTrue(frAds.isShown)
        // The splash's fr_ads holder is sized to 45 percent of the screen height.
        assertEquals(screenPercent(45), frAds.layoutParams.height)
        val ad = frAds.getChildAt(0) as NativeAdView
        assertEquals("Ad 2247696110", ad.findViewById<TextView>(R.id.ad_headline)!!.text.toString())

        // By 3.5 s in, the splash is finishing, and it has emptied and hidden fr_ads on its way
        // out.
        idleMs(3000)
        assertEquals(0, frAds.childCount)
        assertEquals(View.GONE, frAds.visibility)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun malformedIdReportsFailedToLoadAndShowsThenShowNothing() {
        val bad = "ca-app-pub-39402/2247696110"
        load(bad)
        // A failed load reports only the failure, with no loaded or displayable event.
        assertTrue(events.single().startsWith("failed:$bad:"))

        OverlayCollapseNativeAdManager.showFullScreen(alias, host.get(), "fs_single_transparent_06", 3, "auto")
        show45()
        assertNull(overlay())
        // Each show without an ad adds one more failed event with code -1 and opens no window;
        // drop(1) skips the load's own failure.
        assertEquals(listOf("failed:$bad:-1", "failed:$bad:-1"), events.drop(1))
    }

    // ==================== RULES ====================

    @Test
    fun closeControlCountsDownTimeCloseAndWaitsWhileTheActivityIsPaused() {
        load()
        show45(timeClose = 3)
        val ad = overlay()!!.adView()
        val count = ad.findViewById<TextView>(R.id.txt_time_count)!!
        val close = ad.findViewById<View>(R.id.ad_close_button)!!
        // The count starts at timeClose.
        assertEquals("3", count.text.toString())

        idleMs(1000)
        assertEquals("2", count.text.toString())
        // While the host is paused, five seconds pass and the count stays at 2.
        host.pause()
        idleMs(5000)
        assertEquals("2", count.text.toString())
        assertFalse(close.isShown)

        host.resume()
        // After resuming, the two remaining ticks end the count: the close control shows and the
        // count text hides.
        idleMs(2000)
        assertTrue(close.isShown)
        assertFalse(count.isShown)

        // timeClose 0 shows the close control at once.
        OverlayCollapseNativeAdManager.hide(alias)
        // The ad that hide kept serves this show without a new preload.
        show45(timeClose = 0)
        assertTrue(overlay()!!.adView().findViewById<View>(R.id.ad_close_button)!!.isShown)
    }

    @Test
    fun autoCloseCountsOnlyTheTimeTheActivityIsResumed() {
        load()
        // Only time while resumed counts: 100 + 1900 + 2900 ms is 4900 and still up, and 200 ms
        // more passes 5 s and closes it.
        show45(timeAutoClose = 5)
        idleMs(1900)
        host.pause()
        idleMs(10_000)
        assertNotNull(overlay())

        host.resume()
        idleMs(2900)
        assertNotNull(overlay())
        idleMs(200)
        assertNull(overlay())
        assertEquals("closed:$id", events.last())
    }

    @Test
    fun hideKeepsTheAdForTheNextShowWhileCloseReleasesIt() {
        load()
        show45()
        // hide takes the window down and reports closed, but keeps the ad preloaded.
        OverlayCollapseNativeAdManager.hide(alias)
        assertNull(overlay())
        assertEquals("closed:$id", events.last())
        assertTrue(OverlayCollapseNativeAdManager.hasPreloadedAd(alias, id))

        // The kept ad comes back without a new preload.
        show45()
        assertNotNull(overlay())

        // close also takes the window down, but releases the ad, so the next show fails with -1.
        OverlayCollapseNativeAdManager.close(alias)
        assertNull(overlay())
        assertFalse(OverlayCollapseNativeAdManager.hasPreloadedAd(alias, id))
        show45()
        assertNull(overlay())
        assertEquals("failed:$id:-1", events.last())
    }

    @Test
    fun stopEndsTheOverlayWithoutCallbackAndNothingFiresAfterIt() {
        load()
        show45(timeAutoClose = 2)
        val before = events.toList()

        // stop reports nothing, cancels the pending two-second auto close, and releases the ad.
        OverlayCollapseNativeAdManager.stop(alias)
        idleMs(5000)
        assertNull(overlay())
        assertEquals(before, events)
        assertFalse(OverlayCollapseNativeAdManager.hasPreloadedAd(alias, id))
    }

    @Test
    fun hideFullScreenDimLeavesTheAdAndACollapseMovesTheSameAdToTheBottom() {
        load()
        // A timeClose of 0 here only removes the wait for the close control.
        OverlayCollapseNativeAdManager.showFullScreen(alias, host.get(), "fs_single_transparent_06", 0, "auto")
        idleMs(100)
        val overlay = overlay()!!

        // Only the dim, the window's first child, goes GONE; the ad stays on screen.
        OverlayCollapseNativeAdManager.hideFullScreenDim(alias)
        assertEquals(View.GONE, overlay.getChildAt(0).visibility)
        assertTrue(overlay.adView().isShown)

        // Collapsing the same alias moves the already displayed ad into a bottom window, so
        // displayed is still counted once.
        show45()
        val collapsed = overlay()!!
        assertEquals(screenPercent(45), collapsed.windowHeight())
        assertEquals(1, collapsed.childCount)
        assertEquals("Ad 2247696110", collapsed.adView().findViewById<TextView>(R.id.ad_headline)!!.text.toString())
        assertEquals(1, events.count { it == "displayed:$id" })
    }
}
