package com.zalnevik.aar.ads.nativead.model

/**
 * Details of a served native ad.
 *
 * @property adUnitId The ad unit ID that served this ad.
 * @property headline The headline text of the native ad.
 * @property body The body text of the native ad.
 * @property callToAction The call-to-action text.
 * @property advertiser The advertiser name.
 * @property store The store the ad promotes.
 * @property price The price text.
 * @property mediationAdapter The mediation adapter that served the ad.
 * @property responseId The response ID of the ad.
 * @property adSource The source that served this ad.
 */
data class NativeAdInfo(
    val adUnitId: String,
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val store: String?,
    val price: String?,
    val mediationAdapter: String?,
    val responseId: String?,
    val adSource: String? = null
)
