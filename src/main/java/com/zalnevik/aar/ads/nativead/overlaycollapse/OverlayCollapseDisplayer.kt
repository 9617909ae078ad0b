package com.zalnevik.aar.ads.nativead.overlaycollapse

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
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * OverlayCollapseDisplayer
 * Renderer class that shows one preloaded Native Ad through a WindowManager overlay: full screen
 * over a dim, or collapsed into a bottom overlay of 45, 35 or 25 percent of the screen height.
 * Instance-based (one instance per alias).
 */
class OverlayCollapseDisplayer(
    private val app: Application,
    private val alias: String
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "OverlayCollapseDisplayer"

        // Layout orientation constant for the shows that take none
        private const val LAYOUT_ORIENTATION_AUTO = "auto"

        // Share of the screen height each collapsed overlay takes
        private const val HEIGHT_PERCENT_45 = 45
        private const val HEIGHT_PERCENT_35 = 35
        private const val HEIGHT_PERCENT_25 = 25

        // 60% black between the game and the full-screen ad
        private const val DIM_COLOR = 0x99000000.toInt()

        /**
         * The close countdown ticks once per interval, and timeClose counts these ticks.
         */
        private const val COUNTDOWN_INTERVAL_MS = 1000L
    }

    // ==================== STATE VARIABLES ====================

    private var callback: OverlayCollapseNativeAdCallback? = null

    private var currentActivity: Activity? = null

    // Overlay window root; dimView is set only while a full-screen overlay holds one
    private var overlayContainer: FrameLayout? = null
    private var dimView: View? = null

    /**
     * The ad on screen, or kept by hide for the next show. It stays in the preloader's cache while
     * held, so the preloader keeps reporting its impression, clicks and paid events; close and stop
     * release it.
     */
    private var currentAd: NativeAd? = null
    private var currentNativeAdInfo: NativeAdInfo? = null
    private var currentAdUnit: String? = null

    // Calls may come from the game's thread; mainHandler moves them to the UI thread
    private val mainHandler = Handler(Looper.getMainLooper())

    // Close countdown and auto close of the overlay on screen
    private val timerHandler = Handler(Looper.getMainLooper())
    private var countdownRunnable: Runnable? = null
    private var countdownRemainingSeconds: Int = 0
    private var countdownCloseButton: View? = null
    private var countdownTextView: TextView? = null
    private var autoCloseRunnable: Runnable? = null
    private var autoCloseDueAtMs: Long = 0L
    private var remainingAutoCloseMs: Long = 0L
    private var timersPaused: Boolean = false

    init {
        // The callbacks stay registered on the Application until unregister is called.
        app.registerActivityLifecycleCallbacks(this)
        Logger.d(TAG, "INIT | alias=$alias | Lifecycle callbacks registered")
    }

    fun setCallback(callback: OverlayCollapseNativeAdCallback) {
        this.callback = callback
    }

    // ==================== PUBLIC API ====================

    // Full screen over a dim; no auto close
    fun showFullScreen(activity: Activity, layoutName: String, timeClose: Long, orientation: String) {
        Logger.d(TAG, "API CALL: showFullScreen | layout=$layoutName | timeClose=${timeClose}s | orientation=$orientation")
        showInternal(activity, layoutName, orientation, timeClose, 0L, null)
    }

    fun showOverlayTime45(activity: Activity, layoutName: String, timeClose: Long, timeAutoClose: Long, orientation: String) {
        Logger.d(TAG, "API CALL: showOverlayTime45 | layout=$layoutName | timeClose=${timeClose}s | timeAutoClose=${timeAutoClose}s | orientation=$orientation")
        showInternal(activity, layoutName, orientation, timeClose, timeAutoClose, HEIGHT_PERCENT_45)
    }

    fun showOverlayTime35(activity: Activity, layoutName: String, timeClose: Long, timeAutoClose: Long) {
        Logger.d(TAG, "API CALL: showOverlayTime35 | layout=$layoutName | timeClose=${timeClose}s | timeAutoClose=${timeAutoClose}s")
        showInternal(activity, layoutName, LAYOUT_ORIENTATION_AUTO, timeClose, timeAutoClose, HEIGHT_PERCENT_35)
    }

    fun showOverlayTime25(activity: Activity, layoutName: String, timeClose: Long, timeAutoClose: Long) {
        Logger.d(TAG, "API CALL: showOverlayTime25 | layout=$layoutName | timeClose=${timeClose}s | timeAutoClose=${timeAutoClose}s")
        showInternal(activity, layoutName, LAYOUT_ORIENTATION_AUTO, timeClose, timeAutoClose, HEIGHT_PERCENT_25)
    }

    // Take the overlay off the screen but keep the ad; the next show brings it back
    fun hide() = runOnMain {
        Logger.d(TAG, "API CALL: hide | Removing overlay, keeping ad=${currentAdUnit}")
        val wasShowing = overlayContainer != null
        clearTimers()
        removeOverlay()
        if (wasShowing) {
            currentNativeAdInfo?.let { info -> callback?.onONACollapseClosed(info) }
        }
    }

    // Close the overlay as its close control does: off the screen, ad released, closed reported
    fun closeCollapseOverlay() = runOnMain {
        Logger.d(TAG, "API CALL: closeCollapseOverlay | hasOverlay=${overlayContainer != null} | ad=${currentAdUnit}")
        val info = currentNativeAdInfo
        // An ad already taken off by hide was reported closed then, so only its release is left.
        val wasShowing = overlayContainer != null
        clearTimers()
        removeOverlay()
        releaseCurrentAd()
        if (wasShowing) {
            info?.let { callback?.onONACollapseClosed(it) }
        }
    }

    // Remove only the dim of a full-screen overlay; the ad stays as it is
    fun hideFullScreenDim() = runOnMain {
        val dim = dimView ?: run {
            Logger.d(TAG, "API CALL: hideFullScreenDim | No dim on screen")
            return@runOnMain
        }
        dim.visibility = View.GONE
        Logger.d(TAG, "API CALL: hideFullScreenDim | Dim hidden")
    }

    // End everything without a callback: overlay, timers and ad
    fun stop() = runOnMain {
        Logger.d(TAG, "API CALL: stop | alias=$alias | Cleaning up all resources")
        clearTimers()
        removeOverlay()
        releaseCurrentAd()
        currentActivity = null
        Logger.d(TAG, "STOP COMPLETE | alias=$alias")
    }

    fun unregister() {
        Logger.d(TAG, "API CALL: unregister | Removing lifecycle callbacks")
        app.unregisterActivityLifecycleCallbacks(this)
    }

    // ==================== LIFECYCLE CALLBACKS ====================

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Only the activity of the last show is tracked.
        if (activity == currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityResumed | Resuming timers")
            resumeTimers()
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity == currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityPaused | Pausing timers, keeping overlay attached")
            pauseTimers()
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (activity == currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityDestroyed | Calling stop()")
            stop()
        }
    }

    // ==================== INTERNAL: SHOW ====================

    /**
     * heightPercent null means full screen over a dim. An ad already held (on screen or hidden) is
     * shown again in the new form, so a full-screen ad collapses into the bottom overlay without
     * taking another preload.
     */
    private fun showInternal(
        activity: Activity,
        layoutName: String,
        orientation: String,
        timeClose: Long,
        timeAutoClose: Long,
        heightPercent: Int?
    ) = runOnMain {
        if (currentAd == null && !takePreloadedAd()) {
            return@runOnMain
        }
        val ad = currentAd ?: return@runOnMain

        // The old overlay goes through the WindowManager of the activity it was added to.
        clearTimers()
        removeOverlay()
        currentActivity = activity

        val adView = createAdView(activity, layoutName, orientation, ad) ?: return@runOnMain

        if (!addOverlay(activity, adView, heightPercent)) {
            return@runOnMain
        }

        setupCloseControls(adView, timeClose)
        scheduleAutoClose(timeAutoClose)
        Logger.d(TAG, "SHOWN | adUnit=$currentAdUnit | height=${heightPercent?.let { "$it%" } ?: "full screen"}")
    }

    /**
     * Only preloaded ads are shown; nothing is loaded here. The first configured unit with a
     * ready ad is taken.
     */
    private fun takePreloadedAd(): Boolean {
        val ids = OverlayCollapseNativeAdManager.getConfig(alias)?.ids.orEmpty()
        if (ids.isEmpty()) {
            Logger.e(TAG, "SHOW FAILED | No ad units configured for alias=$alias")
            return false
        }

        val adUnitId = ids.firstOrNull { OverlayCollapseNativeAdManager.hasPreloadedAd(alias, it) }
        val ad = adUnitId?.let { OverlayCollapseNativeAdManager.getPreloadedAd(alias, it) }
        val info = adUnitId?.let { OverlayCollapseNativeAdManager.getPreloadedAdModel(alias, it) }

        if (adUnitId == null || ad == null || info == null) {
            Logger.w(TAG, "NO PRELOADED AD | alias=$alias | ids=$ids")
            // Code -1 marks a missing preload rather than an SDK load error.
            callback?.onONACollapseFailedToLoad(ids.first(), -1, "Ad not preloaded")
            return false
        }

        Logger.d(TAG, "PRELOADED AD FOUND | adUnit=$adUnitId")
        currentAd = ad
        currentNativeAdInfo = info
        currentAdUnit = adUnitId
        return true
    }

    private fun createAdView(activity: Activity, layoutName: String, orientation: String, ad: NativeAd): NativeAdView? {
        val layoutResId = AdsActivityBridge.resolveLayout(activity, layoutName, orientation)
        // Inflated with no parent; the overlay container supplies the size.
        val adView = LayoutInflater.from(activity).inflate(layoutResId, null) as? NativeAdView ?: run {
            Logger.e(TAG, "INFLATE FAILED | layout=$layoutName | resId=$layoutResId")
            return null
        }

        NativeAdViewBinderUniversal.bind(activity, adView, ad)
        Logger.d(TAG, "AD VIEW CREATED | layout=$layoutName | resId=$layoutResId")
        return adView
    }

    // ==================== DISPLAY IN OVERLAY ====================

    private fun addOverlay(activity: Activity, adView: NativeAdView, heightPercent: Int?): Boolean {
        val container = FrameLayout(activity)
        val heightPx: Int

        if (heightPercent == null) {
            val dim = View(activity).apply { setBackgroundColor(DIM_COLOR) }
            container.addView(dim, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            dimView = dim
            heightPx = WindowManager.LayoutParams.MATCH_PARENT
        } else {
            // Example: 45% of a 2400 px screen is 1080 px.
            heightPx = activity.resources.displayMetrics.heightPixels * heightPercent / 100
        }
        container.addView(adView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        try {
            val wm = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.addView(container, createWindowLayoutParams(heightPx))
            overlayContainer = container
            Logger.d(TAG, "ADDED TO WINDOW | height=${heightPx}px")
            return true
        } catch (exception: Exception) {
            Logger.e(TAG, "FAILED TO ADD OVERLAY | ${exception.message}", exception)
            dimView = null
            return false
        }
    }

    private fun createWindowLayoutParams(heightPx: Int): WindowManager.LayoutParams {
        // An application panel is a sub-window of the activity. FLAG_NOT_FOCUSABLE keeps key input
        // with the activity and lets touches above a bottom overlay reach it.
        return WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            heightPx,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.BOTTOM
        }
    }

    private fun removeOverlay() {
        val container = overlayContainer ?: return
        overlayContainer = null
        dimView = null

        val wm = currentActivity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: run {
            Logger.w(TAG, "REMOVE FAILED | WindowManager is null")
            return
        }
        try {
            wm.removeViewImmediate(container)
            Logger.d(TAG, "OVERLAY REMOVED")
        } catch (exception: Exception) {
            // The window may already be gone along with the activity.
            Logger.d(TAG, "REMOVE SILENTLY IGNORED | ${exception.message}")
        }
    }

    /**
     * The held ad leaves the preloader's cache, which destroys it. An ad the cache no longer holds
     * (a new config cleared it) is destroyed here.
     */
    private fun releaseCurrentAd() {
        val unit = currentAdUnit
        if (unit != null && OverlayCollapseNativeAdManager.getPreloadedAd(alias, unit) === currentAd) {
            OverlayCollapseNativeAdManager.removeAd(alias, unit)
        } else {
            currentAd?.destroy()
        }
        currentAd = null
        currentNativeAdInfo = null
        currentAdUnit = null
    }

    // ==================== CLOSE CONTROLS ====================

    /**
     * The close control stays hidden for timeClose seconds while txt_time_count counts down; zero
     * or less shows it at once. A tap closes the overlay.
     */
    private fun setupCloseControls(adView: NativeAdView, timeClose: Long) {
        val closeBtn = adView.findViewById<View?>(R.id.ad_close_button)
        val txtTimeCount = adView.findViewById<TextView?>(R.id.txt_time_count)

        closeBtn?.setOnClickListener {
            Logger.d(TAG, "CLOSE BUTTON CLICKED | Closing overlay")
            closeCollapseOverlay()
        }

        countdownCloseButton = closeBtn
        countdownTextView = txtTimeCount
        countdownRemainingSeconds = timeClose.coerceAtLeast(0L).toInt()

        if (countdownRemainingSeconds <= 0) {
            finishCountdown()
            return
        }

        closeBtn?.visibility = View.GONE
        txtTimeCount?.visibility = View.VISIBLE
        txtTimeCount?.text = countdownRemainingSeconds.toString()

        // Example: timeClose 3 shows 3, 2, 1 one second apart, and the close control appears on
        // the third tick.
        val tickRunnable = object : Runnable {
            override fun run() {
                countdownRemainingSeconds -= 1
                if (countdownRemainingSeconds > 0) {
                    countdownTextView?.text = countdownRemainingSeconds.toString()
                    timerHandler.postDelayed(this, COUNTDOWN_INTERVAL_MS)
                } else {
                    finishCountdown()
                }
            }
        }
        countdownRunnable = tickRunnable
        timerHandler.postDelayed(tickRunnable, COUNTDOWN_INTERVAL_MS)
    }

    private fun finishCountdown() {
        Logger.d(TAG, "COUNTDOWN COMPLETE | Showing close button")
        countdownRunnable = null
        countdownTextView?.visibility = View.GONE
        countdownCloseButton?.visibility = View.VISIBLE
    }

    // timeAutoClose is in seconds; zero or less leaves the overlay until it is closed
    private fun scheduleAutoClose(timeAutoClose: Long) {
        if (timeAutoClose <= 0L) {
            Logger.d(TAG, "NO AUTO CLOSE | timeAutoClose=$timeAutoClose")
            return
        }

        Logger.d(TAG, "SCHEDULING AUTO CLOSE | Will close in ${timeAutoClose}s")
        remainingAutoCloseMs = timeAutoClose * 1000
        autoCloseRunnable = Runnable {
            Logger.d(TAG, "AUTO CLOSE EXECUTED | Closing after ${timeAutoClose}s")
            autoCloseRunnable = null
            closeCollapseOverlay()
        }
        postAutoClose()
    }

    private fun postAutoClose() {
        val task = autoCloseRunnable ?: return
        autoCloseDueAtMs = SystemClock.uptimeMillis() + remainingAutoCloseMs
        timerHandler.postDelayed(task, remainingAutoCloseMs)
    }

    /**
     * Activity pause keeps the overlay but stops both timers; the countdown resumes with a full
     * tick and the auto close with the time that was left.
     */
    private fun pauseTimers() {
        if (timersPaused) return
        timersPaused = true
        timerHandler.removeCallbacksAndMessages(null)
        if (autoCloseRunnable != null) {
            remainingAutoCloseMs = maxOf(0L, autoCloseDueAtMs - SystemClock.uptimeMillis())
        }
    }

    private fun resumeTimers() {
        if (!timersPaused) return
        timersPaused = false
        countdownRunnable?.let { timerHandler.postDelayed(it, COUNTDOWN_INTERVAL_MS) }
        postAutoClose()
    }

    private fun clearTimers() {
        timerHandler.removeCallbacksAndMessages(null)
        countdownRunnable = null
        countdownRemainingSeconds = 0
        countdownCloseButton = null
        countdownTextView = null
        autoCloseRunnable = null
        remainingAutoCloseMs = 0L
        timersPaused = false
    }

    private fun runOnMain(block: () -> Unit) {
        // The game may call from its own thread; state and views change only on the UI thread, in
        // call order.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
