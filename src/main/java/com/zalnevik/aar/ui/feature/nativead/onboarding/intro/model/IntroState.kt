/*
 * Stores whether the intro is completed as a boolean flag in default preferences. It reads false
 * until setIntroDone runs, and nothing here clears it.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model

import android.content.Context

import com.zalnevik.aar.utils.EasyPreferences

object IntroState {
    private const val KEY_INTRO_DONE = "intro_done"

    fun isIntroDone(context: Context): Boolean {
        return EasyPreferences.defaultPrefs(context).getBoolean(KEY_INTRO_DONE, false)
    }

    fun setIntroDone(context: Context) {
        EasyPreferences.defaultPrefs(context)
            .edit()
            .putBoolean(KEY_INTRO_DONE, true)
            .apply()
    }
}
