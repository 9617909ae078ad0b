/*
 * Routes an ad object of unknown type to a concrete binder. A null ad, a container that is not a
 * NativeAdView, or an ad that is not a Google NativeAd each hides the container. A NativeAd on a
 * NativeAdView goes to NativeAdViewBinder.bind.
 */
package com.zalnevik.aar.ads.nativeadui

import android.content.Context
import android.view.View

import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

object NativeAdViewBinderUniversal {

    fun bind(
        context: Context,
        container: View,
        ad: Any?
    ) {
        Logger.d("NativeBind", "bind called with ad=$ad")

        // No ad available \u2192 hide container
        if (ad == null) {
            Logger.d("NativeBind", "ad is null \u2192 hiding container")
            container.visibility = View.GONE
            return
        }

        /* ================= CONTAINER TYPE GUARANTEE ================= */

        val adView = container as? NativeAdView ?: run {
            Logger.d("NativeBind", "Container is not NativeAdView \u2192 hiding")
            container.visibility = View.GONE
            return
        }

        /* ================= GOOGLE ADS ================= */

        if (ad is NativeAd) {
            Logger.d("NativeBind", "Google NativeAd detected")
            NativeAdViewBinder.bind(ad, adView)
            return
        }

        /* ================= FALLBACK (SAFE) ================= */

        Logger.d("NativeBind", "Unknown ad type \u2192 hiding container")
        container.visibility = View.GONE
    }
}
