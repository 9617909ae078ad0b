/*
 * Parcelable pair of integer image and title values for one intro item.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class IntroAdsModel(
    val image: Int,
    val title: Int
) : Parcelable
