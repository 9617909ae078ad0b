/*
 * Groups four compile-time string constants named as ad aliases, each holding a distinct literal.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

object AdAlias {
    const val LANGUAGE_NATIVE = "aliasLanguageNative"
    const val SPLASH_FA = "aliasSplashFA"
    const val SPLASH_FSNA = "aliasSplashFSNA"
    const val NATIVE_SPLASH = "native_splash"
}
