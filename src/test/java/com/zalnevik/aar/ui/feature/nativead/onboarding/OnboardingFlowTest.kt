/*
 * Starts the onboarding flow as the game does and walks it screen by screen. It covers the splash
 * with its launch interstitial, the language list, the intro pages with typed titles and ads, and
 * the done report when nothing is left to show. Time moves only through idleMs, so each wait is a
 * point on the splash and intro timers. startNext yields the screen an activity started, which the
 * tests cast to the expected class. setUp resets the shared onboarding state before each test.
 * quickSplash edits the default flow config so the splash has no launch ads and moves on after 1
 * s.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.aar.R
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.IntroAdsActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroState
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageStorage
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashActivity
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The onboarding jobs, each started as the game starts it: AdsActivityBridge.showLanguageIntroAds
 * with the flow config.
 */
@RunWith(RobolectricTestRunner::class)
// The splash measures elapsed time with System.currentTimeMillis; instrumenting it puts that on the
// test's clock, as the CountDownTimer is.
@Config(instrumentedPackages = ["com.zalnevik.aar.ui.feature.nativead.onboarding.splash"])
class OnboardingFlowTest {

    @Before
    fun setUp() = resetOnboardingState()

    /** Splash config without launch ads, so the splash moves on after adLaunchTimeOut (1 s). */
    private fun quickSplash(language: Boolean, intro: Boolean) = flowConfig {
        // Each line overrides one key of the default config; the timeout is in seconds, so the
        // 1100 ms waits below are just past it.
        obj("splashConfigs").add("enableLaunchAd", JsonPrimitive(false))
        obj("splashConfigs").add("adLaunchTimeOut", JsonPrimitive(1))
        obj("languageConfigs").add("enableScene", JsonPrimitive(language))
        obj("introConfigs").add("enableScene", JsonPrimitive(intro))
    }

    @Test
    fun splashShowsLaunchInterstitialAndItsCloseMovesOn() {
        // The default config keeps launch ads on; the cast fails the test if the flow opened any
        // other first screen.
        val splash = startFlowAsGame(flowConfig()) as SplashActivity

        idleMs(1000)
        // At 1 s the progress bar is partway and no interstitial is up yet.
        assertTrue(splash.mBinding.progressBar.progress in 1..99)
        assertNull(ShadowDialog.getLatestDialog())

        // adLaunchPriority 1, faPriorityTime 4 s: the loaded FA is shown from 2.5 s on.
        idleMs(2000)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Showing the ad fills the bar to 100 but starts no next screen; that waits for the ad's
        // close.
        assertEquals(100, splash.mBinding.progressBar.progress)
        assertNull(shadowOf(splash).peekNextStartedActivity())

        // The interstitial shows as a dialog here, so its close control is found by its label
        // inside the dialog's window.
        val close = dialog.window!!.decorView.withText("Close")
        close.performClick()
        idleMs(100)

        // Closing the ad starts the language screen and finishes the splash.
        assertTrue(startNext(splash) is LanguageActivity)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun languageRowCheckedAloneIsSavedAndUsedByTheIntro() {
        val splash = startFlowAsGame(quickSplash(language = true, intro = true))
        // 1.1 s passes the 1 s timeout, so the splash has started the language screen.
        idleMs(1100)
        val language = startNext(splash) as LanguageActivity
        idleMs(100)

        val list = language.mBinding.rclLanguage
        // Looks a row up by adapter position; the !! fails the test if that position has no bound
        // view.
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView }
        assertTrue(list.adapter!!.itemCount > 10)
        assertTrue(row(0).requireViewById<ImageView>(R.id.img_language).drawable != null)

        row(2).performClick() // Français
        // Only bound children are scanned below; a single checked box shows that checking one row
        // unchecks the others.
        idleMs(100)
        val checked = (0 until list.childCount).filter {
            list.getChildAt(it).requireViewById<CheckBox>(R.id.checkbox_language).isChecked
        }
        assertEquals(listOf(2), checked)
        assertEquals("Français", row(2).requireViewById<TextView>(R.id.tv_title_language).text)

        // Next stores the chosen code and name and logs language_end before the intro starts.
        language.mBinding.btnNext.performClick()

        assertEquals("fr" to "Français", LanguageStorage.get(language))
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { "language_end" in it.msg })
        val intro = startNext(language) as IntroAdsActivity
        // The intro is built with the saved language as its locale.
        assertEquals("fr", intro.resources.configuration.locales[0].language)
    }

    @Test
    fun introPagesTypeTitlesShowAdsAndTheLastEndsTheFlow() {
        val splash = startFlowAsGame(quickSplash(language = false, intro = true))
        idleMs(1100)
        val intro = startNext(splash) as IntroAdsActivity
        val pager = intro.mBinding.viewPager2

        // posIndex 0, 2, 3 in order; the disabled posIndex 1 is left out.
        assertEquals(3, pager.adapter!!.itemCount)
        val titles = listOf(R.string.txt_title_onboarding_1, R.string.txt_title_onboarding_2, R.string.txt_title_onboarding_3)
        // The digits each page's ad headline is expected to carry, for posIndex 0, 2 and 3.
        val adSlots = listOf("3000000000", "3000000002", "3000000003")
        for (page in 0 until 3) {
            assertEquals(page, pager.currentItem)
            // timeOut 3 s types the title over 2.1 s; next waits for it.
            val title = { (pager.getChildAt(0) as RecyclerView)
                .findViewHolderForAdapterPosition(page)!!.itemView.requireViewById<TextView>(R.id.tv_title).text.toString() }
            // ViewPager2's first child is its internal RecyclerView, which holds the page's
            // holder. At 0.3 s the title is only partly typed and Next is disabled; by 2.5 s, past
            // the 2.1 s typing, the full title shows.
            idleMs(300)
            assertTrue(title().length < intro.getString(titles[page]).length)
            assertFalse(intro.mBinding.btnNext.isEnabled)
            idleMs(2200)
            assertEquals(intro.getString(titles[page]), title())
            // The page's ad, from its preload (page 0 on the splash, the others on the page before).
            val ad = intro.mBinding.frAds.getChildAt(0) as NativeAdView
            assertEquals("Ad " + adSlots[page], ad.requireViewById<TextView>(R.id.ad_headline).text)
            // Next on the last page ends the flow instead of moving the pager.
            intro.mBinding.btnNext.performClick()
        }

        assertTrue(intro.isFinishing)
        // The done flag is stored, and the done report reaches the game once.
        assertTrue(IntroState.isIntroDone(intro))
        assertEquals(1, introDoneReports().size)

        // The next start goes straight to done.
        val again = startFlowAsGame(quickSplash(language = false, intro = true))
        // With the flag stored, this start finishes after the timeout, starts no screen and adds a
        // second done report.
        idleMs(1100)
        assertTrue(again.isFinishing)
        assertNull(shadowOf(again).peekNextStartedActivity())
        assertEquals(2, introDoneReports().size)
    }

    @Test
    fun noLanguageNoIntroOrBadConfigReportsDoneAndFinishes() {
        val splash = startFlowAsGame(quickSplash(language = false, intro = false))
        assertFalse(splash.isFinishing)
        // With both scenes off the splash waits out its 1 s timeout, then finishes without
        // starting anything and reports done.
        idleMs(1100)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertEquals(1, introDoneReports().size)

        // No usable config gives the defaults: no splash settings, so the splash is done at once.
        listOf(null, "", "{ not json").forEachIndexed { i, json ->
            val bad = startFlowAsGame(json)
            assertTrue(bad.isFinishing)
            // Each bad config adds one report, so the count reaches 2, 3 and 4 after the first one
            // above.
            assertEquals(i + 2, introDoneReports().size)
        }
    }
}
