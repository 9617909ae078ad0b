/*
 * Shows a preloaded native ad for the NATIVE_SPLASH alias inside the given container during
 * splash. start checks the toggle and ad unit id, arms an optional auto-finish timer, registers a
 * callback with OverlayCollapseNativeAdManager and renders the first ad. After each display a
 * reload timer asks the manager to close the ad. The close or load-failure callback then schedules
 * showNextAd again 100 ms later, so the cycle repeats until finish or stopFromSplash. isRunning
 * and isFinished gate every timer and callback, and both stop paths cancel the handlers and empty
 * the container.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdManager
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AdAlias
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.NativeSplashConfigs
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAdView

class NativeSplashController(
    private val activity: Activity,
    private val config: NativeSplashConfigs,
    private val container: ViewGroup
) {

    companion object {
        private const val TAG = "NativeSplash"
    }

    /**
     * isFinished only ever goes from false to true. If start is called again after a stop, it sets
     * isRunning, but showNextAd and every timer still return early on isFinished.
     */
    private var isRunning = false
    private var isFinished = false
    private var autoFinishHandler: Handler? = null
    /**
     * The reload timer and the 100 ms next-ad post share this handler, so scheduling either one
     * cancels whichever is pending.
     */
    private var autoReloadHandler: Handler? = null
    /**
     * Copied from config.timeReload in start. Zero or less turns the reload cycle off.
     */
    private var timeReloadSec: Long = 0
    private var currentlyShownAdUnit: String? = null

    private val alias = AdAlias.NATIVE_SPLASH

    /**
     * Each failed check goes through finish, so the alias is stopped and the container hidden even
     * when no ad was shown.
     */
    fun start() {
        if (!config.nativeSplashToggle) {
            Logger.d(TAG, "Toggle OFF → skip")
            finish()
            return
        }

        val adUnitId = config.nativeSplashId
        if (adUnitId.isNullOrBlank()) {
            Logger.w(TAG, "No nativeSplashId")
            finish()
            return
        }

        Logger.d(TAG, "Start native splash | adUnit=$adUnitId | timeShow=${config.timeShow}s | timeReload=${config.timeReload}s")

        timeReloadSec = config.timeReload

        // Setup timer tự kết thúc
        if (config.timeShow > 0) {
            scheduleAutoFinish()
        }

        // Set callback for the alias
        OverlayCollapseNativeAdManager.setCallback(alias, activity, overlayCallback)

        // isRunning is set only after the callback is registered. Until then, callbacks and
        // showNextAd do nothing.
        isRunning = true

        // Hiển thị ad đầu tiên
        showNextAd()
    }

    /**
     * Loads nothing itself and only takes the ad already preloaded for this alias and id. If there
     * is no preload, the splash ad ends at once through finish instead of waiting.
     */
    private fun showNextAd() {
        if (!isRunning || isFinished) return

        val nativeSplashId = config.nativeSplashId ?: return
        val layout = config.layout
        val preloadedAd = OverlayCollapseNativeAdManager.getPreloadedAd(alias, nativeSplashId)
        val preloadedModel = OverlayCollapseNativeAdManager.getPreloadedAdModel(alias, nativeSplashId)
        
        if (preloadedAd != null && preloadedModel != null) {
            // Inflating and changing the container must happen on the UI thread, so the work is
            // posted there. The isRunning check above runs before this post, not inside it.
            activity.runOnUiThread {
                try {
                    // Inflate ad view from layout resource
                    val layoutResId = AdsActivityBridge.resolveLayout(activity, layout)
                    val inflatedView = LayoutInflater.from(activity).inflate(layoutResId, container, false)
                    
                    // Only a layout whose root is a NativeAdView can be bound. Any other root
                    // counts as a failure and ends the splash ad.
                    val adView = inflatedView as? NativeAdView
                    if (adView != null) {
                        // Bind ad to the inflated view
                        NativeAdViewBinderUniversal.bind(activity, adView, preloadedAd)
                        
                        // Set container height based on layout (45%, adaptive, or 20%)
                        applyContainerHeight(layout)
                        
                        // Hiển thị trong container
                        container.removeAllViews()
                        // The old views are removed first, so the container holds only the current
                        // ad.
                        container.addView(adView)
                        container.visibility = View.VISIBLE
                        
                        // This and the displayed callback both call scheduleAutoReload. That is
                        // harmless, because each call cancels the previous pending timer.
                        currentlyShownAdUnit = nativeSplashId
                        Logger.d(TAG, "Native splash ad rendered into container | layout=$layout")
                        
                        // Schedule reload nếu enabled
                        scheduleAutoReload()
                    } else {
                        Logger.e(TAG, "Failed to inflate ad view")
                        finish()
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "Error rendering ad into container: ${e.message}")
                    finish()
                }
            }
        } else {
            Logger.w(TAG, "No preloaded ad available")
            finish()
        }
    }

    /**
     * Of these callbacks, only displayed, closed and failed-to-load change state. The others only
     * log.
     */
    private val overlayCallback = object : OverlayCollapseNativeAdCallback {
        override fun onONACollapseLoaded(ad: NativeAdInfo) {
            Logger.d(TAG, "Overlay ad loaded: ${ad.adUnitId}")
        }

        override fun onONACollapseDisplayed(ad: NativeAdInfo) {
            Logger.d(TAG, "Overlay ad displayed: ${ad.adUnitId}")
            // Restarting the reload timer here gives each newly displayed ad the full timeReload
            // interval.
            currentlyShownAdUnit = ad.adUnitId
            scheduleAutoReload()
        }

        override fun onONACollapseOpened(ad: NativeAdInfo) {
            Logger.d(TAG, "Overlay ad opened: ${ad.adUnitId}")
        }

        override fun onONACollapseClosed(ad: NativeAdInfo) {
            Logger.d(TAG, "Overlay ad closed: ${ad.adUnitId}")
            currentlyShownAdUnit = null
            // Khi ad bị đóng, tự hiển thị ad tiếp theo
            if (isRunning && !isFinished) {
                Logger.d(TAG, "Ad closed, scheduling next reload")
                // The close is what advances the cycle. The reload timer only closes the ad, and
                // the next ad is shown from here.
                scheduleNextReload()
            }
        }

        override fun onONACollapseClicked(ad: NativeAdInfo) {
            Logger.d(TAG, "Overlay ad clicked: ${ad.adUnitId}")
        }

        override fun onONACollapseFailedToLoad(adUnit: String, errorCode: Int, error: String?) {
            Logger.e(TAG, "Overlay ad failed to load: $adUnit | $error || $errorCode")
            // Preload fail thì thử lại ad kế tiếp theo chu kỳ
            if (isRunning && !isFinished) {
                Logger.d(TAG, "Load failed, retrying next ad unit")
                // A failed load is handled like a close. The next try goes through showNextAd,
                // which finishes if no preload is ready.
                scheduleNextReload()
            }
        }

        override fun onONACollapsePaidImpression(info: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo?) {
            Logger.d(TAG, "Paid impression: ${info.adUnitId}")
        }

        override fun onONACollapseDisplayable() {
            Logger.d(TAG, "Ad displayable")
        }
    }

    private fun scheduleAutoFinish() {
        // timeShow is in seconds, so 5 gives 5000 ms. Reloads never restart this timer, so it
        // limits the whole time the splash ad runs.
        val timeShowMs = config.timeShow * 1000L
        Logger.d(TAG, "Scheduling auto-finish in ${config.timeShow}s")

        autoFinishHandler = Handler(Looper.getMainLooper())
        autoFinishHandler?.postDelayed({
            if (!isFinished && isRunning) {
                Logger.d(TAG, "Time show reached → auto finish")
                finish()
            }
        }, timeShowMs)
    }

    private fun scheduleAutoReload() {
        if (timeReloadSec <= 0L) {
            Logger.d(TAG, "Auto-reload disabled (timeReload=0)")
            return
        }

        val timeReloadMs = timeReloadSec * 1000L
        Logger.d(TAG, "Scheduling auto-reload in ${timeReloadSec}s")

        // Cancelling the old handler first keeps at most one reload or next-ad post pending.
        autoReloadHandler?.removeCallbacksAndMessages(null)
        autoReloadHandler = Handler(Looper.getMainLooper())
        autoReloadHandler?.postDelayed({
            if (isRunning && !isFinished) {
                Logger.d(TAG, "Reload timer fired → closing current and showing next")
                // Close ad hiện tại
                OverlayCollapseNativeAdManager.close(alias)
            }
        }, timeReloadMs)
    }
    
    private fun scheduleNextReload() {
        // Hiển thị ad tiếp theo sau 100ms
        if (isRunning && !isFinished) {
            Logger.d(TAG, "Scheduling next reload in 0.1s")
            autoReloadHandler?.removeCallbacksAndMessages(null)
            autoReloadHandler = Handler(Looper.getMainLooper())
            // The next-ad attempt waits 100 ms. Before showing, isRunning and isFinished are
            // checked again, since a stop can happen during the wait.
            autoReloadHandler?.postDelayed({
                if (isRunning && !isFinished) {
                    showNextAd()
                }
            }, 100)
        }
    }

    /**
     * Like finish, this runs only once and clears both timers and the container. Unlike finish, it
     * calls hide instead of stop on the manager and leaves currentlyShownAdUnit unchanged.
     */
    fun stopFromSplash(reason: String) {
        if (isFinished) return

        Logger.d(TAG, "stopFromSplash: $reason")

        isRunning = false
        isFinished = true

        autoFinishHandler?.removeCallbacksAndMessages(null)
        autoReloadHandler?.removeCallbacksAndMessages(null)
        autoFinishHandler = null
        autoReloadHandler = null

        // Hide the ad
        OverlayCollapseNativeAdManager.hide(alias)

        // Xóa khỏi container
        container.removeAllViews()
        container.visibility = View.GONE

        Logger.d(TAG, "Stopped from splash")
    }

    /**
     * The guard makes repeated calls from timers, callbacks and failed checks harmless. Only the
     * first call stops the alias and hides the container.
     */
    private fun finish() {
        if (isFinished) return
        isFinished = true
        isRunning = false

        Logger.d(TAG, "Finish & cleanup")

        autoFinishHandler?.removeCallbacksAndMessages(null)
        autoReloadHandler?.removeCallbacksAndMessages(null)
        autoFinishHandler = null
        autoReloadHandler = null

        // Stop the ad
        OverlayCollapseNativeAdManager.stop(alias)

        container.removeAllViews()
        container.visibility = View.GONE
        currentlyShownAdUnit = null
    }
    
    /**
     * Áp dụng chiều cao container theo layout:
     * - "45" → 45% màn hình
     * - "35" → 170dp, giới hạn trong khoảng 30%–40% màn hình (adaptive)
     * - "25" → 20% màn hình
     * - Mặc định: 45% màn hình
     */
    private fun applyContainerHeight(layoutName: String) {
        val screenHeight = activity.resources.displayMetrics.heightPixels
        val dpToPx = activity.resources.displayMetrics.density
        
        // The branches are tested in order, so a name containing both "45" and "35" gets 45%. A
        // name with "25" gets 20%, not 25%.
        val heightFraction = when {
            layoutName.contains("45", ignoreCase = true) -> {
                Logger.d(TAG, "Container height: 45% of screen")
                0.45f
            }
            layoutName.contains("35", ignoreCase = true) -> {
                // Adaptive: dùng chiều cao cố định 170dp, tối thiểu 30% và tối đa 40% màn hình
                val fixedHeight = (170f * dpToPx) / screenHeight
                // Example: on a 2400 px screen at density 2.75, 170 dp is 467.5 px, a fraction of
                // about 0.195, raised to 0.30, giving 720 px. On an 800 px screen at density 2,
                // 340 px is 0.425, capped to 0.40, giving 320 px.
                val clampedFraction = minOf(maxOf(0.30f, fixedHeight), 0.40f)
                Logger.d(TAG, "Container height: adaptive ${(clampedFraction * 100).toInt()}% of screen")
                clampedFraction
            }
            layoutName.contains("25", ignoreCase = true) -> {
                Logger.d(TAG, "Container height: 20% of screen")
                0.20f
            }
            else -> {
                Logger.d(TAG, "Container height: default 45% of screen")
                0.45f
            }
        }
        
        val heightPx = (screenHeight * heightFraction).toInt()
        
        val layoutParams = container.layoutParams
        layoutParams.height = heightPx
        // The params are assigned back so the new height takes effect. This assumes the container
        // already has layout params.
        container.layoutParams = layoutParams
        
        Logger.d(TAG, "applyContainerHeight | layout=$layoutName | screen=${screenHeight}px | height=${heightPx}px")
    }
}
