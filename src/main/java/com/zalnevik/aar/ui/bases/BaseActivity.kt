/*
 * Localizes the activity from a stored language code and runs a fixed startup sequence. Before the
 * context is attached it swaps in a language-adjusted context when one is saved. In onCreate it
 * starts analytics, hides the action bar, sets up an edge-to-edge window, inflates the subclass's
 * view binding and then calls the subclass hooks in a set order. On every resume and configuration
 * change it hides the system bars again, and it pauses and resumes the splash ad reload around the
 * activity's foreground time.
 */
package com.zalnevik.aar.ui.bases

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewbinding.ViewBinding
import com.zalnevik.aar.firebase.analytics.FirebaseAnalyticsManager
import com.zalnevik.aar.ui.feature.nativead.onboarding.splash.SplashIntroAdController
import com.zalnevik.aar.utils.LanguageUtil

private const val TAG = "BaseActivity"
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    /**
     * Assigned in onCreate before any hook runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mBinding: VB
    abstract fun inflateBinding(inflater: LayoutInflater): VB
    open fun setupViews() {}
    open fun onResizeViews() {}
    open fun onClickViews() {}
    open fun observerData() {}
    open fun initData() {}

    override fun attachBaseContext(newBase: Context) {
        // This runs before onCreate because resources are bound to the context at attach time;
        // with no saved "lang" value the context is used unchanged.
        val prefs = newBase.getSharedPreferences("app_language", MODE_PRIVATE)
        val langCode = prefs.getString("lang", null)

        val context = if (langCode != null) {
            LanguageUtil.applyLanguage(newBase, langCode)
        } else {
            newBase
        }

        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseAnalyticsManager.init(this)
        supportActionBar?.hide()

        // Runs before inflation, so a subclass override can change the window setup before the
        // content is set.
        requestWindow()

        mBinding = inflateBinding(layoutInflater)
        setContentView(mBinding.root)

        // The hooks run after setContentView, so views exist, and always in this order:
        // setupViews, initData, onResizeViews, onClickViews, observerData.
        setupViews()
        initData()
        onResizeViews()
        onClickViews()
        observerData()
    }

    open fun requestWindow() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.isAppearanceLightStatusBars = true
        // A transparent bar with light appearance gives dark icons over content drawn beneath the
        // status bar.
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun onPause() {
        super.onPause()
        // Reloading stops while the activity is in the background and resumes in onResume with
        // this activity.
        SplashIntroAdController.pauseReload()
    }

    override fun onResume() {
        super.onResume()
        // The bars are hidden again on every resume because the system can show them while the
        // activity is away.
        hideNavigationBar()
        SplashIntroAdController.resumeReload(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        hideNavigationBar()
    }

    private fun hideNavigationBar() {
        // API 30 and later use the insets controller, and a swipe shows the bars only briefly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val insetsController = WindowInsetsControllerCompat(window, window.decorView)
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
            insetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            hideSystemUIBelowR()
        }
    }

    /**
     * The flags are ORed onto the current visibility so other flags stay set; the sticky immersive
     * flag hides the bars again after a swipe.
     */
    private fun hideSystemUIBelowR() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (decorView.systemUiVisibility
                or View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
