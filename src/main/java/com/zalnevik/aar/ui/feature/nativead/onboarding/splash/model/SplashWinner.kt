/*
 * Keeps one shared, reassignable winner value that starts at NONE.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

enum class SplashWinner { NONE, FA, FSNA }

var splashWinner: SplashWinner = SplashWinner.NONE
