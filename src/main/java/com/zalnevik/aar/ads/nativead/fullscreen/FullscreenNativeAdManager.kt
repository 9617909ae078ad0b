package com.zalnevik.aar.ads.nativead.fullscreen

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import kotlin.jvm.JvmStatic

/**
 * Facade quản lý lifecycle của Native Fullscreen Ad.
 *
 * Responsibilities:
 * - Quản lý multiple fullscreen ad instances (by alias)
 * - Expose API methods cho host app
 * - Delegate to FullscreenNativeAdPreloader và FullscreenAdDisplayer
 *
 * Usage:
 * ```kotlin
 * // Setup config
 * FullscreenNativeAdManager.setConfig(alias, config, activity)
 *
 * // Preload
 * FullscreenNativeAdManager.preloadOne(alias, adUnitId, activity)
 *
 * // Display
 * FullscreenNativeAdManager.showSingle(activity, alias, container, inflater, context, layoutResId, 0L)
 *
 * // Cleanup
 * FullscreenNativeAdManager.clear(alias)
 * ```
 */
object FullscreenNativeAdManager {

    private const val TAG = "FullscreenNativeAdManager"

    /**
     * Data class wrapping preloader, displayer, callback và config cho 1 fullscreen instance.
     */
    data class FullscreenInstance(
        var config: AndroidNAConfig? = null,
        val preloader: FullscreenNativeAdPreloader,
        val displayer: FullscreenAdDisplayer,
        var callback: FullscreenNativeAdCallback? = null
    )

    // Map: alias -> FullscreenInstance
    private val instances = mutableMapOf<String, FullscreenInstance>()

    /**
     * Get or create fullscreen instance cho alias.
     */
    private fun getInstance(alias: String): FullscreenInstance {
        /**
         * Only setConfig, setCallback, preloadOne and preloadAll go through here, so only they
         * create an instance. Show, query and cleanup methods read the map directly and treat an
         * unknown alias as absent.
         */
        return instances.getOrPut(alias) {
            val preloader = FullscreenNativeAdPreloader()
            val displayer = FullscreenAdDisplayer(alias)
            FullscreenInstance(
                preloader = preloader,
                displayer = displayer
            ).also { instance ->
                // Set callback wrapper để forward đến user callback
                installCallbacks(instance)
            }
        }
    }

    /**
     * Install callback wrapper để forward events.
     * Gọi khi: tạo instance hoặc instance.callback thay đổi.
     */
    private fun installCallbacks(instance: FullscreenInstance) {
        // Capture callback reference từ instance
        val publicCallback = instance.callback

        // The wrapper captures the callback held at install time, not a live reference to
        // instance.callback. Assigning instance.callback alone leaves the old target in place, so
        // any change must be followed by installCallbacks, as setCallback does.
        val callbackWrapper = object : FullscreenNativeAdCallback {
            override fun onFSNALoaded(ad: NativeAdInfo) {
                // Forward event đến user callback
                publicCallback?.onFSNALoaded(ad)
            }

            override fun onFSNADisplayed(ad: NativeAdInfo) {
                // Forward event đến user callback
                publicCallback?.onFSNADisplayed(ad)
            }

            // The interaction is recorded before forwarding, even when no public callback is set,
            // so consumeAdInteraction reports it either way.
            override fun onFSNAOpened(ad: NativeAdInfo) {
                // Đánh dấu có interaction với ad
                instance.displayer.markAdInteraction()
                // Forward event đến user callback
                publicCallback?.onFSNAOpened(ad)
            }

            override fun onFSNAClosed(ad: NativeAdInfo) {
                // Forward event đến user callback
                publicCallback?.onFSNAClosed(ad)
            }

            // Same as onFSNAOpened: a click is marked on the displayer whether or not a public
            // callback exists.
            override fun onFSNAClicked(ad: NativeAdInfo) {
                // Đánh dấu có interaction với ad
                instance.displayer.markAdInteraction()
                // Forward event đến user callback
                publicCallback?.onFSNAClicked(ad)
            }

            override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {
                // Forward event đến user callback
                publicCallback?.onFSNAFailedToLoad(adUnit, errorCode, error)
            }

            override fun onFSNAPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) {
                // Forward event đến user callback
                publicCallback?.onFSNAPaidImpression(ad, paidInfo)
            }

            override fun onFSNADisplayable() {
                // Forward event đến user callback
                publicCallback?.onFSNADisplayable()
            }
        }

        // Set callback wrapper cho preloader và displayer
        instance.preloader.setCallback(callbackWrapper)
        // Preloader and displayer share one wrapper, so load events and display events reach the
        // same public callback.
        instance.displayer.setCallback(callbackWrapper)
    }

    // ========== Static API Methods ==========

    /**
     * Set config cho alias.
     *
     * @param alias Alias cho fullscreen instance
     * @param config AndroidNAConfig object
     * @param activity Activity context
     */
    @JvmStatic
    fun setConfig(alias: String, config: AndroidNAConfig, activity: Activity) {
        val instance = getInstance(alias)
        instance.config = config // Save config cho preloadAll/preloadOne
        // Clear existing preloads khi config thay đổi
        instance.preloader.clearAll()
        Logger.e(TAG, "SET_CONFIG alias=$alias adUnits=${config.ids}")
        Logger.d(TAG, "Config set for fullscreen alias=$alias")
    }

    /**
     * Get current config for alias.
     *
     * @return Current AndroidNAConfig hoặc null nếu không tồn tại
     */
    @JvmStatic
    fun getConfig(alias: String): AndroidNAConfig? {
        // Read-only lookup. It never creates an instance, so an alias that was never configured
        // yields null.
        return instances[alias]?.config
    }

    /**
     * Check if fullscreen ad is ready to display.
     *
     * @return true if has preloaded ad ready
     */
    @JvmStatic
    fun isReady(alias: String): Boolean {
        // False both for an unknown alias and for an instance with nothing preloaded.
        // hasAvailableAd takes no ad unit, while showSingle checks only the first id in
        // config.ids, so true here does not by itself guarantee that showSingle finds an ad.
        return instances[alias]?.preloader?.hasAvailableAd() == true
    }

    /**
     * Set callback for fullscreen alias.
     *
     * @param alias Alias cho fullscreen instance
     * @param callback FullscreenNativeAdCallback
     */
    @JvmStatic
    fun setCallback(alias: String, callback: FullscreenNativeAdCallback) {
        val instance = getInstance(alias)
        instance.callback = callback // Save callback
        // Required because the existing wrapper still forwards to the callback captured when it
        // was built. Without this, events would keep going to the previous callback, or nowhere if
        // none was set.
        installCallbacks(instance) // Re-install với new callback
        Logger.d(TAG, "Callback set for fullscreen alias=$alias")
    }

    /**
     * Preload single ad.
     *
     * @param alias Alias cho fullscreen instance
     * @param adUnitId Ad unit ID
     * @param activity Activity context
     */
    @JvmStatic
    fun preloadOne(alias: String, adUnitId: String, activity: Activity) {
        // This creates the instance even when the preload is then refused for lack of config. A
        // later showSingle on the alias then fails on the config check rather than on the missing
        // instance.
        val instance = getInstance(alias)
        val config = instance.config ?: run {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }

        instance.preloader.preloadOne(activity, adUnitId, config)

        Logger.d(TAG, "Preload one ad for fullscreen alias=$alias, adUnit=$adUnitId")
    }

    /**
     * Preload all ads for alias.
     *
     * @param alias Alias cho fullscreen instance
     * @param activity Activity context
     */
    @JvmStatic
    fun preloadAll(alias: String, activity: Activity) {
        // As in preloadOne, the alias is registered even if no config exists and nothing is
        // loaded.
        val instance = getInstance(alias)
        val config = instance.config ?: run {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }

        instance.preloader.preloadAll(activity, config)

        Logger.d(TAG, "Preload all ads for fullscreen alias=$alias")
    }

    /**
     * Remove preloaded ad from cache.
     *
     * @param alias Alias cho fullscreen instance
     * @param adUnitId Ad unit ID to remove
     */
    @JvmStatic
    fun removeAd(alias: String, adUnitId: String) {
        instances[alias]?.preloader?.remove(adUnitId)
        Logger.d(TAG, "Removed ad from cache alias=$alias adUnit=$adUnitId")
    }

    /**
     * Show single fullscreen ad.
     *
     * @param activity Activity context
     * @param alias Alias cho fullscreen instance
     * @param container Parent ViewGroup to attach fullscreen overlay
     * @param inflater LayoutInflater
     * @param context Context
     * @param layoutResId Layout resource ID for native ad view
     * @param autoCloseDuration Auto close timeout
     * @param shimmerView Optional shimmer view reference
     * @return true if ad displayed successfully
     */
    @JvmStatic
    fun showSingle(
        activity: Activity,
        alias: String,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        autoCloseDuration: Long,
        shimmerView: View? = null
    ): Boolean {
        val instance = instances[alias]
        Logger.e(TAG, "SHOW_SINGLE alias=$alias hasInstance=${instance != null} config=${instance?.config?.ids}")
        if (instance == null) {
            Logger.e(TAG, "Instance not found for alias=$alias")
            return false
        }

        val config = instance.config ?: run {
            Logger.e(TAG, "Config is null for alias=$alias")
            return false
        }

        // Only the first configured ad unit is ever shown here. Ads preloaded for the other ids
        // are ignored by this method, even if the first one has none.
        val adUnitId = config.ids.firstOrNull() ?: run {
            Logger.e(TAG, "No ad units configured for alias=$alias")
            return false
        }
        val nativeAd = instance.preloader.getPreloadedAd(adUnitId)
        val adModel = instance.preloader.getPreloadedAdModel(adUnitId)

        // Both the NativeAd and its NativeAdInfo are needed. If either is missing for the unit,
        // nothing is shown and false is returned.
        if (nativeAd == null || adModel == null) {
            Logger.w(TAG, "No preloaded ad for adUnit=$adUnitId")
            return false
        }

        // The result is the displayer's own outcome, so true means the displayer reported success,
        // not just that an ad was found.
        return instance.displayer.showSingle(
            activity = activity,
            container = container,
            inflater = inflater,
            context = context,
            preloadedAd = nativeAd,
            preloadedAdModel = adModel,
            layoutResId = layoutResId,
            autoCloseDuration = autoCloseDuration,
            shimmerView = shimmerView
        )
    }

    /**
     * Show single fullscreen ad with CTR optimization.
     *
     * @param activity Activity context
     * @param alias Alias cho fullscreen instance
     * @param container Parent ViewGroup to attach fullscreen overlay
     * @param inflater LayoutInflater
     * @param context Context
     * @param layoutResId Layout resource ID for native ad view
     * @param autoCloseDuration Auto close timeout
     * @param shimmerView Optional shimmer view reference
     * @return true if ad displayed successfully
     */
    @JvmStatic
    fun showSingleIncreaseCtr(
        activity: Activity,
        alias: String,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        autoCloseDuration: Long,
        shimmerView: View? = null
    ): Boolean {
        val instance = instances[alias]
        Logger.e(TAG, "SHOW_SINGLE_CTR alias=$alias hasInstance=${instance != null} config=${instance?.config?.ids}")
        if (instance == null) {
            Logger.e(TAG, "Instance not found for alias=$alias")
            return false
        }

        val config = instance.config ?: run {
            Logger.e(TAG, "Config is null for alias=$alias")
            return false
        }

        // Same lookup rules as showSingle: only the first id in config.ids is used, and only the
        // displayer call below differs.
        val adUnitId = config.ids.firstOrNull() ?: run {
            Logger.e(TAG, "No ad units configured for alias=$alias")
            return false
        }
        val nativeAd = instance.preloader.getPreloadedAd(adUnitId)
        val adModel = instance.preloader.getPreloadedAdModel(adUnitId)

        if (nativeAd == null || adModel == null) {
            Logger.w(TAG, "No preloaded ad for adUnit=$adUnitId")
            return false
        }

        return instance.displayer.showSingleIncreaseCtr(
            activity = activity,
            container = container,
            inflater = inflater,
            context = context,
            preloadedAd = nativeAd,
            preloadedAdModel = adModel,
            layoutResId = layoutResId,
            autoCloseDuration = autoCloseDuration,
            shimmerView = shimmerView
        )
    }

    /**
     * Show multiple ads in target containers.
     *
     * @param alias Alias cho fullscreen instance
     * @param containers List of target ViewGroups
     * @param inflater LayoutInflater
     * @param context Context
     * @param layoutResId Layout resource ID for native ad view
     * @param showDuration Duration per ad
     * @param shimmerView Optional shimmer view reference
     * @return true if ads displayed successfully
     */
    @JvmStatic
    fun showMultiple(
        alias: String,
        containers: List<ViewGroup>,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        showDuration: Long,
        shimmerView: View? = null
    ): Boolean {
        val instance = instances[alias] ?: run {
            Logger.e(TAG, "Instance not found for alias=$alias")
            return false
        }

        // Get ALL preloaded ads and models for this alias
        val preloadedAds = instance.preloader.getAllPreloadedAds()
        val preloadedModels = instance.preloader.getAllPreloadedModels()

        if (preloadedAds.isEmpty() || preloadedModels.isEmpty()) {
            Logger.w(TAG, "No preloaded ads for alias=$alias")
            return false
        }

        // Match ads with models by adUnitId
        val adPairs = preloadedAds.keys.take(containers.size).mapNotNull { adUnitId ->
            val nativeAd = preloadedAds[adUnitId] ?: return@mapNotNull null
            val adModel = preloadedModels[adUnitId] ?: return@mapNotNull null
            adUnitId to (nativeAd to adModel)
        }.toMap()

        // adPairs has at most containers.size entries, taken in the key order of the preloaded-ads
        // map; keys with no matching model are dropped. For example, 3 containers and 5 preloaded
        // ads take the first 3 keys, and if one of those lacks a model, only 2 pairs reach the
        // displayer.
        if (adPairs.isEmpty()) {
            Logger.w(TAG, "No valid ad pairs for alias=$alias")
            return false
        }

        return instance.displayer.showMultiple(
            containers = containers,
            inflater = inflater,
            context = context,
            preloadedAds = adPairs,
            layoutResId = layoutResId,
            showDuration = showDuration,
            shimmerView = shimmerView
        )
    }

    /**
     * Show sequence of fullscreen ads with dynamic timers.
     *
     * @param alias Alias cho fullscreen instance
     * @param container Container ViewGroup
     * @param inflater LayoutInflater
     * @param context Context
     * @param layoutResId Layout resource ID for native ad view
     * @param showDurations List of show durations for each ad
     * @param shimmerView Optional shimmer view reference
     * @param onAdChanged Callback when ad changes (provides index, duration, total, update function)
     * @return true if ads displayed successfully
     */
    @JvmStatic
    fun showSequence(
        alias: String,
        container: ViewGroup,
        inflater: LayoutInflater,
        context: Context,
        layoutResId: Int,
        showDurations: List<Long>? = null,
        shimmerView: View? = null,
        onAdChanged: (index: Int, totalDuration: Long, totalAds: Int, updateTimer: () -> Unit) -> Unit
    ): Boolean {
        val instance = instances[alias] ?: run {
            Logger.e(TAG, "Instance not found for alias=$alias")
            return false
        }

        // Get ALL preloaded ads and models for this alias
        val preloadedAds = instance.preloader.getAllPreloadedAds()
        val preloadedModels = instance.preloader.getAllPreloadedModels()

        if (preloadedAds.isEmpty() || preloadedModels.isEmpty()) {
            Logger.w(TAG, "No preloaded ads for alias=$alias")
            return false
        }

        // Match ads with models by adUnitId
        val orderedAdPairs = preloadedAds.keys.mapNotNull { adUnitId ->
            val nativeAd = preloadedAds[adUnitId] ?: return@mapNotNull null
            val adModel = preloadedModels[adUnitId] ?: return@mapNotNull null
            nativeAd to adModel
        }

        // Unlike showMultiple, every matched pair is passed on, with no cap tied to container
        // count. Order follows the key order of the preloaded-ads map.
        if (orderedAdPairs.isEmpty()) {
            Logger.w(TAG, "No valid ad pairs for alias=$alias")
            return false
        }

        instance.displayer.showSequence(
            container = container,
            inflater = inflater,
            context = context,
            preloadedAds = orderedAdPairs,
            layoutResId = layoutResId,
            showDurations = showDurations,
            shimmerView = shimmerView,
            adChangeCallback = onAdChanged
        )

        // True means at least one ad/model pair was handed to the displayer; showSequence's own
        // outcome is not returned here.
        return true
    }

    /**
     * Get preloaded native ad for external use.
     */
    @JvmStatic
    fun getPreloadedAd(alias: String, adUnitId: String): NativeAd? {
        return instances[alias]?.preloader?.getPreloadedAd(adUnitId)
    }

    /**
     * Get preloaded native ad model (metadata) for external use.
     */
    @JvmStatic
    fun getPreloadedAdModel(alias: String, adUnitId: String): NativeAdInfo? {
        return instances[alias]?.preloader?.getPreloadedAdModel(adUnitId)
    }

    /**
     * Check if has preloaded ad for adUnitId.
     */
    @JvmStatic
    fun hasPreloadedAd(alias: String, adUnitId: String): Boolean {
        // An unknown alias reports false instead of null.
        return instances[alias]?.preloader?.hasPreloadedAd(adUnitId) ?: false
    }

    /**
     * Get all preloaded models for external use.
     */
    @JvmStatic
    fun getAllPreloadedModels(alias: String): Map<String, NativeAdInfo> {
        // An unknown alias yields an empty map, so callers need not handle null.
        return instances[alias]?.preloader?.getAllPreloadedModels() ?: emptyMap()
    }

    /**
     * Get count of preloaded ads.
     */
    @JvmStatic
    fun getPreloadedCount(alias: String): Int {
        // An unknown alias counts as 0 preloaded ads.
        return instances[alias]?.preloader?.getPreloadedCount() ?: 0
    }

    /**
     * Stop all timers (auto-close timers).
     */
    @JvmStatic
    fun stopTimers(alias: String) {
        instances[alias]?.displayer?.stopTimers()
    }

    /**
     * Tạm dừng countdown states.
     */
    @JvmStatic
    fun pauseCountdown(alias: String) {
        instances[alias]?.displayer?.pauseCountdown()
    }

    /**
     * Resume countdown states.
     */
    @JvmStatic
    fun resumeCountdown(alias: String) {
        instances[alias]?.displayer?.resumeCountdown()
    }

    /**
     * Consume và kiểm tra có interaction với ad chưa.
     *
     * @return true nếu có click/open gần đây
     */
    @JvmStatic
    fun consumeAdInteraction(alias: String): Boolean {
        // False when the alias has no instance; otherwise the displayer decides, based on opens
        // and clicks marked through the callback wrapper.
        return instances[alias]?.displayer?.consumeAdInteraction() ?: false
    }

    /**
     * Stop and cleanup for container.
     * Call this when switching containers or need to hide ads.
     */
    @JvmStatic
    fun stop(alias: String, container: ViewGroup) {
        // A no-op for an unknown alias. Only the displayer is affected; preloaded ads stay cached.
        instances[alias]?.displayer?.stop(container)
    }

    /**
     * Close ad from host.
     * Khác với user click close button - đây là programmatic dismiss.
     *
     * @param alias Alias cho fullscreen instance
     * @param container Container ViewGroup
     */
    @JvmStatic
    fun closeFromHost(alias: String, container: ViewGroup) {
        // A no-op for an unknown alias. The displayer handles this dismiss; the preloader is not
        // touched.
        instances[alias]?.displayer?.closeFromHost(container)
    }

    /**
     * Clear all caches and stop timers for alias.
     */
    @JvmStatic
    fun clear(alias: String) {
        // An unknown alias is a no-op. Timers stop before the cache is cleared, and then the entry
        // is removed, so the next setup call for this alias builds a fresh instance with no config
        // or callback. setConfig and setCallback must be called again.
        val instance = instances[alias] ?: return

        // Stop timers
        instance.displayer.stopTimers()

        // Clear preloaded ads
        instance.preloader.clearAll()

        // Remove instance
        instances.remove(alias)

        Logger.d(TAG, "Cleared fullscreen alias=$alias")
    }

    /**
     * Clear all fullscreen instances and caches.
     */
    @JvmStatic
    fun clearAll() {
        // The keys are copied first because clear removes entries from instances. Iterating the
        // live key set while removing would throw ConcurrentModificationException.
        instances.keys.toList().forEach { alias ->
            clear(alias)
        }
        Logger.d(TAG, "Cleared all fullscreen instances")
    }
}
