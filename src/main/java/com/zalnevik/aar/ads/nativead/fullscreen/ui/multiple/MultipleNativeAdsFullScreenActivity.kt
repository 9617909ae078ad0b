/*
 * Shows full-screen native ads for one alias in two containers at once, with the alias, layout,
 * orientation and duration taken from the launching intent's extras. initData checks the alias and
 * its config, sets the orientation, registers a callback and then asks
 * FullscreenNativeAdManager.showMultiple to fill both containers; a false result closes the
 * screen. The callback ends the screen through closeAds when an ad reports closed. The lifecycle
 * hooks pause, resume and stop the manager's countdown under the same alias.
 */
package com.zalnevik.aar.ads.nativead.fullscreen.ui.multiple

import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.databinding.ActivityMultipleNativeAdsFullScreenBinding
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.utils.debug.Logger
import java.util.Locale

class MultipleNativeAdsFullScreenActivity :
    BaseActivity<ActivityMultipleNativeAdsFullScreenBinding>() {

    companion object {
        private const val TAG = "MultiAdsFullScreen"
    }

    /**
     * Every manager call below is keyed by this value; it stays null only when the intent had no
     * alias, which is why the lifecycle hooks use safe calls.
     */
    private var alias: String? = null

    override fun inflateBinding(inflater: LayoutInflater): ActivityMultipleNativeAdsFullScreenBinding =
        ActivityMultipleNativeAdsFullScreenBinding.inflate(inflater)

    override fun onClickViews() {
        super.onClickViews()

        // Passing this as the owner ties the callback to the activity's lifecycle, and the true
        // argument enables it from the start, so back presses are held while either ad container
        // is on screen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mBinding.adContainer.visibility != View.VISIBLE &&
                    mBinding.adContainer2.visibility != View.VISIBLE
                ) {
                    // Disabling itself before re-dispatching lets the press reach the next enabled
                    // callback or the default behaviour instead of coming back here.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                } else {
                    Logger.d(TAG, "Back pressed ignored while ads visible")
                }
            }
        })
    }

    override fun initData() {
        super.initData()

        alias = intent.getStringExtra("alias")
        if (alias == null) {
            Logger.e(TAG, "Missing alias from intent → close")
            finish()
            return
        }

        // Alias is already set at this point, so after this early finish onDestroy still calls
        // stopTimers for it.
        if (FullscreenNativeAdManager.getConfig(alias!!) == null) {
            Logger.e(TAG, "No config for alias=$alias → close")
            finish()
            return
        }

        // Both extras fall back to defaults, and the raw orientation string, not the lowercased
        // one, goes to resolveLayout.
        val layoutName = intent.getStringExtra("layout") ?: "layout_native_full_screen"
        val orientationFromIntent = intent.getStringExtra("orientation") ?: "auto"
        val layoutResId = AdsActivityBridge.resolveLayout(this, layoutName, orientationFromIntent)
        // A missing duration extra gives 0, which is passed on to showMultiple as 0L.
        val timeoutMs = intent.getIntExtra("duration", 0)

        // Lowercasing with Locale.ROOT lets e.g. "Portrait" match; any value other than the three
        // leaves requestedOrientation as it was.
        when (orientationFromIntent.lowercase(Locale.ROOT)) {
            "portrait" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            "landscape" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            "auto" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        // The callback is registered before showMultiple is called, so it is already in place when
        // showing starts.
        setupCallback()
        val containers = listOf(mBinding.adContainer, mBinding.adContainer2)
        val success = FullscreenNativeAdManager.showMultiple(
            alias!!,
            containers,
            layoutInflater,
            this,
            layoutResId,
            timeoutMs.toLong()
        )

        if (!success) {
            Logger.e(TAG, "Failed to show ads → close")
            closeAds()
        } else {
            Logger.d(TAG, "Show multiple ads success for alias=$alias")
        }
    }

    private fun setupCallback() {
        FullscreenNativeAdManager.setCallback(
            alias!!,
            object : FullscreenNativeAdCallback {
                override fun onFSNALoaded(ad: NativeAdInfo) {
                    Logger.d(TAG, "Ad loaded: ${ad.headline}")
                }

                override fun onFSNADisplayed(ad: NativeAdInfo) {
                    Logger.d(TAG, "Ad displayed: ${ad.adUnitId}")
                }

                override fun onFSNAOpened(ad: NativeAdInfo) {
                    Logger.d(TAG, "Ad opened")
                }

                override fun onFSNAClosed(ad: NativeAdInfo) {
                    Logger.d(TAG, "Ad closed")
                    closeAds()
                }

                override fun onFSNAClicked(ad: NativeAdInfo) {
                    Logger.d(TAG, "Ad clicked")
                }

                override fun onFSNAFailedToLoad(
                    adUnit: String,
                    errorCode: Int,
                    error: String
                ) {
                    Logger.e(TAG, "Ad failed to load: $adUnit - $error")
                }

                override fun onFSNAPaidImpression(
                    ad: NativeAdInfo,
                    nativeAdPaidInfo: NativeAdPaidInfo
                ) {
                    Logger.d(TAG, "Paid impression: $nativeAdPaidInfo")
                }

                override fun onFSNADisplayable() {
                    Logger.d(TAG, "Ad displayable")
                }
            }
        )
    }

    /**
     * Hides both containers first, which also makes the back callback stop holding presses, then
     * stops the alias in the manager and finishes.
     */
    private fun closeAds() {
        val containers = listOf(mBinding.adContainer, mBinding.adContainer2)
        containers.forEach {
            it.removeAllViews()
            it.visibility = View.GONE
        }
        alias?.let { FullscreenNativeAdManager.stop(it, mBinding.adContainer) }
        finish()
    }

    /**
     * Runs however the screen ends, so the alias's timers are stopped even on paths that never
     * reach closeAds.
     */
    override fun onDestroy() {
        super.onDestroy()
        alias?.let { FullscreenNativeAdManager.stopTimers(it) }
    }

    override fun onResume() {
        super.onResume()
        alias?.let { FullscreenNativeAdManager.resumeCountdown(it) }
    }

    override fun onUserLeaveHint() {
        // Pairs with onResume: leaving via Home or a similar user action pauses the countdown, and
        // returning resumes it.
        alias?.let { FullscreenNativeAdManager.pauseCountdown(it) }
        super.onUserLeaveHint()
    }
}
