/*
 * Groups intro settings: an enable flag, per-page configs and an optional backup. With no JSON
 * keys it gives a disabled scene, no pages and a null backup.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.google.gson.annotations.SerializedName

data class IntroConfigs(
    @SerializedName("enableScene") val enableScene: Boolean = false,
    @SerializedName("pageConfigs") val pageConfigs: List<IntroPageConfig> = emptyList(),
    @SerializedName("backupIntroConfigs") val backupIntroConfigs: BackupIntroConfig? = null,
)
