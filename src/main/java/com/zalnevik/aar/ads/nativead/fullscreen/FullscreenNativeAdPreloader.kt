/*
 * Preloads Google Mobile Ads native ads keyed by ad unit id and relays their lifecycle to one
 * FullscreenNativeAdCallback. preloadOne marks a unit as loading and starts an AdLoader. The
 * loader's result or failure goes to handleAdLoaded or handleAdFailed, which clear the loading
 * flag and fill or empty the ad and model maps. Later listener events (click, open, close,
 * impression, paid) look up the stored model by unit id and reach the callback only while that
 * model is still stored. clearAll and remove reset the three shared maps so a unit can be loaded
 * again, and the callback should be set before preloading because events arriving without one are
 * lost.
 */
package com.zalnevik.aar.ads.nativead.fullscreen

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

class FullscreenNativeAdPreloader {

    private val TAG = "FullscreenNativeAdPreloader"

    // adUnitId -> Ad
    private val preloadedAds = mutableMapOf<String, NativeAd>()

    // adUnitId -> ModelInfo
    private val preloadedAdsModels = mutableMapOf<String, NativeAdInfo>()

    // adUnitId -> loading state
    private val loadingStates = mutableMapOf<String, Boolean>()
    /**
     * Only one receiver at a time; setCallback replaces it, and every notification is skipped
     * while it is null.
     */
    private var callback: FullscreenNativeAdCallback? = null

    // ----------------------------------------------------
    // Set callback
    // ----------------------------------------------------
    fun setCallback(callback: FullscreenNativeAdCallback) {
        this.callback = callback
        Logger.d(TAG, "Callback set")
    }

    // ----------------------------------------------------
    // Preload a single ad
    // ----------------------------------------------------
    fun preloadOne(
        activity: Activity,
        adUnitId: String,
        config: AndroidNAConfig
    ) {
        // A unit with a request in flight is skipped without any callback, so repeated calls
        // cannot start parallel loads for one unit.
        if (loadingStates[adUnitId] == true) {
            Logger.w(TAG, "Ad is already loading for adUnit=$adUnitId")
            return
        }

        // An ad already stored is reported displayable again instead of being reloaded;
        // getPreloadedAd does not remove it, so this branch keeps firing until remove or clearAll.
        // For example, calling preloadOne("A") twice after A loaded gives two onFSNADisplayable
        // calls and only one load.
        if (preloadedAds.containsKey(adUnitId)) {
            Logger.d(TAG, "Ad already preloaded for adUnit=$adUnitId")
            callback?.onFSNADisplayable()
            return
        }

        // Set before the request so that handleAdLoaded accepts the result, since that handler
        // checks this flag.
        loadingStates[adUnitId] = true
        Logger.d(TAG, "Start loading ad for adUnit=$adUnitId")

        // The native-ad lambda delivers the loaded ad, and the AdListener covers failure and the
        // later user and display events, all tied to the unit id captured here.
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

        // Uses a default AdRequest; the outcome arrives later through the handlers above.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    // ----------------------------------------------------
    // Preload all
    // ----------------------------------------------------
    fun preloadAll(activity: Activity, config: AndroidNAConfig) {
        Logger.d(TAG, "Preload all ads, count=${config.ids.size}")
        // Each id still passes preloadOne's guards, so ids already loading or loaded are not
        // requested twice; an empty id list does nothing.
        config.ids.forEach { adUnitId ->
            preloadOne(activity, adUnitId, config)
        }
    }

    // ----------------------------------------------------
    // Ad loaded
    // ----------------------------------------------------
    private fun handleAdLoaded(adUnitId: String, nativeAd: NativeAd) {
        // A result no request waits for any more (clearAll or remove dropped it, or another result
        // for the unit came first) is destroyed instead of stored over another ad.
        if (loadingStates[adUnitId] != true) {
            nativeAd.destroy()
            return
        }
        // Cleared before storing, so a later preloadOne sees the unit as loaded rather than
        // loading.
        loadingStates[adUnitId] = false

        preloadedAds[adUnitId] = nativeAd

        // The model copies the ad's text and response info once, and every later event hands out
        // this same model.
        val model = convertToNativeAdsModel(adUnitId, nativeAd)
        preloadedAdsModels[adUnitId] = model


        // The listener captures this ad instance, so paid data comes from its own response info;
        // handlePaidEvent still needs the unit's model to be stored.
        nativeAd.setOnPaidEventListener { adValue ->
            handlePaidEvent(adUnitId, nativeAd, adValue)
        }

        // onFSNALoaded comes before onFSNADisplayable, so the receiver has the model before it is
        // told the ad can be shown.
        callback?.onFSNALoaded(model)
        callback?.onFSNADisplayable()

        Logger.d(TAG, "✅ Ad loaded successfully for adUnit=$adUnitId")
        Logger.d(TAG, "   Headline: ${model.headline}")
        Logger.d(TAG, "   AdSource: ${model.adSource}")
    }

    // ----------------------------------------------------
    // Ad failed
    // ----------------------------------------------------
    private fun handleAdFailed(adUnitId: String, error: LoadAdError) {
        // Failure ends loading for the unit and drops any stored ad and model for it, so
        // hasPreloadedAd turns false and the next preloadOne requests the unit again.
        loadingStates[adUnitId] = false

        preloadedAds.remove(adUnitId)
        preloadedAdsModels.remove(adUnitId)

        val msg = "Code=${error.code}, Message=${error.message}, Domain=${error.domain}"

        callback?.onFSNAFailedToLoad(adUnitId, error.code, msg)

        Logger.e(TAG, "❌ Ad failed to load for adUnit=$adUnitId")
        Logger.e(TAG, "   Error: $msg")
    }

    /**
     * True if any unit has a stored ad, whichever it is; hasPreloadedAd checks a single unit.
     */
    fun hasAvailableAd(): Boolean {
        return preloadedAds.isNotEmpty()
    }

    // ----------------------------------------------------
// Ad clicked
// ----------------------------------------------------
    private fun handleAdClicked(adUnitId: String) {
        // Events for a unit whose model was removed or cleared reach no callback; the open, close
        // and impression handlers below follow the same rule.
        preloadedAdsModels[adUnitId]?.let { model ->
            callback?.onFSNAClicked(model)
            Logger.d(TAG, "Ad clicked: $adUnitId")
        }
    }

    // ----------------------------------------------------
// Ad opened (maps to onAdOpened)
// ----------------------------------------------------
    private fun handleAdOpened(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { model ->
            callback?.onFSNAOpened(model)
            Logger.d(TAG, "Ad opened: $adUnitId")
        }
    }

    // ----------------------------------------------------
// Ad closed
// ----------------------------------------------------
    private fun handleAdClosed(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { model ->
            callback?.onFSNAClosed(model)
            Logger.d(TAG, "Ad closed: $adUnitId")
        }
    }

    // ----------------------------------------------------
// Ad impression (maps to onAdImpression)
// ----------------------------------------------------
    private fun handleAdImpression(adUnitId: String) {
        // The SDK's impression is reported to the callback as onFSNADisplayed.
        preloadedAdsModels[adUnitId]?.let { model ->
            callback?.onFSNADisplayed(model)
            Logger.d(TAG, "Ad impression: $adUnitId")
        }
    }

    // ----------------------------------------------------
    // Paid event
    // ----------------------------------------------------
    private fun handlePaidEvent(adUnitId: String, nativeAd: NativeAd, adValue: AdValue) {
        // A paid event arriving after remove or clearAll is dropped, because the model is gone.
        val model = preloadedAdsModels[adUnitId] ?: return

        // Revenue stays in micros as the SDK reports it, so valueMicros 1500 means 0.0015 of the
        // currency unit; the adapter, source and response id are null when response info is
        // missing.
        val paidInfo = NativeAdPaidInfo(
            adUnitId,
            adValue.valueMicros,
            adValue.currencyCode,
            nativeAd.responseInfo?.loadedAdapterResponseInfo?.adapterClassName,
            nativeAd.responseInfo?.loadedAdapterResponseInfo?.adSourceName,
            nativeAd.responseInfo?.responseId
        )

        callback?.onFSNAPaidImpression(model, paidInfo)

        Logger.d(TAG, "💰 Paid event for adUnit=$adUnitId")
        Logger.d(TAG, "   Revenue: ${paidInfo.revenueMicros} micros")
        Logger.d(TAG, "   Currency: ${paidInfo.currencyCode}")
        Logger.d(TAG, "   AdSource: ${paidInfo.adSource}")
    }

    // ----------------------------------------------------
    // Convert
    // ----------------------------------------------------
    private fun convertToNativeAdsModel(
        adUnitId: String,
        nativeAd: NativeAd
    ): NativeAdInfo {
        // Text fields are null when the ad lacks them, and the three response fields are null when
        // there is no response info or no loaded adapter.
        return NativeAdInfo(
            adUnitId,
            nativeAd.headline,
            nativeAd.body,
            nativeAd.callToAction,
            nativeAd.advertiser,
            nativeAd.store,
            nativeAd.price,
            nativeAd.responseInfo?.loadedAdapterResponseInfo?.adapterClassName,
            nativeAd.responseInfo?.responseId,
            nativeAd.responseInfo?.loadedAdapterResponseInfo?.adSourceName
        )
    }

    // ----------------------------------------------------
    // Get preloaded ad
    // ----------------------------------------------------
    fun getPreloadedAd(adUnitId: String): NativeAd? = preloadedAds[adUnitId]

    /**
     * Ads and models are stored and removed together in every method here, so this is non-null
     * exactly when hasPreloadedAd is true.
     */
    fun getPreloadedAdModel(adUnitId: String): NativeAdInfo? =
        preloadedAdsModels[adUnitId]

    fun hasPreloadedAd(adUnitId: String): Boolean =
        preloadedAds.containsKey(adUnitId)

    /**
     * Returns a copy, so later loads or removals do not change the caller's map, but the ad
     * objects are shared and clearAll or remove may destroy them.
     */
    fun getAllPreloadedAds(): Map<String, NativeAd> =
        preloadedAds.toMap()

    fun getAllPreloadedModels(): Map<String, NativeAdInfo> =
        preloadedAdsModels.toMap()

    fun getPreloadedCount(): Int = preloadedAds.size

    // ----------------------------------------------------
    // Clear
    // ----------------------------------------------------
    fun clearAll() {
        // Ads are destroyed before the map is emptied, so ads returned earlier by getPreloadedAd
        // are destroyed too.
        preloadedAds.values.forEach { it.destroy() }
        preloadedAds.clear()
        preloadedAdsModels.clear()
        // Units still loading can be requested again; a late result from the earlier request is
        // destroyed unless a new request for its unit waits.
        loadingStates.clear()


        Logger.d(TAG, "All preloaded ads cleared")
    }

    /**
     * Drops the unit from all three maps; removing the loading flag means a result still in flight
     * is destroyed when it arrives. A non-null return is already destroyed, and null means no ad
     * was stored.
     */
    fun remove(adUnitId: String): NativeAd? {
        loadingStates.remove(adUnitId)
        preloadedAdsModels.remove(adUnitId)
        val ad = preloadedAds.remove(adUnitId)

        if (ad != null) {
            ad.destroy()
            Logger.d(TAG, "Removed and destroyed ad: $adUnitId")
        }

        return ad
    }

    /**
     * PRECISE maps to "PRECISE", while an unlisted value such as 9 yields "INVALID(9)".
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
