package com.zalnevik.aar.ads.bridge

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnAdInspectorClosedListener
import com.google.gson.Gson
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.nativead.banner.BannerNativeAdCallback
import com.zalnevik.aar.ads.nativead.banner.BannerNativeAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.fullscreen.ui.multiple.MultipleNativeAdsFullScreenActivity
import com.zalnevik.aar.ads.nativead.fullscreen.ui.sequence.SequenceNativeAdsActivity
import com.zalnevik.aar.ads.nativead.fullscreen.ui.singletransparent.SingleTransparentNativeAdFullScreenActivity
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.ads.nativead.overlaycollapse.OverlayCollapseNativeAdManager
import com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime.OverlayCollapseReloadNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime.OverlayCollapseReloadNativeAdManager
import com.zalnevik.aar.ads.nativead.overlaypopup.OverlayPopupNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaypopup.OverlayPopupNativeAdManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashActivity
import com.zalnevik.aar.utils.debug.Logger

/**
 * Entry points the Unity game calls from Java. Every method hands over to one of the ad managers
 * or starts one of the library's activities; config arrives as AndroidNAConfig JSON.
 */
object AdsActivityBridge {

    private const val TAG = "AdsActivityBridge"

    /**
     * Layout used when a name has no layout of its own.
     */
    private val FALLBACK_LAYOUT = R.layout.fs_single_universal_04

    /**
     * Size of the overlay popup (an MREC).
     */
    private const val POPUP_WIDTH_DP = 300f
    private const val POPUP_HEIGHT_DP = 250f

    private val gson = Gson()

    /**
     * DEBUG makes the ad screens show placeholders instead of ads.
     */
    @JvmStatic
    var environment: Environment = Environment.RELEASE

    // ========== Environment & layouts ==========

    /**
     * "debug", "staging" or "release", in any case; anything else is taken as release.
     */
    @JvmStatic
    fun setEnvironment(env: String) {
        environment = when (env.trim().lowercase()) {
            "debug" -> Environment.DEBUG
            "staging" -> Environment.STAGING
            else -> Environment.RELEASE
        }
        Logger.d(TAG, "Environment set: $env -> $environment")
    }

    /**
     * Layout id for a layout name; a name with no layout gives the fallback layout.
     */
    @JvmStatic
    @JvmOverloads
    fun resolveLayout(context: Context, layoutName: String, orientation: String = "auto"): Int {
        val resId = context.resources.getIdentifier(layoutName, "layout", context.packageName)
        if (resId == 0) {
            Logger.w(TAG, "No layout named '$layoutName' (orientation=$orientation), using fallback")
            return FALLBACK_LAYOUT
        }
        return resId
    }

    private fun parseConfig(configJson: String): AndroidNAConfig =
        gson.fromJson(configJson, AndroidNAConfig::class.java)

    // ========== Fullscreen ==========

    @JvmStatic
    fun createFullscreenInstance(activity: Activity, alias: String, configJson: String) {
        FullscreenNativeAdManager.setConfig(alias, parseConfig(configJson), activity)
    }

    @JvmStatic
    fun setFullscreenCallback(alias: String, callback: FullscreenNativeAdCallback) {
        FullscreenNativeAdManager.setCallback(alias, callback)
    }

    @JvmStatic
    fun preloadAllFullscreenAds(alias: String, activity: Activity) {
        FullscreenNativeAdManager.preloadAll(alias, activity)
    }

    /**
     * timeOut is in seconds; enableButtonEvent closes the ad when the user comes back after
     * tapping it.
     */
    @JvmStatic
    fun showSingleAdWithPauseOption(
        activity: Activity,
        alias: String,
        sceneName: String,
        timeOut: Int,
        enableButtonEvent: Boolean,
        forceOrientation: String,
        loadNewAfterDismiss: Boolean
    ) {
        if (!isFullscreenReady(alias)) return
        Logger.d(TAG, "showSingleAdWithPauseOption alias=$alias layout=$sceneName loadNewAfterDismiss=$loadNewAfterDismiss")
        activity.startActivity(
            Intent(activity, SingleTransparentNativeAdFullScreenActivity::class.java)
                .putExtra("alias", alias)
                .putExtra("layout", sceneName)
                .putExtra("orientation", forceOrientation)
                .putExtra("duration", timeOut)
                .putExtra("enable_ad_comback", enableButtonEvent)
        )
    }

    /**
     * The full-screen backup of the splash; adTime is in seconds.
     */
    @JvmStatic
    fun showSingleAd(activity: Activity, aliasAdType: String, layout: String, adTime: Int, orientation: String) {
        Logger.d(TAG, "showSingleAd alias=$aliasAdType layout=$layout adTime=$adTime")
        activity.startActivity(
            Intent(activity, SingleTransparentNativeAdFullScreenActivity::class.java)
                .putExtra("alias", aliasAdType)
                .putExtra("layout", layout)
                .putExtra("orientation", orientation)
                .putExtra("duration", adTime)
        )
    }

    /**
     * timeOut is in seconds; the activity takes milliseconds.
     */
    @JvmStatic
    fun showAllAdsAtSameTime(activity: Activity, alias: String, sceneName: String, timeOut: Int) {
        if (!isFullscreenReady(alias)) return
        activity.startActivity(
            Intent(activity, MultipleNativeAdsFullScreenActivity::class.java)
                .putExtra("alias", alias)
                .putExtra("layout", sceneName)
                .putExtra("orientation", "auto")
                .putExtra("duration", timeOut * 1000)
        )
    }

    /**
     * One time per ad, in seconds; the activity takes milliseconds.
     */
    @JvmStatic
    fun showAdsInSequence(activity: Activity, alias: String, sceneName: String, timeOuts: IntArray) {
        if (!isFullscreenReady(alias)) return
        activity.startActivity(
            Intent(activity, SequenceNativeAdsActivity::class.java)
                .putExtra("alias", alias)
                .putExtra("layout", sceneName)
                .putExtra("orientation", "auto")
                .putExtra("durations", timeOuts.map { it * 1000 }.toIntArray())
        )
    }

    @JvmStatic
    fun clearFullscreen(alias: String) {
        FullscreenNativeAdManager.clear(alias)
    }

    private fun isFullscreenReady(alias: String): Boolean {
        if (FullscreenNativeAdManager.getConfig(alias) == null) {
            Logger.w(TAG, "Fullscreen alias=$alias has no config, load it first")
            return false
        }
        if (!FullscreenNativeAdManager.isReady(alias)) {
            Logger.w(TAG, "Fullscreen alias=$alias has no loaded ad yet, nothing to show")
            return false
        }
        return true
    }

    // ========== Banner ==========

    @JvmStatic
    fun createBannerInstance(activity: Activity, alias: String, configJson: String) {
        BannerNativeAdManager.setConfig(alias, parseConfig(configJson), activity)
    }

    @JvmStatic
    fun setBannerCallback(alias: String, activity: Activity, callback: BannerNativeAdCallback) {
        BannerNativeAdManager.setCallback(alias, activity, callback)
    }

    @JvmStatic
    fun preloadAllBannerAds(alias: String, activity: Activity) {
        BannerNativeAdManager.preloadAll(alias, activity)
    }

    /**
     * layoutId is the name before "_collapsed"/"_expanded"; adTimes is the reload time in seconds.
     */
    @JvmStatic
    fun showBannerCollapsed(activity: Activity, alias: String, layoutId: String, adTimes: Int) {
        BannerNativeAdManager.show(alias, activity, layoutId, adTimes)
    }

    @JvmStatic
    fun expandBannerCollapsed(alias: String, adTimes: Int) {
        BannerNativeAdManager.expand(alias, adTimes)
    }

    @JvmStatic
    fun hideBannerCollapsed(alias: String) {
        BannerNativeAdManager.hide(alias)
    }

    @JvmStatic
    fun clearBanner(alias: String) {
        BannerNativeAdManager.clear(alias)
    }

    // ========== Overlay popup ==========

    @JvmStatic
    fun createOverlayPopupInstance(activity: Activity, alias: String, configJson: String) {
        OverlayPopupNativeAdManager.setConfig(alias, parseConfig(configJson), activity)
    }

    @JvmStatic
    fun setOverlayPopupCallback(alias: String, activity: Activity, callback: OverlayPopupNativeAdCallback) {
        OverlayPopupNativeAdManager.setCallback(alias, activity, callback)
    }

    @JvmStatic
    fun preloadAllOverlayPopupAds(alias: String, activity: Activity) {
        OverlayPopupNativeAdManager.preloadAll(alias, activity)
    }

    /**
     * showTime is in milliseconds. The anchors are a point of the screen as fractions of its width
     * and height, y counted up from the bottom as in Unity; xPx and yPx move the popup's centre
     * from that point in pixels.
     */
    @JvmStatic
    fun showManualOverlayAtCoordinate(
        alias: String,
        activity: Activity,
        sceneName: String,
        showTime: Int,
        ctaDelayInMs: Int,
        anchorX: Float,
        anchorY: Float,
        xPx: Float,
        yPx: Float
    ) {
        val dm = activity.resources.displayMetrics
        val xRatio = anchorX + xPx / dm.widthPixels
        val yRatio = anchorY + yPx / dm.heightPixels
        Logger.d(TAG, "showManualOverlayAtCoordinate alias=$alias ratio=$xRatio,$yRatio ctaDelayInMs=$ctaDelayInMs")
        OverlayPopupNativeAdManager.showManualCloseAtCoordinate(
            alias, activity, sceneName, showTime / 1000L, 0L,
            xRatio, yRatio, POPUP_WIDTH_DP, POPUP_HEIGHT_DP
        )
    }

    @JvmStatic
    fun closeOverlay(alias: String, activity: Activity) {
        OverlayPopupNativeAdManager.close(alias)
    }

    @JvmStatic
    fun clearOverlayPopup(alias: String) {
        OverlayPopupNativeAdManager.clear(alias)
    }

    // ========== Overlay collapse ==========

    @JvmStatic
    fun clearOverlayCollapse(alias: String) {
        OverlayCollapseNativeAdManager.clear(alias)
    }

    // ========== Overlay collapse reload ==========

    @JvmStatic
    fun createOverlayCollapseReloadInstance(activity: Activity, alias: String, configJson: String) {
        OverlayCollapseReloadNativeAdManager.setConfig(alias, parseConfig(configJson), activity)
    }

    @JvmStatic
    fun setOverlayCollapseReloadCallback(
        alias: String,
        activity: Activity,
        callback: OverlayCollapseReloadNativeAdCallback
    ) {
        OverlayCollapseReloadNativeAdManager.setCallback(alias, activity, callback)
    }

    @JvmStatic
    fun preloadAllOverlayCollapseReloadAds(alias: String, activity: Activity) {
        OverlayCollapseReloadNativeAdManager.preloadAll(alias, activity)
    }

    /**
     * All times in seconds: the close control shows after timeOut, a dismissed ad is followed by a
     * new one after timeShow when loadNewAdAfterDismiss, and timeScan close taps bring new ads.
     */
    @JvmStatic
    fun showOverlayCollapseReload45(
        alias: String,
        activity: Activity,
        sceneName: String,
        timeShow: Int,
        timeOut: Int,
        loadNewAdAfterDismiss: Boolean,
        timeScan: Int
    ) {
        OverlayCollapseReloadNativeAdManager.showOverlayTime45(
            alias, activity, sceneName, timeOut.toLong(), timeShow.toLong(), loadNewAdAfterDismiss, timeScan
        )
    }

    @JvmStatic
    fun hideOverlayCollapseReload(alias: String) {
        OverlayCollapseReloadNativeAdManager.hide(alias)
    }

    @JvmStatic
    fun stopOverlayCollapseReload(alias: String) {
        OverlayCollapseReloadNativeAdManager.stop(alias)
    }

    @JvmStatic
    fun clearOverlayCollapseReload(alias: String) {
        OverlayCollapseReloadNativeAdManager.clear(alias)
    }

    // ========== Onboarding ==========

    /**
     * Starts the splash, which runs the language and intro screens the flow config enables.
     */
    @JvmStatic
    fun showLanguageIntroAds(activity: Activity, aliasPrefix: String, orientation: String, flowConfigJson: String?) {
        Logger.d(TAG, "showLanguageIntroAds alias=$aliasPrefix orientation=$orientation")
        activity.startActivity(
            Intent(activity, SplashActivity::class.java)
                .putExtra("alias", aliasPrefix)
                .putExtra("rc_json", flowConfigJson)
        )
    }

    /**
     * Reports the end of the onboarding flow with the language chosen in it ("" when none).
     */
    @JvmStatic
    fun setIntroDone(languageCode: String, languageName: String) {
        Logger.i(TAG, "Intro done | lang=$languageCode $languageName")
    }

    // ========== Tools ==========

    @JvmStatic
    fun openAdInspector(activity: Activity) {
        MobileAds.openAdInspector(activity, OnAdInspectorClosedListener { error ->
            if (error == null) {
                Logger.d(TAG, "Ad inspector closed")
            } else {
                Logger.e(TAG, "Ad inspector error: ${error.code} | ${error.message}")
            }
        })
    }
}
