package com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime

import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

/**
 * Callback interface for overlay collapse reload bytime native ad events.
 */
interface OverlayCollapseReloadNativeAdCallback {
    /**
     * Reports a loaded ad before any display event for it.
     */
    fun onONACollapseReloadLoaded(ad: NativeAdInfo)
    /**
     * Callback when a native ad is ready to start displaying.
     */
    fun onONACollapseReloadDisplayable()
    fun onONACollapseReloadDisplayed(ad: NativeAdInfo)
    fun onONACollapseReloadClicked(ad: NativeAdInfo)

    /**
     * Fired on the close button tap itself, separate from onONACollapseReloadClosed.
     */
    fun onONACollapseReloadClickCloseButton(ad: NativeAdInfo)

    /**
     * Failure happens before any ad exists, so only the ad unit id and error are passed instead of
     * a NativeAdInfo.
     */
    fun onONACollapseReloadFailedToLoad(adUnit: String, errorCode: Int, error: String)
    fun onONACollapseReloadOpened(ad: NativeAdInfo)
    fun onONACollapseReloadClosed(ad: NativeAdInfo)
    fun onONACollapseReloadPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo)
}
