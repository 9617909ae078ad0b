/*
 * Runs the language step of onboarding. The adapter built in setupViews records a tap in
 * hasSelected and moves the check. initData then reads alias and rc_json, initialises
 * IntroFlowManager, checks the saved or default language, registers the ad callback, shows a ready
 * language ad and preloads the intro ads planned for this screen. onDone saves the checked row,
 * logs language_end, and either opens IntroAdsActivity with the same alias and rc_json or, with no
 * intro, ends the flow itself. adShown keeps the language ad to one showing however many loads
 * call back.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.language

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.databinding.ActivityLanguageBinding
import com.zalnevik.aar.firebase.analytics.FirebaseAnalyticsManager
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.IntroAdsActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroState
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroFlowManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashIntroAdController
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AdAlias
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig
import com.zalnevik.aar.utils.ViewBindingUtil
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * Language list with one row checked at a time, the language native ad preloaded by the splash
 * under the "aliasLanguageNative" alias, and a done control that saves the choice and moves on.
 */
class LanguageActivity : BaseActivity<ActivityLanguageBinding>() {

    companion object {
        private const val TAG = "LANGUAGE"
        private const val DEFAULT_LANGUAGE_CODE = "en"
    }

    /**
     * Parsed from rc_json; its languageConfigs list the ad units and layouts the language ad may
     * use.
     */
    private lateinit var appOpenConfig: AppOpenConfig
    private lateinit var alias: String
    private lateinit var languageAdapter: LanguageAdapter

    /**
     * onDone looks for the checked row in this list.
     */
    private val languages = mutableListOf<LanguageModel>()

    /**
     * True once the user taps a row, reported as has_selected in language_end.
     */
    private var hasSelected = false
    /**
     * Set once a language ad is in the frame; later loads then change nothing.
     */
    private var adShown = false

    override fun inflateBinding(inflater: LayoutInflater): ActivityLanguageBinding {
        return ActivityLanguageBinding.inflate(inflater)
    }

    override fun setupViews() {
        super.setupViews()
        // initData submits the list to this adapter, so setupViews has to run before initData.
        languageAdapter = LanguageAdapter(this) { model ->
            hasSelected = true
            languageAdapter.setSelectLanguage(model)
        }
        mBinding.rclLanguage.layoutManager = LinearLayoutManager(this)
        mBinding.rclLanguage.adapter = languageAdapter
    }

    override fun initData() {
        super.initData()

        alias = intent.getStringExtra("alias") ?: AdAlias.LANGUAGE_NATIVE
        appOpenConfig = AppOpenConfig.fromJson(intent.getStringExtra("rc_json"))
        // Set up here so that hasIntro and the load plans are ready for preloadIntroAds and
        // onDone.
        IntroFlowManager.init(appOpenConfig)

        // The saved choice is checked again; with none, English is.
        val checkedCode = LanguageStorage.get(this)?.first ?: DEFAULT_LANGUAGE_CODE
        languages.addAll(buildLanguages())
        // Only the row matching checkedCode is checked; a saved code missing from the list leaves
        // none checked, and onDone then picks the first row, English.
        languages.forEach { it.isCheck = it.languageCode == checkedCode }
        languageAdapter.submitData(languages)

        // Registered before showing and preloading so the loads they start report here.
        FullscreenNativeAdManager.setCallback(alias, nativeAdCallback)
        showLanguageNativeAd()
        preloadIntroAds()
    }

    override fun onClickViews() {
        super.onClickViews()
        mBinding.btnNext.setOnClickListener { onDone() }
    }

    private fun buildLanguages(): List<LanguageModel> = listOf(
        LanguageModel("English", "en", R.drawable.ic_english),
        LanguageModel("Español", "es", R.drawable.ic_spanish),
        LanguageModel("Français", "fr", R.drawable.ic_france),
        LanguageModel("Deutsch", "de", R.drawable.ic_german),
        LanguageModel("Italiano", "it", R.drawable.ic_italian),
        LanguageModel("Português", "pt", R.drawable.ic_portugal),
        LanguageModel("Nederlands", "nl", R.drawable.ic_dutch),
        LanguageModel("Svenska", "sv", R.drawable.ic_swedish),
        LanguageModel("Polski", "pl", R.drawable.ic_polish),
        LanguageModel("Čeština", "cs", R.drawable.ic_czech_republic),
        LanguageModel("Hrvatski", "hr", R.drawable.ic_croatia),
        LanguageModel("Српски", "sr", R.drawable.ic_serbian),
        LanguageModel("Русский", "ru", R.drawable.ic_russian),
        LanguageModel("Türkçe", "tr", R.drawable.ic_turkish),
        LanguageModel("हिन्दी", "hi", R.drawable.ic_hindi),
        LanguageModel("Bahasa Indonesia", "id", R.drawable.ic_indonesian),
        LanguageModel("Bahasa Melayu", "ms", R.drawable.ic_malay),
        LanguageModel("Filipino", "fil", R.drawable.ic_filipino),
        LanguageModel("Tiếng Việt", "vi", R.drawable.ic_vietnamese),
        LanguageModel("中文", "zh", R.drawable.ic_china),
        LanguageModel("日本語", "ja", R.drawable.ic_japanese),
        LanguageModel("한국어", "ko", R.drawable.ic_korean),
    )

    /**
     * Shows the first language id that has a preloaded ad, in the layout listed at the same place
     * in languageConfigs.layoutAd. An ad that arrives later is shown through nativeAdCallback.
     */
    private fun showLanguageNativeAd() {
        if (adShown) return
        // Without languageConfigs no language ad is shown, even one already preloaded.
        val languageConfigs = appOpenConfig.languageConfigs ?: return

        // Ids are tried in config order, skipping those with no ready ad or whose layout root is
        // not a NativeAdView. With ids [a, b], only b loaded and layoutAd [x], b is shown with x,
        // since layoutAd has no second entry.
        languageConfigs.ids.forEachIndexed { index, adUnitId ->
            val ad = FullscreenNativeAdManager.getPreloadedAd(alias, adUnitId) ?: return@forEachIndexed
            val layoutName = languageConfigs.layoutAd.getOrNull(index) ?: languageConfigs.layoutAd.firstOrNull()
            val layoutRes = ViewBindingUtil.resolveLayout(this, layoutName, R.layout.mrec_single_manual_01)
            val adView = layoutInflater.inflate(layoutRes, mBinding.frAds, false) as? NativeAdView
                ?: return@forEachIndexed

            NativeAdViewBinderUniversal.bind(this, adView, ad)
            mBinding.frAds.removeAllViews()
            mBinding.frAds.addView(adView)
            mBinding.frAds.visibility = View.VISIBLE

            // Each ad is shown once; a later screen with the same id loads a new one.
            FullscreenNativeAdManager.removeAd(alias, adUnitId)
            adShown = true
            Logger.d(TAG, "Language native shown | adUnit=$adUnitId | layout=$layoutName")
            // This return leaves the whole function, not only the lambda, so at most one ad is
            // shown per call.
            return
        }
    }

    /**
     * Loads the intro pages' ads planned for this screen (the first page when the language scene
     * is on).
     */
    private fun preloadIntroAds() {
        // Intro ads load under the language alias, so IntroAdsActivity, started with the same
        // alias, can take them with getPreloadedAd.
        for (plan in IntroFlowManager.getLanguageLoadPlans()) {
            val adUnitId = plan.page.adUnitId ?: continue
            // A config is made only when the alias has none, from the first planned unit id that
            // reaches here.
            if (FullscreenNativeAdManager.getConfig(alias) == null) {
                FullscreenNativeAdManager.setConfig(alias, AndroidNAConfig(listOf(adUnitId)), this)
            }
            Logger.d("INTRO_FLOW", "Language preload intro ad | pageOrigin=${plan.page.originIndex}")
            FullscreenNativeAdManager.preloadOne(alias, adUnitId, this)
        }
    }

    private fun onDone() {
        // With nothing checked the first row, English, is used.
        val selected = languages.firstOrNull { it.isCheck } ?: languages.first()
        LanguageStorage.save(this, selected.languageCode, selected.languageName)

        // hasIntro sets both the reported next screen and where the flow goes.
        val hasIntro = IntroFlowManager.hasIntro()
        FirebaseAnalyticsManager.trackLanguageEnd(
            alias = alias,
            languageCode = selected.languageCode,
            languageName = selected.languageName,
            hasSelected = hasSelected,
            nextScreen = if (hasIntro) "intro" else "game"
        )
        Logger.d(TAG, "Language done | ${selected.languageCode} | hasIntro=$hasIntro")

        if (hasIntro) {
            val intent = Intent(this, IntroAdsActivity::class.java)
            intent.putExtra("alias", alias)
            // The raw extra is passed on because IntroAdsActivity parses rc_json itself.
            intent.putExtra("rc_json", this.intent.getStringExtra("rc_json"))
            startActivity(intent)
            // finish takes the language screen off the back stack, so back from the intro does not
            // return here.
            finish()
            return
        }

        // No intro: the language screen ends the flow the way the intro's last page does.
        IntroState.setIntroDone(this)
        SplashIntroAdController.introDone = true
        SplashIntroAdController.tryShowAfterIntro(this)
        // Here code and name come from the chosen row, never from empty defaults as in
        // finishIntro.
        AdsActivityBridge.setIntroDone(selected.languageCode, selected.languageName)
        finish()
    }

    private val nativeAdCallback = object : FullscreenNativeAdCallback {
        override fun onFSNALoaded(ad: NativeAdInfo) {
            // Every load under this alias, intro preloads included, runs the check again; nothing
            // is shown once adShown is set or while no language id has a ready ad.
            showLanguageNativeAd()
        }

        override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {
            Logger.e(TAG, "Language native failed to load: $adUnit | $error")
        }

        override fun onFSNADisplayed(ad: NativeAdInfo) {}
        override fun onFSNAOpened(ad: NativeAdInfo) {}
        override fun onFSNAClosed(ad: NativeAdInfo) {}
        override fun onFSNAClicked(ad: NativeAdInfo) {}
        override fun onFSNAPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) {}
        override fun onFSNADisplayable() {}
    }
}
