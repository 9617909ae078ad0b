/*
 * Tests the rules the onboarding flow rests on, one at a time. These are which splash ad wins and
 * when, how the splash moves on at its timeout or after a recreate, and how a reused intro row
 * types its title. Further rules cover AppOpenConfig parsing and defaults, intro page and ad-load
 * planning, the launch-ad reload and the saved language. SplashIntroAdController keeps its state
 * in fields the tests set directly. initController therefore re-inits it before each case and then
 * marks the ads loaded at the given times. Timing runs on the paused main looper through idleMs.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.interstitial.InterstitialAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.ui.singletransparent.SingleTransparentNativeAdFullScreenActivity
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.IntroAdsAdapter
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.IntroTextAnimListener
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroAdsModel
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroAdLoadTarget
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroFlowBuilder
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroFlowManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageStorage
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashIntroAdController
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashIntroAdController.LoadState
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.IntroPageConfig
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.SplashWinner
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.splashWinner
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The rules the onboarding jobs rest on.
 */
@RunWith(RobolectricTestRunner::class)
// The splash measures elapsed time with System.currentTimeMillis; instrumenting it puts that on the
// test's clock, as the CountDownTimer is.
@Config(instrumentedPackages = ["com.zalnevik.aar.ui.feature.nativead.onboarding.splash"])
class OnboardingRulesTest {

    /**
     * The launch interstitial id used by the controller and reload tests.
     */
    private val faId = "ca-app-pub-3940256099942544/1033173712"

    @Before
    fun setUp() = resetOnboardingState()

    @Test
    fun splashShowsFullscreenBackupByPriorityAndItsCloseMovesOn() {
        // adLaunchPriority 0 puts the full-screen native backup first; by 2.6 s it has won and its
        // activity has started.
        val splash = startFlowAsGame(flowConfig { obj("splashConfigs").add("adLaunchPriority", JsonPrimitive(0)) })
        idleMs(2600)
        val fsna = startNext(splash) as SingleTransparentNativeAdFullScreenActivity
        assertEquals(SplashWinner.FSNA, splashWinner)

        idleMs(5100) // adTimes [5]: the close control shows after 5 s
        fsna.requireViewById<View>(R.id.ad_close_button).performClick()
        assertTrue(startNext(splash) is LanguageActivity)
    }

    @Test
    fun splashMovesOnAtTheTimeoutWithoutLaunchAdsOrWhenBothFail() {
        // Two ways the splash ends on its timer alone: launch ads disabled with a 2 s timeout, or
        // both ad ids replaced so neither loads, with a 3 s timeout.
        val noLaunchAd = flowConfig {
            obj("splashConfigs").add("enableLaunchAd", JsonPrimitive(false))
            obj("splashConfigs").add("adLaunchTimeOut", JsonPrimitive(2))
        }
        val bothFail = flowConfig {
            obj("splashConfigs").add("adLaunchTimeOut", JsonPrimitive(3))
            obj("splashConfigs").obj("faLaunch").add("id", JsonPrimitive("bad-fa"))
            obj("splashConfigs").obj("fsnaBackup").getAsJsonArray("ids").set(0, JsonPrimitive("bad-fsna"))
        }
        // Timeouts are in seconds; each case checks that nothing has started 100 ms before the
        // timeout and that the language screen has started 100 ms after it.
        for ((json, timeoutMs) in listOf(noLaunchAd to 2000L, bothFail to 3000L)) {
            val splash = startFlowAsGame(json)
            idleMs(timeoutMs - 100)
            assertNull(shadowOf(splash).peekNextStartedActivity())
            idleMs(200)
            assertTrue(startNext(splash) is LanguageActivity)
        }
    }

    @Test
    fun splashRecreatedBeforeItsTimeoutMovesOnOnce() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdsActivityBridge.showLanguageIntroAds(host, "language_intro", "portrait", flowConfig {
            obj("splashConfigs").add("enableLaunchAd", JsonPrimitive(false))
            obj("splashConfigs").add("adLaunchTimeOut", JsonPrimitive(2))
        })
        // The splash is built from the intent the bridge fired on a plain host, as the game's
        // activity would receive it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        idleMs(1000)
        // The timeout runs on across the recreate: by 3.1 s exactly one LanguageActivity start has
        // been recorded.
        splash.recreate()
        idleMs(2100)

        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drains every start the application recorded, in order; a second move-on would show as a
        // second LanguageActivity entry.
        val started = generateSequence { app.nextStartedActivity }.map { it.component!!.className }.toList()
        assertEquals(listOf(LanguageActivity::class.java.name), started)
    }

    @Test
    fun aRowRecycledWhileItsTitleTypesTypesOnlyTheNewTitle() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var ends = 0
        // The listener counts how many title typings report their end.
        val adapter = IntroAdsAdapter(object : IntroTextAnimListener {
            override fun onAnimStart() {}
            override fun onAnimEnd() { ends++ }
        }, 2) { 3 }
        // Two rows sharing one image, with the first two onboarding titles.
        adapter.submitData(listOf(R.string.txt_title_onboarding_1, R.string.txt_title_onboarding_2).map { IntroAdsModel(R.drawable.story_1_op_1, it) })
        // One holder, bound to both positions in turn, as a RecyclerView would recycle it.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        activity.setContentView(holder.itemView)

        // Page 0's title types over 2.1 s; after 0.3 s the row is bound again for page 1
        adapter.onBindViewHolder(holder, 0)
        idleMs(300)
        adapter.setSelectedIndex(1)
        // The rebind happens 0.3 s into page 0's 2.1 s typing.
        adapter.onBindViewHolder(holder, 1)
        idleMs(3000)
        // After 3.3 s both typings would be over. The text is page 1's title and exactly one end
        // was reported. So the page-0 typing neither overwrote the text nor reported its end.
        assertEquals(activity.getString(R.string.txt_title_onboarding_2), holder.binding.tvTitle.text.toString())
        assertEquals(1, ends)
    }

    @Test
    fun appOpenConfigFromJsonFallsBackToDefaults() {
        // Null, blank, malformed, JSON null and a non-object array all give the all-default
        // config.
        listOf(null, "", "{ not json", "null", "[1, 2]").forEach {
            assertEquals(AppOpenConfig(), AppOpenConfig.fromJson(it))
        }

        // Absent keys keep the declared defaults.
        val partial = AppOpenConfig.fromJson("""{"splashConfigs":{"nativeSplashConfigs":{}},"introConfigs":{"pageConfigs":[{}]}}""")
        // An empty nativeSplashConfigs and one empty page object are enough to check that absent
        // keys keep their defaults.
        val splash = partial.splashConfigs!!
        // The declared defaults: requireNetwork true, splashTimeOut 15000, priority 0, launch ad
        // off, no FA launch, native splash toggle on.
        assertTrue(partial.requireNetwork)
        assertEquals(15000L, splash.splashTimeOut)
        assertEquals(0, splash.adLaunchPriority)
        assertFalse(splash.enableLaunchAd)
        assertNull(splash.faLaunch)
        assertTrue(splash.nativeSplashConfigs!!.nativeSplashToggle)
        assertEquals(IntroPageConfig(), partial.introConfigs!!.pageConfigs.single())
        // A top-level section absent from the JSON stays null rather than taking a default.
        assertNull(partial.languageConfigs)
    }

    @Test
    fun introPagesAreTheEnabledOnesByPosIndexAndPlanTheirLoads() {
        // posIndex 1 is disabled in the default flow config, so the valid pages keep origin
        // indices 0, 2 and 3.
        val config = AppOpenConfig.fromJson(flowConfig())
        val pages = IntroFlowBuilder.buildValidPages(config)
        assertEquals(listOf(0, 2, 3), pages.map { it.originIndex })

        // The first page loads on the language screen when it is on, else on the splash; page n
        // loads while page n-1 is shown.
        val plans = IntroFlowBuilder.buildLoadPlans(config, pages)
        assertEquals(
            listOf(IntroAdLoadTarget.LANGUAGE, IntroAdLoadTarget.INTRO_PAGE, IntroAdLoadTarget.INTRO_PAGE),
            plans.map { it.loadTarget }
        )
        // loadAtIntroIndex is the intro index shown while the load runs; the first page loads
        // before the intro, so it has none.
        assertEquals(listOf(null, 0, 1), plans.map { it.loadAtIntroIndex })
        val noLanguage = AppOpenConfig.fromJson(flowConfig { obj("languageConfigs").add("enableScene", JsonPrimitive(false)) })
        // With the language screen off, the first page's load moves to the splash.
        assertEquals(IntroAdLoadTarget.SPLASH, IntroFlowBuilder.buildLoadPlans(noLanguage, pages).first().loadTarget)

        // A page with a blank layoutAd has no ad, so nothing is planned to load for it.
        IntroFlowManager.init(AppOpenConfig.fromJson(flowConfig {
            // Blanking layoutAd in the first pageConfigs entry leaves validPages[1] without an ad.
            // No plan then loads at intro index 0, index 1 still loads origin 3, the language
            // screen still loads origin 0, and the splash loads nothing.
            obj("introConfigs").getAsJsonArray("pageConfigs")[0].asJsonObject.add("layoutAd", JsonPrimitive(""))
        }))
        assertFalse(IntroFlowManager.validPages[1].hasAd())
        assertNull(IntroFlowManager.getIntroLoadPlanAt(0))
        assertEquals(3, IntroFlowManager.getIntroLoadPlanAt(1)!!.page.originIndex)
        assertEquals(0, IntroFlowManager.getLanguageLoadPlans().single().page.originIndex)
        assertTrue(IntroFlowManager.getSplashLoadPlans().isEmpty())

        IntroFlowManager.init(AppOpenConfig.fromJson(flowConfig { obj("introConfigs").add("enableScene", JsonPrimitive(false)) }))
        // With the intro scene off there is no intro, whatever its pages say.
        assertFalse(IntroFlowManager.hasIntro())
    }

    private fun initController(priority: Int, faLoadedAt: Long?, fsnaLoadedAt: Long?) {
        // Re-inits the shared controller with the FA id, the backup ids and the priority, then
        // marks loads by setting the state and load time directly; a null time leaves that ad
        // unloaded, and a lower time means it loaded earlier.
        SplashIntroAdController.init(faId, listOf("ca-app-pub-3940256099942544/1044960115"),
            "fs_single_universal_04", listOf(5L), false, priority)
        faLoadedAt?.let { SplashIntroAdController.faLoadState = LoadState.LOADED; SplashIntroAdController.faLoadedAt = it }
        fsnaLoadedAt?.let { SplashIntroAdController.fsnaLoadState = LoadState.LOADED; SplashIntroAdController.fsnaLoadedAt = it }
    }

    @Test
    fun controllerWaitsForThePriorityWindowThenTakesTheEarliestLoadedAndOffersTheOtherAfterIntro() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // FA priority, faPriorityTime 4 s: nothing shows before 2.5 s, not even a loaded FSNA.
        initController(priority = 1, faLoadedAt = 200, fsnaLoadedAt = 100)
        // With elapsed 2400 and priority time 4000, nothing shows and the decision stays open,
        // even though the FSNA loaded first.
        assertFalse(SplashIntroAdController.decideAndShow(activity, 2400, 4000))
        assertFalse(SplashIntroAdController.decisionMade)
        // At 2500 the FA wins despite loading later (200 against 100), because it has priority.
        SplashIntroAdController.decideAndShow(activity, 2500, 4000)
        assertEquals(SplashWinner.FA, splashWinner)

        // FSNA priority: the backup is shown through the bridge.
        initController(priority = 0, faLoadedAt = 100, fsnaLoadedAt = 200)
        // With priority 0 the FSNA wins at 2.5 s, and decideAndShow returns true once it has
        // started the backup activity.
        assertTrue(SplashIntroAdController.decideAndShow(activity, 2500, 4000))
        assertEquals(SplashWinner.FSNA, splashWinner)
        assertEquals(SingleTransparentNativeAdFullScreenActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)

        // After the intro the loser of the splash is offered, once.
        initController(priority = 1, faLoadedAt = 100, fsnaLoadedAt = 200)
        // Priority 1 gives the splash to the FA. The first tryShowAfterIntro then starts the FSNA,
        // and the second starts nothing.
        SplashIntroAdController.decideAndShow(activity, 2500, 4000)
        SplashIntroAdController.tryShowAfterIntro(activity)
        SplashIntroAdController.tryShowAfterIntro(activity)
        assertEquals(SingleTransparentNativeAdFullScreenActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)
        assertNull(shadowOf(activity).nextStartedActivity)

        // After the priority time, and on the timeout, the one loaded first wins.
        initController(priority = 1, faLoadedAt = 200, fsnaLoadedAt = 100)
        // At 4000, the end of the priority time, priority no longer counts: the FSNA loaded at 100
        // beats the FA loaded at 200.
        SplashIntroAdController.decideAndShow(activity, 4000, 4000)
        assertEquals(SplashWinner.FSNA, splashWinner)
        initController(priority = 1, faLoadedAt = 100, fsnaLoadedAt = 200)
        // The forced decision goes by load time, and the FA at 100 wins; a second force returns
        // false because the decision is already made.
        SplashIntroAdController.forceDecideAndShow(activity)
        assertEquals(SplashWinner.FA, splashWinner)
        assertFalse(SplashIntroAdController.forceDecideAndShow(activity))

        // Nothing loaded on the timeout: no show, and the decision is closed.
        initController(priority = 1, faLoadedAt = null, fsnaLoadedAt = null)
        // With nothing loaded the forced decision shows nothing but still closes, and the winner
        // is NONE.
        assertFalse(SplashIntroAdController.forceDecideAndShow(activity))
        assertTrue(SplashIntroAdController.decisionMade)
        assertEquals(SplashWinner.NONE, splashWinner)
    }

    @Test
    fun failedLaunchAdIsReloadedAfterThreeSecondsUntilTheIntroIsDone() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The FA alias is configured so the reload has an id to fetch, and the reload runs with
        // the app marked in the foreground.
        InterstitialAdManager.setConfig("aliasSplashFA", AndroidNAConfig(listOf(faId)), activity)
        SplashIntroAdController.isAppForeground = true

        initController(priority = 1, faLoadedAt = null, fsnaLoadedAt = null)
        SplashIntroAdController.faLoadState = LoadState.FAILED
        SplashIntroAdController.scheduleReloadIfNeeded(activity)
        // At 2.9 s the reload has not run; by 3.1 s the state is LOADING and the interstitial
        // under aliasSplashFA reports ready.
        idleMs(2900)
        assertEquals(LoadState.FAILED, SplashIntroAdController.faLoadState)
        idleMs(200)
        assertEquals(LoadState.LOADING, SplashIntroAdController.faLoadState)
        assertTrue(InterstitialAdManager.isReady("aliasSplashFA", faId))

        initController(priority = 1, faLoadedAt = null, fsnaLoadedAt = null)
        SplashIntroAdController.faLoadState = LoadState.FAILED
        SplashIntroAdController.introDone = true
        // Once the intro is done, a failed FA is left alone and no reload is scheduled.
        SplashIntroAdController.scheduleReloadIfNeeded(activity)
        assertFalse(SplashIntroAdController.faReloading)
    }

    @Test
    fun savedLanguageIsReadBackAndAppliedToTheNextScreen() {
        val context = RuntimeEnvironment.getApplication()
        // With nothing saved the read gives null; after a save it gives back the same code and
        // name pair.
        assertNull(LanguageStorage.get(context))
        LanguageStorage.save(context, "vi", "Tiếng Việt")
        assertEquals("vi" to "Tiếng Việt", LanguageStorage.get(context))

        // BaseActivity applies the same saved value; the language screen checks its row.
        val language = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        // The language screen, a BaseActivity, starts in the saved locale.
        assertEquals("vi", language.resources.configuration.locales[0].language)
        val list = language.mBinding.rclLanguage
        // Scrolling binds row 18 so its holder can be looked up and its box checked.
        list.scrollToPosition(18) // Tiếng Việt
        idleMs(100)
        assertTrue(list.findViewHolderForAdapterPosition(18)!!.itemView.requireViewById<CheckBox>(R.id.checkbox_language).isChecked)
    }
}
