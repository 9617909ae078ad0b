/*
 * Callbacks for when a page's title typing starts and finishes.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.intro

interface IntroTextAnimListener {
    fun onAnimStart()
    fun onAnimEnd()
}
