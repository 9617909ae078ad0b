package com.zalnevik.aar.ui.feature.nativead.onboarding.language

/**
 * One row of the language list. languageCode is what LanguageStorage saves and
 * BaseActivity applies; isCheck is moved by LanguageAdapter.setSelectLanguage.
 */
data class LanguageModel(
    val languageName: String,
    val languageCode: String,
    val image: Int?,
    var isCheck: Boolean = false
)
