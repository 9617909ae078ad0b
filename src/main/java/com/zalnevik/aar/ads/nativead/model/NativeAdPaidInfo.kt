/*
 * Holds one paid-impression report: ad unit, revenue in micros and optional source details.
 */
package com.zalnevik.aar.ads.nativead.model

data class NativeAdPaidInfo(
    val adUnitId: String,
    val revenueMicros: Long,
    val currencyCode: String?,
    val mediationAdapter: String?,
    val adSource: String?,
    val responseId: String?
)
