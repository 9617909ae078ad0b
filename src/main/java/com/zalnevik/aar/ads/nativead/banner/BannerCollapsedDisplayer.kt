package com.zalnevik.aar.ads.nativead.banner

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * BannerCollapsedDisplayer
 * Shows preloaded native ads as a banner at the bottom of the activity's content, in the
 * "<layoutName>_collapsed" layout, and on expandBanner for a while in "<layoutName>_expanded".
 * Instance-based (one instance per alias).
 */
class BannerCollapsedDisplayer(
    private val app: Application,
    private val alias: String
) : Application.ActivityLifecycleCallbacks {

    companion object {
        private const val TAG = "BannerCollapsedDisplayer"

        // Time to preload the next ad before the reload fires
        private const val PRELOAD_LEAD_TIME_MS = 3000L

        // Delay between attach and the displayed callback
        private const val IMPRESSION_DELAY_MS = 100L

        // Layout orientation constant
        private const val LAYOUT_ORIENTATION_AUTO = "auto"

        // Suffixes appended to the layout name given to start
        private const val LAYOUT_SUFFIX_COLLAPSED = "_collapsed"
        private const val LAYOUT_SUFFIX_EXPANDED = "_expanded"
    }

    // ==================== STATE VARIABLES ====================

    private var callback: BannerNativeAdCallback? = null

    private var currentActivity: Activity? = null
    private var layoutNameGlobal: String = ""
    private var timeReloadGlobal: Long = 0L

    // Container added to the activity's content, holding the collapsed or expanded ad view
    private var bannerContainer: FrameLayout? = null

    // Current ad tracking
    private var currentAd: NativeAd? = null
    private var currentNativeAdInfo: NativeAdInfo? = null

    // Rotation index
    private var currentIndex: Int = 0

    // Current ad unit being displayed
    private var currentAdUnit: String? = null

    // Running state, pause state (hide) and expand state
    private var isRunning: Boolean = false
    private var isPaused: Boolean = false
    private var isExpanded: Boolean = false

    // Lifecycle state
    private var isForeground: Boolean = true

    /**
     * Reload timer. While the banner is expanded or the activity is paused the handler is dropped
     * and the time left is kept, so the reload continues later where it stopped. Due times use
     * SystemClock.uptimeMillis, the same clock Handler.postDelayed runs on.
     */
    private var reloadHandler: Handler? = null
    private var reloadRunnable: Runnable? = null
    private var preloadRunnable: Runnable? = null
    private var reloadDueAtMs: Long = 0L
    private var preloadDueAtMs: Long = 0L
    private var remainingReloadDelayMs: Long = 0L
    private var remainingPreloadDelayMs: Long = 0L

    // Collapse timer of the expanded banner, paused with the activity in the same way
    private var collapseHandler: Handler? = null
    private var collapseRunnable: Runnable? = null
    private var collapseDueAtMs: Long = 0L
    private var remainingCollapseDelayMs: Long = 0L

    /**
     * Read again on every access, so the manager's current config applies to each rotation.
     */
    private val config: AndroidNAConfig
        get() = BannerNativeAdManager.getConfig(alias) ?: AndroidNAConfig(emptyList())

    init {
        // The callbacks stay registered on the Application until unregister is called.
        app.registerActivityLifecycleCallbacks(this)
        Logger.d(TAG, "INIT | alias=$alias | Lifecycle callbacks registered")
    }

    fun setCallback(callback: BannerNativeAdCallback) {
        this.callback = callback
    }

    // ==================== PUBLIC API ====================

    fun start(activity: Activity, layoutName: String, timeReload: Int) {
        Logger.d(TAG, "API CALL: start | layout=$layoutName | timeReload=${timeReload}s | isRunning=$isRunning | isPaused=$isPaused")

        // A newly tracked activity starts as foreground, as the first one does; the pause of the
        // previous one does not carry over.
        if (activity != currentActivity) isForeground = true
        currentActivity = activity
        layoutNameGlobal = layoutName
        timeReloadGlobal = timeReload.toLong()

        // A call while already running and not paused only updates the stored settings; they apply
        // from the next showAd.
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

    fun expandBanner(timeCollapsed: Int) {
        Logger.d(TAG, "API CALL: expandBanner | timeCollapsed=${timeCollapsed}s | isExpanded=$isExpanded")

        val activity = currentActivity
        val ad = currentAd
        if (!isRunning || isPaused || activity == null || ad == null || bannerContainer == null) {
            Logger.w(TAG, "EXPAND ABORTED | No banner on screen | isRunning=$isRunning | isPaused=$isPaused")
            return
        }

        val adView = createAdView(activity, ad, LAYOUT_SUFFIX_EXPANDED) ?: run {
            Logger.e(TAG, "EXPAND FAILED | Cannot create expanded ad view")
            return
        }

        // The reload waits while expanded and continues with its time left after the collapse.
        // Expanding again only restarts the collapse timer.
        if (!isExpanded) {
            isExpanded = true
            pauseReloadTimer()
        }
        displayAdView(activity, adView)
        scheduleCollapse(timeCollapsed.toLong())
    }

    // Take the banner off the screen; a later start shows it again
    fun hide() {
        Logger.d(TAG, "API CALL: hide | Pausing banner (can resume)")

        isPaused = true
        pauseRotation()
        removeBanner()

        currentNativeAdInfo?.let { info ->
            callback?.onBNNAClosed(info)
        }

        Logger.d(TAG, "HIDE COMPLETE | isPaused=true | isRunning=$isRunning")
    }

    fun stop() {
        Logger.d(TAG, "API CALL: stop | alias=$alias | Cleaning up all resources")
        // Clearing isRunning makes the next start go through startFresh, with rotation back at
        // index 0.
        isRunning = false
        isPaused = false
        pauseRotation()
        removeBanner()
        destroyCurrentAd()
        Logger.d(TAG, "STOP COMPLETE | alias=$alias | All resources cleaned")
    }

    fun unregister() {
        Logger.d(TAG, "API CALL: unregister | Removing lifecycle callbacks")
        app.unregisterActivityLifecycleCallbacks(this)
        Logger.d(TAG, "UNREGISTERED | Lifecycle callbacks removed")
    }

    // ==================== LIFECYCLE CALLBACKS ====================

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Only the activity passed to the last start is tracked.
        if (activity == currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityResumed | isRunning=$isRunning | hasBanner=${bannerContainer != null}")

            isForeground = true

            if (isRunning && !isPaused) {
                if (bannerContainer != null) {
                    resumeCollapseTimer()
                    resumeReloadTimer()
                } else {
                    Logger.d(TAG, "RESUMED | No banner before pause, triggering showNext()")
                    showNext()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity == currentActivity) {
            Logger.d(TAG, "LIFECYCLE: onActivityPaused | Pausing timers, keeping banner attached")
            isForeground = false
            pauseCollapseTimer()
            pauseReloadTimer()
        }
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

    private fun resumeFromPause() {
        isPaused = false
        val ad = currentAd
        val adUnit = currentAdUnit
        if (ad == null || adUnit == null) {
            Logger.d(TAG, "NO CURRENT AD | Triggering showNext()")
            showNext()
        } else {
            Logger.d(TAG, "SHOWING EXISTING AD | Reusing current ad")
            showAd(ad, adUnit)
        }
    }

    private fun startFresh() {
        isRunning = true
        isPaused = false
        currentIndex = 0
        Logger.d(TAG, "FRESH START | isRunning=true | isPaused=false | currentIndex=0")
        showNext()
    }

    // ==================== CORE LOGIC: SHOW NEXT ====================

    private fun showNext() {
        if (!isRunning || !isForeground || isPaused) {
            Logger.d(TAG, "SHOW NEXT ABORTED | isRunning=$isRunning | isForeground=$isForeground | isPaused=$isPaused")
            return
        }

        if (currentActivity == null) {
            Logger.w(TAG, "SHOW NEXT ABORTED | No current activity")
            return
        }

        if (config.ids.isEmpty()) {
            Logger.e(TAG, "SHOW NEXT FAILED | No ad units configured")
            return
        }

        // destroyCurrentAd also clears currentAdUnit, so it must run before getNextAdUnit sets the
        // new unit.
        destroyCurrentAd()

        val adUnitId = getNextAdUnit()
        Logger.d(TAG, "AD UNIT SELECTED | adUnit=$adUnitId | index=$currentIndex/${config.ids.size}")

        // Only preloaded ads are shown. The cached ad moves into currentAd and out of the
        // manager's cache, after which destroyCurrentAd is the one that destroys it.
        val cachedAd = BannerNativeAdManager.getPreloadedAd(alias, adUnitId)
        val cachedInfo = BannerNativeAdManager.getPreloadedAdModel(alias, adUnitId)

        if (cachedAd != null && cachedInfo != null) {
            Logger.d(TAG, "PRELOADED AD FOUND | Using cached ad for adUnit=$adUnitId")
            currentAd = cachedAd
            currentNativeAdInfo = cachedInfo
            BannerNativeAdManager.removeFromCache(alias, adUnitId)
            showAd(cachedAd, adUnitId)
            return
        }

        Logger.w(TAG, "NO PRELOADED AD | adUnit=$adUnitId")
        // Code -1 marks a missing preload rather than an SDK load error. No retry is scheduled.
        removeBanner()
        destroyCurrentAd()
        callback?.onBNNAFailedToLoad(adUnitId, -1, "Ad not preloaded")
    }

    /**
     * Round-robin over config.ids. The chosen unit is also recorded as currentAdUnit.
     */
    private fun getNextAdUnit(): String {
        val adUnitId = config.ids[currentIndex % config.ids.size]
        currentIndex = (currentIndex + 1) % config.ids.size
        currentAdUnit = adUnitId
        return adUnitId
    }

    // ==================== SHOW AD ON SCREEN ====================

    private fun showAd(nativeAd: NativeAd, adUnit: String) {
        Logger.d(TAG, "SHOW AD START | adUnit=$adUnit")

        val activity = currentActivity ?: run {
            Logger.w(TAG, "SHOW AD ABORTED | No current activity")
            return
        }

        activity.runOnUiThread {
            // Checked here because the block may be queued, and hide or stop can run before it.
            if (!isRunning || isPaused) {
                Logger.w(TAG, "SHOW AD ABORTED IN UI THREAD | isRunning=$isRunning | isPaused=$isPaused")
                return@runOnUiThread
            }

            val adView = createAdView(activity, nativeAd, LAYOUT_SUFFIX_COLLAPSED) ?: run {
                Logger.e(TAG, "AD VIEW CREATION FAILED | Cannot create ad view")
                return@runOnUiThread
            }

            isExpanded = false
            clearCollapseTimer()
            setupAdTracking(adView, nativeAd)
            displayAdView(activity, adView)
            scheduleAutoReload(adUnit)
        }
    }

    private fun createAdView(activity: Activity, nativeAd: NativeAd, suffix: String): NativeAdView? {
        val layoutName = layoutNameGlobal + suffix
        val layoutResId = AdsActivityBridge.resolveLayout(activity, layoutName, LAYOUT_ORIENTATION_AUTO)
        val inflatedView = LayoutInflater.from(activity).inflate(layoutResId, null)

        val adView = inflatedView as? NativeAdView ?: run {
            Logger.e(TAG, "INFLATE FAILED | layout=$layoutName | resId=$layoutResId")
            return null
        }

        NativeAdViewBinderUniversal.bind(activity, adView, nativeAd)
        trackAdClicks(adView)
        Logger.d(TAG, "AD VIEW CREATED | layout=$layoutName")
        return adView
    }

    private fun setupAdTracking(adView: NativeAdView, nativeAd: NativeAd) {
        // Each collapsed view reports at most one impression; the callback reads
        // currentNativeAdInfo 100 ms after attach.
        adView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            private var hasTrackedImpression = false

            override fun onViewAttachedToWindow(v: View) {
                if (!hasTrackedImpression) {
                    hasTrackedImpression = true
                    Handler(Looper.getMainLooper()).postDelayed({
                        currentNativeAdInfo?.let { info ->
                            callback?.onBNNADisplayed(info)
                            Logger.d(TAG, "Ad impression tracked: ${info.adUnitId}")
                        }
                    }, IMPRESSION_DELAY_MS)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })

        // Replaces the preloader's listener, which drops events once the ad left its cache.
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

                callback?.onBNNAPaidImpression(info, paidInfo)
                Logger.d(TAG, "Paid impression tracked: ${info.adUnitId}, revenue: ${adValue.valueMicros} ${adValue.currencyCode}")
            }
        }
    }

    private fun trackAdClicks(adView: NativeAdView) {
        adView.setOnClickListener {
            currentNativeAdInfo?.let { info ->
                callback?.onBNNAClicked(info)
                Logger.d(TAG, "Ad clicked: ${info.adUnitId}")
            }
        }
    }

    // ==================== DISPLAY IN CONTENT ====================

    private fun displayAdView(activity: Activity, adView: NativeAdView) {
        val container = bannerContainer ?: createAndAddContainer(activity) ?: return
        container.removeAllViews()
        container.addView(adView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ))
        Logger.d(TAG, "BANNER DISPLAYED | expanded=$isExpanded")
    }

    private fun createAndAddContainer(activity: Activity): FrameLayout? {
        val content = activity.findViewById<ViewGroup?>(android.R.id.content) ?: run {
            Logger.e(TAG, "NO CONTENT VIEW | Cannot add banner")
            return null
        }

        // Full width, as high as the ad view, at the bottom of the content over what is there.
        val container = FrameLayout(activity)
        content.addView(container, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        ))
        bannerContainer = container
        Logger.d(TAG, "CONTAINER ADDED | Bottom of activity content")
        return container
    }

    private fun removeBanner() {
        val container = bannerContainer ?: return
        bannerContainer = null
        isExpanded = false
        currentActivity?.runOnUiThread {
            (container.parent as? ViewGroup)?.removeView(container)
            Logger.d(TAG, "BANNER REMOVED")
        }
    }

    // ==================== EXPAND / COLLAPSE ====================

    private fun scheduleCollapse(timeCollapsed: Long) {
        clearCollapseTimer()
        // With 0 or less the banner stays expanded until the next hide, stop or show.
        if (timeCollapsed <= 0L) {
            Logger.d(TAG, "NO AUTO COLLAPSE | timeCollapsed=$timeCollapsed")
            return
        }

        val delayMs = timeCollapsed * 1000
        collapseRunnable = Runnable {
            collapseRunnable = null
            collapseBanner()
        }
        collapseDueAtMs = SystemClock.uptimeMillis() + delayMs
        remainingCollapseDelayMs = delayMs
        collapseHandler = Handler(Looper.getMainLooper()).apply {
            postDelayed(collapseRunnable!!, delayMs)
        }
        Logger.d(TAG, "SCHEDULE COLLAPSE | in ${timeCollapsed}s")
    }

    private fun collapseBanner() {
        val activity = currentActivity ?: return
        val ad = currentAd ?: return
        if (!isExpanded || !isRunning || isPaused) return

        Logger.d(TAG, "COLLAPSING BANNER")
        isExpanded = false
        clearCollapseTimer()
        createAdView(activity, ad, LAYOUT_SUFFIX_COLLAPSED)?.let { adView ->
            displayAdView(activity, adView)
        }
        callback?.onBNNACollapsed()
        resumeReloadTimer()
    }

    private fun pauseCollapseTimer() {
        val activeHandler = collapseHandler ?: return
        if (collapseRunnable != null) {
            remainingCollapseDelayMs = maxOf(0L, collapseDueAtMs - SystemClock.uptimeMillis())
        }
        activeHandler.removeCallbacksAndMessages(null)
        collapseHandler = null
        Logger.d(TAG, "COLLAPSE PAUSED | remaining=${remainingCollapseDelayMs}ms")
    }

    private fun resumeCollapseTimer() {
        val task = collapseRunnable ?: return
        if (collapseHandler != null || !isExpanded) return
        collapseDueAtMs = SystemClock.uptimeMillis() + remainingCollapseDelayMs
        collapseHandler = Handler(Looper.getMainLooper()).apply {
            postDelayed(task, remainingCollapseDelayMs)
        }
        Logger.d(TAG, "COLLAPSE RESUMED | remaining=${remainingCollapseDelayMs}ms")
    }

    private fun clearCollapseTimer() {
        collapseHandler?.removeCallbacksAndMessages(null)
        collapseHandler = null
        collapseRunnable = null
        collapseDueAtMs = 0L
        remainingCollapseDelayMs = 0L
    }

    // ==================== AUTO RELOAD ====================

    private fun scheduleAutoReload(adUnit: String) {
        // Drops the tasks of an earlier ad, including its preload, so they cannot fire alongside
        // the new ones.
        reloadHandler?.removeCallbacksAndMessages(null)
        reloadHandler = null
        reloadRunnable = null
        preloadRunnable = null

        if (timeReloadGlobal <= 0L) {
            Logger.d(TAG, "NO AUTO RELOAD | timeReload=0")
            return
        }

        // timeReload is in seconds. Example: timeReload 10 runs the preload at 7000 ms and the
        // reload at 10000 ms; with timeReload 2 the preload is clamped to 0 ms and runs at once.
        val reloadDelayMs = timeReloadGlobal * 1000
        val preloadDelayMs = maxOf(0L, reloadDelayMs - PRELOAD_LEAD_TIME_MS)
        val now = SystemClock.uptimeMillis()

        reloadHandler = Handler(Looper.getMainLooper())
        reloadDueAtMs = now + reloadDelayMs
        remainingReloadDelayMs = reloadDelayMs
        preloadDueAtMs = now + preloadDelayMs
        remainingPreloadDelayMs = preloadDelayMs

        Logger.d(TAG, "SCHEDULE AUTO RELOAD | reloadAt=${timeReloadGlobal}s | autoReload=${config.autoReload} | adUnit=$adUnit")

        if (config.autoReload) {
            val preloadTask = Runnable {
                // Cleared first, so a later pause and resume never posts this preload again.
                preloadRunnable = null
                val activity = currentActivity ?: return@Runnable
                Logger.d(TAG, "PRE-FETCHING | adUnit=$adUnit | ${PRELOAD_LEAD_TIME_MS}ms before reload")
                BannerNativeAdManager.preloadOne(alias, adUnit, activity)
            }
            preloadRunnable = preloadTask
            reloadHandler?.postDelayed(preloadTask, preloadDelayMs)
        }

        val reloadTask = Runnable {
            Logger.d(TAG, "AUTO RELOAD TRIGGERED | showNext() at ${timeReloadGlobal}s")
            reloadRunnable = null
            preloadRunnable = null
            showNext()
        }
        reloadRunnable = reloadTask
        reloadHandler?.postDelayed(reloadTask, reloadDelayMs)
    }

    /**
     * Keeps the time left of the tasks still pending. Example: a 10000 ms reload paused 4000 ms
     * after scheduling leaves 6000 ms. A timer already paused (expanded and then in background)
     * keeps its earlier remainder.
     */
    private fun pauseReloadTimer() {
        val activeHandler = reloadHandler ?: return
        val now = SystemClock.uptimeMillis()

        if (reloadRunnable != null) {
            remainingReloadDelayMs = maxOf(0L, reloadDueAtMs - now)
        }
        if (preloadRunnable != null) {
            remainingPreloadDelayMs = maxOf(0L, preloadDueAtMs - now)
        }

        activeHandler.removeCallbacksAndMessages(null)
        reloadHandler = null

        Logger.d(TAG, "RELOAD PAUSED | remainingReload=${remainingReloadDelayMs}ms | remainingPreload=${remainingPreloadDelayMs}ms")
    }

    private fun resumeReloadTimer() {
        // Not while expanded (the collapse resumes it) or in background, and only a reload still
        // pending is posted again.
        val task = reloadRunnable ?: return
        if (reloadHandler != null || isExpanded || !isForeground) return

        reloadHandler = Handler(Looper.getMainLooper())
        val now = SystemClock.uptimeMillis()

        preloadRunnable?.let { preloadTask ->
            preloadDueAtMs = now + remainingPreloadDelayMs
            reloadHandler?.postDelayed(preloadTask, remainingPreloadDelayMs)
        }

        reloadDueAtMs = now + remainingReloadDelayMs
        reloadHandler?.postDelayed(task, remainingReloadDelayMs)

        Logger.d(TAG, "RELOAD RESUMED | remaining=${remainingReloadDelayMs}ms")
    }

    // ==================== PAUSE/CLEAR ====================

    private fun pauseRotation() {
        // Discards every pending task and all reload and collapse state; only a new showAd
        // schedules timers again.
        reloadHandler?.removeCallbacksAndMessages(null)
        reloadHandler = null
        reloadRunnable = null
        preloadRunnable = null
        reloadDueAtMs = 0L
        preloadDueAtMs = 0L
        remainingReloadDelayMs = 0L
        remainingPreloadDelayMs = 0L

        clearCollapseTimer()
        Logger.d(TAG, "ROTATION PAUSED")
    }

    private fun destroyCurrentAd() {
        // The displayer owns the ad once it leaves the cache, so it is destroyed before the next
        // one is shown and on stop.
        currentAd?.destroy()
        currentAd = null
        currentNativeAdInfo = null
        currentAdUnit = null
    }
}
