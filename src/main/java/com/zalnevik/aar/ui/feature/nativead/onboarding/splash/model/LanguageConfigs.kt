/*
 * Holds settings parsed from JSON by Gson; every parameter has a default, so keys missing from the
 * JSON keep these values.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.google.gson.annotations.SerializedName

data class LanguageConfigs(
    @SerializedName("enableScene")
    val enableScene: Boolean = false,
    @SerializedName("ids")
    val ids: List<String> = emptyList(),
    @SerializedName("layoutAd")
    val layoutAd: List<String> = emptyList(),
    @SerializedName("layoutScene")
    val layoutScene: String = "",
    @SerializedName("timeOut")
    val timeOut: Long = 0L
)
