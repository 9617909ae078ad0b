package com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime

import android.app.Activity

import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Singleton manager for Overlay Collapse Reload Native Ads.
 * Coordinates preload and display operations.
 *
 * Usage:
 * ```
 * // 1. Set config
 * OverlayCollapseReloadNativeAdManager.setConfig("main_screen", config, activity)
 *
 * // 2. Set callback
 * OverlayCollapseReloadNativeAdManager.setCallback("main_screen", activity, callback)
 *
 * // 3. Preload ads
 * OverlayCollapseReloadNativeAdManager.preloadAll("main_screen", activity)
 *
 * // 4. Show overlay ad
 * OverlayCollapseReloadNativeAdManager.showOverlayTime45(
 *     "main_screen",
 *     activity,
 *     layoutName = "layout_ads_native",
 *     timeClose = 5,
 *     timeReload = 15,
 *     timeClickToReload = 1
 * )
 *
 * // 4.1. Or show the 35% overlay ad
 * OverlayCollapseReloadNativeAdManager.showOverlayTime35(
 *     "main_screen",
 *     activity,
 *     layoutName = "layout_ads_native_square_fixsize",
 *     timeClose = 5,
 *     timeReload = 15,
 *     closeThreshold = 1
 * )
 *
 * // 5. Retrieve a preloaded ad
 * val preloadedAd = OverlayCollapseReloadNativeAdManager.getPreloadedAdModel("main_screen", "ca-app-pub-...")
 * ```
 */
object OverlayCollapseReloadNativeAdManager {

    private const val TAG = "OverlayCollapseReloadManager"

    /**
     * Config can change over time; preloader and displayer stay fixed until clear removes the
     * alias.
     */
    data class OverlayCollapseReloadInstance(
        var config: AndroidNAConfig? = null,
        val preloader: OverlayCollapseReloadNativeAdPreloader,
        val displayer: OverlayReloadByTimeClickDisplayer
    )

    /**
     * One entry per alias. Only getInstance adds entries and only clear removes them. Show, hide
     * and stop never create one.
     */
    private val instances = mutableMapOf<String, OverlayCollapseReloadInstance>()

    // ========== CONFIGURATION ==========

    /**
     * Set configuration for overlay collapse reload native ads.
     */
    @JvmStatic
    fun setConfig(alias: String, config: AndroidNAConfig, activity: Activity) {
        /**
         * Creates the alias entry if it is absent, so setConfig may be the first call for an
         * alias.
         */
        val instance = getInstance(alias, activity)
        instance.config = config
        /**
         * Drops ads preloaded under the previous config. Calling setConfig after preloadAll
         * therefore empties the preloader, so set the config first.
         */
        instance.preloader.clearAll()
        Logger.d(TAG, "Config set for overlay collapse reload alias=$alias")
    }

    /**
     * Get current configuration.
     */
    @JvmStatic
    fun getConfig(alias: String): AndroidNAConfig? {
        return instances[alias]?.config
    }

    @JvmStatic
    fun isReady(alias: String): Boolean {
        // An unknown alias reports false rather than failing.
        return instances[alias]?.preloader?.hasAvailableAd() ?: false
    }

    // ========== CALLBACK ==========

    /**
     * Set callback for ad events.
     */
    @JvmStatic
    fun setCallback(alias: String, activity: Activity, callback: OverlayCollapseReloadNativeAdCallback) {
        // The preloader and the displayer share one callback, so load and display events for an
        // alias reach the same listener.
        val instance = getInstance(alias, activity)
        instance.preloader.setCallback(callback)
        instance.displayer.setCallback(callback)
        Logger.d(TAG, "Callback set for overlay collapse reload alias=$alias")
    }

    // ========== PRELOAD ==========

    /**
     * Preload one ad for the given ad unit.
     */
    @JvmStatic
    fun preloadOne(alias: String, adUnitId: String, activity: Activity) {
        // The entry is created even when the config check below fails and nothing is preloaded.
        val instance = getInstance(alias, activity)
        val config = instance.config
        // Preloading needs a config from setConfig. Without one, this only logs and returns.
        if (config == null) {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }
        instance.preloader.preloadOne(activity, adUnitId, config)
        Logger.d(TAG, "Preload one ad for overlay collapse reload alias=$alias, adUnit=$adUnitId")
    }

    /**
     * Preload all ads.
     */
    @JvmStatic
    fun preloadAll(alias: String, activity: Activity) {
        val instance = getInstance(alias, activity)
        val config = instance.config
        if (config == null) {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }
        instance.preloader.preloadAll(activity, config)
        Logger.d(TAG, "Preload all ads for overlay collapse reload alias=$alias")
    }

    // ========== DISPLAY: TIME 45% ==========

    /**
     * Show the 45% overlay ad.
     */
    @JvmStatic
    fun showOverlayTime45(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long,
        enableReload: Boolean = true,
        timeClickToReload: Int = 1,
    ) {
        // The show methods only look up an existing entry. setConfig, setCallback or a preload
        // call must have created it, or this just logs.
        val instance = instances[alias]
        if (instance == null) {
            Logger.e(TAG, "Instance not found for alias=$alias")
            return
        }
        instance.displayer.showOverlayTime45(activity, layoutName, timeClose, timeReload, enableReload, timeClickToReload)
        Logger.d(TAG, "Show overlay 45% for alias=$alias")
    }

    // ========== DISPLAY: TIME 35% ==========

    /**
     * Show the 35% overlay ad.
     */
    @JvmStatic
    fun showOverlayTime35(
        alias: String,
        activity: Activity,
        layoutName: String,
        timeClose: Long,
        timeReload: Long,
        enableReload: Boolean = true,
        closeThreshold: Int = 1
    ) {
        val instance = instances[alias]
        if (instance == null) {
            Logger.e(TAG, "Instance not found for alias=$alias")
            return
        }
        instance.displayer.showOverlayTime35(
            activity,
            layoutName, 
            timeClose, 
            timeReload, 
            enableReload, 
            closeThreshold
        )
        Logger.d(TAG, "Show overlay 35% for alias=$alias")
    }

    // ========== HIDE & STOP ==========

    /**
     * Hide overlay.
     */
    @JvmStatic
    fun hide(alias: String) {
        val instance = instances[alias]
        if (instance == null) {
            Logger.w(TAG, "Instance not found for alias=$alias")
            return
        }
        instance.displayer.hide()
        Logger.d(TAG, "Hide overlay for alias=$alias")
    }

    /**
     * Stop overlay.
     */
    @JvmStatic
    fun stop(alias: String) {
        val instance = instances[alias]
        if (instance == null) {
            Logger.w(TAG, "Instance not found for alias=$alias")
            return
        }
        instance.displayer.stop()
        Logger.d(TAG, "Stop overlay for alias=$alias")
    }

    // ========== DATA ACCESS ==========

    /**
     * Get preloaded native ad for specific ad unit.
     */
    @JvmStatic
    fun getPreloadedAd(alias: String, adUnitId: String): NativeAd? {
        return instances[alias]?.preloader?.getPreloadedAd(adUnitId)
    }

    /**
     * Get NativeAdInfo for specific ad unit.
     */
    @JvmStatic
    fun getPreloadedAdModel(alias: String, adUnitId: String): NativeAdInfo? {
        return instances[alias]?.preloader?.getPreloadedAdModel(adUnitId)
    }

    /**
     * Get preloaded ad state for specific ad unit.
     */
    @JvmStatic
    fun hasPreloadedAd(alias: String, adUnitId: String): Boolean {
        return instances[alias]?.preloader?.hasPreloadedAd(adUnitId) ?: false
    }

    /**
     * Get all preloaded ads as ad unit ID -> model.
     */
    @JvmStatic
    fun getAllPreloadedModels(alias: String): Map<String, NativeAdInfo> {
        return instances[alias]?.preloader?.getAllPreloadedModels() ?: emptyMap()
    }

    /**
     * Get preloaded ad count.
     */
    @JvmStatic
    fun getPreloadedCount(alias: String): Int {
        return instances[alias]?.preloader?.getPreloadedCount() ?: 0
    }

    /**
     * Remove preloaded ad for specific ad unit.
     */
    @JvmStatic
    fun removePreloadedAd(alias: String, adUnitId: String) {
        // An unknown alias is a no-op, but the removal is still logged.
        instances[alias]?.preloader?.remove(adUnitId)
        Logger.d(TAG, "Removed preloaded ad | alias=$alias | adUnit=$adUnitId")
    }

    /**
     * Stop overlay, clear all preloaded ads and remove the alias.
     */
    @JvmStatic
    fun clear(alias: String) {
        val instance = instances[alias] ?: return
        // Stop and unregister the displayer before dropping preloads and the entry, because
        // nothing can reach this displayer once the alias is removed.
        instance.displayer.stop()
        instance.displayer.unregister()
        instance.preloader.clearAll()
        // A later setConfig or setCallback on this alias builds a fresh preloader and displayer
        // with no config or callback.
        instances.remove(alias)
        Logger.d(TAG, "Cleared overlay collapse reload alias=$alias")
    }

    /**
     * Clear all aliases.
     */
    @JvmStatic
    fun clearAll() {
        // Keys are copied first because clear removes entries from the map. Iterating the live key
        // set would throw ConcurrentModificationException.
        instances.keys.toList().forEach { clear(it) }
        Logger.d(TAG, "Cleared all overlay collapse reload instances")
    }

    // ========== INTERNAL ==========

    /**
     * Get or create instance for alias.
     */
    private fun getInstance(alias: String, activity: Activity): OverlayCollapseReloadInstance {
        var instance = instances[alias]
        if (instance == null) {
            instance = OverlayCollapseReloadInstance(
                config = null,
                preloader = OverlayCollapseReloadNativeAdPreloader(),
                displayer = OverlayReloadByTimeClickDisplayer(activity.application, alias),
            )
            instances[alias] = instance
        }
        return instance
    }
}
