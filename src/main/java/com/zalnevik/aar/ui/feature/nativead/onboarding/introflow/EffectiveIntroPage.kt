/*
 * An enabled intro page. hasAd needs both the ad unit and the ad layout to be non-blank.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.introflow

data class EffectiveIntroPage(

    val originIndex: Int,

    val adUnitId: String?,

    val layoutAd: String?,

    val layoutScene: String?,

    val timeOut: Long

) {
    fun hasAd(): Boolean =
        !adUnitId.isNullOrBlank() && !layoutAd.isNullOrBlank()
}
