package com.zalnevik.aar.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LanguageUtil {

    /**
     * Returns a context whose resources use the language [code] (e.g. "en", "vi"). It is made
     * before any resources load, from BaseActivity.attachBaseContext.
     */
    fun applyLanguage(context: Context, code: String): Context {
        val locale = Locale.forLanguageTag(code)
        Locale.setDefault(locale)

        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }
}
