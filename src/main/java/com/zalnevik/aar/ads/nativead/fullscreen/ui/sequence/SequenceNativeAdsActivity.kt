/*
 * Shows an alias's native ads one after another in a single container, with a progress bar and an
 * "n of total" counter for the current ad. initData validates the alias and its config, sets the
 * orientation, registers a callback and calls FullscreenNativeAdManager.showSequence with an
 * onAdChanged hook. Each time that hook fires, startProgressForIndex runs on the UI thread. It
 * animates the bar over the given milliseconds and then calls the supplied onEnd, which hands
 * control back to the manager. progressAnimator is the shared state: each new ad cancels the
 * previous animation, and closeAds and onDestroy cancel it too.
 */
package com.zalnevik.aar.ads.nativead.fullscreen.ui.sequence

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.activity.OnBackPressedCallback
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdCallback
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.NativeAdInfo
import com.zalnevik.aar.ads.nativead.model.NativeAdPaidInfo
import com.zalnevik.aar.databinding.ActivitySequenceNativeAdsBinding
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.utils.debug.Logger
import java.util.Locale

class SequenceNativeAdsActivity : BaseActivity<ActivitySequenceNativeAdsBinding>() {

    companion object {
        private const val TAG = "SeqAds"
    }

    private var alias: String? = null
    /**
     * Holds the animation for the ad now on screen; startProgressForIndex, closeAds and onDestroy
     * each cancel it before doing their own work.
     */
    private var progressAnimator: ValueAnimator? = null

    override fun inflateBinding(inflater: LayoutInflater): ActivitySequenceNativeAdsBinding =
        ActivitySequenceNativeAdsBinding.inflate(inflater)

    override fun initData() {
        super.initData()

        alias = intent.getStringExtra("alias")
        if (alias == null) {
            Logger.e(TAG, "Missing alias from intent → close")
            finish()
            return
        }

        // Alias is already set here, so after this early finish onDestroy still calls stopTimers
        // for it.
        if (FullscreenNativeAdManager.getConfig(alias!!) == null) {
            Logger.e(TAG, "No config for alias=$alias → close")
            finish()
            return
        }

        val layoutName = intent.getStringExtra("layout") ?: "layout_native_default"
        val orientationFromIntent = intent.getStringExtra("orientation") ?: "auto"
        val layoutResId = AdsActivityBridge.resolveLayout(this, layoutName, orientationFromIntent)
        // A missing durations extra leaves timeoutList null; e.g. [5000, 3000] becomes [5000L,
        // 3000L].
        val timeoutArray = intent.getIntArrayExtra("durations")
        val timeoutList = timeoutArray?.map { it.toLong() }

        // Lowercasing with Locale.ROOT lets e.g. "LANDSCAPE" match; other values leave
        // requestedOrientation unchanged, while resolveLayout above received the raw string.
        when (orientationFromIntent.lowercase(Locale.ROOT)) {
            "portrait" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            "landscape" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            "auto" -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        setupCallback()
        val success = FullscreenNativeAdManager.showSequence(
            alias!!,
            mBinding.adContainer,
            layoutInflater,
            this,
            layoutResId,
            timeoutList,
            onAdChanged = { index, ms, total, onEnd ->
                runOnUiThread { startProgressForIndex(index, ms, total, onEnd) }
            }
        )

        if (success) {
            Logger.d(TAG, "Show sequence ads success for alias=$alias")
        } else {
            Logger.e(TAG, "No cached ads for alias=$alias → close")
            closeAds()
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
                    Logger.d(TAG, "Paid impression: ${nativeAdPaidInfo.revenueMicros}")
                }

                override fun onFSNADisplayable() {
                    Logger.d(TAG, "Ad displayable")
                }
            }
        )
    }

    /**
     * Resets the bar to 0 of 100 and writes the counter, so index 0 with total 3 shows "1 of 3".
     * It then animates 0 to 1 linearly over timeoutMs and maps each frame to a percentage, so 2500
     * ms into a 5000 ms run gives 0.5 × 100 = 50.
     */
    private fun startProgressForIndex(
        index: Int,
        timeoutMs: Long,
        total: Int,
        onEnd: () -> Unit
    ) {
        val progressBar = mBinding.adProgressBar
        // Cancelling the previous ad's animator first keeps two animators from driving the same
        // bar.
        progressAnimator?.cancel()
        progressBar.max = 100
        progressBar.progress = 0
        mBinding.adCounterText.text = "${index + 1} of $total"

        // Shared by both listeners so the end log can compare real elapsed time with timeoutMs.
        var startTs = 0L

        progressAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            setDuration(timeoutMs)
            interpolator = LinearInterpolator()
            addUpdateListener { anim ->
                val progress = (anim.animatedValue as Float * 100).toInt()
                progressBar.setProgress(progress, true)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    startTs = System.currentTimeMillis()
                }

                override fun onAnimationEnd(animation: Animator) {
                    val endTs = System.currentTimeMillis()
                    Logger.d(
                        TAG,
                        "Progress end for index=$index | expected=${timeoutMs} ms | actual=${endTs - startTs} ms"
                    )
                    // The close button only appears once the last ad's progress has finished
                    if (index == total - 1) {
                        // The lookup is inside the inflated ad layout; with total 3 this runs only
                        // for index 2, and if the layout has no such view the safe call leaves
                        // nothing to show.
                        val btnClose = mBinding.adContainer.findViewById<View>(
                            R.id.ad_close_button
                        )
                        btnClose?.visibility = View.VISIBLE
                    }
                    // Runs after the close-button check for every index, the last one included.
                    onEnd()
                }
            })
            start()
        }
    }

    override fun onClickViews() {
        super.onClickViews()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Only this one container is checked; once closeAds hides it, a back press
                // disables the callback and passes on to the next handler.
                if (mBinding.adContainer.visibility == View.VISIBLE) {
                    Logger.d(TAG, "Back pressed ignored while ads visible")
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
    }

    /**
     * Cancelling first stops further progress updates before the container is cleared and the
     * alias is stopped in the manager.
     */
    private fun closeAds() {
        progressAnimator?.cancel()
        mBinding.adContainer.removeAllViews()
        mBinding.adContainer.visibility = View.GONE
        alias?.let { FullscreenNativeAdManager.stop(it, mBinding.adContainer) }
        finish()
    }

    /**
     * Covers ends that skip closeAds, such as a back press after the container is hidden or the
     * early finish in initData; with a null alias stopTimers is skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        progressAnimator?.cancel()
        alias?.let { FullscreenNativeAdManager.stopTimers(it) }
    }
}
