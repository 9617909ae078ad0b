/*
 * Holds what is known about one interstitial: its ad unit, response details and, once a paid event
 * arrives, revenue in micros, currency and precision.
 */
package com.zalnevik.aar.ads.interstitial

data class InterstitialAdInfo(
    var adUnitId: String,
    val headline: String?,
    val body: String?,
    val callToAction: String?,
    val advertiser: String?,
    val store: String?,
    val price: String?,
    val mediationAdapter: String?,
    val responseId: String?,
    val adSource: String? = null,
    val revenueMicros: Long? = null,
    val currencyCode: String? = null,
    // Precision type value (int)
    val precisionType: Int? = null,
)
