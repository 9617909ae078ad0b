/*
 * Preloads Google Mobile Ads native ads, keeping at most one per ad unit id, and hands the cached
 * ad out repeatedly without consuming it. preloadOne starts an AdLoader whose callbacks all route
 * back into the private handle methods, keyed by ad unit id. Three maps share the state:
 * loadingStates marks in-flight requests, preloadedAds holds the live NativeAd, and
 * preloadedAdsModels holds the NativeAdInfo snapshot passed with every callback event. Call
 * setCallback before preloading, because events fired earlier reach no listener.
 * removeFromCacheOnly drops references only, while remove and clearAll also destroy the ads.
 */
package com.zalnevik.aar.ads.nativead.overlaypopup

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
 * 原生悬浮广告预加载器
 * 核心功能：一次加载，多次使用
 */
class OverlayPopupNativeAdPreloader {
    private val TAG = "OverlayPopupNativeAdPreloader"

    // 预加载的原生广告缓存
    private val preloadedAds: MutableMap<String, NativeAd> = mutableMapOf()

    // 预加载的原生广告模型
    private val preloadedAdsModels: MutableMap<String, NativeAdInfo> = mutableMapOf()

    // 广告加载状态
    private val loadingStates: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Every notification goes through a safe call, so events raised while this is null are
     * silently dropped.
     */
    private var callback: OverlayPopupNativeAdCallback? = null

    fun setCallback(callback: OverlayPopupNativeAdCallback) {
        this.callback = callback
    }

    /**
     * 预加载单个广告
     */
    fun preloadOne(activity: Activity, adUnitId: String, config: AndroidNAConfig) {
        // 检查是否正在加载
        if (loadingStates[adUnitId] == true) {
            // The pending request will report its own result, so this duplicate call returns
            // without notifying anyone.
            Logger.w(TAG, "Ad is already loading for adUnit=$adUnitId")
            return
        }

        // 检查是否已经加载过
        if (preloadedAds.containsKey(adUnitId)) {
            // A cached ad is reported as displayable again without a new request, which is how one
            // load serves many uses.
            Logger.d(TAG, "Ad already preloaded for adUnit=$adUnitId")
            callback?.onONAPopupDisplayable()
            return
        }

        // 标记为加载中
        loadingStates[adUnitId] = true

        // The flag set just above is what handleAdLoaded checks. A result that arrives after
        // remove or clearAll has cleared the flag is destroyed rather than cached.
        Logger.d(TAG, "Start loading ad for adUnit=$adUnitId")

        // 创建 AdLoader
        val adLoader = AdLoader.Builder(activity, adUnitId)
            .forNativeAd { nativeAd ->
                handleAdLoaded(adUnitId, nativeAd)
            }
            .withAdListener(object : AdListener() {
                // Failure resets the loading flag, so a later preloadOne for the same unit can
                // retry.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    handleAdFailed(adUnitId, error)
                }

                // Click, open, close and impression events are forwarded only while the unit's
                // model is still cached. After any removal they are ignored.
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

        // 发起请求
        val adRequest = AdRequest.Builder().build()
        // loadAd returns at once. The ad or the error arrives later through the callbacks
        // registered above.
        adLoader.loadAd(adRequest)
    }

    /**
     * 预加载所有广告
     */
    fun preloadAll(activity: Activity, config: AndroidNAConfig) {
        // Each id goes through preloadOne, so units already loading or cached are skipped. Because
        // the flag is set synchronously, ids ["a", "a", "b"] produce two requests, not three.
        Logger.d(TAG, "Preload all ads, count=${config.ids.size}")
        config.ids.forEach { adUnitId ->
            preloadOne(activity, adUnitId, config)
        }
    }

    /**
     * 广告加载成功
     */
    private fun handleAdLoaded(adUnitId: String, nativeAd: NativeAd) {
        // A result no request waits for any more (clearAll or remove dropped it, or another result
        // for the unit came first) is destroyed instead of stored over another ad.
        if (loadingStates[adUnitId] != true) {
            nativeAd.destroy()
            return
        }
        // 更新状态
        loadingStates[adUnitId] = false

        // 缓存广告
        preloadedAds[adUnitId] = nativeAd

        // 创建数据模型
        val nativeAdInfo = convertToNativeAdsModel(adUnitId, nativeAd)
        // The model is built once at load time and reused for every later event of this unit.
        preloadedAdsModels[adUnitId] = nativeAdInfo

        // 设置付费事件监听
        nativeAd.setOnPaidEventListener { adValue ->
            handlePaidEvent(adUnitId, nativeAd, adValue)
        }

        // 通知外部
        callback?.onONAPopupLoaded(nativeAdInfo)
        // Listeners receive the loaded model first and then the displayable signal, the same
        // signal a cache hit in preloadOne sends.
        callback?.onONAPopupDisplayable()

        Logger.d(TAG, "✅ Ad loaded successfully for adUnit=$adUnitId")
        Logger.d(TAG, "   Headline: ${nativeAdInfo.headline}")
        Logger.d(TAG, "   AdSource: ${nativeAdInfo.adSource}")
    }

    /**
     * 广告加载失败
     */
    private fun handleAdFailed(adUnitId: String, error: LoadAdError) {
        // 更新状态
        loadingStates[adUnitId] = false

        // 清除缓存
        preloadedAds.remove(adUnitId)
        // These entries are removed without destroy. On the normal path none exist here, since
        // preloadOne starts a request only when the unit has no cached ad.
        preloadedAdsModels.remove(adUnitId)

        // 通知外部
        val errorMessage = "Code=${error.code}, Message=${error.message}, Domain=${error.domain}"
        // The numeric code is passed on its own and is also embedded in the message text.
        callback?.onONAPopupFailedToLoad(adUnitId, error.code, errorMessage)

        Logger.e(TAG, "❌ Ad failed to load for adUnit=$adUnitId")
        Logger.e(TAG, "   Error: $errorMessage")
    }

    /**
     * 广告被点击
     */
    private fun handleAdClicked(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { nativeAdInfo ->
            callback?.onONAPopupClicked(nativeAdInfo)
            Logger.d(TAG, "Ad clicked: $adUnitId")
        }
    }

    /**
     * 广告打开
     */
    private fun handleAdOpened(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { nativeAdInfo ->
            callback?.onONAPopupOpened(nativeAdInfo)
            Logger.d(TAG, "Ad opened: $adUnitId")
        }
    }

    /**
     * 广告关闭
     */
    private fun handleAdClosed(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { nativeAdInfo ->
            callback?.onONAPopupClosed(nativeAdInfo)
            Logger.d(TAG, "Ad closed: $adUnitId")
        }
    }

    /**
     * 广告展示
     */
    private fun handleAdImpression(adUnitId: String) {
        preloadedAdsModels[adUnitId]?.let { nativeAdInfo ->
            callback?.onONAPopupDisplayed(nativeAdInfo)
            Logger.d(TAG, "Ad impression: $adUnitId")
        }
    }

    /**
     * 广告付费事件
     */
    private fun handlePaidEvent(adUnitId: String, nativeAd: NativeAd, adValue: AdValue) {
        // Once the unit's model has been removed, paid events are ignored, even though the
        // captured nativeAd may still be reporting.
        val nativeAdInfo = preloadedAdsModels[adUnitId] ?: return

        val adapterResponseInfo = nativeAd.responseInfo?.loadedAdapterResponseInfo
        // Revenue stays in micros, so a valueMicros of 1_500_000 means 1.5 of the given
        // currencyCode.
        val nativeAdPaidInfo = NativeAdPaidInfo(
            adUnitId = adUnitId,
            revenueMicros = adValue.valueMicros,
            currencyCode = adValue.currencyCode,
            mediationAdapter = adapterResponseInfo?.adapterClassName,
            adSource = adapterResponseInfo?.adSourceName,
            responseId = nativeAd.responseInfo?.responseId
        )

        callback?.onONAPopupPaidImpression(nativeAdInfo, nativeAdPaidInfo)

        Logger.d(TAG, "💰 Paid event for adUnit=$adUnitId")
        Logger.d(TAG, "   Revenue: ${nativeAdPaidInfo.revenueMicros} micros")
        Logger.d(TAG, "   Currency: ${nativeAdPaidInfo.currencyCode}")
        Logger.d(TAG, "   AdSource: ${nativeAdPaidInfo.adSource}")
    }

    /**
     * 转换为 NativeAdInfo
     */
    private fun convertToNativeAdsModel(adUnitId: String, nativeAd: NativeAd): NativeAdInfo {
        val adapterResponseInfo = nativeAd.responseInfo?.loadedAdapterResponseInfo

        return NativeAdInfo(
            adUnitId = adUnitId,
            headline = nativeAd.headline,
            body = nativeAd.body,
            callToAction = nativeAd.callToAction,
            advertiser = nativeAd.advertiser,
            store = nativeAd.store,
            price = nativeAd.price,
            mediationAdapter = adapterResponseInfo?.adapterClassName,
            responseId = nativeAd.responseInfo?.responseId,
            adSource = adapterResponseInfo?.adSourceName
        )
    }

    /**
     * 检查是否有可用广告
     */
    fun hasAvailableAd(): Boolean {
        // This is true if any unit has a cached ad. Use hasPreloadedAd to check a specific unit.
        return preloadedAds.isNotEmpty()
    }

    /**
     * 获取预加载的广告（不会移除）
     */
    fun getPreloadedAd(adUnitId: String): NativeAd? {
        // Each call returns the same instance, and the cache still holds it, so the caller must
        // not destroy it while it stays cached.
        return preloadedAds[adUnitId]
    }

    /**
     * 获取预加载的广告模型
     */
    fun getPreloadedAdModel(adUnitId: String): NativeAdInfo? {
        return preloadedAdsModels[adUnitId]
    }

    /**
     * 检查特定广告单元是否有预加载的广告
     */
    fun hasPreloadedAd(adUnitId: String): Boolean {
        return preloadedAds.containsKey(adUnitId)
    }

    /**
     * 获取所有预加载的广告
     */
    fun getAllPreloadedAds(): Map<String, NativeAd> {
        // toMap returns a snapshot copy, so later loads or removals do not show up in it.
        return preloadedAds.toMap()
    }

    /**
     * 获取所有预加载的模型
     */
    fun getAllPreloadedModels(): Map<String, NativeAdInfo> {
        return preloadedAdsModels.toMap()
    }

    /**
     * 获取预加载数量
     */
    fun getPreloadedCount(): Int {
        // Only ads that have finished loading are counted. Requests still in flight are not.
        return preloadedAds.size
    }

    /**
     * 从缓存移除（不销毁对象）
     */
    fun removeFromCacheOnly(adUnitId: String) {
        // Clearing the loading flag means a result still in flight for this unit is destroyed on
        // arrival. Ownership of any NativeAd obtained earlier passes to the caller, who must
        // destroy it.
        loadingStates.remove(adUnitId)
        preloadedAdsModels.remove(adUnitId)
        preloadedAds.remove(adUnitId)

        Logger.d(TAG, "Removed from cache (no destroy): $adUnitId")
    }

    /**
     * 清理所有预加载的广告
     */
    fun clearAll() {
        // Ads are destroyed before the maps are cleared. Clearing loadingStates also makes any
        // in-flight result be destroyed when it arrives.
        preloadedAds.values.forEach { it.destroy() }
        preloadedAds.clear()
        preloadedAdsModels.clear()
        loadingStates.clear()

        Logger.d(TAG, "All preloaded ads cleared")
    }

    /**
     * 清理特定广告（会销毁对象）
     */
    fun remove(adUnitId: String): NativeAd? {
        // The ad is returned already destroyed, only for identity checks. The result is null when
        // the unit had nothing cached.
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
     * 获取精度类型名称
     */
    private fun getPrecisionTypeName(precisionType: Int): String {
        // This maps the AdValue precision constants to readable names. Any other value yields a
        // name such as INVALID(n) that carries the raw number.
        return when (precisionType) {
            AdValue.PrecisionType.UNKNOWN -> "UNKNOWN"
            AdValue.PrecisionType.ESTIMATED -> "ESTIMATED"
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
            AdValue.PrecisionType.PRECISE -> "PRECISE"
            else -> "INVALID($precisionType)"
        }
    }
}
