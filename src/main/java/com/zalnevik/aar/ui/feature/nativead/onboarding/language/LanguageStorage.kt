/*
 * Saves the chosen language as a code and name pair in private shared preferences and reads the
 * pair back.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.language

import android.content.Context

object LanguageStorage {

    private const val PREF = "app_language"
    private const val KEY_CODE = "lang"
    private const val KEY_NAME = "name"

    fun save(context: Context, code: String, name: String) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_CODE, code)
            .putString(KEY_NAME, name)
            .apply()
    }

    fun get(context: Context): Pair<String, String>? {
        val sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val code = sp.getString(KEY_CODE, null)
        val name = sp.getString(KEY_NAME, null)
        // Returns null unless both values are stored, so a caller never gets a pair with one half
        // missing.
        return if (code != null && name != null) code to name else null
    }
}
