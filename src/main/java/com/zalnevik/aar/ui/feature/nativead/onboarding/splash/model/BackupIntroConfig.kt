/*
 * Holds one backup intro id; Gson matches the JSON key "id" by field name.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model

data class BackupIntroConfig(
    val id: String = "",
)
