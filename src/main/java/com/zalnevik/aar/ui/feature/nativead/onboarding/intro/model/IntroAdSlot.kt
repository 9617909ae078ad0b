/*
 * Parcelable pair of an ad layout resource id and an ad unit string.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class IntroAdSlot(
    val layoutRes: Int,
    val adUnit: String
) : Parcelable
