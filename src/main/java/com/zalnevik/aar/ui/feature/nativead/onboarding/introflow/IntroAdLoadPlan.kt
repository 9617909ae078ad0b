/*
 * Pairs a page with the place its ad loads. loadAtIntroIndex is set only for INTRO_PAGE.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.introflow

data class IntroAdLoadPlan(

    val page: EffectiveIntroPage,

    val loadTarget: IntroAdLoadTarget,

    val loadAtIntroIndex: Int? = null
)
