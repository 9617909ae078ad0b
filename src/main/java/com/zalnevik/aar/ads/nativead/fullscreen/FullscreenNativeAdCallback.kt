package com.zalnevik.aar.ads.nativead.fullscreen

import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

/**
 * Events carry the NativeAdInfo stored for the ad unit when it loaded.
 */
interface FullscreenNativeAdCallback {
    /**
     * Called when a native ad is preloaded successfully
     * **/
    fun onFSNALoaded(ad: NativeAdInfo)

    /**
     * errorCode is the raw load error code; error combines code, message and domain.
     */
    fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String)

    fun onFSNAClicked(ad: NativeAdInfo)

    fun onFSNAOpened(ad: NativeAdInfo)

    fun onFSNADisplayed(ad: NativeAdInfo)

    fun onFSNAClosed(ad: NativeAdInfo)

    /**
     * Called when the native ad is available for display.
     * */
    fun onFSNADisplayable()

    /**
     * Called when an ad triggers a paid event.
     * */
    fun onFSNAPaidImpression(
        ad: NativeAdInfo,
        paidInfo: NativeAdPaidInfo
    )

}
