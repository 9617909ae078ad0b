/*
 * Hosts one full-screen native ad in a transparent window, set up from intent extras for alias,
 * layout, orientation and countdown duration. initData finishes at once when the alias has no
 * config. Otherwise it picks a layout and orientation and branches on the bridge environment.
 * DEBUG inflates the layout locally with a demo image and runs its own countdown before revealing
 * the close button, while other environments hand the container, layout and duration to
 * FullscreenNativeAdManager. Every close goes through closeAds, which cancels the local countdown,
 * tells the manager to close the alias and finishes the activity.
 */
package com.zalnevik.aar.ads.nativead.fullscreen.ui.singletransparent

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible
import com.zalnevik.aar.R
import com.zalnevik.aar.ads.bridge.AdsActivityBridge
import com.zalnevik.aar.ads.nativead.fullscreen.FullscreenNativeAdManager
import com.zalnevik.aar.ads.nativead.model.Environment
import com.zalnevik.aar.databinding.ActivitySingleTransparentNativeAdFullScreenBinding
import com.zalnevik.aar.ui.bases.BaseActivity
import com.zalnevik.aar.utils.debug.Logger

/**
 * Transparent host activity that shows a single full-screen native ad.
 */
class SingleTransparentNativeAdFullScreenActivity : BaseActivity<ActivitySingleTransparentNativeAdFullScreenBinding>() {

    /**
     * Key passed to every FullscreenNativeAdManager call; the lifecycle hooks do nothing while it
     * is null.
     */
    private var alias: String? = null
    private var runnable: Runnable? = null
    /**
     * Created only when the debug countdown starts; closeAds pairs it with runnable to cancel
     * pending ticks.
     */
    internal var handler: Handler? = null

    /**
     * Read on each access and true when the extra is absent, so closing after a comeback is on
     * unless the caller turns it off.
     */
    private val enableAdComback: Boolean
        get() = intent.getBooleanExtra("enable_ad_comback", true)

    override fun inflateBinding(inflater: LayoutInflater): ActivitySingleTransparentNativeAdFullScreenBinding {
        return ActivitySingleTransparentNativeAdFullScreenBinding.inflate(inflater)
    }

    override fun onClickViews() {
        super.onClickViews()
        // While the ad container is visible back is swallowed; otherwise the callback disables
        // itself before re-dispatching, so the next handler or default behaviour runs instead of
        // this one again.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mBinding.adContainer.isVisible) {
                    Logger.d("SingleAdFullScreen", "Back pressed ignored while ad visible")
                    return
                }

                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    override fun initData() {
        super.initData()
        // Make the activity window transparent.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) // allows touches outside
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        alias = intent.getStringExtra("alias")
        // Without a config there is nothing to show, so the activity finishes before any layout or
        // orientation work.
        if (FullscreenNativeAdManager.getConfig(alias!!) == null) {
            Logger.e("SingleAdFullScreen", "No config for alias=$alias → close")
            finish()
            return
        }

        val layoutStr = intent.getStringExtra("layout") ?: "layout_native_full_screen"
        val orientation = intent.getStringExtra("orientation") ?: "auto"
        val layoutRes = AdsActivityBridge.resolveLayout(this, layoutStr, orientation)
        
        val duration = intent.getIntExtra("duration", 0)
        // Matching is case-insensitive, so "Portrait" locks to sensor portrait; any other string
        // leaves requestedOrientation unchanged.
        when (orientation.lowercase()) {
            "portrait" ->
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            "landscape" ->
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            "auto" ->
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }

        when (AdsActivityBridge.environment) {
            Environment.DEBUG -> showDebugSingleAd(layoutRes, duration)
            else -> showRealSingleAd(layoutRes, duration)
        }
    }

    private fun showDebugSingleAd(layoutRes: Int, duration: Int) {
        val adView = setupAdContainer(layoutRes)

        adView.findViewById<ImageView>(R.id.img_view_demo)?.apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.bg_btn_bg002_02)
        }

        setupSingleAdCloseAdLogic(adView, duration)
    }

    private fun showRealSingleAd(layoutRes: Int, duration: Int) {
        val ok = FullscreenNativeAdManager.showSingle(
            this,
            alias!!,
            mBinding.adContainer,
            layoutInflater,
            this,
            layoutRes,
            duration.toLong(),
            null
        )
        // A false result leaves an empty transparent screen, so it closes immediately.
        if (!ok) closeAds()
    }

    private fun setupSingleAdCloseAdLogic(adView: View?, duration: Int) {
        val closeView = adView?.findViewById<View>(R.id.ad_close_button)
        val txtView = adView?.findViewById<TextView>(R.id.txt_time_count)

        closeView?.isVisible = false

        // Ticks once per second: with duration 3 the label shows 3, then 2, then 1, and on the
        // third tick remaining reaches 0, the label hides and the close button appears. Zero or
        // negative duration shows the close button right away.
        if (duration > 0) {
            txtView?.isVisible = true
            var remaining = duration.coerceAtLeast(1)
            txtView?.text = remaining.toString()

            handler = Handler(Looper.getMainLooper())
            runnable = object : Runnable {
                override fun run() {
                    if (--remaining > 0) {
                        txtView?.text = remaining.toString()
                        handler?.postDelayed(this, 1000L)
                    } else {
                        txtView?.isVisible = false
                        closeView?.isVisible = true
                    }
                }
            }
            handler?.postDelayed(runnable!!, 1000L)
        } else {
            closeView?.isVisible = true
        }

        closeView?.setOnClickListener { closeAds() }
    }

    private fun setupAdContainer(layoutRes: Int): View {
        // Inflated without attaching, then added after clearing, so the container holds only this
        // ad view.
        val adView = layoutInflater.inflate(layoutRes, mBinding.adContainer, false)
        mBinding.adContainer.removeAllViews()
        mBinding.adContainer.addView(adView)
        return adView
    }

    private fun closeAds() {
        // Removing the pending tick stops it from changing views after finish.
        runnable?.let { r -> handler?.removeCallbacks(r) }

        alias?.let { a ->
            FullscreenNativeAdManager.closeFromHost(a, mBinding.adContainer)
        }

        finish()
    }

    override fun onResume() {
        super.onResume()
        alias?.let {
            // Because && short-circuits, consumeAdInteraction is called only when comeback closing
            // is enabled; when it is disabled the countdown simply resumes.
            if (enableAdComback && FullscreenNativeAdManager.consumeAdInteraction(it)) {
                Logger.d("SingleAdFullScreen", "Close transparent ad after CTR comeback")
                closeAds()
            } else {
                FullscreenNativeAdManager.resumeCountdown(it)
            }
        }
    }
    
    override fun onUserLeaveHint() {
        alias?.let {
            // Pairs with resumeCountdown in onResume so the manager's timer does not run while the
            // user is away.
            FullscreenNativeAdManager.pauseCountdown(it)
        }
        super.onUserLeaveHint()
    }
}
