/*
 * Drives the overlay native-ad popup under Robolectric, both through MainActivity's buttons and
 * through AdsActivityBridge and OverlayPopupNativeAdManager directly. The main looper stays
 * paused, so each step is followed by an idle that lets posted loads, shows and timers run on
 * simulated time. The popup is looked up among the root views WindowManagerGlobal holds, read by
 * reflection. This checks it as a window of its own, not as a view inside the activity. The
 * manager's state is reached statically, so tearDown clears it after each test to keep one test's
 * ads out of the next.
 */
package com.zalnevik.aar.ads.nativead.overlaypopup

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
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The overlay popup from MainActivity's buttons (alias "overlay_popup", showTime 10000 ms). */
@RunWith(RobolectricTestRunner::class)
class OverlayPopupTest {

    /**
     * setup() creates, starts and resumes the activity before any test clicks its buttons, and
     * JUnit builds a fresh instance of this class, and so of the activity, for each test.
     */
    private val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @After
    fun tearDown() {
        // Without this an alias configured or an ad loaded in one test would still be in the
        // manager when the next test shows.
        OverlayPopupNativeAdManager.clearAll()
    }

    /**
     * Advances the paused main looper by ms of simulated time and runs every runnable and timer
     * due in that span; all the waits and counts below are on this clock.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(id: Int) {
        // The 200 ms idle after the click lets the load or show it triggers finish before the
        // caller asserts.
        activity.requireViewById<View>(id).performClick()
        idle(200)
    }

    /**
     * True when any line logged under MainActivity's tag contains text; a line logged at any
     * earlier point in the test also counts.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("MainTestActivity").any { text in it.msg }

    /** The popup's window, a FrameLayout holding the ad view, or null. */
    private fun window(): FrameLayout? =
        ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews")
            .filterIsInstance<FrameLayout>()
            .singleOrNull { it.childCount == 1 && it.getChildAt(0) is NativeAdView }

    /**
     * The NativeAdView inside the popup window, or null when no window holding exactly one such
     * view is attached.
     */
    private fun popup() = window()?.getChildAt(0) as NativeAdView?

    private fun loadAndShow(): NativeAdView {
        click(R.id.btn_load_overlay_popup)
        click(R.id.btn_show_overlay_popup)
        // The !! fails the test at once if the show opened no popup window.
        return popup()!!
    }

    /**
     * The first id the rotation and game-host tests configure; the headlines asserted below carry
     * its digits after the slash.
     */
    private val first = "ca-app-pub-3940256099942544/2247696110"

    // ==================== JOBS ====================

    @Test
    fun loadShowAndClosePopup() {
        // Loading alone shows nothing; the log line comes from the callback the load button
        // installs.
        click(R.id.btn_load_overlay_popup)
        assertTrue(logged("Popup loaded"))

        click(R.id.btn_show_overlay_popup)
        val ad = popup()!!
        assertEquals("Ad 2247696110", ad.requireViewById<TextView>(R.id.ad_headline).text.toString())
        // Right after the show the countdown is visible and the close control hidden; the control
        // appears only when the countdown runs out.
        assertEquals(View.VISIBLE, ad.requireViewById<View>(R.id.txt_time_count).visibility)
        assertEquals(View.GONE, ad.requireViewById<View>(R.id.ad_close_button).visibility)
        assertTrue(logged("Popup displayed"))

        // MainActivity's own close button removes the window at once, while the countdown is still
        // running.
        click(R.id.btn_close_popup)
        assertNull(popup())
        assertTrue(logged("Popup closed"))
    }

    @Test
    fun malformedIdLogsFailureAndShowDoesNotCrash() {
        // The button sets MainActivity's logging callback; the config is then replaced by one
        // with a malformed id, which also drops the ad the button loaded.
        click(R.id.btn_load_overlay_popup)
        AdsActivityBridge.createOverlayPopupInstance(activity, "overlay_popup", """{"ids":["ca-app-pub-123/456"]}""")
        // The preload's failure reaches the callback the load button set, which logs it under
        // MainActivity's tag.
        AdsActivityBridge.preloadAllOverlayPopupAds("overlay_popup", activity)
        idle(200)
        assertTrue(logged("Popup failed"))

        click(R.id.btn_show_overlay_popup)
        // With no loaded ad the show opens no window and throws nothing.
        assertNull(popup())
    }

    @Test
    fun gameShowsPopupOnItsNextActivityAfterTheFirstIsGone() {
        // The game's own activities hand themselves in, as Unity's does
        fun show(host: Activity) {
            // Config, preload and show all take the host passed in, as the game does on each of
            // its activities.
            AdsActivityBridge.createOverlayPopupInstance(host, "game_popup", """{"ids":["$first"]}""")
            AdsActivityBridge.preloadAllOverlayPopupAds("game_popup", host)
            idle(200)
            AdsActivityBridge.showManualOverlayAtCoordinate("game_popup", host, "mrec_single_manual_01", 10000, 1000, 0.5f, 0.5f, 0f, 0f)
            idle(200)
        }
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        show(host.get())
        assertNotNull(popup())
        // Destroying the host takes its popup window away, so nothing is left attached to a dead
        // activity.
        host.pause().stop().destroy()
        assertNull(popup())

        // A fresh host gets a popup again, so the manager has not stayed bound to the first
        // activity.
        show(Robolectric.buildActivity(Activity::class.java).setup().get())
        assertNotNull(popup())
    }

    // ==================== RULES ====================

    @Test
    fun rotationGoesOnWhenTheConfigLosesIds() {
        // Two ids under the alias; the preload fetches the first, and the show displays it.
        OverlayPopupNativeAdManager.setConfig("rotation", AndroidNAConfig(listOf(first, "ca-app-pub-3940256099942544/1044960115")), activity)
        OverlayPopupNativeAdManager.preloadAll("rotation", activity)
        idle(200)
        OverlayPopupNativeAdManager.showManualCloseAtCoordinate("rotation", activity, "mrec_single_manual_01", 10, 5, 0.5f, 0.5f, 300f, 250f)
        idle(200)
        assertEquals("Ad 2247696110", popup()!!.requireViewById<TextView>(R.id.ad_headline).text.toString())

        // While the first ad shows, the config drops the id that was next; the reload at 5 s wraps around
        OverlayPopupNativeAdManager.setConfig("rotation", AndroidNAConfig(listOf("ca-app-pub-3940256099942544/1111111111")), activity)
        // Under the new config the only id is fetched. At the reload the popup's next index, 1,
        // lies outside the one-id list and wraps to 0, which is that id.
        OverlayPopupNativeAdManager.preloadAll("rotation", activity)
        idle(5000)
        assertEquals("Ad 1111111111", popup()!!.requireViewById<TextView>(R.id.ad_headline).text.toString())
    }

    /**
     * mdpi makes one dp one pixel, so the 1280x640 dp screen is 1280x640 px and dp sizes reach the
     * layout params unchanged.
     */
    @Test
    @Config(qualifiers = "w1280dp-h640dp-land-mdpi")
    fun positionComesFromAnchorsAndPixels() {
        loadAndShow()
        // The WindowManager params of the window the manager added, read back from its root view.
        val params = window()!!.layoutParams as WindowManager.LayoutParams
        // Centre at anchor 0.5 + 700 px = 1340 px from the left and 0.5 + 70 px = 390 px up from the
        // bottom; the 300x250 dp window's corner is half its size away from it.
        assertEquals(Gravity.START or Gravity.BOTTOM, params.gravity)
        // 300x250 dp at mdpi is 300x250 px.
        assertEquals(300, params.width)
        assertEquals(250, params.height)
        // Half of 1280 is 640, plus 700 gives 1340; with START gravity x is measured from the
        // left, so the left edge sits 150 px, half of 300, short of the centre.
        assertEquals(1340 - 150, params.x)
        // Half of 640 is 320, plus 70 gives 390; with BOTTOM gravity y is measured upward, so the
        // lower edge sits 125 px, half of 250, below the centre.
        assertEquals(390 - 125, params.y)
    }

    @Test
    fun countdownThenCloseControlWhichTakesThePopupOff() {
        val ad = loadAndShow()
        val count = ad.requireViewById<TextView>(R.id.txt_time_count)
        val close = ad.requireViewById<View>(R.id.ad_close_button)
        // The count starts at the show time in seconds: 10000 ms reads 10.
        assertEquals("10", count.text.toString())

        // About 9 s after the show (the 0.2 s idle after the show click plus 8.8 s), the count
        // reads 1 and the close control is still hidden.
        idle(8800)
        assertEquals("1", count.text.toString())
        assertEquals(View.GONE, close.visibility)
        // One more second passes the 10 s show time: the count hides and the close control
        // appears.
        idle(1000)
        assertEquals(View.GONE, count.visibility)
        assertEquals(View.VISIBLE, close.visibility)

        // The ad's own close control, not the activity's button, removes the window and reports
        // the close through the same log.
        close.performClick()
        assertNull(popup())
        assertTrue(logged("Popup closed"))
    }
}
