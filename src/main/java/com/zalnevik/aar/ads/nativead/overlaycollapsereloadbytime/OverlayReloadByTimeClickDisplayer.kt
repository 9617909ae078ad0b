package com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime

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
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * OverlayReloadByTimeClickDisplayer
 * Shows a preloaded native ad in a full-width overlay window at the bottom of the screen (45% or
 * 35% of its height). The close control appears after timeClose seconds; a tap on it dismisses the
 * overlay. With reload enabled a dismiss loads a new ad for the same unit, and for the first
 * timeClickToReload close taps of a session it is shown timeReload seconds later.
 * Instance-based (one instance per alias).
 */
class OverlayReloadByTimeClickDisplayer(
    private val app: Application,
    private val alias: String
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "OverlayReloadByTimeClickDisplayer"

        private const val HEIGHT_RATIO_45 = 0.45f
        private const val HEIGHT_RATIO_35 = 0.35f

        // Layout orientation constant
        private const val LAYOUT_ORIENTATION_AUTO = "auto"

        // The countdown ticks once per interval, and timeClose counts these ticks.
        private const val COUNTDOWN_INTERVAL_MS = 1000L
    }

    // ==================== STATE VARIABLES ====================

    private var callback: OverlayCollapseReloadNativeAdCallback? = null

    private var currentActivity: Activity? = null
    private var layoutNameGlobal: String = ""
    private var heightRatioGlobal: Float = HEIGHT_RATIO_45
    private var timeCloseGlobal: Long = 0L
    private var timeReloadGlobal: Long = 0L
    private var enableReloadGlobal: Boolean = true
    private var timeClickToReloadGlobal: Int = 1

    // Close taps in this session; reset when a fresh session starts.
    private var closeClickCount: Int = 0

    // Overlay container
    private var overlayContainer: FrameLayout? = null

    /**
     * The shown ad stays in the preloader's cache, so the preloader keeps reporting its
     * impression, clicks and paid events. It is removed (and destroyed) once dismissed or stopped.
     */
    private var currentAdUnit: String? = null
    private var currentNativeAdInfo: NativeAdInfo? = null

    // Rotation index over config.ids
    private var currentIndex: Int = 0

    // Running state and pause state (hide)
    private var isRunning: Boolean = false
    private var isPaused: Boolean = false
    private var isForeground: Boolean = true

    // Every timer of this displayer is posted here, so stop can drop them all at once.
    private val handler = Handler(Looper.getMainLooper())

    private var reloadRunnable: Runnable? = null
    private var reloadDueAtMs: Long = 0L
    private var remainingReloadDelayMs: Long = 0L

    private var countdownRunnable: Runnable? = null
    private var countdownRemainingSeconds: Int = 0
    private var countdownCloseButton: View? = null
    private var countdownTextView: TextView? = null
    private var countdownIsFinished: Boolean = true

    /**
     * Read again on every access, so the manager's current config applies to each show.
     */
    private val config: AndroidNAConfig
        get() = OverlayCollapseReloadNativeAdManager.getConfig(alias) ?: AndroidNAConfig(emptyList())

    init {
        // Registered until unregister is called, like OverlayPopupDisplayer.
        app.registerActivityLifecycleCallbacks(this)
        Logger.d(TAG, "INIT | alias=$alias | Lifecycle callbacks registered")
    }

    fun setCallback(callback: OverlayCollapseReloadNativeAdCallback) {
        this.callback = callback
    }

    // ==================== PUBLIC API ====================

    fun showOverlayTime45(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long,
        enableReload: Boolean,
        timeClickToReload: Int
    ) {
        Logger.d(TAG, "API CALL: showOverlayTime45 | layout=$layoutName | timeClose=${timeClose}s | timeReload=${timeReload}s | enableReload=$enableReload | timeClickToReload=$timeClickToReload")
        start(activity, layoutName, HEIGHT_RATIO_45, timeClose, timeReload, enableReload, timeClickToReload)
    }

    fun showOverlayTime35(
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long,
        enableReload: Boolean,
        closeThreshold: Int
    ) {
        Logger.d(TAG, "API CALL: showOverlayTime35 | layout=$layoutName | timeClose=${timeClose}s | timeReload=${timeReload}s | enableReload=$enableReload | closeThreshold=$closeThreshold")
        start(activity, layoutName, HEIGHT_RATIO_35, timeClose, timeReload, enableReload, closeThreshold)
    }

    // Takes the overlay off the screen and pauses its timers; a later show puts it back.
    fun hide() {
        Logger.d(TAG, "API CALL: hide | Pausing overlay (can resume)")
        isPaused = true
        clearTimers()
        hideOverlay()
        currentNativeAdInfo?.let { info ->
            callback?.onONACollapseReloadClosed(info)
        }
        Logger.d(TAG, "HIDE COMPLETE | isPaused=true | isRunning=$isRunning")
    }

    fun stop() {
        Logger.d(TAG, "API CALL: stop | alias=$alias | Cleaning up all resources")
        // The next show starts a fresh session.
        isRunning = false
        isPaused = false
        clearTimers()
        hideOverlay()
        consumeCurrentAd()
        Logger.d(TAG, "STOP COMPLETE | alias=$alias | All resources cleaned")
    }

    fun unregister() {
        Logger.d(TAG, "API CALL: unregister | Removing lifecycle callbacks")
        app.unregisterActivityLifecycleCallbacks(this)
    }

    // ==================== LIFECYCLE CALLBACKS ====================

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        if (activity != currentActivity) return
        Logger.d(TAG, "LIFECYCLE: onActivityResumed | isRunning=$isRunning | isPaused=$isPaused")
        isForeground = true
        if (isRunning && !isPaused) {
            if (currentAdUnit == null && reloadRunnable == null) {
                // A show that came while in background did not get to show anything.
                showNext()
                return
            }
            resumeCountdownTimer()
            resumeReloadTimer()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity != currentActivity) return
        Logger.d(TAG, "LIFECYCLE: onActivityPaused | Pausing timers, keeping overlay attached")
        isForeground = false
        pauseCountdownTimer()
        pauseReloadTimer()
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (activity == currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityDestroyed | Calling stop()")
            stop()
            currentActivity = null
        }
    }

    // ==================== INTERNAL: START LOGIC ====================

    private fun start(
        activity: Activity,
        layoutName: String,
        heightRatio: Float,
        timeClose: Long,
        timeReload: Long,
        enableReload: Boolean,
        timeClickToReload: Int
    ) {
        Logger.d(TAG, "CURRENT STATE | isRunning=$isRunning | isPaused=$isPaused")

        // A newly tracked activity starts as foreground, as the first one does; the pause of the
        // previous one does not carry over.
        if (activity != currentActivity) isForeground = true
        currentActivity = activity
        layoutNameGlobal = layoutName
        heightRatioGlobal = heightRatio
        timeCloseGlobal = timeClose
        timeReloadGlobal = timeReload
        enableReloadGlobal = enableReload
        timeClickToReloadGlobal = timeClickToReload

        when {
            isRunning && isPaused -> {
                isPaused = false
                val adUnit = currentAdUnit
                if (adUnit != null && OverlayCollapseReloadNativeAdManager.hasPreloadedAd(alias, adUnit)) {
                    Logger.d(TAG, "RESUME FROM HIDE | Showing current ad again | adUnit=$adUnit")
                    showAd(activity, adUnit)
                } else {
                    Logger.d(TAG, "RESUME FROM HIDE | No current ad, triggering showNext()")
                    showNext()
                }
            }
            !isRunning -> {
                Logger.d(TAG, "START FRESH | Initializing new session")
                isRunning = true
                isPaused = false
                closeClickCount = 0
                currentIndex = 0
                showNext()
            }
            else -> {
                Logger.d(TAG, "ALREADY RUNNING | No action needed")
            }
        }
    }

    // ==================== CORE LOGIC: SHOW NEXT ====================

    private fun showNext() {
        if (!isRunning || isPaused || !isForeground) {
            Logger.d(TAG, "SHOW NEXT ABORTED | isRunning=$isRunning | isPaused=$isPaused | isForeground=$isForeground")
            return
        }
        val activity = currentActivity ?: return
        val ids = config.ids
        if (ids.isEmpty()) {
            Logger.e(TAG, "SHOW NEXT FAILED | No ad units configured")
            return
        }

        // Round-robin from currentIndex, taking the first unit that has a preloaded ad.
        val adUnitId = ids.indices
            .map { ids[(currentIndex + it) % ids.size] }
            .firstOrNull { OverlayCollapseReloadNativeAdManager.hasPreloadedAd(alias, it) }

        if (adUnitId == null) {
            // Code -1 marks a missing preload rather than an SDK load error.
            handleAdLoadFailure(ids[currentIndex % ids.size], -1, "Ad not preloaded")
            return
        }

        currentIndex = (ids.indexOf(adUnitId) + 1) % ids.size
        Logger.d(TAG, "AD UNIT SELECTED | adUnit=$adUnitId")
        showAd(activity, adUnitId)
    }

    private fun handleAdLoadFailure(adUnitId: String, errorCode: Int, error: String) {
        Logger.e(TAG, "AD LOAD FAILURE | adUnit=$adUnitId | error=$error")
        // The session ends, so a show after the next successful load starts fresh.
        isRunning = false
        hideOverlay()
        callback?.onONACollapseReloadFailedToLoad(adUnitId, errorCode, error)
    }

    // ==================== SHOW AD ON SCREEN ====================

    private fun showAd(activity: Activity, adUnitId: String) {
        val nativeAd = OverlayCollapseReloadNativeAdManager.getPreloadedAd(alias, adUnitId)
        currentAdUnit = adUnitId
        currentNativeAdInfo = OverlayCollapseReloadNativeAdManager.getPreloadedAdModel(alias, adUnitId)

        activity.runOnUiThread {
            // Checked again because hide or stop can run before a queued block does.
            if (!isRunning || isPaused) {
                Logger.w(TAG, "SHOW AD ABORTED IN UI THREAD | isRunning=$isRunning | isPaused=$isPaused")
                return@runOnUiThread
            }

            val adView = createAdView(activity, nativeAd) ?: return@runOnUiThread
            setupCloseControls(adView)
            displayAdInOverlay(activity, adView)
        }
    }

    private fun createAdView(activity: Activity, nativeAd: NativeAd?): NativeAdView? {
        val layoutResId = AdsActivityBridge.resolveLayout(activity, layoutNameGlobal, LAYOUT_ORIENTATION_AUTO)
        val adView = LayoutInflater.from(activity).inflate(layoutResId, null) as? NativeAdView ?: run {
            Logger.e(TAG, "INFLATE FAILED | layout=$layoutNameGlobal | resId=$layoutResId")
            return null
        }
        NativeAdViewBinderUniversal.bind(activity, adView, nativeAd)
        Logger.d(TAG, "AD VIEW CREATED | layout=$layoutNameGlobal")
        return adView
    }

    // ==================== CLOSE CONTROLS ====================

    private fun setupCloseControls(adView: NativeAdView) {
        clearCountdown()

        val closeBtn = adView.findViewById<View?>(R.id.ad_close_button)
        countdownCloseButton = closeBtn
        countdownTextView = adView.findViewById<TextView?>(R.id.txt_time_count)
        countdownRemainingSeconds = timeCloseGlobal.coerceAtLeast(0L).toInt()
        countdownIsFinished = false

        // Hidden until the countdown finishes.
        closeBtn?.visibility = View.GONE
        closeBtn?.setOnClickListener { onCloseClicked() }

        Logger.d(TAG, "SETUP CLOSE CONTROLS | timeClose=${timeCloseGlobal}s")
        startCountdownTimer()
    }

    private fun startCountdownTimer() {
        if (countdownRemainingSeconds <= 0) {
            finishCountdown()
            return
        }

        countdownTextView?.visibility = View.VISIBLE
        countdownTextView?.text = countdownRemainingSeconds.toString()

        lateinit var tickRunnable: Runnable
        tickRunnable = Runnable {
            // A tick while hidden, stopped or in background ends the chain; resume starts it again.
            if (!isRunning || isPaused || !isForeground) {
                countdownRunnable = null
                return@Runnable
            }
            countdownRemainingSeconds -= 1
            if (countdownRemainingSeconds > 0) {
                countdownTextView?.text = countdownRemainingSeconds.toString()
                handler.postDelayed(tickRunnable, COUNTDOWN_INTERVAL_MS)
            } else {
                finishCountdown()
            }
        }
        countdownRunnable = tickRunnable
        handler.postDelayed(tickRunnable, COUNTDOWN_INTERVAL_MS)
    }

    private fun finishCountdown() {
        Logger.d(TAG, "COUNTDOWN COMPLETE | Showing close button")
        countdownRunnable = null
        countdownIsFinished = true
        countdownTextView?.visibility = View.GONE
        countdownCloseButton?.visibility = View.VISIBLE
    }

    private fun onCloseClicked() {
        closeClickCount += 1
        Logger.d(TAG, "CLOSE BUTTON CLICKED | closeClicks=$closeClickCount/$timeClickToReloadGlobal | enableReload=$enableReloadGlobal")

        val info = currentNativeAdInfo
        val adUnit = currentAdUnit
        info?.let { callback?.onONACollapseReloadClickCloseButton(it) }

        clearCountdown()
        hideOverlay()
        info?.let { callback?.onONACollapseReloadClosed(it) }
        consumeCurrentAd()

        // The dismissed ad left the cache, so a fresh one is loaded for its unit: for the reload
        // below or for the next show.
        val activity = currentActivity
        if (enableReloadGlobal && adUnit != null && activity != null) {
            OverlayCollapseReloadNativeAdManager.preloadOne(alias, adUnit, activity)
        }

        // Up to timeClickToReload close taps each bring a new ad; the tap after that ends the
        // session until the next show.
        if (enableReloadGlobal && closeClickCount <= timeClickToReloadGlobal) {
            scheduleReload()
        } else {
            Logger.d(TAG, "NO RELOAD | Session ends")
            isRunning = false
        }
    }

    // ==================== RELOAD AFTER DISMISS ====================

    private fun scheduleReload() {
        val delayMs = timeReloadGlobal.coerceAtLeast(0L) * 1000
        reloadDueAtMs = SystemClock.uptimeMillis() + delayMs
        remainingReloadDelayMs = delayMs
        Logger.d(TAG, "SCHEDULE RELOAD | in ${delayMs}ms")

        val reloadTask = Runnable {
            if (isRunning && !isPaused && isForeground) {
                Logger.d(TAG, "RELOAD TRIGGERED | showNext()")
                reloadRunnable = null
                showNext()
            } else {
                // reloadRunnable stays set, so resumeReloadTimer can post it again.
                Logger.d(TAG, "RELOAD CANCELLED | isRunning=$isRunning | isPaused=$isPaused")
            }
        }
        reloadRunnable = reloadTask
        handler.postDelayed(reloadTask, delayMs)
    }

    // ==================== PAUSE / RESUME (LIFECYCLE) ====================

    private fun pauseCountdownTimer() {
        countdownRunnable?.let { handler.removeCallbacks(it) }
        countdownRunnable = null
    }

    private fun resumeCountdownTimer() {
        if (!countdownIsFinished && countdownRunnable == null && overlayContainer != null) {
            Logger.d(TAG, "COUNTDOWN RESUME | remaining=${countdownRemainingSeconds}s")
            startCountdownTimer()
        }
    }

    private fun pauseReloadTimer() {
        val task = reloadRunnable ?: return
        remainingReloadDelayMs = maxOf(0L, reloadDueAtMs - SystemClock.uptimeMillis())
        handler.removeCallbacks(task)
        Logger.d(TAG, "RELOAD PAUSED | remaining=${remainingReloadDelayMs}ms")
    }

    private fun resumeReloadTimer() {
        val task = reloadRunnable ?: return
        handler.removeCallbacks(task)
        reloadDueAtMs = SystemClock.uptimeMillis() + remainingReloadDelayMs
        handler.postDelayed(task, remainingReloadDelayMs)
        Logger.d(TAG, "RELOAD RESUMED | remaining=${remainingReloadDelayMs}ms")
    }

    private fun clearCountdown() {
        countdownRunnable?.let { handler.removeCallbacks(it) }
        countdownRunnable = null
        countdownRemainingSeconds = 0
        countdownCloseButton = null
        countdownTextView = null
        countdownIsFinished = true
    }

    private fun clearTimers() {
        handler.removeCallbacksAndMessages(null)
        reloadRunnable = null
        reloadDueAtMs = 0L
        remainingReloadDelayMs = 0L
        clearCountdown()
    }

    // ==================== DISPLAY IN OVERLAY ====================

    private fun displayAdInOverlay(activity: Activity, adView: NativeAdView) {
        val container = overlayContainer
        if (container != null) {
            container.removeAllViews()
            container.addView(adView)
            Logger.d(TAG, "OVERLAY UPDATED | New ad view added")
            return
        }

        val heightPx = (activity.resources.displayMetrics.heightPixels * heightRatioGlobal).toInt()
        val newContainer = FrameLayout(activity).apply {
            addView(adView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }

        // An application panel over the activity's window, full width, at the bottom edge.
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            heightPx,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.BOTTOM
        }

        try {
            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.addView(newContainer, layoutParams)
            overlayContainer = newContainer
            Logger.d(TAG, "ADDED TO WINDOW | height=${heightPx}px | ratio=$heightRatioGlobal")
        } catch (exception: Exception) {
            Logger.e(TAG, "FAILED TO ADD OVERLAY | ${exception.message}", exception)
        }
    }

    private fun hideOverlay() {
        val container = overlayContainer ?: return
        overlayContainer = null
        val activity = currentActivity ?: return
        // hide and stop may come from the game's thread; the window is changed on the UI thread.
        activity.runOnUiThread {
            try {
                val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                wm.removeViewImmediate(container)
                Logger.d(TAG, "OVERLAY REMOVED")
            } catch (exception: Exception) {
                // The window may already be gone along with the activity.
                Logger.d(TAG, "REMOVE SILENTLY IGNORED | ${exception.message}")
            }
        }
    }

    // Removes (and destroys) the shown ad from the cache, so it is never shown twice.
    private fun consumeCurrentAd() {
        currentAdUnit?.let { OverlayCollapseReloadNativeAdManager.removePreloadedAd(alias, it) }
        currentAdUnit = null
        currentNativeAdInfo = null
    }
}
