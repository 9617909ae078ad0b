/*
 * Maps backup ad settings: a list of ids, a layout name, a list of Long times and a pause flag.
 * All parameters have defaults, so absent keys stay empty or false.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.google.gson.annotations.SerializedName

data class FsnaBackupConfig(
    @SerializedName("ids") val ids: List<String> = emptyList(),
    @SerializedName("layout") val layout: String = "",
    @SerializedName("adTimes") val adTimes: List<Long> = emptyList(),
    @SerializedName("pauseGameplay") val pauseGameplay: Boolean = false,
)
