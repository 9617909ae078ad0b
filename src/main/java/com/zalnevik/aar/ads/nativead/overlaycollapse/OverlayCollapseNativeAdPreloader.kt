/*
 * Preloads Google Mobile Ads native ads, one per ad unit id, and forwards their load and lifecycle
 * events to a single OverlayCollapseNativeAdCallback. Three maps keyed by unit id hold the state:
 * the loaded NativeAd, a NativeAdInfo snapshot of it, and a flag for a pending request. preloadOne
 * builds an AdLoader whose result and listener lambdas call the private handle methods, which
 * update the maps and notify the callback. Click, open, close, impression and paid events are
 * forwarded only while the unit's snapshot is still stored. setCallback should be called before
 * preloading, because every notification is skipped while no callback is set.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapse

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

class OverlayCollapseNativeAdPreloader {

    private val TAG = "OverlayCollapseNativeAdPreloader"

    /**
     * A key here means the unit counts as preloaded; each unit holds at most one ad.
     */
    private val preloadedAds = mutableMapOf<String, NativeAd>()
    private val preloadedAdsModels = mutableMapOf<String, NativeAdInfo>()
    /**
     * True only while a request for the unit is pending; handleAdLoaded uses it to decide whether
     * a result is kept or destroyed.
     */
    private val loadingStates = mutableMapOf<String, Boolean>()

    private var callback: OverlayCollapseNativeAdCallback? = null

    fun setCallback(callback: OverlayCollapseNativeAdCallback) {
        this.callback = callback
    }

    fun preloadOne(activity: Activity, adUnitId: String, config: AndroidNAConfig) {
        // A second call while a request is pending is ignored and sends no callback.
        if (loadingStates[adUnitId] == true) {
            Logger.w(TAG, "Ad is already loading for adUnit=$adUnitId")
            return
        }

        // An ad that is already stored gives the caller the same displayable signal as a fresh
        // load, without a new request.
        if (preloadedAds.containsKey(adUnitId)) {
            Logger.d(TAG, "Ad already preloaded for adUnit=$adUnitId")
            callback?.onONACollapseDisplayable()
            return
        }

        // Set before the request is made, so handleAdLoaded accepts the first result that arrives
        // for the unit.
        loadingStates[adUnitId] = true
        Logger.d(TAG, "Start loading ad for adUnit=$adUnitId")

        // Each lambda captures adUnitId, so results and events from this loader update the entry
        // for the same unit.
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

        // The call returns at once; the result arrives later through the forNativeAd lambda or
        // onAdFailedToLoad.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun preloadAll(activity: Activity, config: AndroidNAConfig) {
        Logger.d(TAG, "Preload all ads, count=${config.ids.size}")

        // Duplicate ids hit the loading guard, so ids [a, b, a] start only two requests.
        for (adUnitId in config.ids) {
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
        // Clearing the flag before storing means any later result for this unit fails the check
        // above and is destroyed.
        loadingStates[adUnitId] = false
        preloadedAds[adUnitId] = nativeAd

        // The snapshot is taken once at load time and reused for every later event of the unit.
        val nativeAdModel = convertToNativeAdsModel(adUnitId, nativeAd)
        preloadedAdsModels[adUnitId] = nativeAdModel

        // The listener is attached after the snapshot is stored, so handlePaidEvent can find it.
        nativeAd.setOnPaidEventListener { adValue ->
            handlePaidEvent(adUnitId, nativeAd, adValue)
        }

        callback?.onONACollapseLoaded(nativeAdModel)
        callback?.onONACollapseDisplayable()

        Logger.d(TAG, "Ad loaded successfully for adUnit=$adUnitId")
        Logger.d(TAG, "   Headline: ${nativeAdModel.headline}")
        Logger.d(TAG, "   AdSource: ${nativeAdModel.adSource}")
    }

    private fun handleAdFailed(adUnitId: String, error: LoadAdError) {
        // Clearing the flag lets a later preloadOne retry the unit.
        loadingStates[adUnitId] = false
        preloadedAds.remove(adUnitId)
        preloadedAdsModels.remove(adUnitId)

        val errorInfo = "Code=${error.code}, Message=${error.message}, Domain=${error.domain}"

        // The raw error code is passed separately, and errorInfo joins the code, message and
        // domain into one string.
        callback?.onONACollapseFailedToLoad(adUnitId, error.code, errorInfo)

        Logger.e(TAG, "Ad failed to load for adUnit=$adUnitId")
        Logger.e(TAG, "   Error: $errorInfo")
    }

    private fun handleAdClicked(adUnitId: String) {
        // When remove or clearAll has already dropped the snapshot, the event is ignored.
        preloadedAdsModels[adUnitId]?.let { nativeAdModel ->
            callback?.onONACollapseClicked(nativeAdModel)
            Logger.d(TAG, "Ad clicked: $adUnitId")
        }
    }

    private fun handleAdOpened(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { nativeAdModel ->
            callback?.onONACollapseOpened(nativeAdModel)
            Logger.d(TAG, "Ad opened: $adUnitId")
        }
    }

    private fun handleAdClosed(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { nativeAdModel ->
            callback?.onONACollapseClosed(nativeAdModel)
            Logger.d(TAG, "Ad closed: $adUnitId")
        }
    }

    private fun handleAdImpression(adUnitId: String) {
        // An impression is reported to the callback as onONACollapseDisplayed.
        preloadedAdsModels[adUnitId]?.let { nativeAdModel ->
            callback?.onONACollapseDisplayed(nativeAdModel)
            Logger.d(TAG, "Ad impression: $adUnitId")
        }
    }

    fun hasAvailableAd(): Boolean {
        // True if any unit has a stored ad, not only a particular unit.
        return preloadedAds.isNotEmpty()
    }

    private fun handlePaidEvent(adUnitId: String, nativeAd: NativeAd, adValue: AdValue) {
        // A paid event that comes after the unit was removed is dropped.
        val nativeAdModel = preloadedAdsModels[adUnitId] ?: return

        val responseInfo = nativeAd.responseInfo
        val loadedAdapterResponseInfo = responseInfo?.loadedAdapterResponseInfo

        val paidEvent = NativeAdPaidInfo(
            adUnitId = adUnitId,
            revenueMicros = adValue.valueMicros,
            currencyCode = adValue.currencyCode,
            mediationAdapter = loadedAdapterResponseInfo?.adapterClassName,
            adSource = loadedAdapterResponseInfo?.adSourceName,
            responseId = responseInfo?.responseId
        )

        callback?.onONACollapsePaidImpression(nativeAdModel, paidEvent)

        Logger.d(TAG, "Paid event for adUnit=$adUnitId")
        Logger.d(TAG, "   Revenue: ${paidEvent.revenueMicros} micros")
        Logger.d(TAG, "   Currency: ${paidEvent.currencyCode}")
        Logger.d(TAG, "   AdSource: ${paidEvent.adSource}")
    }

    private fun convertToNativeAdsModel(adUnitId: String, nativeAd: NativeAd): NativeAdInfo {
        val responseInfo = nativeAd.responseInfo
        // The adapter fields are null when the ad has no response info.
        val loadedAdapterResponseInfo = responseInfo?.loadedAdapterResponseInfo

        return NativeAdInfo(
            adUnitId = adUnitId,
            headline = nativeAd.headline,
            body = nativeAd.body,
            callToAction = nativeAd.callToAction,
            advertiser = nativeAd.advertiser,
            store = nativeAd.store,
            price = nativeAd.price,
            mediationAdapter = loadedAdapterResponseInfo?.adapterClassName,
            responseId = responseInfo?.responseId,
            adSource = loadedAdapterResponseInfo?.adSourceName
        )
    }

    fun getPreloadedAd(adUnitId: String): NativeAd? {
        // The ad stays stored; a later remove or clearAll destroys it.
        return preloadedAds[adUnitId]
    }

    fun getPreloadedAdModel(adUnitId: String): NativeAdInfo? {
        return preloadedAdsModels[adUnitId]
    }

    fun hasPreloadedAd(adUnitId: String): Boolean {
        return preloadedAds.containsKey(adUnitId)
    }

    fun getAllPreloadedAds(): Map<String, NativeAd> {
        // toMap copies the map, so later preloads or removals do not change the result, but the
        // NativeAd objects are shared.
        return preloadedAds.toMap()
    }

    fun getAllPreloadedModels(): Map<String, NativeAdInfo> {
        return preloadedAdsModels.toMap()
    }

    fun getPreloadedCount(): Int {
        return preloadedAds.size
    }

    /**
     * Each ad is destroyed before the maps are cleared. A load still in flight is not cancelled;
     * its result is destroyed when it arrives, unless a new request for its unit waits.
     */
    fun clearAll() {
        preloadedAds.values.forEach { it.destroy() }
        preloadedAds.clear()
        preloadedAdsModels.clear()
        loadingStates.clear()

        Logger.d(TAG, "All preloaded ads cleared")
    }

    fun remove(adUnitId: String): NativeAd? {
        // Removing the flag makes a result still pending for this unit get destroyed when it
        // arrives.
        loadingStates.remove(adUnitId)
        preloadedAdsModels.remove(adUnitId)

        // Returns the ad already destroyed, or null when the unit had no stored ad.
        return preloadedAds.remove(adUnitId)?.also {
            it.destroy()
            Logger.d(TAG, "Removed and destroyed ad: $adUnitId")
        }
    }

    private fun getPrecisionTypeName(precisionType: Int): String {
        // Each PrecisionType constant maps to its name, and any other value is shown with its
        // number, so 7 gives "INVALID(7)".
        return when (precisionType) {
            AdValue.PrecisionType.UNKNOWN -> "UNKNOWN"
            AdValue.PrecisionType.ESTIMATED -> "ESTIMATED"
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
            AdValue.PrecisionType.PRECISE -> "PRECISE"
            else -> "INVALID($precisionType)"
        }
    }
}
