/*
 * Full-screen activity that initializes the debug SDK and hosts a LogFragment in debug_container.
 * It keeps a static reference to the live instance and clears it only when that same instance is
 * destroyed.
 */
package com.zalnevik.aar.utils.debug

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.zalnevik.aar.R

class DebugOverlayActivity : AppCompatActivity() {

    companion object {
        private var instance: DebugOverlayActivity? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DebugSdk.init(applicationContext)
        instance = this

        // 全屏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_debug_overlay)

        // Only on first creation: after recreation the fragment manager restores the existing
        // LogFragment, and replacing it again would discard that restored state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.debug_container, LogFragment())
                .commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A newer instance may already hold the reference; only clear it if it is still ours.
        if (instance == this) instance = null
    }
}
