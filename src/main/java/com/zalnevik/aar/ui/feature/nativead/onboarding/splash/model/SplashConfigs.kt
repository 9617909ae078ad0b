/*
 * Groups the splash settings parsed by Gson and nests the native splash block together with the
 * faLaunch and fsnaBackup blocks.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.google.gson.annotations.SerializedName

/**
 * The three nested blocks stay null when their keys are absent; splashTimeOut is the only number
 * with a nonzero default, 15000.
 */
data class SplashConfigs(
    @SerializedName("layoutScene")
    val layoutScene: String = "",

    @SerializedName("nativeSplashConfigs")
    val nativeSplashConfigs: NativeSplashConfigs? = null,

    @SerializedName("enableLaunchAd")
    val enableLaunchAd: Boolean = false,

    @SerializedName("splashTimeOut")
    val splashTimeOut: Long = 15000L,

    @SerializedName("adLaunchPriority")
    val adLaunchPriority: Int = 0,

    @SerializedName("faLaunch")
    val faLaunch: FaLaunchConfig? = null,

    @SerializedName("fsnaBackup")
    val fsnaBackup: FsnaBackupConfig? = null,

    @SerializedName("faPriorityTime")
    val faPriorityTime: Long = 0L,

    @SerializedName("adLaunchTimeOut")
    val adLaunchTimeOut: Long = 0L
)
