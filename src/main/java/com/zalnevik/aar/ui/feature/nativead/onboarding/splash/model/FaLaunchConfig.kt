/*
 * Maps a launch entry's id, preload flag and buffer size from JSON; absent keys keep the defaults
 * of empty, false and zero.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.google.gson.annotations.SerializedName

data class FaLaunchConfig(
    @SerializedName("id") val id: String = "",
    @SerializedName("preloadAd") val preloadAd: Boolean = false,
    @SerializedName("adBufferSize") val adBufferSize: Int = 0,
)
