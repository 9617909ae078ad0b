/*
 * Runs the start under Robolectric, with the path chosen by the flow system property. The launcher
 * path resolves the launch intent, requires it to land on MainActivity with every listed button
 * shown, and snapshots the result. The flow path passes the file's JSON to the bridge from a bare
 * host. It then steps the main looper one second at a time for up to 120 seconds, building each
 * started activity, and every fourth second it snapshots and taps the newest unfinished screen.
 * The loop stops early once no started screen is left unfinished.
 */
package com.zalnevik.aar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ui.feature.test.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/**
 * The README's start: opens the launcher activity as Android does (MainActivity), leaves a PNG of its
 * window under the build directory and prints the log lines. With -Dflow=<flow-config JSON file> it does
 * the Unity host's part instead: AdsActivityBridge.showLanguageIntroAds, then each screen the flow opens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The splash measures time with System.currentTimeMillis: instrumented, it follows the looper's clock.
@Config(
    qualifiers = "w411dp-h891dp",
    instrumentedPackages = ["com.zalnevik.aar.ui.feature.nativead.onboarding.splash"]
)
class AppStartTest {

    /**
     * Each id must be shown in MainActivity; adding one here adds that check.
     */
    private val buttons = listOf(
        R.id.btn_load_fullscreen_single, R.id.btn_show_fullscreen_single,
        R.id.btn_load_fullscreen_single_ctr, R.id.btn_show_fullscreen_single_ctr,
        R.id.btn_load_fullscreen_multiple, R.id.btn_show_fullscreen_multiple,
        R.id.btn_load_fullscreen_sequence, R.id.btn_show_fullscreen_sequence,
        R.id.btn_load_banner, R.id.btn_show_banner, R.id.btn_expand_banner, R.id.btn_hide_banner,
        R.id.btn_load_overlay_popup, R.id.btn_show_overlay_popup, R.id.btn_close_popup,
        R.id.btn_load_overlay_reload, R.id.btn_show_overlay_reload, R.id.btn_hide_reload,
        R.id.btn_stop_reload, R.id.btn_language_intro
    )

    @Test
    fun start() {
        // Prints Robolectric's captured log to stdout, where the flow's lines appear.
        ShadowLog.stream = System.out
        val flow = System.getProperty("flow").orEmpty()
        if (flow.isBlank()) startLauncher() else startFlow(File(flow).readText())
    }

    private fun startLauncher() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // The !! fails the run when nothing answers the launcher intent.
        val component = context.packageManager.resolveActivity(launch, 0)!!.activityInfo.name
        assertEquals(MainActivity::class.java.name, component)

        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // isShown also needs every parent to be visible, so a hidden container fails too.
        buttons.forEach { assertTrue(activity.findViewById<View>(it)?.isShown == true) }
        snapshot(activity, "MainActivity")
    }

    private fun startFlow(json: String) {
        // A plain activity stands in for the Unity player that hosts the library.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdsActivityBridge.showLanguageIntroAds(host, "language_intro", "portrait", json)
        val screens = ArrayList<Activity>()
        for (second in 1..120) {
            shadowOf(host).nextStartedActivity?.let { next ->
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(next.component!!.className) as Class<Activity>
                // At most one started intent is taken per step, and its screen goes through the
                // full setup lifecycle.
                screens += Robolectric.buildActivity(type, next).setup().get()
            }
            // With no screen started yet, or all of them finishing, the loop ends.
            val top = screens.lastOrNull { !it.isFinishing } ?: break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Every 4 s, at seconds 4, 8, 12 and so on, the top screen is drawn and tapped, with
            // three idle seconds of timed work between taps.
            if (second % 4 == 0) {
                snapshot(top, "${screens.size}-${top.javaClass.simpleName}")
                tapAsUser(top)
            }
        }
        println("START: the flow opened ${screens.map { it.javaClass.simpleName }}")
    }

    /** What a user does on each screen: closes an ad that offers a close control, or goes on. */
    private fun tapAsUser(activity: Activity) {
        // An open dialog takes the step: its first view whose text contains Close, ignoring case,
        // is clicked and the activity is left alone.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            val found = ArrayList<View>()
            dialog.window!!.decorView.findViewsWithText(found, "Close", View.FIND_VIEWS_WITH_TEXT)
            found.firstOrNull()?.performClick()
            return
        }
        // Otherwise the ad close button comes before next, each only if shown and enabled; next is
        // disabled while an intro title types.
        listOf(R.id.ad_close_button, R.id.btn_next)
            .mapNotNull { activity.findViewById<View>(it) }
            .firstOrNull { it.isShown && it.isEnabled }
            ?.performClick()
    }

    private fun snapshot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // maxOf covers a window not laid out yet, since createBitmap rejects a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        // Written under start.dir, or target when that is unset, relative to the working
        // directory.
        val file = File(System.getProperty("start.dir", "target"), "start-$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("START: ${activity.javaClass.simpleName} drawn to ${file.absolutePath}")
    }
}
