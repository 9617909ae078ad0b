/*
 * Shows an already loaded interstitial on the given activity, turning a missing ad or a thrown
 * exception into a failed-to-show callback and a false result.
 */
package com.zalnevik.aar.ads.interstitial

import android.app.Activity

import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.interstitial.InterstitialAd

class InterstitialAdDisplayer {

    private val TAG = "InterstitialAdDisplayer"
    private var callback: InterstitialAdCallback? = null

    fun setCallback(callback: InterstitialAdCallback) {
        this.callback = callback
    }

    /**
     * Returns true once show() returns without throwing; the later displayed, clicked and closed
     * events come from the loader's full-screen callback, not from this class.
     */
    fun show(
        activity: Activity,
        ad: InterstitialAd?,
        interstitialAdInfo: InterstitialAdInfo
    ): Boolean {
        if (ad == null) {
            Logger.w(TAG, "Ad null, cannot show ${interstitialAdInfo.adUnitId}")
            // With no callback set, the failure is only logged.
            callback?.onInterstitialFailedToShow(interstitialAdInfo, "Ad is null")
            return false
        }
        try {
            Logger.d(TAG, "Showing interstitial ad: ${interstitialAdInfo.adUnitId}")
            ad.show(activity)
            Logger.d(TAG, "Successfully showed ad: ${interstitialAdInfo.adUnitId}")
            return true
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to show ad: ${interstitialAdInfo.adUnitId}", e)
            callback?.onInterstitialFailedToShow(interstitialAdInfo, e.message ?: "Unknown error")
            return false
        }
    }
}
