/*
 * Preloads Google Mobile Ads native ads, one per ad unit id, and keeps them in memory until a
 * caller takes them, removes them or clears them. preloadOne builds an AdLoader whose native-ad
 * and listener callbacks route into the private handle methods. A successful load stores the
 * NativeAd and a NativeAdInfo snapshot under the unit id, then attaches a paid-event listener.
 * Three maps keyed by unit id are the shared state: loadingStates blocks duplicate requests, while
 * preloadedAds and preloadedAdsModels are filled and emptied together. Call setCallback before
 * loading, since events that arrive with no callback set are not delivered anywhere.
 */
package com.zalnevik.aar.ads.nativead.banner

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

class BannerNativeAdPreloader {
    private val TAG = "BannerNativeAdPreloader"
    /**
     * Holds the live NativeAd per unit id; hasAvailableAd, hasPreloadedAd and getPreloadedCount
     * read this map, not the model map.
     */
    private val preloadedAds = mutableMapOf<String, NativeAd>()
    private val preloadedAdsModels = mutableMapOf<String, NativeAdInfo>()
    /**
     * True only from the start of a request until its first success; a failure sets it to false,
     * and remove, removeFromCacheOnly or clearAll delete the entry so that a late result is
     * destroyed by handleAdLoaded.
     */
    private val loadingStates = mutableMapOf<String, Boolean>()
    /**
     * One listener serves all units; a later setCallback replaces the earlier one rather than
     * adding to it.
     */
    private var callback: BannerNativeAdCallback? = null
    
    fun setCallback(callback: BannerNativeAdCallback) {
        this.callback = callback
    }
    
    fun preloadOne(
        activity: Activity,
        adUnitId: String,
        config: AndroidNAConfig
    ) {
        // A second request for a unit that is still loading is ignored, so at most one load per
        // unit is in flight.
        if (loadingStates[adUnitId] == true) {
            Logger.w(TAG, "Ad is already loading for adUnit=$adUnitId")
            return
        }
        
        // A unit that already has a cached ad starts no new request and only signals again that an
        // ad can be shown.
        if (preloadedAds.containsKey(adUnitId)) {
            Logger.d(TAG, "Ad already preloaded for adUnit=$adUnitId")
            callback?.onBNNADisplayable()
            return
        }
        
        // Set before loadAd so that the guard in handleAdLoaded accepts the result.
        loadingStates[adUnitId] = true
        
        Logger.d(TAG, "Start loading ad for adUnit=$adUnitId")
        
        // The native-ad lambda and the AdListener both capture adUnitId, which is how each result
        // and event is routed back to its map entries.
        val adLoader = AdLoader.Builder(activity, adUnitId)
            .forNativeAd { nativeAd: NativeAd ->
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
        
        val adRequest = AdRequest.Builder().build()
        adLoader.loadAd(adRequest)
    }
    
    fun preloadAll(
        activity: Activity,
        config: AndroidNAConfig
    ) {
        Logger.d(TAG, "Preload all ads, count=${config.ids.size}")
        
        // Each id goes through preloadOne's checks, so a duplicate id, or an id that is already
        // loading or cached, starts no second request.
        config.ids.forEach { adUnitId ->
            preloadOne(activity, adUnitId, config)
        }
    }
    
    private fun handleAdLoaded(adUnitId: String, nativeAd: NativeAd) {
        // A result no request waits for any more (clearAll or remove dropped it, or another result
        // for the unit came first) is destroyed instead of stored over another ad.
        if (loadingStates[adUnitId] != true) {
            nativeAd.destroy()
            return
        }
        // Clearing the flag here makes any further result for this unit hit the guard above and be
        // destroyed.
        loadingStates[adUnitId] = false
        preloadedAds[adUnitId] = nativeAd
        
        val adModel = convertToNativeAdsModel(adUnitId, nativeAd)
        preloadedAdsModels[adUnitId] = adModel
        
        // The listener captures this exact nativeAd, but handlePaidEvent still looks up the model
        // by unit id, so a paid event that arrives after removal is dropped.
        nativeAd.setOnPaidEventListener { adValue: AdValue ->
            handlePaidEvent(adUnitId, nativeAd, adValue)
        }
        
        // The listener gets the model through onBNNALoaded first, then the readiness signal.
        callback?.onBNNALoaded(adModel)
        callback?.onBNNADisplayable()
        
        Logger.d(TAG, "✅ Ad loaded successfully for adUnit=$adUnitId")
        Logger.d(TAG, "   Headline: ${adModel.headline}")
        Logger.d(TAG, "   AdSource: ${adModel.adSource}")
    }
    
    private fun handleAdFailed(adUnitId: String, error: LoadAdError) {
        // Clears the flag so a later preloadOne can retry, and leaves no cached ad or model for
        // the unit.
        loadingStates[adUnitId] = false
        preloadedAds.remove(adUnitId)
        preloadedAdsModels.remove(adUnitId)
        
        // Example: an error with code 3 and message "No fill." gives "Code=3, Message=No fill.,
        // Domain=" followed by the error's domain.
        val errorDetail = "Code=${error.code}, Message=${error.message}, Domain=${error.domain}"
        callback?.onBNNAFailedToLoad(adUnitId, error.code, errorDetail)
        
        Logger.e(TAG, "❌ Ad failed to load for adUnit=$adUnitId")
        Logger.e(TAG, "   Error: $errorDetail")
    }
    
    private fun handleAdClicked(adUnitId: String) {
        // Events are forwarded only while the model is cached, so after remove or clearAll a click
        // on an ad still on screen is not reported.
        preloadedAdsModels[adUnitId]?.let { adModel ->
            callback?.onBNNAClicked(adModel)
            Logger.d(TAG, "Ad clicked: $adUnitId")
        }
    }
    
    private fun handleAdOpened(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { adModel ->
            callback?.onBNNAOpened(adModel)
            Logger.d(TAG, "Ad opened: $adUnitId")
        }
    }
    
    private fun handleAdClosed(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { adModel ->
            callback?.onBNNAClosed(adModel)
            Logger.d(TAG, "Ad closed: $adUnitId")
        }
    }
    
    private fun handleAdImpression(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { adModel ->
            callback?.onBNNADisplayed(adModel)
            Logger.d(TAG, "Ad impression: $adUnitId")
        }
    }
    
    /**
     * 处理付费事件
     */
    private fun handlePaidEvent(
        adUnitId: String,
        nativeAd: NativeAd,
        adValue: AdValue
    ) {
        val adModel = preloadedAdsModels[adUnitId] ?: return
        // responseInfo and the loaded adapter info may be null, which leaves the adapter, source
        // and response id null in the paid info.
        val responseInfo = nativeAd.responseInfo
        val adapterResponseInfo = responseInfo?.loadedAdapterResponseInfo
        
        // revenueMicros is in millionths of the currency unit; for example, 1500000 micros with
        // currency USD means 1.50 USD.
        val paidInfo = NativeAdPaidInfo(
            adUnitId = adUnitId,
            revenueMicros = adValue.valueMicros,
            currencyCode = adValue.currencyCode,
            mediationAdapter = adapterResponseInfo?.adapterClassName,
            adSource = adapterResponseInfo?.adSourceName,
            responseId = responseInfo?.responseId
        )
        
        callback?.onBNNAPaidImpression(adModel, paidInfo)
        
        Logger.d(TAG, "💰 Paid event for adUnit=$adUnitId")
        Logger.d(TAG, "   Revenue: ${paidInfo.revenueMicros} micros")
        Logger.d(TAG, "   Currency: ${paidInfo.currencyCode}")
        Logger.d(TAG, "   AdSource: ${paidInfo.adSource}")
    }
    
    /**
     * 仅从缓存中移除，不销毁广告对象
     */
    fun removeFromCacheOnly(adUnitId: String) {
        // A caller that still needs the ad must take it with getPreloadedAd first, since this
        // method returns nothing; dropping the loading flag also makes any in-flight result for
        // the unit be destroyed.
        loadingStates.remove(adUnitId)
        preloadedAdsModels.remove(adUnitId)
        preloadedAds.remove(adUnitId)
        Logger.d(TAG, "Removed from cache (no destroy): $adUnitId")
    }
    
    /**
     * 转换为 Model
     */
    private fun convertToNativeAdsModel(adUnitId: String, nativeAd: NativeAd): NativeAdInfo {
        // Only the text fields and the response metadata are copied; image assets stay on the
        // NativeAd.
        val responseInfo = nativeAd.responseInfo
        val adapterResponseInfo = responseInfo?.loadedAdapterResponseInfo
        
        return NativeAdInfo(
            adUnitId = adUnitId,
            headline = nativeAd.headline,
            body = nativeAd.body,
            callToAction = nativeAd.callToAction,
            advertiser = nativeAd.advertiser,
            store = nativeAd.store,
            price = nativeAd.price,
            mediationAdapter = adapterResponseInfo?.adapterClassName,
            responseId = responseInfo?.responseId,
            adSource = adapterResponseInfo?.adSourceName
        )
    }
    
    /**
     * True if any unit has a cached ad, no matter which unit it is.
     */
    fun hasAvailableAd(): Boolean =
        preloadedAds.isNotEmpty()
    
    fun getPreloadedAd(adUnitId: String): NativeAd? =
        preloadedAds[adUnitId]
    
    fun getPreloadedAdModel(adUnitId: String): NativeAdInfo? =
        preloadedAdsModels[adUnitId]
    
    fun hasPreloadedAd(adUnitId: String): Boolean =
        preloadedAds.containsKey(adUnitId)
    
    /**
     * Returns a snapshot copy, so later loads or removals do not change the returned map.
     */
    fun getAllPreloadedAds(): Map<String, NativeAd> =
        preloadedAds.toMap()
    
    fun getAllPreloadedModels(): Map<String, NativeAdInfo> =
        preloadedAdsModels.toMap()
    
    fun getPreloadedCount(): Int =
        preloadedAds.size
    
    fun clearAll() {
        // Destroys every cached ad before clearing, so NativeAd objects already handed out by the
        // getters become unusable; use removeFromCacheOnly first to keep one.
        preloadedAds.values.forEach { it.destroy() }
        preloadedAds.clear()
        preloadedAdsModels.clear()
        loadingStates.clear()
        Logger.d(TAG, "All preloaded ads cleared")
    }
    
    fun remove(adUnitId: String): NativeAd? {
        loadingStates.remove(adUnitId)
        preloadedAdsModels.remove(adUnitId)
        // The returned ad has already been destroyed; null means nothing was cached, though the
        // loading flag and the model are still dropped.
        return preloadedAds.remove(adUnitId)?.also {
            it.destroy()
            Logger.d(TAG, "Removed and destroyed ad: $adUnitId")
        }
    }
    
    /**
     * Maps the AdValue precision constants to their names; any other integer yields a label such
     * as INVALID(7).
     */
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
