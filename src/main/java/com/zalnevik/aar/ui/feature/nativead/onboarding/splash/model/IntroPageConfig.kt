/*
 * Describes one intro page from JSON: an enable flag, a position index, an id, ad and scene layout
 * names, and a Long timeout. Missing keys give a disabled page at index zero, with empty strings
 * and a zero timeout.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.google.gson.annotations.SerializedName

data class IntroPageConfig(
    @SerializedName("enablePage") val enablePage: Boolean = false,
    @SerializedName("posIndex") val posIndex: Int = 0,
    @SerializedName("id") val id: String = "",
    @SerializedName("layoutAd") val layoutAd: String = "",
    @SerializedName("timeOut") val timeOut: Long = 0L,
    @SerializedName("layoutScene") val layoutScene: String = "",
)
