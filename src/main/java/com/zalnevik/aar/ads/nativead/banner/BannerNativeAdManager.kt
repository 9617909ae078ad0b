package com.zalnevik.aar.ads.nativead.banner

import android.app.Activity
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import kotlin.jvm.JvmStatic

/**
 * Manager for Banner Native Ads.
 *
 * Features:
 * - Multi-instance support (alias-based)
 * - Separate preloader, displayer per alias
 * - Independent caches per alias
 *
 * Usage:
 * ```
 * // Configure before preload
 * BannerNativeAdManager.setConfig("home", config, activity)
 * BannerNativeAdManager.setCallback("home", activity, callback)
 *
 * // Preload all ads
 * BannerNativeAdManager.preloadAll("home", activity)
 *
 * // Show banner
 * BannerNativeAdManager.show("home", activity, layoutName, 10)
 * ```
 */
object BannerNativeAdManager {

    private const val TAG = "BannerNativeAdManager"

    // Map: alias -> BannerInstance
    private val banners = mutableMapOf<String, BannerInstance>()

    /**
     * Container for a single banner instance
     */
    data class BannerInstance(
        var config: AndroidNAConfig? = null,
        val preloader: BannerNativeAdPreloader,
        val displayer: BannerCollapsedDisplayer
    )

    /**
     * Set configuration for a banner by alias
     */
    @JvmStatic
    fun setConfig(alias: String, config: AndroidNAConfig, activity: Activity) {
        // Creates the instance if the alias is new. Ads cached under the previous config are
        // dropped so none of them outlive a config change.
        getBannerInstance(alias, activity).let { banner ->
            banner.config = config
            // Clear old cache when config changes
            banner.preloader.clearAll()
        }
        Logger.d(TAG, "Config set for banner alias=$alias")
    }

    /**
     * Get configuration for a banner
     */
    @JvmStatic
    fun getConfig(alias: String): AndroidNAConfig? {
        return banners[alias]?.config
    }

    /**
     * Check if the banner has an available ad to show
     */
    @JvmStatic
    fun isReady(alias: String): Boolean {
        // An unknown alias gives null, which compares as false.
        return banners[alias]?.preloader?.hasAvailableAd() == true
    }

    /**
     * Set callback for ad events
     */
    @JvmStatic
    fun setCallback(
        alias: String,
        activity: Activity,
        callback: BannerNativeAdCallback
    ) {
        // The same callback goes to both preloader and displayer. This also creates the instance,
        // so it may come before setConfig.
        getBannerInstance(alias, activity).let { banner ->
            banner.preloader.setCallback(callback)
            banner.displayer.setCallback(callback)
        }
        Logger.d(TAG, "Callback set for banner alias=$alias")
    }

    /**
     * Preload one ad for specified ad unit
     *
     * @param alias The banner alias identifier
     * @param adUnitId The ad unit ID
     * @param activity Activity context
     */
    @JvmStatic
    fun preloadOne(alias: String, adUnitId: String, activity: Activity) {
        getBannerInstance(alias, activity).let { banner ->
            val config = banner.config
            // This return leaves preloadOne itself, since let is inline, so the success log below
            // is skipped when no config is set.
            if (config == null) {
                Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
                return
            }
            banner.preloader.preloadOne(activity, adUnitId, config)
        }
        Logger.d(TAG, "Preload one ad for banner alias=$alias, adUnit=$adUnitId")
    }

    /**
     * Preload all ad units for the specified alias
     */
    @JvmStatic
    fun preloadAll(alias: String, activity: Activity) {
        getBannerInstance(alias, activity).let { banner ->
            val config = banner.config
            // As in preloadOne, a missing config ends preloadAll here without logging success.
            if (config == null) {
                Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
                return
            }
            banner.preloader.preloadAll(activity, config)
        }
        Logger.d(TAG, "Preload all ads for banner alias=$alias")
    }

    /**
     * Start showing banner for specified alias
     */
    @JvmStatic
    fun show(alias: String, activity: Activity, layoutName: String, timeReload: Int) {
        // show, expand, hide and stop look the alias up without creating it, so an alias needs
        // setConfig, setCallback or a preload call first, or these only log and return.
        val banner = banners[alias]
        if (banner == null) {
            Logger.e(TAG, "Banner instance not found for alias=$alias")
            return
        }

        banner.displayer.start(activity, layoutName, timeReload)
        Logger.d(TAG, "Show banner for alias=$alias")
    }

    /**
     * Expand banner to full size
     */
    @JvmStatic
    fun expand(alias: String, timeCollapsed: Int = 0) {
        val banner = banners[alias]
        if (banner == null) {
            Logger.w(TAG, "Banner instance not found for alias=$alias")
            return
        }

        banner.displayer.expandBanner(timeCollapsed)
        Logger.d(TAG, "Expand banner for alias=$alias")
    }

    /**
     * Hide the banner for specified alias
     */
    @JvmStatic
    fun hide(alias: String) {
        val banner = banners[alias]
        if (banner == null) {
            Logger.w(TAG, "Banner instance not found for alias=$alias")
            return
        }

        banner.displayer.hide()
        Logger.d(TAG, "Hide banner for alias=$alias")
    }

    /**
     * Stop showing banner
     */
    @JvmStatic
    fun stop(alias: String) {
        val banner = banners[alias]
        if (banner == null) {
            Logger.w(TAG, "Banner instance not found for alias=$alias")
            return
        }

        banner.displayer.stop()
        Logger.d(TAG, "Stop banner for alias=$alias")
    }

    /**
     * Get preloaded ad for a specific ad unit
     */
    @JvmStatic
    fun getPreloadedAd(alias: String, adUnitId: String): NativeAd? {
        return banners[alias]?.preloader?.getPreloadedAd(adUnitId)
    }

    /**
     * Check if preloaded ad exists
     */
    @JvmStatic
    fun hasPreloadedAd(alias: String, adUnitId: String): Boolean {
        return banners[alias]?.preloader?.hasPreloadedAd(adUnitId) == true
    }

    /**
     * Stop, unregister and clear all caches for a banner alias, then remove it
     */
    @JvmStatic
    fun clear(alias: String) {
        val banner = banners[alias]
        if (banner == null) return

        // The displayer is stopped and unregistered and the cache emptied before the entry is
        // removed; a later call for this alias then builds a fresh instance.
        banner.displayer.stop()
        banner.displayer.unregister()
        banner.preloader.clearAll()
        banners.remove(alias)

        Logger.d(TAG, "Cleared banner alias=$alias")
    }

    /**
     * Remove a specific ad unit from preloaded cache only
     */
    @JvmStatic
    fun removeFromCache(alias: String, adUnitId: String) {
        val banner = banners[alias] ?: return
        banner.preloader.removeFromCacheOnly(adUnitId)
        Logger.d(TAG, "Removed from cache: alias=$alias, adUnit=$adUnitId")
    }

    /**
     * Get preloaded ad model (metadata)
     */
    @JvmStatic
    fun getPreloadedAdModel(alias: String, adUnitId: String): NativeAdInfo? {
        return banners[alias]?.preloader?.getPreloadedAdModel(adUnitId)
    }

    /**
     * Get all preloaded ad models for an alias
     */
    @JvmStatic
    fun getAllPreloadedModels(alias: String): Map<String, NativeAdInfo> {
        // An unknown alias yields an empty map rather than null.
        return banners[alias]?.preloader?.getAllPreloadedModels() ?: emptyMap()
    }

    /**
     * Get count of preloaded ads
     */
    @JvmStatic
    fun getPreloadedCount(alias: String): Int {
        // An unknown alias counts as zero preloaded ads.
        return banners[alias]?.preloader?.getPreloadedCount() ?: 0
    }

    /**
     * Clear all banners
     */
    @JvmStatic
    fun clearAll() {
        // The keys are copied first because clear removes entries from the map, and iterating the
        // live key set while removing would throw ConcurrentModificationException.
        banners.keys.toList().forEach { alias ->
            clear(alias)
        }
        Logger.d(TAG, "Cleared all banners")
    }

    // ==================== Private Helpers ====================

    private fun getBannerInstance(alias: String, activity: Activity): BannerInstance {
        // Only the first call for an alias builds the instance, so later activities are ignored
        // here; the displayer gets activity.application, not the activity itself.
        return banners.getOrPut(alias) {
            BannerInstance(
                preloader = BannerNativeAdPreloader(),
                displayer = BannerCollapsedDisplayer(
                    activity.application,
                    alias
                )
            )
        }
    }
}
