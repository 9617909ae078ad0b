/*
 * Shows native ads in a small panel window laid over one tracked activity, cycling through the
 * configured ad units in turn. The start methods turn a screen-ratio position into dp offsets and
 * save all display settings. They then either begin a fresh session or resume a paused one.
 * showNext picks the next unit and takes its preloaded ad from OverlayPopupNativeAdManager, or
 * uses a demo view in DEBUG. showAd then inflates the layout, sets up the countdown and close
 * button, adds or refills the window, and schedules the preload and reload timers. The flags
 * isRunning, isPaused and isForeground gate every posted task. Activity lifecycle callbacks pause
 * these timers, resume them, or stop everything.
 */
package com.zalnevik.aar.ads.nativead.overlaypopup

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * OverlayPopupDisplayer
 * Renderer class that displays Native Ads on the screen via a WindowManager overlay.
 * Instance-based (one instance per alias).
 */
class OverlayPopupDisplayer(
    private val app: Application,
    private val alias: String
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "OverlayPopupDisplayer"

        // Delay before the next ad is shown after an overlay add failure
        private const val SCHEDULE_NEXT_DELAY_MS = 100L

        private const val AUTO_CLOSE_DELAY_MS = 500L

        // Time to preload the next ad before the reload fires
        private const val PRELOAD_LEAD_TIME_MS = 3000L

        // Layout orientation constant
        private const val LAYOUT_ORIENTATION_AUTO = "auto"

        /**
         * One countdown tick per second; each tick takes exactly one from
         * countdownRemainingSeconds, so the displayed number counts seconds.
         */
        private const val COUNTDOWN_INTERVAL_MS = 1000L
    }

    // ==================== STATE VARIABLES ====================

    private var callback: OverlayPopupNativeAdCallback? = null
    /**
     * Retry task posted by scheduleNext after a failed window add; pauseRuntimeTimers and
     * pauseRotation drop it without reposting.
     */
    private var runnable: Runnable? = null

    /**
     * Only events for this activity are acted on by the lifecycle callbacks; it is replaced on
     * each start call and nulled when it is destroyed.
     */
    private var currentActivity: Activity? = null
    /**
     * Display settings saved by startInternal so reloads, resumes and timers reuse them. timeShow
     * and timeReload are seconds. xDp and yDp are offsets from the start and bottom edges, because
     * the window uses START|BOTTOM gravity.
     */
    private var layoutNameGlobal: String = ""
    private var timeShowGlobal: Long = 0L
    private var timeReloadGlobal: Long = 0L
    private var xDpGlobal: Float = 0f
    private var yDpGlobal: Float = 0f
    /**
     * True: a close button appears once the countdown ends. False: the overlay hides itself when
     * the countdown ends.
     */
    private var manualCloseMode: Boolean = false
    private var widthDpGlobal: Float = 0f
    private var heightDpGlobal: Float = 0f

    // Overlay container
    private var overlayContainer: FrameLayout? = null

    // Current ad tracking
    private var currentAd: NativeAd? = null
    /**
     * Set only when a preloaded ad is taken from the cache. The displayed, clicked, paid and
     * closed callbacks fire only while it is non-null, so in DEBUG, where showNext clears it and
     * shows a null ad, none of them fire.
     */
    private var currentNativeAdInfo: NativeAdInfo? = null

    // Rotation index
    private var currentIndex: Int = 0

    // Current ad unit being displayed
    private var currentAdUnit: String? = null

    // Auto-close time (0 = disabled, user must manually close)
    private var timeAutoCloseGlobal: Long = 0L

    // Running state and pause state
    private var isRunning: Boolean = false
    /**
     * Set by hide and closeOverlay, cleared by the next start call. It is separate from
     * isForeground, which follows the activity lifecycle.
     */
    private var isPaused: Boolean = false

    // Handlers for async operations
    private var handler: Handler? = null
    /**
     * Carries both the preload and the reload task, so one removeCallbacksAndMessages(null)
     * cancels both.
     */
    private var reloadHandler: Handler? = null
    private var reloadRunnable: Runnable? = null
    private var preloadRunnable: Runnable? = null

    /**
     * Unit whose display armed the reload timer; resumeReloadTimer does nothing while it is null.
     */
    private var reloadAdUnit: String? = null
    /**
     * Due times use SystemClock.uptimeMillis, the same clock Handler.postDelayed uses.
     * preloadDueAtMs stays 0 when autoReload is off.
     */
    private var reloadDueAtMs: Long = 0L
    private var preloadDueAtMs: Long = 0L
    /**
     * Delays left at the last lifecycle pause, reposted on resume. Example: a 30 s reload paused
     * 12 s in leaves 18000 ms.
     */
    private var remainingReloadDelayMs: Long = 0L
    private var remainingPreloadDelayMs: Long = 0L

    /**
     * Countdown state lives outside the tick task so a lifecycle pause can stop the tick and a
     * resume can continue from the same second.
     */
    private var countdownHandler: Handler? = null
    private var countdownRunnable: Runnable? = null
    private var countdownRemainingSeconds: Int = 0
    private var countdownCloseButton: View? = null
    private var countdownTextView: TextView? = null
    private var countdownMode = CountdownMode.NONE
    /**
     * countdownIsRunning is true while a tick is posted. countdownIsFinished is true once the end
     * action has run, and blocks any restart until clearCountdownHandler resets it.
     */
    private var countdownIsRunning = false
    private var countdownIsFinished = false

    // Lifecycle state
    private var isForeground: Boolean = true
    /**
     * Recorded on pause and read on resume. It tells a window the system removed while paused,
     * which must be shown again, apart from a window that was never up.
     */
    private var wasOverlayVisibleBeforePause: Boolean = false

    /**
     * Read from the manager on every access, so config changes take effect at the next read. A
     * missing config yields an empty id list, which makes showNext log and return.
     */
    private val config: AndroidNAConfig
        get() = OverlayPopupNativeAdManager.getConfig(alias) ?: AndroidNAConfig(emptyList())

    init {
        // Registration lasts until unregister is called.
        app.registerActivityLifecycleCallbacks(this)
        Logger.d(TAG, "INIT | alias=$alias | Lifecycle callbacks registered")
    }

    /**
     * Holds a single listener; a second call replaces the first.
     */
    fun setCallback(callback: OverlayPopupNativeAdCallback) {
        this.callback = callback
    }

    // ==================== PUBLIC API ====================

    // Position is given as screen ratios
    fun startManualClose(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xRatio: Float,
        yRatio: Float,
        widthDp: Float,
        heightDp: Float
    ) {
        Logger.d(TAG, "API CALL: startManualClose | layout=$layoutName | timeShow=${timeShow}s | timeReload=${timeReload}s | xRatio=$xRatio | yRatio=$yRatio | size=${widthDp}x${heightDp}dp")
        // manualClose=true. timeAutoClose keeps its default of 0, so scheduleAutoCloseIfNeeded
        // posts nothing on this path.
        startInternalWithRatio(activity, layoutName, timeShow, timeReload, xRatio, yRatio, true, widthDp, heightDp)
    }

    // Position is given as screen ratios
    fun startAutoClose(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xRatio: Float,
        yRatio: Float,
        widthDp: Float,
        heightDp: Float
    ) {
        Logger.d(TAG, "API CALL: startAutoClose | layout=$layoutName | timeShow=${timeShow}s | timeReload=${timeReload}s | xRatio=$xRatio | yRatio=$yRatio | size=${widthDp}x${heightDp}dp")
        // manualClose=false: when the countdown ends, the overlay hides and onONAPopupClosed
        // fires.
        startInternalWithRatio(activity, layoutName, timeShow, timeReload, xRatio, yRatio, false, widthDp, heightDp)
    }

    // Hide overlay and pause rotation; a later start resumes it
    fun closeOverlay() {
        Logger.d(TAG, "API CALL: closeOverlay | Just hide overlay, no stop")

        // isPaused is set first so that a showAd block already queued on the UI thread sees it and
        // aborts. pauseRotation then drops every timer, the reload unit and the countdown, before
        // the window is removed. The current ad is kept, so a later start can show it again
        // through resumeFromPause.
        isPaused = true
        pauseRotation()
        hideOverlay()

        // Fires whenever ad info exists, even if no window was on screen.
        currentNativeAdInfo?.let { info ->
            callback?.onONAPopupClosed(info)
        }

        Logger.d(TAG, "CLOSE COMPLETE | Overlay hidden, can resume later")
    }

    // Pause overlay; a later start resumes it
    fun hide() {
        Logger.d(TAG, "API CALL: hide | Pausing overlay (can resume)")

        // Behaves exactly like closeOverlay: pause flag, timers and countdown cleared, window
        // removed, closed callback.
        isPaused = true
        pauseRotation()
        hideOverlay()

        currentNativeAdInfo?.let { info ->
            callback?.onONAPopupClosed(info)
        }

        Logger.d(TAG, "HIDE COMPLETE | isPaused=true | isRunning=$isRunning")
    }

    fun stop() {
        Logger.d(TAG, "API CALL: stop | alias=$alias | Cleaning up all resources")
        // With isRunning false, the next start goes through startFresh, which resets the rotation
        // index to 0. The current ad is destroyed, unlike in hide.
        isRunning = false
        isPaused = false
        pauseRotation()
        hideOverlay()
        cleanupCurrentAd()
        Logger.d(TAG, "STOP COMPLETE | alias=$alias | All resources cleaned")
    }

    fun unregister() {
        Logger.d(TAG, "API CALL: unregister | Removing lifecycle callbacks")
        // Lifecycle callbacks stay unregistered afterwards, so activity pause, resume and destroy
        // no longer affect this instance; stop is not called here.
        app.unregisterActivityLifecycleCallbacks(this)
        Logger.d(TAG, "UNREGISTERED | Lifecycle callbacks removed")
    }

    // ==================== LIFECYCLE CALLBACKS ====================

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}

    /**
     * Covers three cases when the session is active. If the window is still attached, only the
     * timers resume. If the window was up before the pause but is gone now, the same ad is rebuilt
     * into a new window. Otherwise the next unit is shown.
     */
    override fun onActivityResumed(activity: Activity) {
        if (activity == currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityResumed | isRunning=$isRunning | wasOverlayVisible=$wasOverlayVisibleBeforePause")

            isForeground = true

            if (isRunning && !isPaused) {
                if (overlayContainer != null) {
                    wasOverlayVisibleBeforePause = false
                    Logger.d(TAG, "RESUMED | Overlay still attached, resuming timers only")
                    resumeRuntimeTimers()
                } else if (wasOverlayVisibleBeforePause) {
                    wasOverlayVisibleBeforePause = false
                    Logger.d(TAG, "RESUMED | Overlay was removed by system, re-showing current ad")
                    // currentAdUnit is null after a load failure or destroyCurrentAd, so nothing
                    // is shown in that case.
                    val currentAdUnit = currentAdUnit ?: return
                    showAd(currentAd, currentAdUnit, xDpGlobal, yDpGlobal)
                } else {
                    Logger.d(TAG, "RESUMED | No overlay before pause, triggering showNext()")
                    showNext()
                }
            }
        }
    }

    /**
     * The window stays attached; only timers stop. isForeground=false also makes any task that
     * still runs a no-op.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity == currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityPaused | Pausing runtime timers, keeping overlay attached")
            wasOverlayVisibleBeforePause = overlayContainer != null
            isForeground = false
            pauseRuntimeTimers()
            Logger.d(TAG, "PAUSED STATE | isForeground=false | wasOverlayVisible=$wasOverlayVisibleBeforePause")
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Lifecycle callbacks run on the main thread, so runOnUiThread inside stop's hideOverlay runs
     * at once. The window removal therefore still sees currentActivity before it is nulled here.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity == currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityDestroyed | Calling stop()")
            stop()
            currentActivity = null
        }
    }

    // ==================== INTERNAL: START LOGIC ====================

    private fun startInternalWithRatio(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xRatio: Float,
        yRatio: Float,
        manualClose: Boolean,
        widthDp: Float,
        heightDp: Float,
        timeAutoClose: Long = 0L
    ) {
        Logger.d(TAG, "START WITH RATIO | xRatio=$xRatio | yRatio=$yRatio | manualClose=$manualClose | timeShow=${timeShow}s | timeReload=${timeReload}s")

        val (calculatedXDp, calculatedYDp) = calculatePositionFromRatio(activity, xRatio, yRatio, widthDp, heightDp)

        Logger.d(TAG, "POSITION CALCULATED | xDp=$calculatedXDp | yDp=$calculatedYDp")

        startInternal(activity, layoutName, timeShow, timeReload, calculatedXDp, calculatedYDp, manualClose, widthDp, heightDp, timeAutoClose)
    }

    /**
     * Treats the ratios as the overlay's centre and returns its start/bottom corner in dp.
     * Example: density 2, screen 1080x2400 px, size 300x250 dp, ratios 0.5 and 0.2. That gives
     * size 600x500 px and target (540, 480) px, so the corner is (240, 230) px, or (120, 115) dp.
     * The result is not clamped, so it can be negative near an edge.
     */
    private fun calculatePositionFromRatio(
        activity: Activity,
        xRatio: Float,
        yRatio: Float,
        widthDp: Float,
        heightDp: Float
    ): Pair<Float, Float> {
        val density = activity.resources.displayMetrics.density
        val screenWidthPx = activity.resources.displayMetrics.widthPixels
        val screenHeightPx = activity.resources.displayMetrics.heightPixels

        val sizeWidthPx = (widthDp * density).toInt()
        val sizeHeightPx = (heightDp * density).toInt()

        val targetX = screenWidthPx * xRatio
        val targetY = screenHeightPx * yRatio

        // Subtracting half the size centres the overlay on the target point.
        val startXPx = targetX - (sizeWidthPx / 2f)
        val startYPx = targetY - (sizeHeightPx / 2f)

        val startXDp = startXPx / density
        val startYDp = startYPx / density

        Logger.d(TAG, "POSITION CALCULATION | screen=${screenWidthPx}x${screenHeightPx}px | overlay=${sizeWidthPx}x${sizeHeightPx}px | result=${startXDp}x${startYDp}dp")

        return Pair(startXDp, startYDp)
    }

    /**
     * Settings are overwritten even when the session is already running. That branch does not
     * redraw, so new values apply only at the next showAd. A new position also never moves an
     * existing window, because updateExistingOverlay keeps its layout params.
     */
    private fun startInternal(
        activity: Activity,
        layoutName: String,
        timeShow: Long,
        timeReload: Long,
        xDp: Float,
        yDp: Float,
        manualClose: Boolean,
        widthDp: Float,
        heightDp: Float,
        timeAutoClose: Long = 0L
    ) {
        Logger.d(TAG, "START INTERNAL | layout=$layoutName | timeShow=${timeShow}s | timeReload=${timeReload}s | position=${xDp}x${yDp}dp | size=${widthDp}x${heightDp}dp")

        Logger.d(TAG, "CURRENT STATE | isRunning=$isRunning | isPaused=$isPaused")

        // A newly tracked activity starts as foreground, as the first one does; the pause of the
        // previous one does not carry over.
        if (activity != currentActivity) isForeground = true
        currentActivity = activity
        layoutNameGlobal = layoutName
        timeShowGlobal = timeShow
        timeReloadGlobal = timeReload
        xDpGlobal = xDp
        yDpGlobal = yDp
        manualCloseMode = manualClose
        timeAutoCloseGlobal = timeAutoClose
        widthDpGlobal = widthDp
        heightDpGlobal = heightDp

        // Paused session: resume it. Stopped session: start fresh. Running, unpaused session: keep
        // going untouched.
        when {
            isRunning && isPaused -> {
                Logger.d(TAG, "RESUME FROM PAUSE | hasCurrentAd=${currentAd != null}")
                resumeFromPause()
            }
            !isRunning -> {
                Logger.d(TAG, "START FRESH | Initializing new session")
                startFresh()
            }
            else -> {
                Logger.d(TAG, "ALREADY RUNNING | No action needed")
            }
        }
    }

    /**
     * hide and closeOverlay keep currentAd, so a resume reuses it. Outside DEBUG a missing ad goes
     * to showNext instead. In DEBUG a null ad is expected, and the demo view is rebuilt.
     */
    private fun resumeFromPause() {
        isPaused = false
        Logger.d(TAG, "RESUMING | isPaused=false | hasCurrentAd=${currentAd != null}")

        if (currentAd == null && AdsActivityBridge.environment != Environment.DEBUG) {
            Logger.d(TAG, "NO CURRENT AD | Triggering showNext()")
            showNext()
        } else {
            Logger.d(TAG, "SHOWING EXISTING AD | Reusing current ad")
            // The "resume" fallback is only the unit name passed on when none was recorded.
            showAd(currentAd, currentAdUnit ?: "resume", xDpGlobal, yDpGlobal)
        }
    }

    /**
     * Called only when isRunning is false, so rotation always restarts at ids[0].
     */
    private fun startFresh() {
        isRunning = true
        isPaused = false
        currentIndex = 0
        Logger.d(TAG, "FRESH START | isRunning=true | isPaused=false | currentIndex=0")
        showNext()
    }

    // ==================== CORE LOGIC: SHOW NEXT ====================

    private fun showNext() {
        Logger.d(TAG, "SHOW NEXT START | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")

        if (!canProceedWithDisplay()) {
            Logger.w(TAG, "SHOW NEXT ABORTED | Cannot proceed with display")
            return
        }

        val activity = currentActivity ?: run {
            Logger.w(TAG, "SHOW NEXT ABORTED | No current activity")
            return
        }

        if (config.ids.isEmpty()) {
            Logger.e(TAG, "SHOW NEXT FAILED | No ad units configured")
            return
        }

        destroyCurrentAd()

        val adUnitId = getNextAdUnit()
        Logger.d(TAG, "AD UNIT SELECTED | adUnit=$adUnitId | index=$currentIndex/${config.ids.size}")

        if (AdsActivityBridge.environment == Environment.DEBUG) {
            Logger.d(TAG, "DEBUG MODE | Showing debug ad")
            showAd(null, adUnitId, xDpGlobal, yDpGlobal)
        } else {
            loadAndShowAd(activity, adUnitId)
        }
    }

    /**
     * All three must hold: session started, activity in the foreground, not hidden by the caller.
     */
    private fun canProceedWithDisplay(): Boolean {
        val canProceed = isRunning && isForeground && !isPaused
        if (!canProceed) {
            Logger.d(TAG, "CANNOT PROCEED | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
        }
        return canProceed
    }

    /**
     * Round-robin over config.ids. With three ids, successive calls return ids[0], ids[1], ids[2],
     * ids[0]. An index past a config that has since shrunk wraps around. The chosen unit is also
     * recorded as currentAdUnit.
     */
    private fun getNextAdUnit(): String {
        val ids = config.ids
        val adUnitId = ids[currentIndex % ids.size]
        // Example with three ids and currentIndex 5: 5 % 3 = 2 selects ids[2], and the stored
        // index becomes (2 + 1) % 3 = 0.
        currentIndex = (currentIndex % ids.size + 1) % ids.size
        currentAdUnit = adUnitId
        return adUnitId
    }

    /**
     * Shows only ads the manager has already preloaded; no load request is made here. Both the ad
     * and its info must be cached. The entry is removed from the cache once taken.
     */
    private fun loadAndShowAd(activity: Activity, adUnitId: String) {
        val cachedAd = OverlayPopupNativeAdManager.getPreloadedAd(alias, adUnitId)
        val cachedInfo = OverlayPopupNativeAdManager.getPreloadedAdModel(alias, adUnitId)

        if (cachedAd != null && cachedInfo != null) {
            Logger.d(TAG, "PRELOADED AD FOUND | Using cached ad for adUnit=$adUnitId")
            currentAd = cachedAd
            currentNativeAdInfo = cachedInfo

            OverlayPopupNativeAdManager.removeFromCache(alias, adUnitId)

            showAd(cachedAd, adUnitId, xDpGlobal, yDpGlobal)
            return
        }

        Logger.w(TAG, "NO PRELOADED AD | adUnit=$adUnitId")
        // -1 marks a missing preload rather than an SDK load error code.
        handleAdLoadFailure(adUnitId, -1, "Ad not preloaded")
    }

    /**
     * Removes any window and the previous ad, then reports the failure. Nothing is rescheduled
     * here, so rotation waits for a start call or an activity resume to call showNext again.
     */
    private fun handleAdLoadFailure(adUnitId: String, errorCode: Int, error: String) {
        Logger.e(TAG, "AD LOAD FAILURE | adUnit=$adUnitId | error=$error")

        hideOverlay()
        destroyCurrentAd()

        callback?.onONAPopupFailedToLoad(adUnitId, errorCode, error)
    }

    // ==================== SHOW AD ON SCREEN ====================

    private fun showAd(nativeAd: NativeAd?, adUnit: String, xDp: Float, yDp: Float) {
        Logger.d(TAG, "SHOW AD START | adUnit=$adUnit | position=${xDp}x${yDp}dp | isRunning=$isRunning | isPaused=$isPaused")

        // Checked before posting and again inside the UI block, because hide or stop can run
        // between the post and its execution.
        if (!isRunning || isPaused) {
            Logger.w(TAG, "SHOW AD ABORTED | isRunning=$isRunning | isPaused=$isPaused")
            return
        }

        val activity = currentActivity ?: run {
            Logger.w(TAG, "SHOW AD ABORTED | No current activity")
            return
        }

        activity.runOnUiThread {
            if (!isRunning || isPaused) {
                Logger.w(TAG, "SHOW AD ABORTED IN UI THREAD | isRunning=$isRunning | isPaused=$isPaused")
                return@runOnUiThread
            }

            Logger.d(TAG, "CREATING AD VIEW | layout=$layoutNameGlobal")

            val adView = createAdView(activity, nativeAd) ?: run {
                Logger.e(TAG, "AD VIEW CREATION FAILED | Cannot create ad view")
                return@runOnUiThread
            }

            Logger.d(TAG, "AD VIEW CREATED | Setting up close controls")
            // Close controls are set up before the view is shown. This replaces the previous ad's
            // countdown and cancels its pending ticks.
            setupCloseControls(adView)

            Logger.d(TAG, "DISPLAYING IN OVERLAY | position=${xDp}x${yDp}dp")
            displayAdInOverlay(activity, adView, xDp, yDp)

            // Arms the reload even when this showing reuses an existing ad.
            scheduleAutoReload(adUnit)
        }
    }

    /**
     * The layout root must be a NativeAdView or null is returned. Inflating with a null parent
     * leaves the view without layout params. Outside DEBUG a null ad leaves the view unbound.
     */
    private fun createAdView(activity: Activity, nativeAd: NativeAd?): NativeAdView? {
        Logger.d(TAG, "CREATE AD VIEW | layout=$layoutNameGlobal")

        val layoutResId = AdsActivityBridge.resolveLayout(activity, layoutNameGlobal, LAYOUT_ORIENTATION_AUTO)
        val inflatedView = LayoutInflater.from(activity).inflate(layoutResId, null)

        val adView = inflatedView as? NativeAdView ?: run {
            Logger.e(TAG, "INFLATE FAILED | layout=$layoutNameGlobal | resId=$layoutResId")
            return null
        }

        Logger.d(TAG, "LAYOUT INFLATED | resId=$layoutResId | environment=${AdsActivityBridge.environment}")

        // Adapt to environment
        when (AdsActivityBridge.environment) {
            Environment.DEBUG -> {
                setupDebugAdView(adView)
                Logger.d(TAG, "DEBUG VIEW SETUP COMPLETE")
            }
            else -> {
                nativeAd?.let { ad ->
                    bindRealAd(activity, adView, ad)
                    setupProductionAdTracking(adView, ad)
                    Logger.d(TAG, "REAL AD BOUND AND TRACKED")
                }
            }
        }

        return adView
    }

    /**
     * Both views are optional; a layout without them is left as inflated.
     */
    private fun setupDebugAdView(adView: NativeAdView) {
        Logger.d(TAG, "SETUP DEBUG AD VIEW | Hiding media, showing demo image")
        adView.findViewById<View?>(R.id.ad_media)?.let { mediaView ->
            mediaView.visibility = View.GONE
        }

        adView.findViewById<ImageView?>(R.id.img_view_demo)?.let { demoImageView ->
            demoImageView.visibility = View.VISIBLE
            demoImageView.setImageResource(R.drawable.ad_png)
        }
    }

    private fun bindRealAd(activity: Activity, adView: NativeAdView, ad: NativeAd) {
        Logger.d(TAG, "BIND REAL AD | Using NativeAdViewBinderUniversal")
        NativeAdViewBinderUniversal.bind(activity, adView, ad)
    }

    // Track ad lifecycle events for production
    private fun setupProductionAdTracking(adView: NativeAdView, nativeAd: NativeAd) {
        // Track view as impression
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Per-view flag, so re-attaching the same view reports no second impression.
            private var hasTrackedImpression = false

            override fun onViewAttachedToWindow(v: View) {
                if (!hasTrackedImpression) {
                    hasTrackedImpression = true

                    // Notify that ad is displayed (impression)
                    Handler(Looper.getMainLooper()).postDelayed({
                        currentNativeAdInfo?.let { info ->
                            callback?.onONAPopupDisplayed(info)
                            Logger.d(TAG, "Ad impression tracked: ${info.adUnitId}")
                        }
                    }, 100)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })

        // Track paid events for revenue tracking
        nativeAd.setOnPaidEventListener { adValue ->
            currentNativeAdInfo?.let { info ->
                val responseInfo = nativeAd.responseInfo
                val adapterInfo = responseInfo?.loadedAdapterResponseInfo
                val paidInfo = NativeAdPaidInfo(
                    info.adUnitId,
                    adValue.valueMicros,
                    adValue.currencyCode,
                    adapterInfo?.adapterClassName,
                    adapterInfo?.adSourceName,
                    responseInfo?.responseId
                )

                callback?.onONAPopupPaidImpression(info, paidInfo)
                Logger.d(TAG, "Paid impression tracked: ${info.adUnitId}, revenue: ${adValue.valueMicros} ${adValue.currencyCode}")
            }
        }

        // Track clicks
        trackAdClicks(adView)
    }

    /**
     * The listener sits on the NativeAdView root and only reports the click to the callback.
     */
    private fun trackAdClicks(adView: NativeAdView) {
        adView.setOnClickListener {
            currentNativeAdInfo?.let { info ->
                callback?.onONAPopupClicked(info)
                Logger.d(TAG, "Ad clicked: ${info.adUnitId}")
            }
        }
    }

    // ==================== CLOSE CONTROLS ====================

    private fun setupCloseControls(adView: NativeAdView) {
        Logger.d(TAG, "SETUP CLOSE CONTROLS | timeShow=${timeShowGlobal}s | manualCloseMode=$manualCloseMode")

        if (timeShowGlobal <= 0L) {
            Logger.d(TAG, "NO COUNTDOWN | timeShow <= 0, skipping close controls")
            return
        }

        val closeBtn = adView.findViewById<View?>(R.id.ad_close_button)
        val txtTimeCount = adView.findViewById<TextView?>(R.id.txt_time_count)

        clearCountdownHandler()
        countdownHandler = Handler(Looper.getMainLooper())
        Logger.d(TAG, "COUNTDOWN HANDLER CREATED")

        when {
            manualCloseMode -> {
                Logger.d(TAG, "MANUAL CLOSE MODE | Setting up countdown with manual close button")
                setupManualCloseMode(closeBtn, txtTimeCount)
            }
            else -> {
                Logger.d(TAG, "AUTO CLOSE MODE | Setting up countdown with auto-close")
                setupAutoCloseMode(txtTimeCount)
            }
        }
    }

    /**
     * The button stays hidden until the countdown ends. Clicking it removes the window but does
     * not pause rotation, so the pending reload still runs showNext and a new window is added
     * then.
     */
    private fun setupManualCloseMode(closeBtn: View?, txtTimeCount: TextView?) {
        Logger.d(TAG, "MANUAL CLOSE SETUP | Countdown: ${timeShowGlobal}s")

        configureCountdown(CountdownMode.MANUAL_CLOSE, closeBtn, txtTimeCount)
        startCountdownTimer()

        closeBtn?.setOnClickListener {
            Logger.d(TAG, "CLOSE BUTTON CLICKED | Hiding overlay")
            hideOverlay()
            currentNativeAdInfo?.let { info ->
                callback?.onONAPopupClosed(info)
            }
        }

        scheduleAutoCloseIfNeeded()
    }

    /**
     * No close button is passed, so it keeps its inflated visibility in this mode.
     */
    private fun setupAutoCloseMode(txtTimeCount: TextView?) {
        Logger.d(TAG, "AUTO CLOSE SETUP | Countdown: ${timeShowGlobal}s")

        configureCountdown(CountdownMode.AUTO_CLOSE, null, txtTimeCount)
        startCountdownTimer()
    }

    /**
     * Example: timeShow 5 gives 5 remaining seconds and a visible counter. Anything <= 0 marks the
     * countdown finished, so startCountdownTimer runs the end action at once.
     */
    private fun configureCountdown(mode: CountdownMode, closeBtn: View?, txtTimeCount: TextView?) {
        countdownMode = mode
        countdownCloseButton = closeBtn
        countdownTextView = txtTimeCount
        countdownRemainingSeconds = timeShowGlobal.coerceAtLeast(0L).toInt()
        countdownIsRunning = false
        countdownIsFinished = countdownRemainingSeconds <= 0

        closeBtn?.visibility = View.GONE
        txtTimeCount?.visibility = if (countdownRemainingSeconds <= 0) View.GONE else View.VISIBLE
    }

    /**
     * Any earlier tick is removed before posting, so only one tick chain exists. Example with 3 s:
     * "3" shows at once, "2" after 1 s, "1" after 2 s, and the end action runs after 3 s.
     */
    private fun startCountdownTimer() {
        if (countdownIsFinished || countdownRemainingSeconds <= 0 || countdownMode == CountdownMode.NONE) {
            finishCountdown()
            return
        }

        val activeHandler = countdownHandler ?: Handler(Looper.getMainLooper()).also {
            countdownHandler = it
        }
        countdownRunnable?.let { activeHandler.removeCallbacks(it) }

        countdownIsRunning = true
        countdownTextView?.visibility = View.VISIBLE
        countdownTextView?.text = countdownRemainingSeconds.toString()

        lateinit var tickRunnable: Runnable
        tickRunnable = Runnable {
            // An inactive session ends the chain but keeps the remaining seconds, so
            // resumeCountdownTimer can restart it. The restart waits a full second, so any part of
            // a second already elapsed is counted again.
            if (!isRunning || isPaused || !isForeground) {
                countdownIsRunning = false
                Logger.d(TAG, "COUNTDOWN PAUSED | remaining=${countdownRemainingSeconds}s")
                return@Runnable
            }

            countdownRemainingSeconds -= 1
            if (countdownRemainingSeconds > 0) {
                countdownTextView?.text = countdownRemainingSeconds.toString()
                countdownHandler?.postDelayed(countdownRunnable!!, COUNTDOWN_INTERVAL_MS)
            } else {
                finishCountdown()
            }
        }

        countdownRunnable = tickRunnable
        countdownHandler?.postDelayed(tickRunnable, COUNTDOWN_INTERVAL_MS)
    }

    /**
     * Marks the countdown finished so neither lifecycle resume nor startCountdownTimer ticks
     * again. MANUAL_CLOSE swaps the counter for the close button. AUTO_CLOSE removes the window
     * and reports a close, while rotation timers keep running.
     */
    private fun finishCountdown() {
        countdownIsRunning = false
        countdownIsFinished = true

        when (countdownMode) {
            CountdownMode.MANUAL_CLOSE -> {
                Logger.d(TAG, "COUNTDOWN COMPLETE | Showing close button")
                countdownTextView?.visibility = View.GONE
                countdownCloseButton?.visibility = View.VISIBLE
            }

            CountdownMode.AUTO_CLOSE -> {
                Logger.d(TAG, "AUTO CLOSE | Countdown finished, hiding overlay")
                countdownTextView?.text = "0"
                countdownTextView?.visibility = View.GONE
                hideOverlay()
                currentNativeAdInfo?.let { info ->
                    callback?.onONAPopupClosed(info)
                }
            }

            CountdownMode.NONE -> {
                // No-op
            }
        }
    }

    // ==================== AUTO RELOAD ====================

    private fun scheduleAutoReload(adUnit: String) {
        if (timeReloadGlobal <= 0L) {
            Logger.d(TAG, "NO AUTO RELOAD | timeReload=0")
            return
        }

        if (!isRunning || isPaused) {
            Logger.d(TAG, "SKIP AUTO RELOAD | stopped or paused")
            return
        }

        // Dropping the previous handler's tasks keeps one reload chain, even when showAd runs
        // several times.
        reloadHandler?.removeCallbacksAndMessages(null)
        reloadHandler = Handler(Looper.getMainLooper())

        val reloadDelayMs = timeReloadGlobal * 1000
        val preLoadDelayMs = maxOf(0L, reloadDelayMs - PRELOAD_LEAD_TIME_MS)
        val now = SystemClock.uptimeMillis()

        reloadAdUnit = adUnit
        reloadDueAtMs = now + reloadDelayMs
        preloadDueAtMs = if (config.autoReload) now + preLoadDelayMs else 0L
        remainingReloadDelayMs = reloadDelayMs
        remainingPreloadDelayMs = preLoadDelayMs

        Logger.d(TAG, "SCHEDULE AUTO RELOAD | reloadAt=${timeReloadGlobal}s | autoReload=${config.autoReload} | adUnit=$adUnit")

        if (config.autoReload) {
            // Asks the manager to preload adUnit only if the session is still active. It clears
            // preloadRunnable either way, so a later lifecycle pause does not repost it.
            val preloadTask = Runnable {
                if (isRunning && !isPaused && isForeground) {
                    val activity = currentActivity ?: run {
                        return@Runnable
                    }
                    Logger.d(TAG, "PRE-FETCHING | adUnit=$adUnit | ${PRELOAD_LEAD_TIME_MS}ms before reload")
                    OverlayPopupNativeAdManager.preloadOne(alias, adUnit, activity)
                }
                preloadRunnable = null
            }
            preloadRunnable = preloadTask
            reloadHandler?.postDelayed(preloadTask, preLoadDelayMs)
        }

        // When it fires while inactive, reloadRunnable stays set, so resumeReloadTimer can post it
        // again.
        val reloadTask = Runnable {
            if (isRunning && !isPaused && isForeground) {
                Logger.d(TAG, "AUTO RELOAD TRIGGERED | showNext() at ${timeReloadGlobal}s")
                reloadRunnable = null
                preloadRunnable = null
                showNext()
            } else {
                Logger.d(TAG, "AUTO RELOAD CANCELLED | isRunning=$isRunning | isPaused=$isPaused")
            }
        }
        reloadRunnable = reloadTask
        reloadHandler?.postDelayed(reloadTask, reloadDelayMs)
    }

    /**
     * Posted on countdownHandler, so clearCountdownHandler cancels it along with the ticks. When
     * it runs it calls closeOverlay, which also sets isPaused.
     */
    private fun scheduleAutoCloseIfNeeded() {
        if (timeAutoCloseGlobal <= 0L) {
            Logger.d(TAG, "NO AUTO CLOSE SCHEDULED | timeAutoClose <= 0")
            return
        }

        Logger.d(TAG, "SCHEDULING AUTO CLOSE | Will close in ${timeAutoCloseGlobal}s")

        countdownHandler?.postDelayed({
            if (isRunning && !isPaused) {
                Logger.d(TAG, "AUTO CLOSE EXECUTED | Forced close after timeout")
                closeOverlay()
            } else {
                Logger.d(TAG, "AUTO CLOSE SKIPPED | isRunning=$isRunning | isPaused=$isPaused")
            }
        }, timeAutoCloseGlobal * 1000)
    }

    /**
     * Resets mode to NONE and all flags, so resumeCountdownTimer does nothing until a new
     * countdown is configured.
     */
    private fun clearCountdownHandler() {
        countdownHandler?.removeCallbacksAndMessages(null)
        countdownHandler = null
        countdownRunnable = null
        countdownRemainingSeconds = 0
        countdownCloseButton = null
        countdownTextView = null
        countdownMode = CountdownMode.NONE
        countdownIsRunning = false
        countdownIsFinished = false
        Logger.d(TAG, "COUNTDOWN HANDLER CLEARED")
    }

    /**
     * Unlike pauseRotation, this keeps the countdown and reload state so resumeRuntimeTimers can
     * continue them. Only the scheduleNext retry is dropped for good.
     */
    private fun pauseRuntimeTimers() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
        runnable = null
        pauseCountdownTimer()
        pauseReloadTimer()
    }

    private fun resumeRuntimeTimers() {
        resumeCountdownTimer()
        resumeReloadTimer()
    }

    /**
     * Only a live, unfinished countdown needs its tick removed; the remaining seconds are kept.
     */
    private fun pauseCountdownTimer() {
        if (countdownIsRunning && !countdownIsFinished) {
            countdownRunnable?.let { task ->
                countdownHandler?.removeCallbacks(task)
            }
            countdownIsRunning = false
            Logger.d(TAG, "COUNTDOWN PAUSED BY LIFECYCLE | remaining=${countdownRemainingSeconds}s")
        }
    }

    /**
     * Restarts only a countdown that was configured, stopped and not finished.
     */
    private fun resumeCountdownTimer() {
        if (!countdownIsRunning && !countdownIsFinished && countdownMode != CountdownMode.NONE) {
            if (countdownRemainingSeconds <= 0) {
                finishCountdown()
                return
            }

            Logger.d(TAG, "COUNTDOWN RESUME BY LIFECYCLE | remaining=${countdownRemainingSeconds}s")
            startCountdownTimer()
        }
    }

    /**
     * Remaining time is computed only for tasks still pending. Example: reload due at 50000 ms
     * uptime, paused at 41000 gives 9000 ms left. The runnables are kept as markers of what to
     * repost.
     */
    private fun pauseReloadTimer() {
        val now = SystemClock.uptimeMillis()

        if (reloadRunnable != null) {
            remainingReloadDelayMs = maxOf(0L, reloadDueAtMs - now)
        }
        if (preloadRunnable != null) {
            remainingPreloadDelayMs = maxOf(0L, preloadDueAtMs - now)
        }

        reloadHandler?.removeCallbacksAndMessages(null)
        reloadHandler = null

        Logger.d(TAG, "RELOAD PAUSED BY LIFECYCLE | remainingReload=${remainingReloadDelayMs}ms | remainingPreload=${remainingPreloadDelayMs}ms")
    }

    /**
     * Reposts only if a reload was pending at the pause. The preload is reposted only if it had
     * not yet run and autoReload is still on. Due times are rebased on the current uptime.
     */
    private fun resumeReloadTimer() {
        val adUnit = reloadAdUnit ?: return
        if (timeReloadGlobal <= 0L || reloadRunnable == null) {
            return
        }

        reloadHandler = Handler(Looper.getMainLooper())
        val now = SystemClock.uptimeMillis()

        preloadRunnable?.let { task ->
            if (config.autoReload && remainingPreloadDelayMs >= 0L) {
                preloadDueAtMs = now + remainingPreloadDelayMs
                reloadHandler?.postDelayed(task, remainingPreloadDelayMs)
            }
        }

        reloadDueAtMs = now + remainingReloadDelayMs
        reloadRunnable?.let { task ->
            reloadHandler?.postDelayed(task, remainingReloadDelayMs)
        }

        Logger.d(TAG, "RELOAD RESUMED BY LIFECYCLE | adUnit=$adUnit | remaining=${remainingReloadDelayMs}ms")
    }

    // ==================== DISPLAY IN OVERLAY ====================

    private fun displayAdInOverlay(activity: Activity, adView: NativeAdView, xDp: Float, yDp: Float) {
        Logger.d(TAG, "DISPLAY IN OVERLAY | position=${xDp}x${yDp}dp | size=${widthDpGlobal}x${heightDpGlobal}dp")

        val density = activity.resources.displayMetrics.density
        val widthPx = (widthDpGlobal * density).toInt()
        val heightPx = (heightDpGlobal * density).toInt()

        Logger.d(TAG, "SIZE IN PIXELS | width=${widthPx}px | height=${heightPx}px | density=$density")

        if (overlayContainer == null) {
            Logger.d(TAG, "NO EXISTING CONTAINER | Creating new overlay")
            createAndAddOverlay(activity, adView, widthPx, heightPx, xDp, yDp, density)
        } else {
            Logger.d(TAG, "CONTAINER EXISTS | Updating existing overlay")
            updateExistingOverlay(adView)
        }
    }

    /**
     * overlayContainer is set only after addView succeeds, so a failed add leaves the session
     * without a window. The retry from scheduleNext runs only when timeReload > 0 and display can
     * proceed.
     */
    private fun createAndAddOverlay(
        activity: Activity,
        adView: NativeAdView,
        widthPx: Int,
        heightPx: Int,
        xDp: Float,
        yDp: Float,
        density: Float
    ) {
        Logger.d(TAG, "CREATE AND ADD OVERLAY | size=${widthPx}x${heightPx}px | position=${xDp}x${yDp}dp")

        val container = createOverlayContainer(activity, adView, widthPx, heightPx)
        val layoutParams = createWindowLayoutParams(widthPx, heightPx, xDp, yDp, density)

        try {
            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            Logger.d(TAG, "ADDING TO WINDOW MANAGER | Attempting wm.addView()")

            wm.addView(container, layoutParams)
            overlayContainer = container
            Logger.d(TAG, "ADDED TO WINDOW | Success")
        } catch (exception: Exception) {
            Logger.e(TAG, "FAILED TO ADD OVERLAY | ${exception.message}", exception)
            Logger.d(TAG, "SCHEDULING NEXT | After add failure")
            scheduleNext()
        }
    }

    /**
     * Fixed-size container sized in pixels; the ad view fills it.
     */
    private fun createOverlayContainer(
        activity: Activity,
        adView: NativeAdView,
        widthPx: Int,
        heightPx: Int
    ): FrameLayout {
        Logger.d(TAG, "CREATE CONTAINER | size=${widthPx}x${heightPx}px")

        return FrameLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(widthPx, heightPx)
            addView(adView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }
    }

    /**
     * TYPE_APPLICATION_PANEL makes the overlay a panel of the activity's window.
     * FLAG_NOT_FOCUSABLE leaves key input with the activity. Example: (120, 115) dp at density 2
     * places the window 240 px from the start edge and 230 px from the bottom.
     */
    private fun createWindowLayoutParams(
        widthPx: Int,
        heightPx: Int,
        xDp: Float,
        yDp: Float,
        density: Float
    ): WindowManager.LayoutParams {
        val xPx = (xDp * density).toInt()
        val yPx = (yDp * density).toInt()

        Logger.d(TAG, "CREATE WINDOW PARAMS | size=${widthPx}x${heightPx}px | position=${xPx}x${yPx}px | gravity=START|BOTTOM")

        return WindowManager.LayoutParams(
            widthPx,
            heightPx,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.START or Gravity.BOTTOM
            x = xPx
            y = yPx
        }
    }

    /**
     * Only the contents change; the window keeps the size and position it was added with.
     */
    private fun updateExistingOverlay(adView: NativeAdView) {
        Logger.d(TAG, "UPDATE EXISTING OVERLAY | Removing old views and adding new ad view")

        overlayContainer?.removeAllViews()
        overlayContainer?.addView(adView)

        Logger.d(TAG, "OVERLAY UPDATED | New ad view added")
    }

    /**
     * The removal runs on the UI thread, and the field is nulled only after it. If currentActivity
     * is null, nothing is removed and the field keeps its value.
     */
    private fun hideOverlay() {
        Logger.d(TAG, "HIDE OVERLAY | hasContainer=${overlayContainer != null}")

        val container = overlayContainer ?: run {
            Logger.d(TAG, "NO OVERLAY TO HIDE | Container is null")
            return
        }

        currentActivity?.runOnUiThread {
            Logger.d(TAG, "REMOVING OVERLAY | On UI thread")
            removeOverlayFromWindow(container)
            overlayContainer = null
            Logger.d(TAG, "OVERLAY REMOVED | Container=null")
        } ?: Logger.d(TAG, "NO OVERLAY TO HIDE | Container is null")
    }

    /**
     * removeViewImmediate removes the window synchronously. An exception, such as for a view that
     * is no longer attached, is logged and ignored.
     */
    private fun removeOverlayFromWindow(container: FrameLayout) {
        val wm = currentActivity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: run {
            Logger.w(TAG, "REMOVE FAILED | WindowManager is null")
            return
        }

        try {
            Logger.d(TAG, "REMOVING VIEW IMMEDIATE | Attempting wm.removeViewImmediate()")
            wm.removeViewImmediate(container)
            Logger.d(TAG, "REMOVED | Success")
        } catch (exception: Exception) {
            Logger.d(TAG, "REMOVE SILENTLY IGNORED | View might already be removed: ${exception.message}")
        }
    }

    // ==================== SCHEDULE NEXT ====================

    private fun scheduleNext() {
        if (timeReloadGlobal <= 0L || !canProceedWithDisplay()) {
            Logger.d(TAG, "SKIP SCHEDULE NEXT | timeReload=$timeReloadGlobal | canProceed=${canProceedWithDisplay()}")
            return
        }

        Logger.d(TAG, "SCHEDULE NEXT | delay=${SCHEDULE_NEXT_DELAY_MS}ms")

        handler = Handler(Looper.getMainLooper())
        runnable = Runnable {
            if (isRunning && !isPaused && isForeground) {
                Logger.d(TAG, "SCHEDULE NEXT EXECUTED | Triggering showNext()")
                showNext()
            } else {
                Logger.d(TAG, "SKIP SHOW NEXT | isRunning=$isRunning | isPaused=$isPaused")
            }
        }.also {
            handler?.postDelayed(it, SCHEDULE_NEXT_DELAY_MS)
        }

        Logger.d(TAG, "NEXT SCHEDULED | Will execute in ${SCHEDULE_NEXT_DELAY_MS}ms")
    }

    // ==================== PAUSE/RESUME/CLEAR ====================

    internal fun pauseRotation() {
        Logger.d(TAG, "PAUSE ROTATION | Clearing all handlers")

        handler?.removeCallbacksAndMessages(null)
        handler = null
        runnable = null

        reloadHandler?.removeCallbacksAndMessages(null)
        reloadHandler = null
        reloadRunnable = null
        preloadRunnable = null
        reloadAdUnit = null
        reloadDueAtMs = 0L
        preloadDueAtMs = 0L
        remainingReloadDelayMs = 0L
        remainingPreloadDelayMs = 0L

        clearCountdownHandler()

        Logger.d(TAG, "ROTATION PAUSED")
    }

    /**
     * Besides releasing the ad, clearing currentAdUnit makes a later onActivityResumed skip
     * re-showing, and clearing the info silences the callbacks.
     */
    private fun destroyCurrentAd() {
        Logger.d(TAG, "DESTROY CURRENT AD | hasAd=${currentAd != null}")
        currentAd?.destroy()
        currentAd = null
        currentNativeAdInfo = null
        currentAdUnit = null
        Logger.d(TAG, "DESTROY COMPLETE")
    }

    private fun cleanupCurrentAd() {
        Logger.d(TAG, "CLEANUP CURRENT AD | hasAd=${currentAd != null}")
        destroyCurrentAd()
        Logger.d(TAG, "CLEANUP COMPLETE")
    }

    /**
     * NONE means no countdown is configured; finishCountdown then does nothing.
     */
    private enum class CountdownMode {
        NONE,
        MANUAL_CLOSE,
        AUTO_CLOSE
    }
}
