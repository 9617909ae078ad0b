/*
 * The screen on which an intro page's ad is loaded.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.introflow

enum class IntroAdLoadTarget {

    SPLASH,

    LANGUAGE,

    INTRO_PAGE
}
