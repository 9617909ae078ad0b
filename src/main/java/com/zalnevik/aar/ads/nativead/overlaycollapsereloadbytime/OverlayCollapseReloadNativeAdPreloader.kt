package com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime

import android.app.Activity

import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Preloader for Overlay Collapse Reload native ads
 * Manages multiple ad preloading and caching
 */
class OverlayCollapseReloadNativeAdPreloader {

    private val TAG = "OverlayCollapseReloadPreloader"

    // Callback
    private var callback: OverlayCollapseReloadNativeAdCallback? = null

    // Support multiple ads in cache (with adUnitId as key)
    private val preloadedAds = mutableMapOf<String, NativeAd>()
    private val preloadedAdsModels = mutableMapOf<String, NativeAdInfo>()

    /** Track loading state per individual adUnitId */
    private val loadingStates = mutableMapOf<String, Boolean>()

    /** Set callback */
    fun setCallback(callback: OverlayCollapseReloadNativeAdCallback) {
        this.callback = callback
        Logger.d(TAG, "Callback set")
    }

    /**
     * Preload one ad for a specific adUnit
     * @param activity Activity
     * @param adUnitId Ad Unit ID
     * @param config Config containing list of ad unit ids
     */
    fun preloadOne(activity: Activity, adUnitId: String, config: AndroidNAConfig) {
        // A unit with no entry has never started a load, so it counts as not loading.
        val isLoading = loadingStates[adUnitId] ?: false

        // A repeat call while a request is in flight is dropped without any callback.
        if (isLoading) {
            Logger.w(TAG, "Ad is already loading for adUnit=$adUnitId")
            return
        }

        // A cached unit is not reloaded. The caller is only told again that an ad can be shown.
        if (preloadedAds.containsKey(adUnitId)) {
            Logger.d(TAG, "Ad already preloaded for adUnit=$adUnitId")
            callback?.onONACollapseReloadDisplayable()
            return
        }

        // Set before loadAd so that a second call arriving before any callback is rejected above.
        loadingStates[adUnitId] = true

        Logger.d(TAG, "Start loading ad for adUnit=$adUnitId")

        // Every listener below captures this adUnitId, so its events are routed to this unit's
        // cache entries.
        val adLoader = AdLoader.Builder(activity, adUnitId)
            .forNativeAd { nativeAd ->
                handleAdLoaded(adUnitId, nativeAd)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    handleAdFailed(adUnitId, error)
                }

                override fun onAdClicked() {
                    handleAdClicked(adUnitId)
                }

                override fun onAdOpened() {
                    handleAdOpened(adUnitId)
                }

                override fun onAdClosed() {
                    handleAdClosed(adUnitId)
                }

                override fun onAdImpression() {
                    handleAdImpression(adUnitId)
                }
            })
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Preload all ads from config
     * @param activity Activity
     * @param config Config containing list of ad unit ids
     */
    fun preloadAll(activity: Activity, config: AndroidNAConfig) {
        // An empty list starts no loads and fires no callback.
        val adUnitIds = config.ids

        Logger.d(TAG, "Preload all ads, count=${adUnitIds.size}")

        adUnitIds.forEach { adUnitId ->
            preloadOne(activity, adUnitId, config)
        }
    }

    /** Handle ad loaded successfully */
    private fun handleAdLoaded(adUnitId: String, nativeAd: NativeAd) {
        // A result no request waits for any more (clearAll or remove dropped it, or another result
        // for the unit came first) is destroyed instead of stored over another ad.
        if (loadingStates[adUnitId] != true) {
            nativeAd.destroy()
            return
        }
        loadingStates[adUnitId] = false

        // Cache ad by adUnitId
        preloadedAds[adUnitId] = nativeAd

        // The model is stored before the paid listener and the callbacks, because the event
        // handlers look it up by adUnitId.
        val adInfo = convertToNativeAdsModel(adUnitId, nativeAd)
        preloadedAdsModels[adUnitId] = adInfo

        // Revenue is reported per ad. An event for a unit that was removed afterwards is ignored
        // in handlePaidEvent.
        nativeAd.setOnPaidEventListener { adValue ->
            handlePaidEvent(adUnitId, nativeAd, adValue)
        }

        // Listeners get the loaded model first, then the displayable signal.
        callback?.onONACollapseReloadLoaded(adInfo)
        callback?.onONACollapseReloadDisplayable()

        Logger.d(TAG, "✅ Ad loaded successfully for adUnit=$adUnitId")
        Logger.d(TAG, "   Headline: ${adInfo.headline}")
        Logger.d(TAG, "   AdSource: ${adInfo.adSource}")
    }

    /** Handle ad load failure */
    private fun handleAdFailed(adUnitId: String, error: LoadAdError) {
        // Clearing the flag lets a later preloadOne retry this unit.
        loadingStates[adUnitId] = false

        // After a failure the unit reads as not preloaded, so the next preloadOne issues a fresh
        // request.
        preloadedAds.remove(adUnitId)
        preloadedAdsModels.remove(adUnitId)

        val errorInfo = "Code=${error.code}, Message=${error.message}, Domain=${error.domain}"

        callback?.onONACollapseReloadFailedToLoad(adUnitId, error.code, errorInfo)

        Logger.e(TAG, "❌ Ad failed to load for adUnit=$adUnitId")
        Logger.e(TAG, "   Error: $errorInfo")
    }

    private fun handleAdClicked(adUnitId: String) {
        // Events for a unit with no cached model are silently ignored, for example after remove or
        // clearAll.
        preloadedAdsModels[adUnitId]?.let { adInfo ->
            callback?.onONACollapseReloadClicked(adInfo)
            Logger.d(TAG, "Ad clicked: $adUnitId")
        }
    }

    private fun handleAdOpened(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { adInfo ->
            callback?.onONACollapseReloadOpened(adInfo)
            Logger.d(TAG, "Ad opened: $adUnitId")
        }
    }

    private fun handleAdClosed(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { adInfo ->
            callback?.onONACollapseReloadClosed(adInfo)
            Logger.d(TAG, "Ad closed: $adUnitId")
        }
    }

    private fun handleAdImpression(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { adInfo ->
            callback?.onONACollapseReloadDisplayed(adInfo)
            Logger.d(TAG, "Ad impression: $adUnitId")
        }
    }

    private fun handlePaidEvent(adUnitId: String, nativeAd: NativeAd, adValue: AdValue) {
        val adInfo = preloadedAdsModels[adUnitId] ?: return

        val responseInfo = nativeAd.responseInfo
        val adapterResponseInfo = responseInfo?.loadedAdapterResponseInfo

        // Arguments are positional, so their order must match the NativeAdPaidInfo constructor.
        val paidInfo = NativeAdPaidInfo(
            adUnitId,
            adValue.valueMicros,
            adValue.currencyCode,
            adapterResponseInfo?.adapterClassName,
            adapterResponseInfo?.adSourceName,
            responseInfo?.responseId
        )

        callback?.onONACollapseReloadPaidImpression(adInfo, paidInfo)

        Logger.d(TAG, "💰 Paid event for adUnit=$adUnitId")
        // Micros are millionths of the currency unit, e.g. 1,500,000 micros = 1.5 of currencyCode.
        Logger.d(TAG, "   Revenue: ${paidInfo.revenueMicros} micros")
        Logger.d(TAG, "   Currency: ${paidInfo.currencyCode}")
        Logger.d(TAG, "   AdSource: ${paidInfo.adSource}")
    }

    private fun convertToNativeAdsModel(adUnitId: String, nativeAd: NativeAd): NativeAdInfo {
        val responseInfo = nativeAd.responseInfo
        val adapterInfo = responseInfo?.loadedAdapterResponseInfo

        return NativeAdInfo(
            adUnitId = adUnitId,
            headline = nativeAd.headline,
            body = nativeAd.body,
            callToAction = nativeAd.callToAction,
            advertiser = nativeAd.advertiser,
            store = nativeAd.store,
            price = nativeAd.price,
            mediationAdapter = adapterInfo?.adapterClassName,
            responseId = responseInfo?.responseId,
            adSource = adapterInfo?.adSourceName
        )
    }

    /** Check if ads are available */
    fun hasAvailableAd(): Boolean {
        // True if any unit has a cached ad, regardless of which one.
        return preloadedAds.isNotEmpty()
    }

    /** Get preloaded ad for a specific adUnitId */
    fun getPreloadedAd(adUnitId: String): NativeAd? {
        return preloadedAds[adUnitId]
    }

    /** Get preloaded ad model for a specific adUnitId */
    fun getPreloadedAdModel(adUnitId: String): NativeAdInfo? {
        return preloadedAdsModels[adUnitId]
    }

    /** Check if a specific adUnitId is preloaded */
    fun hasPreloadedAd(adUnitId: String): Boolean {
        return preloadedAds.containsKey(adUnitId)
    }

    /** Get all preloaded ads */
    fun getAllPreloadedAds(): Map<String, NativeAd> {
        // Returns a copy, so callers cannot change the cache through it.
        return preloadedAds.toMap()
    }

    /** Get all preloaded ad models */
    fun getAllPreloadedModels(): Map<String, NativeAdInfo> {
        return preloadedAdsModels.toMap()
    }

    /** Get count of preloaded ads */
    fun getPreloadedCount(): Int {
        return preloadedAds.size
    }

    /** Clear all preloaded ads and destroy them */
    fun clearAll() {
        // Ads are destroyed before the maps are emptied. A load still in flight is destroyed when
        // it lands, unless a new request for its unit waits.
        preloadedAds.values.forEach { it.destroy() }
        preloadedAds.clear()
        preloadedAdsModels.clear()
        loadingStates.clear()
        Logger.d(TAG, "All preloaded ads cleared")
    }

    /** Remove and destroy a specific ad */
    fun remove(adUnitId: String): NativeAd? {
        // Returns the destroyed instance, or null when the unit had no cached ad.
        loadingStates.remove(adUnitId)
        preloadedAdsModels.remove(adUnitId)
        return preloadedAds.remove(adUnitId)?.also {
            it.destroy()
            Logger.d(TAG, "Removed and destroyed ad: $adUnitId")
        }
    }

    private fun getPrecisionTypeName(precisionType: Int): String {
        return when (precisionType) {
            AdValue.PrecisionType.UNKNOWN -> "UNKNOWN"
            AdValue.PrecisionType.ESTIMATED -> "ESTIMATED"
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
            AdValue.PrecisionType.PRECISE -> "PRECISE"
            else -> "INVALID($precisionType)"
        }
    }
}
