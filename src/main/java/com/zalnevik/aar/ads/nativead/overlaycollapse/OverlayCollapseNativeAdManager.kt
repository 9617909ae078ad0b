/*
 * Keeps one overlay instance per string alias in a process-wide map, each pairing a preloader that
 * loads and caches native ads with a displayer that shows them, plus an optional config. Setting
 * the config or callback, or preloading, creates the instance on first use, while the show, hide,
 * close and stop calls only act on an alias that already exists and log otherwise. A config must
 * be set before preloadOne or preloadAll, or they log an error and do nothing, and setting a new
 * config empties the preloader's cache. clear tears one alias down by stopping and unregistering
 * its displayer, emptying its preloader and removing the map entry.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapse

import android.app.Activity
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Overlay-oriented Native Ad Manager WITHOUT Activity-keying.
 * Keys are stable aliases. An alias holds one overlay instance.
 *
 * Responsibilities:
 * - Maintain overlay instances by alias
 * - Delegate preload operations to OverlayCollapseNativeAdPreloader
 * - Delegate display operations to OverlayCollapseDisplayer
 *
 * Design:
 * - Thin wrapper around preloader/displayer (delegation)
 * - Stable alias-based keys (NO Activity-keying)
 */
object OverlayCollapseNativeAdManager {

    private const val TAG = "OverlayCollapseNativeAdManager"

    /**
     * Per-alias state: config starts null and is filled in by setConfig, while the preloader and
     * displayer are fixed for the life of the entry.
     */
    data class OverlayInstance(
        var config: AndroidNAConfig? = null,
        val preloader: OverlayCollapseNativeAdPreloader,
        val displayer: OverlayCollapseDisplayer
    )

    // Stable alias-keyed overlay instances
    private val overlays = mutableMapOf<String, OverlayInstance>()

    // Public API

    @JvmStatic
    fun setConfig(alias: String, config: AndroidNAConfig, activity: Activity) {
        /**
         * Because this goes through getOrCreateOverlay, calling setConfig on its own is enough to
         * register a new alias.
         */
        val entry = getOrCreateOverlay(alias, activity)
        entry.config = config
        // Clear preloader on new config to avoid stale ads
        entry.preloader.clearAll()
        Logger.d(TAG, "Config set for overlay alias=$alias")
    }

    @JvmStatic
    fun getConfig(alias: String): AndroidNAConfig? {
        return overlays[alias]?.config
    }

    @JvmStatic
    fun setCallback(alias: String, activity: Activity, callback: OverlayCollapseNativeAdCallback) {
        // The same callback object is handed to both the preloader and the displayer, so one
        // handler serves the loading side and the display side of this alias.
        val entry = getOrCreateOverlay(alias, activity)
        Logger.d(TAG, "setCallback | alias=$alias | callback=$callback")
        entry.preloader.setCallback(callback)
        entry.displayer.setCallback(callback)
        Logger.d(TAG, "Callback set for overlay alias=$alias")
    }

    @JvmStatic
    fun preloadOne(alias: String, adUnitId: String, activity: Activity) {
        // A newly created instance has no config yet, so a preload issued before setConfig always
        // stops at the null check below.
        val entry = getOrCreateOverlay(alias, activity)
        val config = entry.config

        if (config == null) {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }

        // The activity is passed on each call rather than stored here; the displayer, by contrast,
        // was built from the application context.
        entry.preloader.preloadOne(activity, adUnitId, config)
        Logger.d(TAG, "Preload one ad for overlay alias=$alias, adUnit=$adUnitId")
    }

    @JvmStatic
    fun preloadAll(alias: String, activity: Activity) {
        val entry = getOrCreateOverlay(alias, activity)
        val config = entry.config

        if (config == null) {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }

        // Only the config is passed, so which ad units get loaded is left to the preloader working
        // from that config.
        entry.preloader.preloadAll(activity, config)
        Logger.d(TAG, "Preload all ads for overlay alias=$alias")
    }

    @JvmStatic
    fun showFullScreen(alias: String, activity: Activity, layoutName: String, timeClose: Long, orientation: String) {
        // The show calls look up the alias without creating it, so an alias that was never set up,
        // or was already cleared, only logs an error and returns.
        val entry = overlays[alias]
        if (entry == null) {
            Logger.e(TAG, "Overlay instance not found for alias=$alias")
            return
        }
        entry.displayer.showFullScreen(activity, layoutName, timeClose, orientation)
        Logger.d(TAG, "Show fullscreen overlay for alias=$alias")
    }

    @JvmStatic
    fun showOverlayCollapse45(alias: String, activity: Activity, layoutName: String, timeClose: Long, timeAutoClose: Long, orientation: String) {
        val entry = overlays[alias]
        if (entry == null) {
            Logger.e(TAG, "Overlay instance not found for alias=$alias")
            return
        }
        // Only the 45% variant passes orientation to the displayer; the 35% and 25% variants take
        // no orientation.
        entry.displayer.showOverlayTime45(activity, layoutName, timeClose, timeAutoClose, orientation)
        Logger.d(TAG, "Show overlay 45% for alias=$alias")
    }

    @JvmStatic
    fun showOverlayCollapse35(alias: String, activity: Activity, layoutName: String, timeClose: Long, timeAutoClose: Long) {
        val entry = overlays[alias]
        if (entry == null) {
            Logger.e(TAG, "Overlay instance not found for alias=$alias")
            return
        }
        entry.displayer.showOverlayTime35(activity, layoutName, timeClose, timeAutoClose)
        Logger.d(TAG, "Show overlay 35% for alias=$alias")
    }

    @JvmStatic
    fun showOverlayCollapse25(alias: String, activity: Activity, layoutName: String, timeClose: Long, timeAutoClose: Long) {
        val entry = overlays[alias]
        if (entry == null) {
            Logger.e(TAG, "Overlay instance not found for alias=$alias")
            return
        }
        entry.displayer.showOverlayTime25(activity, layoutName, timeClose, timeAutoClose)
        Logger.d(TAG, "Show overlay 25% for alias=$alias")
    }

    @JvmStatic
    fun hide(alias: String) {
        // hide, close, hideFullScreenDim and stop log a missing alias as a warning rather than an
        // error, and each delegates a single call to the displayer.
        val entry = overlays[alias]
        if (entry == null) {
            Logger.w(TAG, "Overlay instance not found for alias=$alias")
            return
        }
        entry.displayer.hide()
        Logger.d(TAG, "Hide overlay for alias=$alias")
    }

    @JvmStatic
    fun close(alias: String) {
        val entry = overlays[alias]
        if (entry == null) {
            Logger.w(TAG, "Overlay instance not found for alias=$alias")
            return
        }
        entry.displayer.closeCollapseOverlay()
        Logger.d(TAG, "Close overlay for alias=$alias")
    }

    @JvmStatic
    fun hideFullScreenDim(alias: String) {
        val entry = overlays[alias]
        if (entry == null) {
            Logger.w(TAG, "Overlay instance not found for alias=$alias")
            return
        }
        entry.displayer.hideFullScreenDim()
        Logger.d(TAG, "Hide fullscreen dim for alias=$alias")
    }

    @JvmStatic
    fun stop(alias: String) {
        val entry = overlays[alias]
        if (entry == null) {
            Logger.w(TAG, "Overlay instance not found for alias=$alias")
            return
        }
        entry.displayer.stop()
        Logger.d(TAG, "Stop overlay for alias=$alias")
    }

    /**
     * Remove a specific preloaded ad by ad unit ID.
     */
    fun removeAd(alias: String, adUnitId: String) {
        // For an unknown alias the whole chain evaluates to null, so nothing happens and nothing
        // is logged.
        overlays[alias]?.preloader?.remove(adUnitId)
    }

    @JvmStatic
    fun isReady(alias: String): Boolean {
        // Asks whether any ad is available for the alias, not one specific unit; an unknown alias
        // reads as false.
        return overlays[alias]?.preloader?.hasAvailableAd() ?: false
    }

    @JvmStatic
    fun getPreloadedAd(alias: String, adUnitId: String): NativeAd? {
        // Returns the SDK's NativeAd object, whereas getPreloadedAdModel returns NativeAdInfo;
        // both yield null for an unknown alias.
        return overlays[alias]?.preloader?.getPreloadedAd(adUnitId)
    }

    @JvmStatic
    fun getPreloadedAdModel(alias: String, adUnitId: String): NativeAdInfo? {
        return overlays[alias]?.preloader?.getPreloadedAdModel(adUnitId)
    }

    @JvmStatic
    fun hasPreloadedAd(alias: String, adUnitId: String): Boolean {
        // An unknown alias reads as false, the same as a unit with nothing preloaded.
        return overlays[alias]?.preloader?.hasPreloadedAd(adUnitId) ?: false
    }

    /**
     * Get all preloaded ad models as a map of adUnitId → NativeAdInfo.
     */
    @JvmStatic
    fun getAllPreloadedModels(alias: String): Map<String, NativeAdInfo> {
        // An unknown alias yields an empty map rather than null, so callers can iterate without
        // checking.
        return overlays[alias]?.preloader?.getAllPreloadedModels() ?: emptyMap()
    }

    /**
     * Get the count of preloaded ads ready to show.
     */
    @JvmStatic
    fun getPreloadedCount(alias: String): Int {
        // An unknown alias counts as 0.
        return overlays[alias]?.preloader?.getPreloadedCount() ?: 0
    }

    @JvmStatic
    fun clear(alias: String) {
        val entry = overlays[alias] ?: return
        // The displayer is stopped and unregistered before the cache is emptied and the entry is
        // dropped, so the display side is shut down while its instance is still reachable.
        entry.displayer.stop()
        entry.displayer.unregister()
        entry.preloader.clearAll()
        // After removal, the next setConfig, setCallback or preload for this alias builds a fresh
        // instance with no config and no callback.
        overlays.remove(alias)
        Logger.d(TAG, "Cleared overlay alias=$alias")
    }

    @JvmStatic
    fun clearAll() {
        // The keys are copied into a list first because clear removes entries from overlays, and
        // removing while iterating the live key set would throw ConcurrentModificationException.
        overlays.keys.toList().forEach { alias -> clear(alias) }
        Logger.d(TAG, "Cleared all overlays")
    }

    // Internal helpers

    /**
     * Get or create the overlay instance for an alias.
     */
    private fun getOrCreateOverlay(alias: String, activity: Activity): OverlayInstance {
        // The factory runs only when the alias is missing, so an existing instance keeps its
        // preloader, displayer and config even when a different activity is passed in.
        return overlays.getOrPut(alias) {

            val overlayPreloader = OverlayCollapseNativeAdPreloader()
            // The displayer receives the application context rather than the activity, so it is
            // not tied to whichever activity happened to create the alias.
            val context = activity.application
            val displayer = OverlayCollapseDisplayer(context, alias)

            OverlayInstance(null, overlayPreloader, displayer)
        }
    }
}
