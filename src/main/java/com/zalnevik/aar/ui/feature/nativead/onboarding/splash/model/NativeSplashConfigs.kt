/*
 * Carries native splash ad settings read from JSON through Gson, with a default for every key.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.google.gson.annotations.SerializedName

/**
 * The toggle defaults to true, the Long values to zero.
 */
data class NativeSplashConfigs(
    @SerializedName("nativeSplashToggle")
    val nativeSplashToggle: Boolean = true,

    @SerializedName("layoutAd")          // ← JSON: "layoutAd"
    val layout: String = "",             // ← field: layout

    @SerializedName("timeOut")           // ← JSON: "timeOut"
    val timeOut: Long = 0L,

    @SerializedName("timeShow")          // ← JSON: "timeShow"
    val timeShow: Long = 0L,

    @SerializedName("timeReload")        // ← JSON: "timeReload"
    val timeReload: Long = 0L,

    @SerializedName("nativeSplashId")    // ← JSON: "nativeSplashId"
    val nativeSplashId: String = "",
)
