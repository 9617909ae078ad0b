package com.zalnevik.aar.ads.interstitial

import android.app.Activity
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * Manager for interstitial ad instances, keyed by alias.
 *
 * Usage:
 * ```
 * InterstitialAdManager.setConfig(alias, config, activity)
 * InterstitialAdManager.setCallback(alias, callback)
 * InterstitialAdManager.preloadAll(alias, activity)
 * InterstitialAdManager.show(...) // helpers created internally
 * ```
 */
object InterstitialAdManager {

    private const val TAG = "InterstitialAdManager"

    /** Data structure for interstitial instance (helper + state) */
    data class InterstitialInstance(
        var config: AndroidNAConfig? = null,
        val loader: InterstitialAdLoader,
        val displayer: InterstitialAdDisplayer
    )

    /**
     * Entries are created lazily by setConfig, setCallback and the preload methods. show, getAd,
     * isReady and getConfig only look up, so they never add an alias.
     */
    private val interstitials = mutableMapOf<String, InterstitialInstance>()

    /**
     * Set config for an interstitial alias.
     *
     * @param alias Unique identifier for this interstitial ad
     * @param config The config to use
     */
    @JvmStatic
    fun setConfig(alias: String, config: AndroidNAConfig, activity: Activity) {
        val instance = getInterstitialInstance(alias)
        instance.config = config
        /**
         * Changing the config drops every ad loaded under the previous config, so the alias must
         * be preloaded again before show can succeed.
         */
        instance.loader.clear()
        Logger.d(TAG, "Config set for interstitial alias=$alias")
    }

    @JvmStatic
    fun getConfig(alias: String): AndroidNAConfig? {
        return interstitials[alias]?.config
    }

    /**
     * Set callback for an interstitial alias.
     */
    @JvmStatic
    fun setCallback(alias: String, callback: InterstitialAdCallback) {
        // The loader and the displayer share one callback, so it receives both load and display
        // events.
        val instance = getInterstitialInstance(alias)
        instance.loader.setCallback(callback)
        instance.displayer.setCallback(callback)
        Logger.d(TAG, "Callback set for interstitial alias=$alias")
    }

    /**
     * Preload one ad for an interstitial alias.
     *
     * @param alias Alias of the interstitial ad instance
     * @param adUnitId Ad unit to preload
     * @param activity Current foreground activity
     */
    @JvmStatic
    fun preloadOne(alias: String, adUnitId: String, activity: Activity) {
        val instance = getInterstitialInstance(alias)
        // Even when preloading is refused, the lookup above has already added an empty instance
        // for an unknown alias.
        if (instance.config == null) {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }
        instance.loader.preload(activity, adUnitId)
        Logger.d(TAG, "Preload one ad for interstitial alias=$alias, adUnit=$adUnitId")
    }

    /**
     * Preload all ads for an interstitial alias.
     *
     * @param alias Alias of the interstitial ad instance
     * @param activity Current foreground activity
     */
    @JvmStatic
    fun preloadAll(alias: String, activity: Activity) {
        val instance = getInterstitialInstance(alias)
        val config = instance.config
        if (config == null) {
            Logger.e(TAG, "Config is null for alias=$alias, cannot preload")
            return
        }
        // An empty id list preloads nothing and logs count=0.
        config.ids.forEach { adUnitId ->
            instance.loader.preload(activity, adUnitId)
        }
        Logger.d(TAG, "Preload all ads for interstitial alias=$alias, count=${config.ids.size}")
    }

    /**
     * Show an interstitial ad.
     *
     * @param alias Alias of the interstitial ad instance
     * @param activity Current foreground activity
     * @param interstitialAdInfo Info object containing the adUnitId to show
     * @return true if the displayer showed the ad
     */
    @JvmStatic
    fun show(
        alias: String,
        activity: Activity,
        interstitialAdInfo: InterstitialAdInfo
    ): Boolean {
        // Looked up without creating, so an unknown alias fails here instead of adding an
        // instance.
        val instance = interstitials[alias]

        if (instance == null) {
            Logger.e(TAG, "Interstitial instance not found for alias=$alias")
            return false
        }

        val ad = instance.loader.getAd(interstitialAdInfo.adUnitId)
        if (ad == null) {
            Logger.w(TAG, "No ad loaded for adUnit=${interstitialAdInfo.adUnitId}")
            return false
        }

        val success = instance.displayer.show(activity, ad, interstitialAdInfo)

        if (success) {
            Logger.d(TAG, "Interstitial shown successfully for alias=$alias")
        } else {
            Logger.e(TAG, "Failed to show interstitial for alias=$alias")
        }

        return success
    }

    /**
     * Get a loaded ad for an interstitial alias and ad unit.
     */
    @JvmStatic
    fun getAd(alias: String, adUnitId: String): InterstitialAd? {
        return interstitials[alias]?.loader?.getAd(adUnitId)
    }

    /**
     * Check if an interstitial is ready to show.
     */
    @JvmStatic
    fun isReady(alias: String, adUnitId: String): Boolean {
        // "== true" turns a missing alias (null) into false.
        return interstitials[alias]?.loader?.isReady(adUnitId) == true
    }

    @JvmStatic
    fun hasAnyReady(alias: String): Boolean {
        // Returns false when no config is set or its id list is empty, because any() on an empty
        // list is false.
        val config = getConfig(alias) ?: return false
        return config.ids.any { isReady(alias, it) }
    }

    /**
     * Clear an interstitial instance (remove loader and displayer).
     */
    @JvmStatic
    fun clear(alias: String) {
        interstitials[alias]?.let {
            it.loader.clear()
            // The callback goes with the removed instance, so a later setConfig starts a fresh
            // instance with no callback.
            interstitials.remove(alias)
            Logger.d(TAG, "Cleared interstitial alias=$alias")
        }
    }

    /**
     * Clear all interstitial instances.
     */
    @JvmStatic
    fun clearAll() {
        // Copies the keys first because clear() removes from the map. Iterating the live key set
        // while removing would throw ConcurrentModificationException.
        interstitials.keys.toList().forEach { alias ->
            clear(alias)
        }
        Logger.d(TAG, "Cleared all interstitials")
    }

    /** Get or create an interstitial instance (with loader and displayer) */
    private fun getInterstitialInstance(alias: String): InterstitialInstance {
        // A new instance starts with a null config, so preloading is refused until setConfig has
        // run for this alias.
        return interstitials.getOrPut(alias) {
            InterstitialInstance(
                loader = InterstitialAdLoader(),
                displayer = InterstitialAdDisplayer()
            )
        }
    }
}
