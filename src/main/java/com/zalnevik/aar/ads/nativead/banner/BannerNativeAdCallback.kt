package com.zalnevik.aar.ads.nativead.banner

import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo

/**
 * Events for a banner native ad. Load failures carry the ad unit, code and message instead of
 * NativeAdInfo. The displayable and collapsed events carry no ad.
 */
interface BannerNativeAdCallback {
    /** Called when banner native ad is loaded. */
    fun onBNNALoaded(ad: NativeAdInfo)

    /** Called when banner native ad fails to load. */
    fun onBNNAFailedToLoad(adUnit: String, errorCode: Int, error: String)

    /** Called when banner native ad is displayed. */
    fun onBNNADisplayed(ad: NativeAdInfo)

    /** Called when banner native ad becomes displayable. */
    fun onBNNADisplayable()

    /** Called when user clicks the banner native ad. */
    fun onBNNAClicked(ad: NativeAdInfo)

    /**
     * Called when banner native ad is closed/dismissed.
     */
    fun onBNNAClosed(ad: NativeAdInfo)

    /**
     * Called when banner native ad is collapsed.
     */
    fun onBNNACollapsed()

    /** Called when banner native ad is opened. */
    fun onBNNAOpened(ad: NativeAdInfo)

    /** Called when a paid impression is recorded for the banner native ad. */
    fun onBNNAPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo)
}
