/*
 * Opens one private SharedPreferences file named from the package, so callers with that package
 * share it.
 */
package com.zalnevik.aar.utils

import android.content.Context
import android.content.SharedPreferences

object EasyPreferences {

    /**
     * The app's default preferences file, "<package>_preferences".
     */
    fun defaultPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
}
