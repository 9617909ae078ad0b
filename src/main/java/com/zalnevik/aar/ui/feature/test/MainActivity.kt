/*
 * A manual test screen for an ads bridge, in which each button drives one ad format through a
 * fixed alias. A load handler builds an AndroidNAConfig of ad unit ids and serializes it with
 * Gson. It then creates an instance under its alias, registers a callback that only logs, and
 * starts a preload. The matching show handler displays the ad by that same alias, so the alias
 * constant is the only link between create, callback, preload, show and clear. Show handlers never
 * create an instance themselves, so the load button for a format has to be pressed first.
 * onDestroy clears every format's alias.
 */
package com.zalnevik.aar.ui.feature.test

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.banner.BannerNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.model.AndroidNAConfig
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.ads.nativead.overlaycollapsereloadbytime.OverlayCollapseReloadNativeAdCallback
import com.zalnevik.aar.ads.nativead.overlaypopup.OverlayPopupNativeAdCallback
import com.zalnevik.aar.databinding.ActivityMainBinding
import com.zalnevik.aar.utils.debug.Logger
import com.google.gson.Gson

// Serializes an ad config to the JSON form expected by the bridge
fun AndroidNAConfig.toJson(): String = Gson().toJson(this)

/**
 * Holds no ad state of its own apart from the view binding. Every instance lives in
 * AdsActivityBridge and is looked up by alias string, so two handlers that share an alias act on
 * the same instance.
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * A single tag for every Logger call, callbacks included, so one log filter shows the
         * whole test session.
         */
        private const val TAG = "MainTestActivity"

        // Default instance aliases
        private const val ALIAS_FULLSCREEN_SINGLE = "fullscreen_single"
        /**
         * The CTR alias gets its own instance even though its loader passes the same id list as
         * the single loader. Showing one of them therefore never consumes the other's preloaded
         * ad.
         */
        private const val ALIAS_FULLSCREEN_SINGLE_CTR = "fullscreen_single_ctr"
        private const val ALIAS_FULLSCREEN_MULTIPLE = "fullscreen_multiple"
        private const val ALIAS_FULLSCREEN_SEQUENCE = "fullscreen_sequence"
        private const val ALIAS_BANNER = "banner_collapsed"
        private const val ALIAS_OVERLAY_POPUP = "overlay_popup"
        private const val ALIAS_OVERLAY_COLLAPSE = "overlay_collapse"
        private const val ALIAS_OVERLAY_RELOAD = "overlay_reload"
        /**
         * Passed to the bridge as aliasPrefix rather than as alias, so it is used differently from
         * the constants above it.
         */
        private const val ALIAS_LANGUAGE_INTRO = "language_intro"
    }

    // Assigned in onCreate before setupButtons runs. Reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var binding: ActivityMainBinding


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflating and then setting binding.root as the content view puts the bound buttons on
        // screen, which is needed before any of their listeners can fire.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set environment (staging for testing)
        AdsActivityBridge.setEnvironment("staging")

        // Listeners are attached only after the environment is set, so every bridge call started
        // from a button runs under that environment.
        setupButtons()
    }

    // Each listener forwards to one private handler, so a format's behaviour can be changed in its
    // handler without touching this wiring. Load and show stay separate buttons because the show
    // side depends on a finished preload.
    private fun setupButtons() {
        // ===========================================
        // FULLSCREEN AD BUTTONS
        // ===========================================

        // Load & Show Single Ad
        binding.btnLoadFullscreenSingle.setOnClickListener {
            loadFullscreenSingleAd()
        }

        binding.btnShowFullscreenSingle.setOnClickListener {
            showFullscreenSingleAd()
        }

        // Load & Show Single CTR Ad
        binding.btnLoadFullscreenSingleCtr.setOnClickListener {
            loadFullscreenSingleCtrAd()
        }

        binding.btnShowFullscreenSingleCtr.setOnClickListener {
            showFullscreenSingleCtrAd()
        }

        // Load & Show Multiple Ads (Same Time)
        binding.btnLoadFullscreenMultiple.setOnClickListener {
            loadFullscreenMultipleAds()
        }

        binding.btnShowFullscreenMultiple.setOnClickListener {
            showFullscreenMultipleAds()
        }

        // Load & Show Sequence Ads
        binding.btnLoadFullscreenSequence.setOnClickListener {
            loadFullscreenSequenceAds()
        }

        binding.btnShowFullscreenSequence.setOnClickListener {
            showFullscreenSequenceAds()
        }

        // ===========================================
        // BANNER AD BUTTONS
        // ===========================================

        binding.btnLoadBanner.setOnClickListener {
            loadBannerCollapsedAd()
        }

        binding.btnShowBanner.setOnClickListener {
            showBannerCollapsedAd()
        }

        // View Binding makes this field nullable because the view exists only in some layout
        // variants. With ?. the listener is skipped without error when the button is absent, and
        // the same applies to the other ?. buttons below.
        binding.btnExpandBanner?.setOnClickListener {
            expandBanner()
        }

        binding.btnHideBanner?.setOnClickListener {
            hideBanner()
        }

        // ===========================================
        // OVERLAY POPUP BUTTONS
        // ===========================================

        binding.btnLoadOverlayPopup.setOnClickListener {
            loadOverlayPopupAd()
        }

        binding.btnShowOverlayPopup.setOnClickListener {
            showOverlayPopupAd()
        }

        binding.btnClosePopup?.setOnClickListener {
            closePopup()
        }

        // ===========================================
        // OVERLAY COLLAPSE RELOAD BUTTONS
        // ===========================================

        binding.btnLoadOverlayReload.setOnClickListener {
            loadOverlayCollapseReloadAd()
        }

        binding.btnShowOverlayReload.setOnClickListener {
            showOverlayCollapseReloadAd()
        }

        binding.btnHideReload?.setOnClickListener {
            hideOverlayReload()
        }

        binding.btnStopReload?.setOnClickListener {
            stopOverlayReload()
        }

        // ===========================================
        // LANGUAGE & INTRO FLOW
        // ===========================================

        binding.btnLanguageIntro.setOnClickListener {
            // Inside this lambda, this is still the activity, because a SAM-converted lambda has
            // no receiver of its own.
            AdsActivityBridge.openAdInspector(this)
        }
    }

    // ===========================================
    // FULLSCREEN AD FUNCTIONS
    // ===========================================

    private fun loadFullscreenSingleAd() {
        // The steps run in a fixed order: create the instance, set the callback, then preload. The
        // callback is therefore in place before preloading starts for this alias.
        Logger.d(TAG, "Loading Fullscreen Single Ad...")

        // Gson takes JSON keys from the field names unless they are annotated, so renaming a field
        // of AndroidNAConfig changes the keys the bridge receives. The positional argument is the
        // same list the other loaders pass as ids.
        val config = AndroidNAConfig(
            listOf(
                "ca-app-pub-3940256099942544/2247696110"
            )
        )
        // Create instance
        AdsActivityBridge.createFullscreenInstance(
            activity = this,
            alias = ALIAS_FULLSCREEN_SINGLE,
            configJson = config.toJson()
        )

        // Set callback
        AdsActivityBridge.setFullscreenCallback(ALIAS_FULLSCREEN_SINGLE, object : FullscreenNativeAdCallback {
            // Logs ad.adUnitId, which is how you can tell which entry of the config list actually
            // filled.
            override fun onFSNALoaded(ad: NativeAdInfo) {
                Logger.d(TAG, "✅ Fullscreen single loaded: ${ad.adUnitId}")
            }

            override fun onFSNADisplayed(ad: NativeAdInfo) {
                Logger.d(TAG, "📺 Fullscreen single displayed")
            }

            override fun onFSNAClosed(ad: NativeAdInfo) {
                Logger.d(TAG, "❌ Fullscreen single closed")
            }

            override fun onFSNAClicked(ad: NativeAdInfo) {
                Logger.d(TAG, "👆 Fullscreen single clicked")
            }

            // The failure callback gets the unit id as a plain string plus a code and a message,
            // not a NativeAdInfo.
            override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {
                Logger.e(TAG, "❌ Failed to load: $adUnit | ${error} || ${errorCode}")
            }

            // Left empty, so the displayable and opened events produce no log line for this alias.
            override fun onFSNADisplayable() {}
            override fun onFSNAOpened(ad: NativeAdInfo) {}
            override fun onFSNAPaidImpression(info: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {
                Logger.d(TAG, "💰 Paid impression: $nativeAdPaidInfo")
            }
        })

        // Preload ads
        AdsActivityBridge.preloadAllFullscreenAds(ALIAS_FULLSCREEN_SINGLE, this)
        // Nothing here waits for onFSNALoaded. The show button can be pressed at any time, so this
        // log line tells the tester how long to wait.
        Logger.d(TAG, "Preloading ads... Wait 2-3 seconds before showing")
    }

    private fun showFullscreenSingleAd() {
        Logger.d(TAG, "Showing Fullscreen Single Ad...")

        // Reaches only the instance that loadFullscreenSingleAd created, through
        // ALIAS_FULLSCREEN_SINGLE. The CTR show passes the same timeOut, button, orientation and
        // reload flags but a different sceneName, so the two tests differ only in scene and
        // instance.
        AdsActivityBridge.showSingleAdWithPauseOption(
            activity = this,
            alias = ALIAS_FULLSCREEN_SINGLE,
            sceneName = "fs_single_transparent_06",
            timeOut = 5,
            enableButtonEvent = true,
            forceOrientation = "landscape",
            loadNewAfterDismiss = false
        )
    }

    // Matches the single loader step for step, except for its alias and the shared logging
    // callback built by createFullscreenCallback.
    private fun loadFullscreenSingleCtrAd() {
        Logger.d(TAG, "Loading Fullscreen Single CTR Ad...")

        // The named argument shows that the constructor parameter is ids; the single loader passes
        // the same list positionally.
        val config = AndroidNAConfig(
            ids = listOf(
                "ca-app-pub-3940256099942544/2247696110"
            )
        )

        AdsActivityBridge.createFullscreenInstance(
            activity = this,
            alias = ALIAS_FULLSCREEN_SINGLE_CTR,
            configJson = config.toJson()
        )

        // The label is used in every log line, for example "✅ Single CTR loaded: <unit>". This
        // keeps the CTR events apart from the others under the shared TAG.
        AdsActivityBridge.setFullscreenCallback(ALIAS_FULLSCREEN_SINGLE_CTR, createFullscreenCallback("Single CTR"))

        AdsActivityBridge.preloadAllFullscreenAds(ALIAS_FULLSCREEN_SINGLE_CTR, this)
        Logger.d(TAG, "Preloading CTR ad... Wait 2-3 seconds before showing")
    }

    private fun showFullscreenSingleCtrAd() {
        Logger.d(TAG, "Showing Fullscreen Single CTR Ad...")

        AdsActivityBridge.showSingleAdWithPauseOption(
            activity = this,
            alias = ALIAS_FULLSCREEN_SINGLE_CTR,
            sceneName = "fs_single_ctr_transparent_01",
            timeOut = 5,
            enableButtonEvent = true,
            forceOrientation = "landscape",
            loadNewAfterDismiss = false
        )
    }

    // Builds a three-entry id list whose first two entries are the same string. The whole list is
    // passed to one instance, and showAllAdsAtSameTime later shows it.
    private fun loadFullscreenMultipleAds() {
        Logger.d(TAG, "Loading Fullscreen Multiple Ads...")

        val config = AndroidNAConfig(
            ids = listOf(
                "ca-app-pub-3940256099942544/2247696110",
                "ca-app-pub-3940256099942544/2247696110",
                "ca-app-pub-3940256099942544/1044960115"
            )
        )

        AdsActivityBridge.createFullscreenInstance(
            activity = this,
            alias = ALIAS_FULLSCREEN_MULTIPLE,
            configJson = config.toJson()
        )

        AdsActivityBridge.setFullscreenCallback(ALIAS_FULLSCREEN_MULTIPLE, createFullscreenCallback("Multiple"))

        AdsActivityBridge.preloadAllFullscreenAds(ALIAS_FULLSCREEN_MULTIPLE, this)
        Logger.d(TAG, "⏳ Preloading multiple ads...")
    }

    private fun showFullscreenMultipleAds() {
        Logger.d(TAG, "Showing Multiple Ads...")

        // Takes one timeOut for all the ads of the alias, unlike showAdsInSequence, which takes an
        // array.
        AdsActivityBridge.showAllAdsAtSameTime(
            activity = this,
            alias = ALIAS_FULLSCREEN_MULTIPLE,
            sceneName = "fs_multi_01",
            timeOut = 5
        )
    }

    private fun loadFullscreenSequenceAds() {
        Logger.d(TAG, "Loading Fullscreen Sequence Ads...")

        // Two ids for one instance; showFullscreenSequenceAds later presents them through
        // showAdsInSequence.
        val config = AndroidNAConfig(
            ids = listOf(
                "ca-app-pub-3940256099942544/2247696110",
                "ca-app-pub-3940256099942544/1044960115"
            )
        )

        AdsActivityBridge.createFullscreenInstance(
            activity = this,
            alias = ALIAS_FULLSCREEN_SEQUENCE,
            configJson = config.toJson()
        )

        AdsActivityBridge.setFullscreenCallback(ALIAS_FULLSCREEN_SEQUENCE, createFullscreenCallback("Sequence"))

        AdsActivityBridge.preloadAllFullscreenAds(ALIAS_FULLSCREEN_SEQUENCE, this)
        Logger.d(TAG, "⏳ Preloading sequence ads...")
    }

    private fun showFullscreenSequenceAds() {
        Logger.d(TAG, "Showing Sequence Ads...")

        // timeOuts is an IntArray holding 3, 4 and 5, while the config above lists two ids. Keep
        // both in mind when changing either one.
        AdsActivityBridge.showAdsInSequence(
            activity = this,
            alias = ALIAS_FULLSCREEN_SEQUENCE,
            sceneName = "fs_single_universal_04",
            timeOuts = intArrayOf(3, 4, 5)
        )
    }

    // ===========================================
    // BANNER AD FUNCTIONS
    // ===========================================

    private fun loadBannerCollapsedAd() {
        // The banner path follows the same create, callback, preload order. Its callback setter
        // also takes the activity, which the fullscreen setter does not.
        Logger.d(TAG, "Loading Banner Collapsed Ad...")

        val config = AndroidNAConfig(
            ids = listOf(
                "ca-app-pub-3940256099942544/2247696110"
            )
        )

        AdsActivityBridge.createBannerInstance(
            activity = this,
            alias = ALIAS_BANNER,
            configJson = config.toJson()
        )

        // The second argument, this, is the activity. The overlay callback setters below pass it
        // as well.
        AdsActivityBridge.setBannerCallback(ALIAS_BANNER, this, object : BannerNativeAdCallback {
            override fun onBNNALoaded(ad: NativeAdInfo) {
                Logger.d(TAG, "✅ Banner loaded: ${ad.adUnitId}")
            }

            override fun onBNNADisplayed(ad: NativeAdInfo) {
                Logger.d(TAG, "📺 Banner displayed")
            }

            override fun onBNNAOpened(ad: NativeAdInfo) {
                Logger.d(TAG, "📂 Banner opened")
            }

            override fun onBNNAClosed(ad: NativeAdInfo) {
                Logger.d(TAG, "❌ Banner closed")
            }

            override fun onBNNAClicked(ad: NativeAdInfo) {
                Logger.d(TAG, "👆 Banner clicked")
            }

            override fun onBNNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {
                Logger.e(TAG, "❌ Banner failed: $error || ${errorCode}")
            }

            override fun onBNNAPaidImpression(info: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {
                Logger.d(TAG, "💰 Banner paid impression")
            }

            override fun onBNNADisplayable() {
                Logger.d(TAG, "✨ Banner displayable")
            }

            // Unlike the other banner events, collapse carries no NativeAdInfo, so only the event
            // itself can be logged.
            override fun onBNNACollapsed() {
                Logger.d(TAG, "⬇️ Banner collapsed")
            }
        })

        // Uses preloadAllBannerAds, not the fullscreen preload. The preload call has to match the
        // kind of instance that was created for the alias.
        AdsActivityBridge.preloadAllBannerAds(ALIAS_BANNER, this)
        Logger.d(TAG, "⏳ Preloading banner ads...")
    }

    private fun showBannerCollapsedAd() {
        Logger.d(TAG, "Showing Banner...")

        // Passes layoutId rather than sceneName, and adTimes 5. The expand call below passes the
        // same adTimes value.
        AdsActivityBridge.showBannerCollapsed(
            activity = this,
            alias = ALIAS_BANNER,
            layoutId = "bn_single_01",
            adTimes = 5
        )
    }

    private fun expandBanner() {
        Logger.d(TAG, "Expanding banner...")

        // Needs no activity, only the alias and adTimes. It acts on the banner that
        // showBannerCollapsed displayed under ALIAS_BANNER.
        AdsActivityBridge.expandBannerCollapsed(
            alias = ALIAS_BANNER,
            adTimes = 5
        )
    }

    private fun hideBanner() {
        Logger.d(TAG, "Hiding banner...")

        // Only the alias is passed, so it acts on whatever the bridge holds for ALIAS_BANNER. The
        // instance is released only by clearBanner in onDestroy.
        AdsActivityBridge.hideBannerCollapsed(ALIAS_BANNER)
    }

    // ===========================================
    // OVERLAY POPUP FUNCTIONS
    // ===========================================

    private fun loadOverlayPopupAd() {
        // The popup path follows the same order, with popup-specific create, callback and preload
        // calls all keyed by ALIAS_OVERLAY_POPUP.
        Logger.d(TAG, "Loading Overlay Popup Ad...")

        val config = AndroidNAConfig(
            ids = listOf(
                "ca-app-pub-3940256099942544/2247696110"
            )
        )

        AdsActivityBridge.createOverlayPopupInstance(
            activity = this,
            alias = ALIAS_OVERLAY_POPUP,
            configJson = config.toJson()
        )

        AdsActivityBridge.setOverlayPopupCallback(ALIAS_OVERLAY_POPUP, this, object : OverlayPopupNativeAdCallback {
            override fun onONAPopupLoaded(ad: NativeAdInfo) {
                Logger.d(TAG, "✅ Popup loaded")
            }

            override fun onONAPopupDisplayed(ad: NativeAdInfo) {
                Logger.d(TAG, "📺 Popup displayed")
            }

            override fun onONAPopupOpened(ad: NativeAdInfo) {
                Logger.d(TAG, "📂 Popup opened")
            }

            override fun onONAPopupClosed(ad: NativeAdInfo) {
                Logger.d(TAG, "❌ Popup closed")
            }

            override fun onONAPopupClicked(ad: NativeAdInfo) {
                Logger.d(TAG, "👆 Popup clicked")
            }

            override fun onONAPopupFailedToLoad(adUnit: String, errorCode: Int, error: String) {
                Logger.e(TAG, "❌ Popup failed: $error || ${errorCode}")
            }

            override fun onONAPopupDisplayable() {
                Logger.d(TAG, "✨ Popup displayable")
            }

            override fun onONAPopupPaidImpression(info: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {
                Logger.d(TAG, "💰 Popup paid impression")
            }
        })

        AdsActivityBridge.preloadAllOverlayPopupAds(ALIAS_OVERLAY_POPUP, this)
        Logger.d(TAG, "⏳ Preloading popup ads...")
    }

    private fun showOverlayPopupAd() {
        Logger.d(TAG, "Showing Popup...")

        // Places the overlay by anchor and pixel values. Both anchors are 0.5f, and xPx and yPx
        // are floats, 700f and 70f. showTime is 10000 and ctaDelayInMs is 1000, so the CTA delay
        // is a tenth of showTime if both share the unit that ctaDelayInMs names.
        AdsActivityBridge.showManualOverlayAtCoordinate(
            alias = ALIAS_OVERLAY_POPUP,
            activity = this,
            sceneName = "mrec_single_manual_1 1",
            showTime = 10000,
            ctaDelayInMs = 1000,
            anchorX = 0.5f,
            anchorY = 0.5f,
            xPx = 700f,
            yPx = 70f
        )
    }

    private fun closePopup() {
        Logger.d(TAG, "Closing popup...")

        // Closing needs the activity as well as the alias, unlike hideBannerCollapsed.
        AdsActivityBridge.closeOverlay(
            alias = ALIAS_OVERLAY_POPUP,
            activity = this
        )
    }

    // ===========================================
    // OVERLAY COLLAPSE RELOAD FUNCTIONS
    // ===========================================

    private fun loadOverlayCollapseReloadAd() {
        // Uses ALIAS_OVERLAY_RELOAD for create, callback, preload, show, hide, stop and clear
        // alike.
        Logger.d(TAG, "Loading Overlay Collapse Reload Ad...")

        val config = AndroidNAConfig(
            ids = listOf(
                "ca-app-pub-3940256099942544/2247696110"
            )
        )

        AdsActivityBridge.createOverlayCollapseReloadInstance(
            activity = this,
            alias = ALIAS_OVERLAY_RELOAD,
            configJson = config.toJson()
        )

        // The callback setter takes the activity, as the banner and popup setters do.
        AdsActivityBridge.setOverlayCollapseReloadCallback(ALIAS_OVERLAY_RELOAD, this, object : OverlayCollapseReloadNativeAdCallback {
            override fun onONACollapseReloadLoaded(ad: NativeAdInfo) {
                Logger.d(TAG, "✅ Reload overlay loaded: ${ad.adUnitId}")
            }

            override fun onONACollapseReloadDisplayed(ad: NativeAdInfo) {
                Logger.d(TAG, "📺 Reload overlay displayed")
            }

            override fun onONACollapseReloadOpened(ad: NativeAdInfo) {
                Logger.d(TAG, "📂 Reload overlay opened")
            }

            override fun onONACollapseReloadClosed(ad: NativeAdInfo) {
                Logger.d(TAG, "❌ Reload overlay closed")
            }

            // A separate event from onONACollapseReloadClosed, so a tap on the close button and
            // the overlay closing log as distinct lines.
            override fun onONACollapseReloadClickCloseButton(ad: NativeAdInfo) {
                Logger.d(TAG, "On Click Close Button")
            }

            override fun onONACollapseReloadClicked(ad: NativeAdInfo) {
                Logger.d(TAG, "👆 Reload overlay clicked")
            }

            override fun onONACollapseReloadFailedToLoad(adUnit: String, errorCode: Int, error: String) {
                Logger.e(TAG, "❌ Reload overlay failed: $error || ${errorCode}")
            }

            override fun onONACollapseReloadDisplayable() {
                Logger.d(TAG, "✨ Reload overlay displayable")
            }

            override fun onONACollapseReloadPaidImpression(
                info: NativeAdInfo,
                nativeAdPaidInfo: NativeAdPaidInfo
            ) {
                Logger.d(TAG, "💰 Reload overlay paid impression")
            }
        })

        AdsActivityBridge.preloadAllOverlayCollapseReloadAds(ALIAS_OVERLAY_RELOAD, this)
        Logger.d(TAG, "⏳ Preloading reload overlay ads...")
    }

    private fun showOverlayCollapseReloadAd() {
        Logger.d(TAG, "Showing Overlay Reload...")

        // loadNewAdAfterDismiss is true here, while both single fullscreen shows pass false for
        // their flag. The numbers passed are timeShow 1, timeOut 5 and timeScan 3.
        AdsActivityBridge.showOverlayCollapseReload45(
            alias = ALIAS_OVERLAY_RELOAD,
            activity = this,
            sceneName = "mrec_single_02_45_bottom",
            timeShow = 1,
            timeOut = 5,
            loadNewAdAfterDismiss = true,
            timeScan = 3
        )
    }

    private fun hideOverlayReload() {
        Logger.d(TAG, "Hiding overlay reload...")

        // Hide and stop are separate bridge calls with separate buttons. Calling one does not call
        // the other from this activity.
        AdsActivityBridge.hideOverlayCollapseReload(ALIAS_OVERLAY_RELOAD)
    }

    private fun stopOverlayReload() {
        Logger.d(TAG, "Stopping overlay reload...")

        AdsActivityBridge.stopOverlayCollapseReload(ALIAS_OVERLAY_RELOAD)
    }

    // ===========================================
    // LANGUAGE & INTRO FLOW
    // ===========================================

    private fun startLanguageIntroFlow() {
        // Unlike the other loaders, the config is a hand-written JSON string rather than an
        // AndroidNAConfig passed through Gson. The compiler therefore does not check its key names
        // or value types.
        Logger.d(TAG, "Starting Language/Intro Flow...")

        // trimIndent strips the common leading indentation of the raw string. The blank lines and
        // spacing inside it do not matter to a JSON parser.
        val flowConfigJson = """
        {
          "requireNetwork": true,
          "splashConfigs": {
            "layoutScene": "bgp_012_014_splash_01",
            
            "nativeSplashConfigs": {
              "nativeSplashToggle": true,
              "nativeSplashId": "ca-app-pub-3940256099942544/2247696110",
              "layoutAd": "mrec_single_09_35_bottom",
              "timeOut": 10,
              "timeReload": 0,
              "timeShow": 15
            },
            
            "enableLaunchAd": true,
            "adLaunchPriority": 1,
            "faPriorityTime": 10,
            "adLaunchTimeOut": 20,
            
            "faLaunch": {
              "id": "ca-app-pub-3940256099942544/1033173712",
              "preloadAd": true,
              "adBufferSize": 1
            },
            
            "fsnaBackup": {
              "ids": ["ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"],
              "layout": "fs_single_universal_04",
              "adTimes": [5],
              "pauseGameplay": true
            }
          },
          
          "languageConfigs": {
            "enableScene": false,
            "ids": [
              "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
              "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
            ],
            "layoutAd": [
              "mrec_single_10_45_bottom",
              "mrec_single_10_45_bottom"
            ],
            "layoutScene": "layout_language_scene",
            "timeOut": 5
          },
          
          "introConfigs": {
            "enableScene": true,
            "backupIntroConfigs": {
              "id": ""
            },
            "pageConfigs": [
              {
                "enablePage": true,
                "posIndex": 0,
                "id": "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                "layoutAd": "mrec_single_02_25_bottom",
                "timeOut": 3,
                "layoutScene": ""
              },
              {
                "enablePage": true,
                "posIndex": 1,
                "id": "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                "layoutAd": "mrec_single_02_25_bottom",
                "timeOut": 3,
                "layoutScene": ""
              },
              {
                "enablePage": true,
                "posIndex": 2,
                "id": "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                "layoutAd": "mrec_single_02_25_bottom",
                "timeOut": 3,
                "layoutScene": ""
              }
            ]
          }
        }
    """.trimIndent()

        // Passes a prefix rather than a full alias, and orientation portrait, while the single
        // fullscreen shows force landscape.
        AdsActivityBridge.showLanguageIntroAds(
            activity = this,
            aliasPrefix = ALIAS_LANGUAGE_INTRO,
            orientation = "portrait",
            flowConfigJson = flowConfigJson
        )
    }

    // ===========================================
    // HELPER FUNCTIONS
    // ===========================================

    private fun createFullscreenCallback(name: String): FullscreenNativeAdCallback {
        // Each call returns a new object that captures name. The loaders that use it get separate
        // callbacks with separate labels but identical logging.
        return object : FullscreenNativeAdCallback {
            override fun onFSNALoaded(ad: NativeAdInfo) {
                Logger.d(TAG, "✅ $name loaded: ${ad.adUnitId}")
            }

            override fun onFSNADisplayed(ad: NativeAdInfo) {
                Logger.d(TAG, "📺 $name displayed")
            }

            override fun onFSNAClosed(ad: NativeAdInfo) {
                Logger.d(TAG, "❌ $name closed")
            }

            override fun onFSNAClicked(ad: NativeAdInfo) {
                Logger.d(TAG, "👆 $name clicked")
            }

            override fun onFSNAFailedToLoad(adUnit: String, errorCode: Int, error: String) {
                Logger.e(TAG, "❌ $name failed: $error || ${errorCode}")
            }

            /**
             * As in the single loader's own callback, displayable and opened are left empty and
             * log nothing.
             */
            override fun onFSNADisplayable() {}
            override fun onFSNAOpened(ad: NativeAdInfo) {}
            override fun onFSNAPaidImpression(info: NativeAdInfo, nativeAdPaidInfo: NativeAdPaidInfo) {
                Logger.d(TAG, "💰 $name paid")
            }
        }
    }

    // Clears every alias constant in the companion except ALIAS_LANGUAGE_INTRO, each through the
    // clear call for its kind. A new alias added above needs its matching clear call here.
    override fun onDestroy() {
        super.onDestroy()

        // Clean up all instances
        Logger.d(TAG, "🧹 Cleaning up all ad instances...")

        AdsActivityBridge.clearFullscreen(ALIAS_FULLSCREEN_SINGLE)
        AdsActivityBridge.clearFullscreen(ALIAS_FULLSCREEN_SINGLE_CTR)
        AdsActivityBridge.clearFullscreen(ALIAS_FULLSCREEN_MULTIPLE)
        AdsActivityBridge.clearFullscreen(ALIAS_FULLSCREEN_SEQUENCE)
        AdsActivityBridge.clearBanner(ALIAS_BANNER)
        AdsActivityBridge.clearOverlayPopup(ALIAS_OVERLAY_POPUP)
        // Cleared with clearOverlayCollapse, while the reload alias below uses
        // clearOverlayCollapseReload, so each kind has its own clear call.
        AdsActivityBridge.clearOverlayCollapse(ALIAS_OVERLAY_COLLAPSE)
        AdsActivityBridge.clearOverlayCollapseReload(ALIAS_OVERLAY_RELOAD)
    }
}
