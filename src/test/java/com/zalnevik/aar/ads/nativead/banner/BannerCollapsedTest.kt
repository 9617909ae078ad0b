/*
 * Robolectric tests of the collapsed native banner, driven through MainActivity's buttons and, in
 * one test, through AdsActivityBridge directly. Each test gets a fresh resumed MainActivity and
 * idles 200 ms after each click. It reads the banner back as the first child of the content's last
 * child and checks log lines tagged MainTestActivity. BannerNativeAdManager.clearAll after each
 * test keeps one test's cached ads out of the next. Times in the comments count from the show
 * click, with the 200 ms idles included.
 */
package com.zalnevik.aar.ads.nativead.banner

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** The collapsed banner from MainActivity's buttons (alias "banner_collapsed", adTimes 5). */
@RunWith(RobolectricTestRunner::class)
class BannerCollapsedTest {

    /**
     * Built per test instance, so every test owns a controller it can pause and resume.
     */
    private val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity: MainActivity = controller.get()

    @After
    fun tearDown() {
        BannerNativeAdManager.clearAll()
    }

    /**
     * Runs every main-looper task due within ms, moving its clock forward.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(id: Int) {
        activity.findViewById<View>(id)!!.performClick()
        // 200 ms lets the load or show that the click posted finish before the test checks.
        idle(200)
    }

    private fun logged(text: String) = ShadowLog.getLogsForTag("MainTestActivity").any { text in it.msg }

    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content)!!

    /** The ad view in the banner container, the last child of the content, or null. */
    private fun banner(): NativeAdView? =
        (content().getChildAt(content().childCount - 1) as? ViewGroup)?.getChildAt(0) as? NativeAdView

    private fun loadAndShow(): NativeAdView {
        click(R.id.btn_load_banner)
        click(R.id.btn_show_banner)
        // The !! fails the test when show put no NativeAdView in the container.
        return banner()!!
    }

    // ==================== JOBS ====================

    @Test
    fun loadLogsLoaded() {
        click(R.id.btn_load_banner)
        assertTrue(logged("Banner loaded: ca-app-pub-3940256099942544/2247696110"))
        assertTrue(BannerNativeAdManager.isReady("banner_collapsed"))
    }

    @Test
    fun showPutsBoundBannerAtBottomAndReloadsAfterAdTimes() {
        val first = loadAndShow()
        val container = first.parent as View
        // A container bottom equal to the content height places it on the bottom edge.
        assertEquals(content().height, container.bottom)
        assertTrue(container.height > 0)
        assertEquals("Ad 2247696110", first.findViewById<TextView>(R.id.ad_headline)!!.text.toString())
        assertNotNull(first.nativeAd)
        assertTrue(logged("Banner displayed"))

        // The reload comes at adTimes (5 s) after the show, not before.
        idle(4600)
        // 4.6 s plus the show click's 200 ms is 4.8 s, before the 5 s reload; 400 ms more reaches
        // 5.2 s, past it.
        assertSame(first, banner())
        idle(400)
        assertNotSame(first.nativeAd, banner()!!.nativeAd)
    }

    @Test
    fun expandShowsExpandedLayoutThenCollapsesAfterAdTimes() {
        val collapsed = loadAndShow()
        click(R.id.btn_expand_banner)
        val expanded = banner()!!
        assertNotNull(expanded.findViewById(R.id.ad_media))
        // Expanding changes the layout to one with ad_media but keeps the same native ad.
        assertSame(collapsed.nativeAd, expanded.nativeAd)

        idle(5000)
        // 5 s after the expand the banner is back in the collapsed layout, which has no ad_media.
        assertNull(banner()!!.findViewById(R.id.ad_media))
        assertTrue(logged("Banner collapsed"))
    }

    @Test
    fun hideTakesBannerOffAndShowBringsItBack() {
        val shown = loadAndShow()
        click(R.id.btn_hide_banner)
        assertNull(banner())
        assertTrue(logged("Banner closed"))

        click(R.id.btn_show_banner)
        // Showing after hide uses the ad bound before, with no new load.
        assertSame(shown.nativeAd, banner()!!.nativeAd)
    }

    @Test
    fun malformedIdLogsFailureAndShowShowsNothing() {
        click(R.id.btn_load_banner)
        // The same alias with a malformed id; setConfig drops the ad cached for the valid one.
        AdsActivityBridge.createBannerInstance(activity, "banner_collapsed", """{"ids":["ca-app-pub-123/456"]}""")
        AdsActivityBridge.preloadAllBannerAds("banner_collapsed", activity)
        idle(200)
        // The malformed id's load fails with code 1, and show then has no preloaded ad.
        assertTrue(logged("Banner failed: Code=1"))

        click(R.id.btn_show_banner)
        assertNull(banner())
        assertTrue(logged("Banner failed: Ad not preloaded"))
    }

    @Test
    fun gameShowsBannerOnItsNextActivityAfterTheFirstIsGone() {
        // The game's own activities hand themselves in, as Unity's does
        fun show(host: Activity): NativeAdView? {
            // Each host gets its own instance and preload under the same alias before showing.
            AdsActivityBridge.createBannerInstance(host, "game_banner", """{"ids":["ca-app-pub-3940256099942544/2247696110"]}""")
            AdsActivityBridge.preloadAllBannerAds("game_banner", host)
            idle(200)
            AdsActivityBridge.showBannerCollapsed(host, "game_banner", "bn_single_01", 5)
            idle(200)
            val content = host.findViewById<ViewGroup>(android.R.id.content)!!
            return (content.getChildAt(content.childCount - 1) as? ViewGroup)?.getChildAt(0) as? NativeAdView
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        assertNotNull(show(host.get()))
        // The first host is destroyed before the second shows, so the banner must attach to the
        // new activity.
        host.pause().stop().destroy()
        assertNotNull(show(Robolectric.buildActivity(Activity::class.java).setup().get()))
    }

    // ==================== RULES ====================

    @Test
    fun noReloadWhileActivityPausedAndTheRestAfterResume() {
        val first = loadAndShow()
        idle(2000)
        // The banner was shown at 0.2 s and is paused at 2.2 s, with 2.8 s of the 5 s left; ten
        // paused seconds bring no reload.
        controller.pause()
        idle(10_000)
        assertSame(first, banner())

        controller.resume()
        // After resume, 2.6 s is still short of the 2.8 s left, and 600 ms more, 3.2 s after
        // resume, passes it.
        idle(2600)
        assertSame(first, banner())
        idle(600)
        assertNotSame(first, banner())
    }

    @Test
    fun reloadWaitsWhileExpandedAndResumesAfterCollapse() {
        val first = loadAndShow()
        idle(3000)
        click(R.id.btn_expand_banner)
        idle(4600)
        // Expanded at 3.2 s with 1.8 s of reload left: still expanded with the first ad at 8 s.
        assertNotNull(banner()!!.findViewById(R.id.ad_media))
        assertSame(first.nativeAd, banner()!!.nativeAd)
        // Collapsed at 8.2 s; the reload goes on and comes at 10 s.
        idle(1000)
        // Checked at 9 s: collapsed since 8.2 s and still on the first ad, 1 s before the reload.
        assertNull(banner()!!.findViewById(R.id.ad_media))
        assertSame(first.nativeAd, banner()!!.nativeAd)
        idle(2000)
        // At 11 s the 10 s reload has run.
        assertNotSame(first.nativeAd, banner()!!.nativeAd)
    }

    @Test
    fun expandNeedsBannerOnScreenAndHideDropsExpandedState() {
        click(R.id.btn_load_banner)
        click(R.id.btn_expand_banner)
        // Expand before any show puts no banner on screen.
        assertNull(banner())

        click(R.id.btn_show_banner)
        click(R.id.btn_expand_banner)
        click(R.id.btn_hide_banner)
        // Expanding after hide shows nothing, and the next show is collapsed, so hide dropped the
        // expanded state.
        click(R.id.btn_expand_banner)
        assertNull(banner())
        click(R.id.btn_show_banner)
        assertNull(banner()!!.findViewById(R.id.ad_media))
    }
}
