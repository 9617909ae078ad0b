/*
 * Models the root app-open remote configuration and parses it from JSON, never returning null. The
 * splash, language and intro sections stay null when their keys are absent, and requireNetwork
 * defaults to true.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

import com.zalnevik.aar.utils.debug.Logger
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class AppOpenConfig(
    @SerializedName("requireNetwork") val requireNetwork: Boolean = true,
    @SerializedName("splashConfigs") val splashConfigs: SplashConfigs? = null,
    @SerializedName("languageConfigs") val languageConfigs: LanguageConfigs? = null,
    @SerializedName("introConfigs") val introConfigs: IntroConfigs? = null
) {
    companion object {
        /**
         * Created on the first non-empty parse and reused by every later call.
         */
        private val gson by lazy { Gson() }

        /**
         * Null or empty input, a null Gson result and any parse exception all fall back to
         * AppOpenConfig() with every default value, logged as a warning or an error.
         */
        fun fromJson(json: String?): AppOpenConfig {
            if (json.isNullOrEmpty()) {
                Logger.w("AarConfigRoot", "RC json empty → fallback default")
                return AppOpenConfig()
            }
            return try {
                gson.fromJson(json, AppOpenConfig::class.java) ?: AppOpenConfig()
            } catch (e: Exception) {
                Logger.e("AarConfigRoot", "Parse json failed", e)
                AppOpenConfig()
            }
        }
    }
}
