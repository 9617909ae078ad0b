/*
 * Picks which of two splash ads to show, FA (an interstitial shown through InterstitialAdManager)
 * or FSNA (a fullscreen native ad shown through AdsActivityBridge), and then shows the other one
 * after the intro. All state lives in this process-wide singleton as mutable fields. init resets
 * the state, and load results are written into the public LoadState and loadedAt fields from
 * outside. decideAndShow is called with the elapsed time, or forceDecideAndShow on timeout; either
 * one sets decisionMade so only the first decision takes effect, and the winner is recorded in
 * splashWinner. Failed loads are retried on the main looper while the app is in the foreground and
 * the intro is not done, and tryShowAfterIntro reads splashWinner to show the ad that lost.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.interstitial.InterstitialAdInfo
import com.zalnevik.aar.ads.interstitial.InterstitialAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AdAlias
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.SplashWinner
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.splashWinner
import com.zalnevik.aar.utils.debug.Logger

object SplashIntroAdController {
    private const val TAG = "SplashIntroAdController"
    /**
     * The priority window opens this many ms before faPriorityTime; for example, faPriorityTime
     * 5000 opens the window at elapsed 3500.
     */
    private const val FA_SHOW_WINDOW_MS = 1500L
    /**
     * Delay in ms between finding a FAILED ad in scheduleReloadIfNeeded and its preload call.
     */
    private const val RELOAD_DELAY = 3000L

    enum class LoadState {
        LOADING, LOADED, FAILED
    }

    // ================================
    // App state
    // ================================
    var introDone: Boolean = false
    /**
     * Starts true, is cleared by pauseReload and set again by resumeReload; together with
     * introDone it gates every FA reload through canReload.
     */
    var isAppForeground: Boolean = true

    // ================================
    // Reload
    // ================================
    var faReloading: Boolean = false
    /**
     * True from the moment a reload is posted until its runnable runs or pauseReload clears it, so
     * repeated calls never queue a second reload for the same ad.
     */
    var fsnaReloading: Boolean = false

    // ================================
    // Load state
    // ================================
    var faLoadState: LoadState = LoadState.LOADING
    /**
     * Only FAILED triggers a reload; LOADED is never assigned in this object, so showing depends
     * on outside code writing it.
     */
    var fsnaLoadState: LoadState = LoadState.LOADING

    // ================================
    // Load timing
    // ================================
    var faLoadedAt: Long = -1L
    /**
     * -1 means not loaded. When both ads are LOADED the smaller timestamp wins and a tie goes to
     * FA.
     */
    var fsnaLoadedAt: Long = -1L

    // ================================
    // Decision
    // ================================
    var decisionMade: Boolean = false
    /**
     * The ShownSplash flags are set when an ad is picked for the splash, before its show call
     * returns. The AfterIntro flags allow at most one post-intro show per ad, and any of these
     * flags stops that ad from being reloaded.
     */
    var faShownSplash: Boolean = false
    var fsnaShownSplash: Boolean = false
    var faShownAfterIntro: Boolean = false
    var fsnaShownAfterIntro: Boolean = false

    private var faAdUnitId: String = ""
    /**
     * These lateinit lists and layout must be set by init before showFSNA, an FSNA reload or
     * tryShowAfterIntro reads them, otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var fsnaIds: List<String>
    private lateinit var fsnaLayout: String
    private lateinit var fsnaAdTimes: List<Long>
    private var fsnaPauseGameplay: Boolean = false

    /**
     * A single main-looper handler, so the reload runnables touch the state on the main thread and
     * pauseReload can drop all pending reloads at once.
     */
    private val reloadHandler = Handler(Looper.getMainLooper())

    // ⭐ Ưu tiên ads: 1=FA, 0=FSNA
    private var adLaunchPriority: Int = 1

    /**
     * Reloads are allowed only while in the foreground and before the intro has finished.
     */
    private fun canReload(): Boolean = isAppForeground && !introDone

    // =========================================================
    // INIT
    // =========================================================

    fun init(
        faId: String,
        fsnaIds: List<String>,
        fsnaLayout: String,
        fsnaAdTimes: List<Long>,
        fsnaPauseGameplay: Boolean,
        adLaunchPriority: Int = 1
    ) {
        // Configuration is stored first because the show and reload paths read these fields later.
        faAdUnitId = faId
        this.fsnaIds = fsnaIds
        this.fsnaLayout = fsnaLayout
        this.fsnaAdTimes = fsnaAdTimes
        this.fsnaPauseGameplay = fsnaPauseGameplay
        this.adLaunchPriority = adLaunchPriority

        // Every flag returns to its start value, so calling init again begins a fresh decision
        // cycle instead of keeping a previous winner or reload.
        faLoadState = LoadState.LOADING
        fsnaLoadState = LoadState.LOADING

        faLoadedAt = -1L
        fsnaLoadedAt = -1L

        faReloading = false
        fsnaReloading = false

        faShownSplash = false
        fsnaShownSplash = false
        faShownAfterIntro = false
        fsnaShownAfterIntro = false

        decisionMade = false
        introDone = false

        // Resets the shared winner that tryShowAfterIntro branches on.
        splashWinner = SplashWinner.NONE

        Logger.d(TAG, "🔥 Controller initialized with priority=$adLaunchPriority")
    }

    // =========================================================
    // FORCE SHOW (timeout case - no callback)
    // =========================================================

    /**
     * Forces showing whichever ad is loaded, the earliest loaded first.
     * Returns the show result, or false if already decided or nothing is loaded.
     */
    fun forceDecideAndShow(activity: Activity): Boolean {
        // The first decision wins; once decideAndShow or an earlier force call has decided, this
        // call shows nothing.
        if (decisionMade) {
            Logger.d("FLOW", "forceDecideAndShow: already decided")
            return false
        }

        Logger.d("FLOW", "forceDecideAndShow called")
        Logger.d("FLOW", "FA state=$faLoadState, loadedAt=$faLoadedAt")
        Logger.d("FLOW", "FSNA state=$fsnaLoadState, loadedAt=$fsnaLoadedAt")

        // Marked before the load checks, so even when nothing is loaded the splash decision is
        // closed and later decide calls return false.
        decisionMade = true

        // Force show dựa trên loadedAt (ai load trước show trước)
        if (faLoadState == LoadState.LOADED && fsnaLoadState == LoadState.LOADED) {
            Logger.d("FLOW", "Both loaded, compare: FA=$faLoadedAt vs FSNA=$fsnaLoadedAt")
            // Whichever ad loaded first is shown; for example FA at 1800 and FSNA at 1200 shows
            // FSNA, and equal times show FA.
            return if (faLoadedAt <= fsnaLoadedAt) {
                Logger.d("FLOW", "Force show FA")
                showFA(activity)
            } else {
                Logger.d("FLOW", "Force show FSNA")
                showFSNA(activity)
            }
        }

        if (faLoadState == LoadState.LOADED) {
            Logger.d("FLOW", "Force show FA (only FA loaded)")
            return showFA(activity)
        }

        if (fsnaLoadState == LoadState.LOADED) {
            Logger.d("FLOW", "Force show FSNA (only FSNA loaded)")
            return showFSNA(activity)
        }

        Logger.d("FLOW", "Nothing loaded, cannot show")
        return false
    }

    // =========================================================
    // ⭐ DECIDE AND SHOW - NORMAL FLOW
    // =========================================================

    fun decideAndShow(
        activity: Activity,
        elapsed: Long,
        faPriorityTime: Long
    ): Boolean {
        // Returns false without logging once any decision has been made, so the caller can poll
        // this repeatedly.
        if (decisionMade) return false

        // Start of the priority window, clamped at zero: faPriorityTime 5000 gives 3500, and 1000
        // gives 0, which opens the window immediately.
        val safeFAPriorityTime = (faPriorityTime - FA_SHOW_WINDOW_MS).coerceAtLeast(0L)

        Logger.d("FLOW", "decideAndShow: elapsed=$elapsed, faPriorityTime=$faPriorityTime, priority=$adLaunchPriority")
        Logger.d("FLOW", "FA state=$faLoadState, loadedAt=$faLoadedAt, shown=$faShownSplash")
        Logger.d("FLOW", "FSNA state=$fsnaLoadState, loadedAt=$fsnaLoadedAt, shown=$fsnaShownSplash")

        // ⭐ PHASE 1: Trong khoảng thời gian ưu tiên
        if (elapsed < faPriorityTime) {
            // A value of 1 prefers FA and any other value takes the FSNA branch, which uses the
            // same window bounds.
            if (adLaunchPriority == 1) {
                // FA ưu tiên - BẮT ĐẦU HIỆN FA từ (FA_PRIORITY - 1.5s)
                if (elapsed >= safeFAPriorityTime &&
                    faLoadState == LoadState.LOADED &&
                    !faShownSplash) {
                    Logger.d("FLOW", "PHASE 1: Show FA (priority=1, in priority window)")
                    decisionMade = true
                    return showFA(activity)
                }
                Logger.d("FLOW", "PHASE 1: Waiting for FA... (elapsed=$elapsed < window=$safeFAPriorityTime)")
                // Before faPriorityTime only the preferred ad can be shown, even if the other one
                // is loaded; decisionMade stays false so a later call can still decide.
                return false
            } else {
                // FSNA ưu tiên
                if (elapsed >= safeFAPriorityTime &&
                    fsnaLoadState == LoadState.LOADED &&
                    !fsnaShownSplash) {
                    Logger.d("FLOW", "PHASE 1: Show FSNA (priority=0, in priority window)")
                    decisionMade = true
                    return showFSNA(activity)
                }
                Logger.d("FLOW", "PHASE 1: Waiting for FSNA... (elapsed=$elapsed < window=$safeFAPriorityTime)")
                return false
            }
        }

        // ⭐ PHASE 2: Sau FA_PRIORITY_TIME
        Logger.d("FLOW", "PHASE 2: After priority time, fair decision")
        // From faPriorityTime on, this single call closes the decision, whether or not anything is
        // shown.
        decisionMade = true

        // So sánh theo thời gian load
        if (faLoadState == LoadState.LOADED && fsnaLoadState == LoadState.LOADED) {
            Logger.d("FLOW", "Both loaded, compare time: FA=$faLoadedAt vs FSNA=$fsnaLoadedAt")
            // Same rule as the forced path: the earlier loadedAt wins, and a tie shows FA.
            return if (faLoadedAt <= fsnaLoadedAt) {
                Logger.d("FLOW", "Show FA (loaded first)")
                showFA(activity)
            } else {
                Logger.d("FLOW", "Show FSNA (loaded first)")
                showFSNA(activity)
            }
        }

        if (faLoadState == LoadState.LOADED) {
            Logger.d("FLOW", "Only FA loaded, show FA")
            return showFA(activity)
        }

        if (fsnaLoadState == LoadState.LOADED) {
            Logger.d("FLOW", "Only FSNA loaded, show FSNA")
            return showFSNA(activity)
        }

        Logger.d("FLOW", "Nothing loaded, return false")
        return false
    }

    // =========================================================
    // SHOW
    // =========================================================

    private fun showFA(activity: Activity): Boolean {
        // Flag and winner are recorded before the show call, so they stay set even when show
        // returns false, and FA is then never rescheduled for reload.
        faShownSplash = true
        splashWinner = SplashWinner.FA

        // Only the ad unit id is passed; every other InterstitialAdInfo field is null.
        val success = InterstitialAdManager.show(
            AdAlias.SPLASH_FA,
            activity,
            InterstitialAdInfo(faAdUnitId, null, null, null, null, null, null, null, null, null, null, null, null)
        )

        if (success) {
            Logger.d(TAG, "FA shown successfully")
        } else {
            Logger.e(TAG, "FA show failed")
        }

        return success
    }

    private fun showFSNA(activity: Activity): Boolean {
        fsnaShownSplash = true
        splashWinner = SplashWinner.FSNA

        // Display time is the first entry of fsnaAdTimes, or 5 when the list is empty, converted
        // to Int; orientation comes from the current configuration.
        AdsActivityBridge.showSingleAd(
            activity = activity,
            aliasAdType = AdAlias.SPLASH_FSNA,
            layout = fsnaLayout,
            adTime = (fsnaAdTimes.firstOrNull() ?: 5L).toInt(),
            orientation = if (activity.isLandscape()) "landscape" else "portrait"
        )
        // Always reports success, since the bridge call returns no result to check.
        return true
    }

    // =========================================================
    // RELOAD
    // =========================================================

    fun scheduleReloadIfNeeded(activity: Activity) {

        // Exits at once when in the background or after the intro, before any flag is touched.
        if (!canReload()) {
            Logger.d("FLOW", "Reload paused (background or intro done)")
            return
        }

        if (introDone) {
            Logger.d("FLOW", "Stop reload: intro done")
            return
        }

        // FA
        if (
            faLoadState == LoadState.FAILED &&
            !faReloading &&
            !faShownSplash &&
            !faShownAfterIntro
        ) {
            // Flag set before posting so that calls made during the 3 s delay skip this block.
            faReloading = true
            Logger.d("FLOW", "Schedule reload FA in 3s")

            // The runnable checks again when it runs, because the app may have gone to the
            // background or the intro may have finished during the delay.
            reloadHandler.postDelayed({
                if (!canReload()) {
                    Logger.d("FLOW", "Skip reload (background or intro done)")
                    return@postDelayed
                }
                if (introDone) return@postDelayed

                Logger.d("FLOW", "Reload FA now")

                // Setting LOADING and clearing the flag lets a later FAILED result from this
                // preload qualify for another round on the next scheduleReloadIfNeeded call.
                faLoadState = LoadState.LOADING
                faReloading = false

                InterstitialAdManager.preloadOne(
                    AdAlias.SPLASH_FA,
                    faAdUnitId,
                    activity
                )

            }, RELOAD_DELAY)
        }

        // FSNA
        if (
            fsnaLoadState == LoadState.FAILED &&
            !fsnaReloading &&
            !fsnaShownSplash &&
            !fsnaShownAfterIntro
        ) {
            fsnaReloading = true
            Logger.d("FLOW", "Schedule reload FSNA in 3s")

            // This runnable checks only introDone; a pending FSNA reload is cancelled when
            // backgrounded because pauseReload removes every callback.
            reloadHandler.postDelayed({
                if (introDone) return@postDelayed
                Logger.d("FLOW", "Reload FSNA now")

                fsnaLoadState = LoadState.LOADING
                fsnaReloading = false

                // One preload is started for each id in fsnaIds, under the same SPLASH_FSNA alias.
                fsnaIds.forEach { id ->
                    FullscreenNativeAdManager.preloadOne(
                        AdAlias.SPLASH_FSNA,
                        id,
                        activity
                    )
                }

            }, RELOAD_DELAY)
        }
    }

    // =========================================================
    // PAUSE / RESUME
    // =========================================================
    fun pauseReload() {
        Logger.d("FLOW", "⏸ Pause reload")
        isAppForeground = false
        // Removes every pending reload runnable. The reloading flags are cleared too, otherwise
        // resumeReload would see them set and never reschedule.
        reloadHandler.removeCallbacksAndMessages(null)
        faReloading = false
        fsnaReloading = false
    }

    fun resumeReload(activity: Activity) {
        Logger.d("FLOW", "▶Resume reload")
        // Foreground must be set before scheduling, since canReload reads it.
        isAppForeground = true
        scheduleReloadIfNeeded(activity)
    }

    // =========================================================
    // AFTER INTRO SHOW
    // =========================================================

    fun tryShowAfterIntro(activity: Activity) {
        // Shows the ad that lost the splash, and only if it is loaded and not yet shown after the
        // intro; each AfterIntro flag is set before its show call.
        when (splashWinner) {
            SplashWinner.FA -> {
                if (!fsnaShownAfterIntro && fsnaLoadState == LoadState.LOADED) {
                    Logger.d("FLOW", "AfterIntro show FSNA (FA won splash)")
                    fsnaShownAfterIntro = true
                    AdsActivityBridge.showSingleAd(
                        activity = activity,
                        aliasAdType = AdAlias.SPLASH_FSNA,
                        layout = fsnaLayout,
                        adTime = (fsnaAdTimes.firstOrNull() ?: 5L).toInt(),
                        orientation = if (activity.isLandscape() ) "landscape" else "portrait"
                    )
                }
            }

            SplashWinner.FSNA -> {
                if (!faShownAfterIntro && faLoadState == LoadState.LOADED) {
                    Logger.d("FLOW", "AfterIntro show FA (FSNA won splash)")
                    faShownAfterIntro = true
                    InterstitialAdManager.show(
                        AdAlias.SPLASH_FA,
                        activity,
                        InterstitialAdInfo(faAdUnitId, null, null, null, null, null, null, null, null, null, null, null, null)
                    )
                }
            }

            SplashWinner.NONE -> {
                // When no winner was recorded, which can happen if a decision found nothing
                // loaded, FA is tried first and FSNA only if FA cannot be shown, so at most one ad
                // appears.
                if (!faShownSplash && !fsnaShownSplash) {
                    if (faLoadState == LoadState.LOADED && !faShownAfterIntro) {
                        Logger.d("FLOW", "TH4 AfterIntro show FA")
                        faShownAfterIntro = true
                        InterstitialAdManager.show(
                            AdAlias.SPLASH_FA,
                            activity,
                            InterstitialAdInfo(faAdUnitId, null, null, null, null, null, null, null, null, null, null, null, null)
                        )
                    } else if (fsnaLoadState == LoadState.LOADED && !fsnaShownAfterIntro) {
                        Logger.d("FLOW", "TH4 AfterIntro show FSNA")
                        fsnaShownAfterIntro = true
                        AdsActivityBridge.showSingleAd(
                            activity = activity,
                            aliasAdType = AdAlias.SPLASH_FSNA,
                            layout = fsnaLayout,
                            adTime = (fsnaAdTimes.firstOrNull() ?: 5L).toInt(),
                            orientation = if (activity.isLandscape() ) "landscape" else "portrait"
                        )
                    }
                }
            }
        }
    }

    // =========================================================
    // HELPER
    // =========================================================

    private fun Activity.isLandscape(): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    private fun Activity.isPortrait(): Boolean =
        resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
