/*
 * Drives fullscreen native ads under Robolectric in two ways. The first way clicks MainActivity's
 * load and show buttons and then builds whichever activity the show started. The second way calls
 * FullscreenNativeAdManager directly against a FrameLayout that is set as MainActivity's content.
 * The main looper's clock moves only through idle, so countdowns, delayed loads and progress
 * animations advance exactly as far as each test allows. Tests check ShadowLog lines, views inside
 * the inflated NativeAdView, and the manager's per-alias state. The manager is reached through
 * static calls, so tearDown clears every alias and resets the bridge environment to keep one test
 * from reaching the next.
 */
package com.zalnevik.aar.ads.nativead.fullscreen

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAdView
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.ui.multiple.MultipleNativeAdsFullScreenActivity
import com.zalnevik.aar.ads.nativead.fullscreen.ui.sequence.SequenceNativeAdsActivity
import com.zalnevik.aar.ads.nativead.fullscreen.ui.singletransparent.SingleTransparentNativeAdFullScreenActivity
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** Fullscreen native ads from MainActivity's buttons, then the displayer's rules. */
@RunWith(RobolectricTestRunner::class)
class FullscreenNativeAdTest {

    /**
     * The activity is built and taken through create, start and resume as a field initializer, so
     * each test method gets its own MainActivity.
     */
    private val controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val main: MainActivity = controller.get()

    @After
    fun tearDown() {
        // One test switches to "debug"; resetting here keeps every other test on staging whatever
        // order they run in.
        AdsActivityBridge.setEnvironment("staging")
        FullscreenNativeAdManager.clearAll()
    }

    /**
     * Runs each main-looper task that falls due within ms of simulated time; anything posted with
     * a longer delay stays queued.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(id: Int) {
        // The 200 ms after the click lets whatever the button posts, such as a load or an activity
        // start, finish before the test goes on.
        main.findViewById<View>(id)!!.performClick()
        idle(200)
    }

    /**
     * Matches a substring of any message under the tag, so a short text also matches longer lines
     * that begin with it.
     */
    private fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { text in it.msg }

    /** Builds the activity MainActivity started last, with its intent. */
    private fun <T : Activity> started(type: Class<T>): ActivityController<T> {
        // Pops the intent MainActivity started most recently; if nothing was started, the
        // component access fails the test here.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Building with the same intent gives the target activity the extras the show put on it.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * The displayer adds the inflated NativeAdView as the container's first child.
     */
    private fun adIn(container: ViewGroup) = container.getChildAt(0) as NativeAdView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as not shown.
     */
    private fun shown(view: View, id: Int) = view.findViewById<View>(id)!!.visibility == View.VISIBLE

    /**
     * Each click is followed by 200 ms, so the load has finished before show runs.
     */
    private fun openSingle(load: Int, show: Int): ActivityController<SingleTransparentNativeAdFullScreenActivity> {
        click(load)
        click(show)
        return started(SingleTransparentNativeAdFullScreenActivity::class.java)
    }

    // ==================== JOBS ====================

    @Test
    fun singleShowsBoundAdInLandscapeCountsDownAndClosesBack() {
        val single = openSingle(R.id.btn_load_fullscreen_single, R.id.btn_show_fullscreen_single).get()
        assertTrue(logged("MainTestActivity", "Fullscreen single loaded: ca-app-pub-3940256099942544/2247696110"))
        // The single displayer asks for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, single.requestedOrientation)

        val ad = adIn(single.mBinding.adContainer)
        assertEquals("Ad 2247696110", text(ad, R.id.ad_headline))
        assertEquals("Stand-in native ad for ad unit ca-app-pub-3940256099942544/2247696110", text(ad, R.id.ad_body))
        assertEquals("Install", ad.findViewById<Button>(R.id.ad_call_to_action)!!.text.toString())
        assertNotNull(ad.findViewById<ImageView>(R.id.ad_app_icon)!!.drawable)
        // The countdown starts at 5 with the close button hidden.
        assertEquals("5", text(ad, R.id.txt_time_count))
        assertFalse(shown(ad, R.id.ad_close_button))

        // Four one-second ticks take 5 down to 1, and one more second ends the count and reveals
        // the close button.
        idle(4000)
        assertEquals("1", text(ad, R.id.txt_time_count))
        idle(1000)
        assertTrue(shown(ad, R.id.ad_close_button))

        // Closing reports to MainActivity's callback and finishes the displaying activity.
        ad.findViewById<View>(R.id.ad_close_button)!!.performClick()
        assertTrue(logged("MainTestActivity", "Fullscreen single closed"))
        assertTrue(single.isFinishing)
        // The shown ad is used up: the next show needs another load
        assertFalse(FullscreenNativeAdManager.isReady("fullscreen_single"))
    }

    @Test
    fun singleCtrClosesWhenUserComesBackAfterTappingTheAd() {
        // The CTR pair of buttons opens the same single activity with the same ad.
        val controller = openSingle(R.id.btn_load_fullscreen_single_ctr, R.id.btn_show_fullscreen_single_ctr)
        val ad = adIn(controller.get().mBinding.adContainer)
        assertEquals("Ad 2247696110", text(ad, R.id.ad_headline))

        ad.findViewById<View>(R.id.ad_call_to_action)!!.performClick()
        assertTrue(logged("MainTestActivity", "Single CTR clicked"))
        // Leaving and coming back stands for the user visiting the ad's target; the close is
        // reported only once the activity resumes.
        controller.userLeaving().pause().stop()
        controller.restart().resume()
        assertTrue(logged("MainTestActivity", "Single CTR closed"))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun multipleShowsEachLoadedAdAtOnce() {
        click(R.id.btn_load_fullscreen_multiple)
        // Checking that nothing failed first makes a load error show up as its own failure, not as
        // a missing "loaded" line.
        assertFalse(logged("MainTestActivity", "Multiple failed"))
        assertTrue(logged("MainTestActivity", "Multiple loaded: ca-app-pub-3940256099942544/1044960115"))

        click(R.id.btn_show_fullscreen_multiple)
        val multiple = started(MultipleNativeAdsFullScreenActivity::class.java).get()
        // The id given twice loads once; the other id fills the second container
        assertEquals("Ad 2247696110", text(adIn(multiple.mBinding.adContainer), R.id.ad_headline))
        assertEquals("Ad 1044960115", text(adIn(multiple.mBinding.adContainer2), R.id.ad_headline))

        // Five seconds outlasts the countdown, so the close button is showing when it is tapped.
        idle(5000)
        adIn(multiple.mBinding.adContainer).findViewById<View>(R.id.ad_close_button)!!.performClick()
        assertTrue(multiple.isFinishing)
    }

    @Test
    fun multipleClosesWhenUserComesBackFromAnAd() {
        click(R.id.btn_load_fullscreen_multiple)
        click(R.id.btn_show_fullscreen_multiple)
        val controller = started(MultipleNativeAdsFullScreenActivity::class.java)
        adIn(controller.get().mBinding.adContainer).findViewById<View>(R.id.ad_call_to_action)!!.performClick()
        // The tap alone does not end the activity; only the return after leaving does.
        assertFalse(controller.get().isFinishing)

        // The ad reports its close once the user is back
        controller.userLeaving().pause().stop()
        controller.restart().resume()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun sequenceShowsAdsInTurnWithProgressAndCounter() {
        // Frames then come only as the clock moves, instead of running the animation through at once
        ShadowChoreographer.setPaused(true)
        click(R.id.btn_load_fullscreen_sequence)
        click(R.id.btn_show_fullscreen_sequence)
        // The sequence activity shows one ad at a time, with a counter and a progress bar.
        val binding = started(SequenceNativeAdsActivity::class.java).get().mBinding
        // Moves the clock frame by frame, so the progress animator sees each frame
        fun frames(ms: Long) = repeat((ms / 20).toInt()) { idle(20) }
        // The counter starts on the first of the two loaded ads.
        assertEquals("1 of 2", binding.adCounterText.text.toString())
        assertEquals("Ad 2247696110", text(adIn(binding.adContainer), R.id.ad_headline))

        frames(1500)
        // A bar between 40 and 60 after 1500 ms, and the switch to the second ad by 3100 ms, fit a
        // turn of about three seconds; the range allows for frame timing.
        assertTrue(binding.adProgressBar.progress in 40..60)
        frames(1600)
        assertEquals("2 of 2", binding.adCounterText.text.toString())
        assertEquals("Ad 1044960115", text(adIn(binding.adContainer), R.id.ad_headline))
        // On the last ad the close button starts hidden and appears only after its own countdown,
        // which the next 4100 ms cover.
        assertFalse(shown(binding.adContainer, R.id.ad_close_button))

        frames(4100)
        assertTrue(shown(binding.adContainer, R.id.ad_close_button))
    }

    @Test
    fun showBeforeLoadStartsNothingAndLeavingClearsEveryAlias() {
        // Showing with no load starts no activity, and the bridge logs that the alias has no
        // config.
        click(R.id.btn_show_fullscreen_single)
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(logged("AdsActivityBridge", "Fullscreen alias=fullscreen_single has no config"))

        click(R.id.btn_load_fullscreen_single)
        click(R.id.btn_load_fullscreen_sequence)
        // Destroying MainActivity drops the config of every alias it loaded, not only the last
        // one.
        controller.pause().stop().destroy()
        assertNull(FullscreenNativeAdManager.getConfig("fullscreen_single"))
        assertNull(FullscreenNativeAdManager.getConfig("fullscreen_sequence"))
    }

    @Test
    fun debugEnvironmentShowsPlaceholderInsteadOfAd() {
        click(R.id.btn_load_fullscreen_single)
        // Switching to debug after the load and before the show makes the displayer inflate the
        // demo image and bind no NativeAd.
        AdsActivityBridge.setEnvironment("debug")
        click(R.id.btn_show_fullscreen_single)
        val single = started(SingleTransparentNativeAdFullScreenActivity::class.java).get()

        val view = single.mBinding.adContainer.getChildAt(0) as NativeAdView
        assertTrue(shown(view, R.id.img_view_demo))
        assertNull(view.nativeAd)
    }

    // ==================== RULES ====================

    private val good = "ca-app-pub-3940256099942544/2247696110"

    /**
     * Sets the alias's config from the given ids and preloads all of them; 200 ms lets the loads
     * finish.
     */
    private fun preload(alias: String, vararg ids: String) {
        FullscreenNativeAdManager.setConfig(alias, AndroidNAConfig(ids.toList()), main)
        FullscreenNativeAdManager.preloadAll(alias, main)
        idle(200)
    }

    /**
     * Each call makes a new FrameLayout and sets it as MainActivity's content, so
     * main.findViewById reaches the ad bound into it.
     */
    private fun container() = FrameLayout(main).also { main.setContentView(it) }

    private fun showSingle(alias: String, seconds: Long) =
        FullscreenNativeAdManager.showSingle(main, alias, container(), main.layoutInflater, main, R.layout.fs_single_universal_04, seconds)

    @Test
    fun showSingleTakesOnlyTheFirstConfiguredId() {
        // The first id does not load and the second does, so isReady is true; showSingle looks
        // only at the first id and returns false.
        preload("rule", "ca-app-pub-1/2", good)
        assertTrue(FullscreenNativeAdManager.isReady("rule"))
        assertFalse(showSingle("rule", 3))
    }

    @Test
    fun showMultipleCapsToContainerCount() {
        // Three ids meet two containers: the first two ads bind in config order, the third goes
        // unused, and each container holds exactly one view.
        preload("rule", good, "ca-app-pub-3940256099942544/1044960115", "ca-app-pub-3940256099942544/1111111111")
        val containers = listOf(FrameLayout(main), FrameLayout(main))
        assertTrue(FullscreenNativeAdManager.showMultiple("rule", containers, main.layoutInflater, main, R.layout.fs_multi_01, 5000))
        assertEquals(listOf("Ad 2247696110", "Ad 1044960115"), containers.map { text(adIn(it), R.id.ad_headline) })
        assertEquals(listOf(1, 1), containers.map { it.childCount })
    }

    @Test
    fun interactionIsConsumedOnce() {
        preload("rule", good)
        assertTrue(showSingle("rule", 3))
        // The tap sets an interaction flag; consumeAdInteraction returns it once and clears it, so
        // the second call is false.
        main.findViewById<View>(R.id.ad_call_to_action)!!.performClick()
        assertTrue(FullscreenNativeAdManager.consumeAdInteraction("rule"))
        assertFalse(FullscreenNativeAdManager.consumeAdInteraction("rule"))
    }

    @Test
    fun countdownPausesAndResumes() {
        preload("rule", good)
        assertTrue(showSingle("rule", 3))
        val count = main.findViewById<TextView>(R.id.txt_time_count)!!
        // With 3 seconds, one tick leaves 2.
        idle(1000)
        assertEquals("2", count.text.toString())

        // While paused, ten seconds pass without changing the count, and the close button stays
        // hidden.
        FullscreenNativeAdManager.pauseCountdown("rule")
        idle(10000)
        assertEquals("2", count.text.toString())
        assertFalse(shown(main.window.decorView, R.id.ad_close_button))

        // Resuming lets the remaining two ticks run, and then the close button shows.
        FullscreenNativeAdManager.resumeCountdown("rule")
        idle(2000)
        assertTrue(shown(main.window.decorView, R.id.ad_close_button))
    }
}
