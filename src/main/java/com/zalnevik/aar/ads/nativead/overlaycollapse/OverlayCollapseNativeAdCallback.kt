/*
 * Receives lifecycle events for an overlay native ad, from the load result through display,
 * clicks, paid impressions, opening and closing.
 */
package com.zalnevik.aar.ads.nativead.overlaycollapse

import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

/**
 * Callback for overlay-oriented Native Ad lifecycle events.
 */
interface OverlayCollapseNativeAdCallback {
    fun onONACollapseFailedToLoad(adUnit: String, errorCode: Int, error: String?)
    fun onONACollapseLoaded(ad: NativeAdInfo)
    fun onONACollapseDisplayable()
    fun onONACollapseDisplayed(ad: NativeAdInfo)
    fun onONACollapseClicked(ad: NativeAdInfo)
    /**
     * paidInfo is nullable, so handlers must cope with a paid impression that carries no revenue
     * details.
     */
    fun onONACollapsePaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo?)
    fun onONACollapseOpened(ad: NativeAdInfo)
    fun onONACollapseClosed(ad: NativeAdInfo)
}
