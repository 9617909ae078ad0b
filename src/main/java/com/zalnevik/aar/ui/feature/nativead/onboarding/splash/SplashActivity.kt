/*
 * Runs the launch splash. It parses remote-config JSON from the intent, shows a scene and a
 * progress bar driven by a countdown, preloads ads, and then opens the language screen or the
 * intro screen, or just finishes. Config parsing in initData picks one of three paths. With no
 * splash config it navigates at once. With launch ads off it runs a plain timer. With launch ads
 * on it sets up the interstitial (FA) and full-screen native backup (FSNA) and lets
 * SplashIntroAdController decide, on each timer tick, whether to show one. Ad callbacks record
 * load state and timestamps on that controller, send analytics events, and navigate when a shown
 * ad closes, with gotoNextScreen as the common exit.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.interstitial.InterstitialAdCallback
import com.zalnevik.aar.ads.interstitial.InterstitialAdInfo
import com.zalnevik.aar.ads.interstitial.InterstitialAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdManager
import com.zalnevik.aar.databinding.ActivitySplashBinding
import com.zalnevik.aar.firebase.analytics.FirebaseAnalyticsManager
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.IntroAdsActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroState
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroFlowManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AdAlias
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.FaLaunchConfig
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.FsnaBackupConfig
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.NativeSplashConfigs
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.SplashConfigs
import com.zalnevik.aar.utils.ViewBindingUtil
import com.zalnevik.aar.utils.debug.Logger

class SplashActivity : BaseActivity<ActivitySplashBinding>() {

    /**
     * Held so completeProgress can cancel it once an ad is shown, and onDestroy with the splash.
     */
    private var splashTimer: CountDownTimer? = null

    /**
     * Wall-clock start of the countdown. Each tick measures elapsed time from here rather than
     * from the timer's remaining time, so progress follows real time.
     */
    var startTime = 0L
    /**
     * Set once SplashIntroAdController reports that it showed an ad. From then on ticks and the
     * final onFinish do nothing, and navigation is left to the ad's close callback.
     */
    var adShown = false

    private lateinit var appOpenConfig: AppOpenConfig
    /**
     * faLaunchConfig and fsnaBackupConfig are assigned only by validateLaunchAdConfig on the
     * launch-ad path. The ad callbacks and preload helpers read them, so they must run after that
     * validation.
     */
    private lateinit var faLaunchConfig: FaLaunchConfig
    private lateinit var fsnaBackupConfig: FsnaBackupConfig
    private lateinit var alias: String

    /**
     * Created only when the native splash toggle and id are both set, and null otherwise. That is
     * why every stop call goes through a safe call.
     */
    private var nativeSplashController: NativeSplashController? = null

    /**
     * Request start times, subtracted from load or failure time to give the latency sent to
     * analytics.
     */
    private var fsnaRequestTime = 0L
    private var faRequestTime = 0L

    /**
     * Copied from splashConfigs.enableLaunchAd; it decides between the plain timer path and the
     * ad-deciding timer path.
     */
    private var enableLaunchAd = false
    /**
     * Read once from IntroState at startup. When true, intro ad preloading is skipped and
     * gotoNextScreen finishes without opening another screen.
     */
    private var introDone = false

    companion object {
        private const val TAG = "SPLASH"
        /**
         * Countdown tick period in milliseconds; a 3-second countdown calls onTick about 187
         * times.
         */
        private const val TIMER_TICK_INTERVAL_MS = 16L
    }

    override fun inflateBinding(inflater: LayoutInflater): ActivitySplashBinding {
        return ActivitySplashBinding.inflate(inflater)
    }

    /**
     * The orientation lock and back-press blocking come first so they apply for the whole splash,
     * even on paths that navigate away at once. Basic state must be ready before parsing, because
     * that step reads appOpenConfig and introDone.
     */
    override fun initData() {
        super.initData()

        lockCurrentOrientation()

        initializeBasicState()
        parseConfigAndSetupFlow()
    }

    private fun initializeBasicState() {
        introDone = IntroState.isIntroDone(this)

        FirebaseAnalyticsManager.setUserProperty(
            "current_play_index",
            "-3"
        )
        FirebaseAnalyticsManager.logEvent("splash_loading")

        // Falls back to "language_intro" when the launching intent carries no alias extra.
        alias = intent.getStringExtra("alias") ?: "language_intro"

        val rcJson = intent.getStringExtra("rc_json")
        Logger.d(TAG, "rcJson null? = ${rcJson == null}")

        // Parsed once here, even when the extra is absent. Every later step reads this
        // appOpenConfig, while the raw JSON string stays in the intent to be forwarded.
        appOpenConfig = AppOpenConfig.fromJson(rcJson)
    }

    private fun parseConfigAndSetupFlow() {
        // Scene inflation and IntroFlowManager.init run before the null check. This way even the
        // early exit shows the scene, and gotoNextScreen can query IntroFlowManager.hasIntro() on
        // an initialised manager.
        inflateScene()
        initializeIntroFlowManager()

        val splashConfigs = appOpenConfig.splashConfigs

        if (splashConfigs == null) {
            Logger.e(TAG, "splashConfigs null → gotoNextScreen")
            gotoNextScreen()
            return
        }

        // The native splash is set up before the launch-ad branch, so it runs whether launch ads
        // are enabled or not.
        setupNativeSplashIfEnabled(splashConfigs.nativeSplashConfigs)

        enableLaunchAd = splashConfigs.enableLaunchAd
        Logger.d(TAG, "enableLaunchAd = $enableLaunchAd")

        if (!enableLaunchAd) {
            // adLaunchTimeOut is in seconds and becomes the length of the plain countdown.
            handleSplashWithoutLaunchAd(splashConfigs.adLaunchTimeOut)
            return
        }

        handleSplashWithLaunchAd(splashConfigs)
    }

    private fun initializeIntroFlowManager() {
        IntroFlowManager.init(appOpenConfig)
        Logger.d("INTRO_FLOW", "ValidPages = ${IntroFlowManager.validPages}")
        Logger.d("INTRO_FLOW", "LoadPlans = ${IntroFlowManager.getLoadPlans()}")
    }

    private fun setupNativeSplashIfEnabled(nativeConfig: NativeSplashConfigs?) {
        // Needs the toggle on and a non-blank id. Otherwise no ad is configured and
        // nativeSplashController stays null.
        if (nativeConfig == null || !nativeConfig.nativeSplashToggle) return

        val adId = nativeConfig.nativeSplashId
        if (adId.isNullOrBlank()) return

        Logger.d(TAG, "Native splash ENABLED | adId=$adId")

        val androidConfig = AndroidNAConfig(listOf(adId))

        // Registers a one-element id list under NATIVE_SPLASH. The config and callback are set
        // before preloadAll, so the load result reaches the callback below.
        OverlayCollapseNativeAdManager.setConfig(AdAlias.NATIVE_SPLASH, androidConfig, this)

        // The controller is given the frAds container, but it is only started once the ad reports
        // loaded.
        nativeSplashController = NativeSplashController(this, nativeConfig, mBinding.frAds)

        OverlayCollapseNativeAdManager.setCallback(
            AdAlias.NATIVE_SPLASH,
            this,
            object : OverlayCollapseNativeAdCallback {

                override fun onONACollapseLoaded(ad: NativeAdInfo) {
                    Logger.d(TAG, "Native Splash ad loaded: ${ad.adUnitId}")
                    nativeSplashController?.start()
                }

                override fun onONACollapseDisplayed(ad: NativeAdInfo) {
                    // The container is shown on display and set INVISIBLE on close, which keeps
                    // its layout space so the scene does not shift.
                    showAdContainer(nativeConfig)
                }

                override fun onONACollapseFailedToLoad(
                    adUnit: String,
                    errorCode: Int,
                    error: String?
                ) {
                    Logger.e(TAG, "Native Splash failed to load: $adUnit | $error || $errorCode")
                }

                override fun onONACollapseClosed(ad: NativeAdInfo) {
                    hideAdContainer()
                }

                override fun onONACollapseClicked(ad: NativeAdInfo) {
                }

                override fun onONACollapseDisplayable() {
                }

                override fun onONACollapseOpened(ad: NativeAdInfo) {
                }

                override fun onONACollapsePaidImpression(info: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo?) {
                }
            }
        )
        OverlayCollapseNativeAdManager.preloadAll(AdAlias.NATIVE_SPLASH, this)
    }

    private fun showAdContainer(nativeConfig: NativeSplashConfigs) {
        // runOnUiThread applies the visibility change on the main thread whichever thread the ad
        // manager calls back on. When already on the main thread, it runs at once.
        runOnUiThread {
            mBinding.frAds.visibility = View.VISIBLE
        }
    }

    private fun hideAdContainer() {
        runOnUiThread {
            mBinding.frAds.visibility = View.INVISIBLE
        }
    }

    private fun handleSplashWithoutLaunchAd(timeoutSeconds: Long) {
        Logger.d(TAG, "enableLaunchAd = false → skip FA/FSNA preload")
        // Intro ads are still preloaded while the plain timer runs, unless the intro is already
        // done.
        if (!introDone) setupNativeAds()
        startSplashWithoutAds(timeoutSeconds)
    }

    private fun handleSplashWithLaunchAd(splashConfigs: SplashConfigs) {
        // validateLaunchAdConfig both checks and assigns the lateinit configs. Every step below
        // reads them, so it has to come first, and it has already navigated away when it returns
        // false.
        if (!validateLaunchAdConfig(splashConfigs)) {
            return
        }

        logLaunchAdConfig(splashConfigs)

        if (!introDone) {
            setupNativeAds()
        } else {
            Logger.d(TAG, "Skip setupNativeAds (intro done)")
        }

        // Full-screen ads start loading before the controller is initialised and the timer starts,
        // so requests are in flight by the time the first tick asks for a decision.
        setupFullScreenAds()
        initializeSplashController(splashConfigs)
        startSplashWithAds()
    }

    private fun validateLaunchAdConfig(splashConfigs: SplashConfigs): Boolean {
        // On a missing faLaunch, run navigates away and returns false from the whole function, so
        // fsnaBackup is not even checked.
        faLaunchConfig = splashConfigs.faLaunch ?: run {
            Logger.e(TAG, "faLaunch null → gotoNextScreen")
            gotoNextScreen()
            return false
        }

        fsnaBackupConfig = splashConfigs.fsnaBackup ?: run {
            Logger.e(TAG, "fsnaBackup null → gotoNextScreen")
            gotoNextScreen()
            return false
        }

        return true
    }

    private fun logLaunchAdConfig(splashConfigs: SplashConfigs) {
        Logger.d(TAG, "adLaunchPriority=${splashConfigs.adLaunchPriority}")
        Logger.d(TAG, "faPriorityTime=${splashConfigs.faPriorityTime}")
        Logger.d(TAG, "adLaunchTimeOut=${splashConfigs.adLaunchTimeOut}")
        Logger.d(TAG, "faId=${faLaunchConfig.id}")
        Logger.d(TAG, "fsnaIds=${fsnaBackupConfig.ids}")
    }

    private fun initializeSplashController(splashConfigs: SplashConfigs) {
        // Hands the ids, FSNA layout and options, and the priority setting to the shared
        // controller that every countdown tick queries.
        SplashIntroAdController.init(
            faId = faLaunchConfig.id,
            fsnaIds = fsnaBackupConfig.ids,
            fsnaLayout = fsnaBackupConfig.layout,
            fsnaAdTimes = fsnaBackupConfig.adTimes,
            fsnaPauseGameplay = fsnaBackupConfig.pauseGameplay,
            adLaunchPriority = splashConfigs.adLaunchPriority
        )
    }

    private fun inflateScene() {
        val splashConfigs = appOpenConfig.splashConfigs
        // splashConfigs may still be null here, because this runs before the null check;
        // fs_multi_01 is passed to resolveLayout as the default.
        val sceneLayout = ViewBindingUtil.resolveLayout(
            this,
            splashConfigs?.layoutScene,
            R.layout.fs_multi_01
        )

        // Inflated with attachToRoot false so the container's layout params apply without adding
        // the view. The old children are then removed, so the container holds exactly this scene.
        val scene = layoutInflater.inflate(sceneLayout, mBinding.sceneContainer, false)
        mBinding.sceneContainer.removeAllViews()
        mBinding.sceneContainer.addView(scene)
    }

    private fun startSplashWithoutAds(timeOutSec: Long) {
        Logger.d(TAG, "startSplashWithoutAds (timeOut=${timeOutSec}s)")
        startTime = System.currentTimeMillis()

        // Seconds to milliseconds; for example, a timeout of 5 gives a 5000 ms countdown.
        val durationMs = timeOutSec * 1000

        splashTimer = object : CountDownTimer(durationMs, TIMER_TICK_INTERVAL_MS) {
            override fun onTick(millisUntilFinished: Long) {
                val elapsed = System.currentTimeMillis() - startTime
                // Example: 2500 ms elapsed of 5000 sets the bar to 50.
                updateProgress(elapsed, durationMs)
            }

            override fun onFinish() {
                // This path's only exit: the splash moves on when the countdown ends, whatever the
                // ads have done.
                gotoNextScreen()
            }
        }.start()
    }

    private fun startSplashWithAds() {
        Logger.d(TAG, "startSplash (with ads)")
        startTime = System.currentTimeMillis()

        // The !! holds because this is reached only through handleSplashWithLaunchAd, after
        // parseConfigAndSetupFlow has already returned on a null splashConfigs.
        val splashConfigs = appOpenConfig.splashConfigs!!
        val duration = splashConfigs.adLaunchTimeOut * 1000
        // faPriorityTime is also in seconds. The window and the elapsed time are both passed to
        // decideAndShow on each tick.
        val faPriorityMs = splashConfigs.faPriorityTime * 1000

        splashTimer = object : CountDownTimer(duration, TIMER_TICK_INTERVAL_MS) {

            override fun onTick(millisUntilFinished: Long) {
                // completeProgress cancels the timer once an ad is shown; this guard also covers a
                // tick already queued at that moment.
                if (adShown) return

                val elapsed = System.currentTimeMillis() - startTime
                updateProgress(elapsed, duration)

                // The controller is asked only until it records a decision. A true result means an
                // ad was shown: the splash marks adShown and cancels this timer, and navigation
                // then comes from the ad's close callback.
                if (!SplashIntroAdController.decisionMade) {
                    val shouldShow = SplashIntroAdController.decideAndShow(
                        this@SplashActivity,
                        elapsed,
                        faPriorityMs
                    )

                    if (shouldShow) {
                        adShown = true
                        completeProgress()
                    }
                }
            }

            // At timeout with nothing shown yet, forceDecideAndShow gets one last try. If it shows
            // nothing, the splash moves on immediately.
            override fun onFinish() {
                if (adShown) return

                val finalShow = SplashIntroAdController.forceDecideAndShow(this@SplashActivity)
                if (!finalShow) {
                    gotoNextScreen()
                }
            }
        }.start()
    }

    /**
     * Example: 1200 ms elapsed of 3000 gives 40. A late tick past timeMax is capped at 100 rather
     * than overflowing the bar.
     */
    fun updateProgress(elapsed: Long, timeMax: Long) {
        val progress = (elapsed * 100f / timeMax).coerceAtMost(100f)
        mBinding.progressBar.progress = progress.toInt()
    }

    /**
     * Cancelling means neither onTick nor onFinish fires again. The bar jumps to full because the
     * countdown will no longer advance it.
     */
    fun completeProgress() {
        splashTimer?.cancel()
        splashTimer = null
        mBinding.progressBar.progress = 100
    }

    /**
     * Returns early once the intro is done, since no intro or language screen will follow to use
     * these ads.
     */
    private fun setupNativeAds() {
        if (introDone) {
            Logger.d(TAG, "Intro done → skip intro preload")
            return
        }

        val allIds = collectNativeAdIds()

        if (allIds.isEmpty()) {
            Logger.d(TAG, "No native ads to preload")
            return
        }

        Logger.d(TAG, "Splash Native preload IDs = $allIds")

        // LANGUAGE_NATIVE is the same alias passed as the "alias" extra to LanguageActivity and
        // IntroAdsActivity, so those screens receive the key these ads are preloaded under.
        val androidConfig = AndroidNAConfig(allIds)

        FullscreenNativeAdManager.setConfig(
            AdAlias.LANGUAGE_NATIVE,
            androidConfig,
            this
        )

        FullscreenNativeAdManager.preloadAll(AdAlias.LANGUAGE_NATIVE, this)
    }

    /**
     * Language ids come first, then intro page ids in plan order, and duplicates are kept. An
     * empty result skips configuration entirely.
     */
    private fun collectNativeAdIds(): List<String> {
        val allIds = mutableListOf<String>()

        collectLanguageAdIds(allIds)
        collectIntroAdIds(allIds)

        return allIds
    }

    private fun collectLanguageAdIds(allIds: MutableList<String>) {
        // The == true check treats a null languageConfigs, or a null enableScene, as disabled.
        if (appOpenConfig.languageConfigs?.enableScene == true) {
            appOpenConfig.languageConfigs?.ids?.let { languageIds ->
                Logger.d(TAG, "Add Language ads: $languageIds")
                allIds.addAll(languageIds)
            }
        }
    }

    private fun collectIntroAdIds(allIds: MutableList<String>) {
        val plans = IntroFlowManager.getSplashLoadPlans()

        for (plan in plans) {
            val page = plan.page
            val adUnitId = page.adUnitId
            val layoutAd = page.layoutAd

            // A page needs both an ad unit id and an ad layout; a page missing either is skipped
            // rather than preloaded.
            if (adUnitId.isNullOrBlank() || layoutAd.isNullOrBlank()) {
                Logger.d(
                    "INTRO_FLOW",
                    "Skip preload (no ad) | pageOrigin=${page.originIndex}"
                )
                continue
            }

            allIds.add(adUnitId)

            Logger.d(
                "INTRO_FLOW",
                "Splash preload intro ad | pageOrigin=${page.originIndex}"
            )
        }
    }

    /**
     * Order matters here: configs are set first, then callbacks are registered, then loading
     * starts, so a load that finishes quickly still reaches the callbacks.
     */
    private fun setupFullScreenAds() {
        setupFAConfig()
        setupFSNAConfig()
        setAdCallbacks()
        preloadFA()
        preloadFSNA()
    }

    private fun setupFAConfig() {
        val faConfig = AndroidNAConfig(listOf(faLaunchConfig.id))
        InterstitialAdManager.setConfig(AdAlias.SPLASH_FA, faConfig, this)
    }

    private fun setupFSNAConfig() {
        val fsnaConfig = AndroidNAConfig(fsnaBackupConfig.ids)
        FullscreenNativeAdManager.setConfig(AdAlias.SPLASH_FSNA, fsnaConfig, this)
    }

    private fun setAdCallbacks() {
        InterstitialAdManager.setCallback(AdAlias.SPLASH_FA, interstitialAdCallback)
        FullscreenNativeAdManager.setCallback(AdAlias.SPLASH_FSNA, fsnaAdCallback)
    }

    private fun preloadFA() {
        Logger.d(TAG, "Start preload FA id=${faLaunchConfig.id}")
        // The timestamp is taken just before the request event and load. The loaded and failed
        // callbacks subtract it to get latency.
        faRequestTime = System.currentTimeMillis()

        FirebaseAnalyticsManager.logEventAdRequest(
            FirebaseAnalyticsManager.AdInfo(
                adUnit = faLaunchConfig.id,
                adType = "interstitial",
                network = "admob",
                placement = "splash_fa",
                phase = "splash_launch"
            )
        )

        InterstitialAdManager.preloadOne(AdAlias.SPLASH_FA, faLaunchConfig.id, this)
    }

    private fun preloadFSNA() {
        // One timestamp covers every FSNA id, so each id's latency is measured from the same
        // instant. Example: a request at 1000 and a load at 3400 report 2400 ms.
        fsnaRequestTime = System.currentTimeMillis()

        // One request event is logged per id, then a single preloadAll loads the whole alias.
        for (id in fsnaBackupConfig.ids) {
            Logger.d(TAG, "Start preload FSNA id=$id")
            FirebaseAnalyticsManager.logEventAdRequest(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = id,
                    adType = "native",
                    network = "admob",
                    placement = "splash_fsna",
                    phase = "splash_backup"
                )
            )
        }

        FullscreenNativeAdManager.preloadAll(AdAlias.SPLASH_FSNA, this)
    }

    /**
     * Registered only in setupFullScreenAds, after validation, so faLaunchConfig is always
     * assigned by the time these callbacks compare against it.
     */
    private val interstitialAdCallback = object : InterstitialAdCallback {

        override fun onInterstitialLoaded(ad: InterstitialAdInfo) {
            Logger.d(TAG, "FA Loaded: ${ad.adUnitId}")

            // Only the configured launch id moves the controller's state; any other id under this
            // alias is only logged.
            if (ad.adUnitId == faLaunchConfig.id) {
                updateFALoadState(ad.adUnitId)
            }
        }

        override fun onInterstitialFailedToLoad(ad: InterstitialAdInfo, error: String) {
            Logger.e(TAG, "FA Failed to Load: ${ad.adUnitId} | $error")

            if (ad.adUnitId == faLaunchConfig.id) {
                SplashIntroAdController.faLoadState = SplashIntroAdController.LoadState.FAILED
                trackFALoadFailed(ad.adUnitId, error)
            }

            // Reload scheduling is requested on every failure, matching id or not, and
            // SplashIntroAdController decides whether to act.
            SplashIntroAdController.scheduleReloadIfNeeded(this@SplashActivity)
        }

        override fun onInterstitialDisplayed(ad: InterstitialAdInfo) {
            Logger.d(TAG, "FA Displayed: ${ad.adUnitId}")
            // Once a full-screen ad is on screen, the native splash controller is stopped.
            nativeSplashController?.stopFromSplash("FA_SHOWN")
            trackFADisplay(ad.adUnitId)
        }

        override fun onInterstitialOpened(ad: InterstitialAdInfo) {
            Logger.d(TAG, "FA Opened: ${ad.adUnitId}")
        }

        override fun onInterstitialClosed(ad: InterstitialAdInfo) {
            Logger.d(TAG, "FA Closed: ${ad.adUnitId}")
            trackFAClosed(ad.adUnitId)

            // A close navigates unless the activity is already gone or the ad was shown after the
            // intro.
            if (shouldNavigateAfterFAClosed()) {
                gotoNextScreen()
            }
        }

        override fun onInterstitialClicked(ad: InterstitialAdInfo) {
            Logger.d(TAG, "FA Clicked: ${ad.adUnitId}")
            trackFAClicked(ad.adUnitId)
        }

        override fun onInterstitialFailedToShow(ad: InterstitialAdInfo, error: String) {
            Logger.e(TAG, "FA Failed to Show: ${ad.adUnitId} | $error")
            trackFAShowFailed(ad.adUnitId, error)

            // The same check on a failed show lets the splash move on instead of waiting for a
            // close that will not come.
            if (shouldNavigateAfterFAClosed()) {
                gotoNextScreen()
            }
        }

        override fun onInterstitialPaidEvent(ad: InterstitialAdInfo) {
            Logger.d(TAG, "FA Paid Event: ${ad.adUnitId}")
            trackFAPaid(ad)
        }

        private fun updateFALoadState(adUnit: String) {
            val now = System.currentTimeMillis()
            SplashIntroAdController.faLoadState = SplashIntroAdController.LoadState.LOADED

            // A negative faLoadedAt means "not set yet", so only the first load time is kept and
            // later reloads do not overwrite it.
            if (SplashIntroAdController.faLoadedAt < 0) {
                SplashIntroAdController.faLoadedAt = now
            }

            val latency = now - faRequestTime
            FirebaseAnalyticsManager.logEventAdLoaded(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnit,
                    adType = "interstitial",
                    network = "admob",
                    placement = "splash_fa",
                    phase = "splash_launch",
                    latencyMs = latency
                )
            )
        }

        private fun trackFALoadFailed(adUnit: String, error: String) {
            val latency = System.currentTimeMillis() - faRequestTime
            FirebaseAnalyticsManager.logEventAdLoadFailed(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnit,
                    adType = "interstitial",
                    network = "admob",
                    placement = "splash_fa",
                    phase = "splash_launch",
                    latencyMs = latency
                ),
                error
            )
        }

        private fun trackFADisplay(adUnit: String) {
            FirebaseAnalyticsManager.logEventAdBeforeOpen(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnit,
                    adType = "interstitial",
                    network = "admob",
                    placement = "splash_fa",
                    phase = "splash_launch"
                )
            )
        }

        private fun trackFAClosed(adUnit: String) {
            FirebaseAnalyticsManager.logEventAdClosed(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnit,
                    adType = "interstitial",
                    network = "admob",
                    placement = "splash_fa",
                    phase = "splash_launch"
                )
            )
        }

        private fun trackFAClicked(adUnit: String) {
            FirebaseAnalyticsManager.logEventAdClicked(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnit,
                    adType = "interstitial",
                    network = "admob",
                    placement = "splash_fa",
                    phase = "splash_launch"
                )
            )
        }

        private fun trackFAShowFailed(adUnit: String, error: String) {
            FirebaseAnalyticsManager.logEventAdLoadFailed(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnit,
                    adType = "interstitial",
                    network = "admob",
                    placement = "splash_fa",
                    phase = "splash_launch"
                ),
                "Show failed: $error"
            )
        }

        private fun trackFAPaid(info: InterstitialAdInfo) {
            val adInfo = FirebaseAnalyticsManager.AdInfo(
                adUnit = info.adUnitId,
                adType = "interstitial",
                network = "admob",
                networkSource = info.adSource ?: "google",
                placement = "splash_fa",
                phase = "splash_launch"
            )
            // A null revenueMicros becomes 0.0, a null currency becomes "USD", and a null source
            // becomes "google". The impression is then logged as both a regular and a background
            // event.
            val adValue = FirebaseAnalyticsManager.AdValueInfo(
                revenueMicros = info.revenueMicros?.toDouble() ?: 0.0,
                currency = info.currencyCode ?: "USD",
            )
            FirebaseAnalyticsManager.logEventAdImpression(adInfo, adValue)
            FirebaseAnalyticsManager.logEventBgAdImpression(adInfo, adValue)
        }

        private fun shouldNavigateAfterFAClosed(): Boolean {
            // A finishing or destroyed splash starts no new screen.
            if (isFinishing || isDestroyed) {
                Logger.d(TAG, "SplashActivity destroyed → skip navigation")
                return false
            }

            // An FA shown after the intro does not drive splash navigation when it closes.
            if (SplashIntroAdController.faShownAfterIntro) {
                Logger.d(TAG, "FA was shown after intro → skip navigation")
                return false
            }

            return true
        }
    }

    private val fsnaAdCallback = object : FullscreenNativeAdCallback {

        override fun onFSNALoaded(ad: NativeAdInfo) {
            // A load counts only when the id is one of the configured backup ids.
            if (ad.adUnitId in fsnaBackupConfig.ids) {
                updateFSNALoadState(ad.adUnitId)
            }
        }

        override fun onFSNADisplayed(ad: NativeAdInfo) {
            trackFSNADisplay(ad.adUnitId)
            nativeSplashController?.stopFromSplash("FSNA_SHOWN")
        }

        override fun onFSNAOpened(ad: NativeAdInfo) {
            trackFSNABeforeOpen(ad.adUnitId)
        }

        override fun onFSNAClosed(ad: NativeAdInfo) {
            trackFSNAHide(ad.adUnitId)
            Logger.d(TAG, "FSNA Closed → gotoNextScreen")

            // As with the FA, a close navigates only for an ad shown during the splash, not after
            // the intro.
            if (SplashIntroAdController.fsnaShownAfterIntro) {
                Logger.d(TAG, "FSNA after-intro closed → skip navigation")
                return
            }

            gotoNextScreen()
        }

        override fun onFSNAClicked(ad: NativeAdInfo) {
            trackFSNAClicked(ad.adUnitId)
        }

        override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {
            Logger.e(TAG, "FSNA Failed to Load: $adUnit | $error")

            if (adUnit in fsnaBackupConfig.ids) {
                SplashIntroAdController.fsnaLoadState = SplashIntroAdController.LoadState.FAILED
                trackFSNALoadFailed(adUnit, error)
            }

            // Reload scheduling is requested on every FSNA failure, as with the FA.
            SplashIntroAdController.scheduleReloadIfNeeded(this@SplashActivity)
        }

        override fun onFSNAPaidImpression(info: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {
            Logger.d(TAG, "FSNA Paid Event: ${info.adUnitId}")
            trackFSNAPaid(nativeAdPaidInfo)
        }

        override fun onFSNADisplayable() {
            Logger.d(TAG, "FSNA Displayable")
        }

        private fun updateFSNALoadState(adUnit: String) {
            val now = System.currentTimeMillis()
            SplashIntroAdController.fsnaLoadState = SplashIntroAdController.LoadState.LOADED

            // Uses the same negative sentinel as the FA, keeping only the first load time.
            if (SplashIntroAdController.fsnaLoadedAt < 0) {
                SplashIntroAdController.fsnaLoadedAt = now
            }

            val latency = now - fsnaRequestTime
            FirebaseAnalyticsManager.logEventAdLoaded(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnit,
                    adType = "native",
                    network = "admob",
                    placement = "splash_fsna",
                    phase = "splash_backup",
                    latencyMs = latency
                )
            )
        }

        private fun trackFSNADisplay(adUnit: String) {
            FirebaseAnalyticsManager.logEventAdDisplay(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnit,
                    adType = "native",
                    network = "admob",
                    placement = "splash_fsna",
                    phase = "splash_backup"
                )
            )
        }

        private fun trackFSNABeforeOpen(adUnitId: String) {
            FirebaseAnalyticsManager.logEventAdBeforeOpen(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnitId,
                    adType = "native",
                    network = "admob",
                    placement = "splash_fsna",
                    phase = "splash_backup"
                )
            )
        }

        private fun trackFSNAHide(adUnitId: String) {
            FirebaseAnalyticsManager.logEventAdHide(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnitId,
                    adType = "native",
                    network = "admob",
                    placement = "splash_fsna",
                    phase = "splash_backup"
                )
            )
        }

        private fun trackFSNAClicked(adUnit: String) {
            FirebaseAnalyticsManager.logEventAdClicked(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnit,
                    adType = "native",
                    network = "admob",
                    placement = "splash_fsna",
                    phase = "splash_backup"
                )
            )
        }

        private fun trackFSNALoadFailed(adUnit: String, error: String) {
            val latency = System.currentTimeMillis() - fsnaRequestTime
            FirebaseAnalyticsManager.logEventAdLoadFailed(
                FirebaseAnalyticsManager.AdInfo(
                    adUnit = adUnit,
                    adType = "native",
                    network = "admob",
                    placement = "splash_fsna",
                    phase = "splash_backup",
                    latencyMs = latency
                ),
                error
            )
        }

        private fun trackFSNAPaid(info: NativeAdPaidInfo) {
            val adInfo = FirebaseAnalyticsManager.AdInfo(
                adUnit = info.adUnitId,
                adType = "native",
                network = "admob",
                networkSource = info.adSource ?: "google",
                placement = "splash_fsna",
                phase = "splash_backup"
            )
            val adValue = FirebaseAnalyticsManager.AdValueInfo(
                revenueMicros = info.revenueMicros.toDouble(),
                currency = info.currencyCode ?: "USD",
            )
            FirebaseAnalyticsManager.logEventAdImpression(adInfo, adValue)
            FirebaseAnalyticsManager.logEventBgAdImpression(adInfo, adValue)
        }
    }

    override fun onDestroy() {
        // A countdown left running would hold this splash and, when it ends, move on a second time
        // next to a recreated one.
        splashTimer?.cancel()
        splashTimer = null
        // Releases the lock set in lockCurrentOrientation so the orientation is no longer pinned
        // to the splash's.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        super.onDestroy()
    }

    /**
     * Stops the native splash first, then picks the first matching case: introDone, then the
     * language scene, then intro pages, else finish. Example: intro not done, language scene
     * enabled and intro pages present goes to LanguageActivity.
     */
    fun gotoNextScreen() {
        nativeSplashController?.stopFromSplash("GOTO_NEXT")

        val hasLanguage = appOpenConfig.languageConfigs?.enableScene == true
        val hasIntro = IntroFlowManager.hasIntro()

        Logger.d(
            TAG,
            "gotoNextScreen | introDone=$introDone | hasIntro=$hasIntro | language=$hasLanguage"
        )

        when {
            introDone -> handleIntroDone()
            hasLanguage -> navigateToLanguage()
            hasIntro -> navigateToIntro()
            else -> handleNoIntroNoLanguage()
        }
    }

    private fun handleIntroDone() {
        // Records the intro as done through AdsActivityBridge and finishes without starting
        // another activity.
        AdsActivityBridge.setIntroDone("", "")
        finish()
    }

    private fun navigateToLanguage() {
        Logger.d(TAG, "Go LanguageActivity")
        val intent = Intent(this, LanguageActivity::class.java)
        intent.putExtra("alias", AdAlias.LANGUAGE_NATIVE)
        // Forwards the unmodified rc_json so the next screen parses the same config.
        intent.putExtra("rc_json", this.intent.getStringExtra("rc_json"))
        startActivity(intent)
        // Set after startActivity; the intro route does not set this flag.
        SplashIntroAdController.introDone = true
        finish()
    }

    private fun navigateToIntro() {
        Logger.d(TAG, "Go IntroAdsActivity")
        val intent = Intent(this, IntroAdsActivity::class.java)
        intent.putExtra("alias", AdAlias.LANGUAGE_NATIVE)
        intent.putExtra("rc_json", this.intent.getStringExtra("rc_json"))
        startActivity(intent)
        finish()
    }

    private fun handleNoIntroNoLanguage() {
        Logger.d(TAG, "No intro, no language → Unity")
        // Same bridge call and finish as handleIntroDone, but this path also sets the controller's
        // introDone flag.
        AdsActivityBridge.setIntroDone("", "")
        SplashIntroAdController.introDone = true
        finish()
    }

    private fun lockCurrentOrientation() {
        // Back press is ignored while the splash is shown
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = Unit
        })

        val currentOrientation = resources.configuration.orientation
        // Pins the current orientation: landscape stays landscape, and any other value, including
        // undefined, maps to portrait.
        requestedOrientation = when (currentOrientation) {
            Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        Logger.d(TAG, "Orientation locked = $requestedOrientation")
    }
}
