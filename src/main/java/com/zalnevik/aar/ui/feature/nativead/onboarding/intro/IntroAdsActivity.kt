/*
 * Runs the intro pager. initData takes alias and rc_json from the intent and gets the valid pages
 * from IntroFlowManager, ending the flow at once when there are none; otherwise it registers the
 * ad callback, fills the pager and shows the starting page. Each page change goes through
 * onPageShown, which clears the ad frame, shows the page's ready native ad or requests one, and
 * preloads the planned ad. Late loads reach nativeAdCallback and are shown only for the
 * still-current page. currentIndex and adShownForIndex link these paths, and next on the last page
 * calls finishIntro.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.intro

import android.view.LayoutInflater
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativeadui.NativeAdViewBinderUniversal
import com.zalnevik.aar.databinding.ActivityIntroAdsBinding
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroAdsModel
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroState
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.EffectiveIntroPage
import com.zalnevik.aar.ui.feature.nativead.onboarding.introflow.IntroFlowManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.language.LanguageStorage
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashIntroAdController
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AdAlias
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.model.AppOpenConfig
import com.zalnevik.aar.utils.ViewBindingUtil
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAdView

/**
 * The valid intro pages in a pager, each with its title typed out and its native ad. The last
 * page's next ends the onboarding flow.
 */
class IntroAdsActivity : BaseActivity<ActivityIntroAdsBinding>() {

    companion object {
        private const val TAG = "INTRO"
        /**
         * Images and titles repeat by position modulo three, so a fourth page (index 3) gets the
         * first pair again.
         */
        private val IMAGES = intArrayOf(R.drawable.story_1_op_1, R.drawable.story_1_op_2, R.drawable.story_1_op_3)
        private val TITLES = intArrayOf(
            R.string.txt_title_onboarding_1,
            R.string.txt_title_onboarding_2,
            R.string.txt_title_onboarding_3
        )
    }

    /**
     * Key under which FullscreenNativeAdManager holds this screen's config, callback and preloaded
     * ads.
     */
    private lateinit var alias: String
    private lateinit var pages: List<EffectiveIntroPage>
    private lateinit var introAdapter: IntroAdsAdapter

    /**
     * Page last handled by onPageShown; it starts at -1 so the first call, for position 0, is not
     * taken for a repeat.
     */
    private var currentIndex = -1
    /**
     * Page whose ad is already in frAds, so a later load for that page does not bind a second
     * view.
     */
    private var adShownForIndex = -1

    override fun inflateBinding(inflater: LayoutInflater): ActivityIntroAdsBinding {
        return ActivityIntroAdsBinding.inflate(inflater)
    }

    override fun initData() {
        super.initData()

        alias = intent.getStringExtra("alias") ?: AdAlias.LANGUAGE_NATIVE
        // The same rc_json the language screen parsed is parsed again here; a missing extra
        // reaches fromJson as null.
        IntroFlowManager.init(AppOpenConfig.fromJson(intent.getStringExtra("rc_json")))
        pages = IntroFlowManager.validPages
        Logger.d(TAG, "Intro pages = ${pages.map { it.originIndex }}")

        if (pages.isEmpty()) {
            finishIntro()
            return
        }

        // Registered before any preload so every load started from onPageShown reports to this
        // screen.
        FullscreenNativeAdManager.setCallback(alias, nativeAdCallback)

        // The typing of a page's title is timed by that page's timeOut (seconds).
        introAdapter = IntroAdsAdapter(animListener, pages.size) { position ->
            pages.getOrNull(position)?.timeOut?.toInt() ?: 0
        }
        introAdapter.submitData(pages.indices.map { IntroAdsModel(IMAGES[it % IMAGES.size], TITLES[it % TITLES.size]) })
        mBinding.viewPager2.adapter = introAdapter
        mBinding.viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                onPageShown(position)
            }
        })
        // Shows the starting page directly; if the pager also reports it as selected, the guard in
        // onPageShown drops the repeat.
        onPageShown(mBinding.viewPager2.currentItem)
    }

    override fun onClickViews() {
        super.onClickViews()
        mBinding.btnNext.setOnClickListener {
            // Before the last page the pager moves on and its callback reaches onPageShown; on the
            // last one (index 2 of 3 pages) the flow ends.
            if (currentIndex < pages.size - 1) {
                mBinding.viewPager2.currentItem = currentIndex + 1
            } else {
                finishIntro()
            }
        }
    }

    private fun onPageShown(position: Int) {
        if (position == currentIndex) return
        currentIndex = position
        Logger.d(TAG, "Page $position | pageOrigin=${pages[position].originIndex}")

        introAdapter.setSelectedIndex(position)

        mBinding.frAds.removeAllViews()
        // INVISIBLE rather than GONE, so the frame keeps its space while the page has no ad shown.
        mBinding.frAds.visibility = View.INVISIBLE
        showPageAd(position)

        // The next page's ad loads while this page is shown.
        IntroFlowManager.getIntroLoadPlanAt(position)?.let { plan ->
            Logger.d("INTRO_FLOW", "Intro preload | atIndex=$position | pageOrigin=${plan.page.originIndex}")
            plan.page.adUnitId?.let { preload(it) }
        }
    }

    /**
     * Shows the page's ad from its preload. With none ready it is requested, and shown by
     * nativeAdCallback once loaded while the page is still current.
     */
    private fun showPageAd(position: Int) {
        val page = pages[position]
        val adUnitId = page.adUnitId
        // A page without an ad, or marked with one but lacking a unit id, keeps the frame hidden.
        if (!page.hasAd() || adUnitId == null) return

        val ad = FullscreenNativeAdManager.getPreloadedAd(alias, adUnitId)
        // With no ready ad a load starts, and onFSNALoaded calls this method again if the page is
        // still current.
        if (ad == null) {
            preload(adUnitId)
            return
        }

        val layoutRes = ViewBindingUtil.resolveLayout(this, page.layoutAd, R.layout.mrec_single_manual_01)
        // The fallback layout applies when layoutAd names no layout; a layout whose root is not a
        // NativeAdView leaves the frame hidden.
        val adView = layoutInflater.inflate(layoutRes, mBinding.frAds, false) as? NativeAdView ?: return

        NativeAdViewBinderUniversal.bind(this, adView, ad)
        mBinding.frAds.removeAllViews()
        mBinding.frAds.addView(adView)
        mBinding.frAds.visibility = View.VISIBLE

        // Each ad is shown once; a later page with the same id loads a new one.
        FullscreenNativeAdManager.removeAd(alias, adUnitId)
        adShownForIndex = position
        Logger.d(TAG, "Intro native shown | page=$position | adUnit=$adUnitId | layout=${page.layoutAd}")
    }

    private fun preload(adUnitId: String) {
        // A config is made only when the alias has none, from this one unit id; an existing one is
        // kept.
        if (FullscreenNativeAdManager.getConfig(alias) == null) {
            FullscreenNativeAdManager.setConfig(alias, AndroidNAConfig(listOf(adUnitId)), this)
        }
        FullscreenNativeAdManager.preloadOne(alias, adUnitId, this)
    }

    /**
     * Marks the intro done, offers the after-intro ad, reports to the game through the bridge
     * with the language chosen in this flow, and ends the flow.
     */
    private fun finishIntro() {
        Logger.d(TAG, "Intro finished")
        IntroState.setIntroDone(this)
        SplashIntroAdController.introDone = true
        SplashIntroAdController.tryShowAfterIntro(this)

        // With no saved language the bridge gets an empty code and name.
        val language = LanguageStorage.get(this)
        AdsActivityBridge.setIntroDone(language?.first ?: "", language?.second ?: "")
        finish()
    }

    private val animListener = object : IntroTextAnimListener {
        override fun onAnimStart() {
            // Next is disabled while a title types, so it cannot move past a page mid-animation.
            mBinding.btnNext.isEnabled = false
        }

        override fun onAnimEnd() {
            mBinding.btnNext.isEnabled = true
        }
    }

    private val nativeAdCallback = object : FullscreenNativeAdCallback {
        override fun onFSNALoaded(ad: NativeAdInfo) {
            // The ad is shown only if a page is current, that page's ad is not yet on screen and
            // the loaded unit is its own; a later page's preload waits in the manager for
            // showPageAd.
            if (currentIndex >= 0 && adShownForIndex != currentIndex &&
                pages[currentIndex].adUnitId == ad.adUnitId
            ) {
                showPageAd(currentIndex)
            }
        }

        override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {
            // Nothing retries here; the page stays without an ad until it is shown again.
            Logger.e(TAG, "Intro native failed to load: $adUnit | $error")
        }

        override fun onFSNADisplayed(ad: NativeAdInfo) {}
        override fun onFSNAOpened(ad: NativeAdInfo) {}
        override fun onFSNAClosed(ad: NativeAdInfo) {}
        override fun onFSNAClicked(ad: NativeAdInfo) {}
        override fun onFSNAPaidImpression(ad: NativeAdInfo, paidInfo: NativeAdPaidInfo) {}
        override fun onFSNADisplayable() {}
    }
}
