/*
 * Loads Google Mobile Ads interstitials per ad unit and tracks each unit in three maps: the ad,
 * its load state and its info record. preload starts a load unless one is in progress or ready; on
 * success it stores the ad, builds the info record, notifies the callback and attaches full-screen
 * and paid-event listeners that forward later events. Dismissal or a show failure drops the ad and
 * marks the unit FAILED, so the next preload fetches a fresh one. isReady and getAd let the caller
 * check for the ad and hand it to a displayer.
 */
package com.zalnevik.aar.ads.interstitial

import android.app.Activity

import com.zalnevik.aar.ads.nativead.model.AdState
import com.zalnevik.aar.utils.debug.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class InterstitialAdLoader {

    private val TAG = "InterstitialAdLoader"

    /**
     * All three maps are keyed by ad unit ID; an entry here becomes null once its ad has been
     * dismissed or failed to show.
     */
    private val ads = mutableMapOf<String, InterstitialAd?>()       // key = adUnit
    /**
     * A missing entry and FAILED both let preload start a new load.
     */
    private val states = mutableMapOf<String, AdState>()
    /**
     * Present only between a successful load and the ad's dismissal or show failure; listeners
     * that find no entry send nothing.
     */
    private val adModels = mutableMapOf<String, InterstitialAdInfo>()

    /**
     * Shared by every ad unit; events are delivered only to the callback set when they fire, so
     * one set after a load finishes misses that load's result.
     */
    private var callback: InterstitialAdCallback? = null

    fun setCallback(callback: InterstitialAdCallback) {
        this.callback = callback
    }

    fun preload(activity: Activity, adUnit: String) {
        val state = states[adUnit]

        // Guards against duplicate requests: a second preload while LOADING, or while an unused ad
        // is LOADED, is ignored; after FAILED or for a new unit it proceeds.
        if (state == AdState.LOADING || state == AdState.LOADED) {
            Logger.d(TAG, "Skip preload | adUnit=$adUnit | state=$state")
            return
        }

        // Set before the asynchronous load starts, so a repeat call made before the SDK answers is
        // skipped.
        states[adUnit] = AdState.LOADING
        Logger.d(TAG, "Start loading | adUnit=$adUnit")

        InterstitialAd.load(
            activity,
            adUnit,
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {

                override fun onAdLoaded(ad: InterstitialAd) {
                    Logger.d(TAG, "onAdLoaded | adUnit=$adUnit")

                    // Stored before the callback runs, so isReady and getAd already return this ad
                    // inside onInterstitialLoaded.
                    ads[adUnit] = ad
                    states[adUnit] = AdState.LOADED

                    val responseInfo = ad.responseInfo
                    val adSource = responseInfo.loadedAdapterResponseInfo?.adSourceName
                    val adModel = InterstitialAdInfo(
                        adUnitId = adUnit,
                        headline = null,
                        body = null,
                        callToAction = null,
                        advertiser = null,
                        store = null,
                        price = null,
                        mediationAdapter = responseInfo.mediationAdapterClassName,
                        responseId = responseInfo.responseId,
                        adSource = adSource,
                    )
                    adModels[adUnit] = adModel
                    callback?.onInterstitialLoaded(adModel)

                    // The listeners capture adUnit and look up the info record when each event
                    // fires, not when they are bound.
                    bindFullScreenCallback(adUnit, ad)
                    bindPaidEvent(adUnit, ad)

                    Logger.d(TAG, "AdSource: ${adModel.adSource}")
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Logger.e(TAG, "onAdFailedToLoad | adUnit=$adUnit | ${error.message}")

                    states[adUnit] = AdState.FAILED
                    // No ad exists, so the failure carries a record with only the ad unit ID, and
                    // that record is not stored in adModels.
                    val adModel = InterstitialAdInfo(
                        adUnitId = adUnit,
                        headline = null,
                        body = null,
                        callToAction = null,
                        advertiser = null,
                        store = null,
                        price = null,
                        mediationAdapter = null,
                        responseId = null,
                        adSource = null,
                    )

                    // The full LoadAdError string is passed on, not just its message.
                    callback?.onInterstitialFailedToLoad(adModel, error.toString())
                }
            })
    }

    private fun bindFullScreenCallback(adUnit: String, ad: InterstitialAd) {
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {

            override fun onAdShowedFullScreenContent() {
                Logger.d(TAG, "onAdShowed | adUnit=$adUnit")
                // One SDK show event fires both displayed and opened, in that order.
                val adModel = adModels[adUnit] ?: return
                callback?.onInterstitialDisplayed(adModel)
                callback?.onInterstitialOpened(adModel)
            }

            override fun onAdDismissedFullScreenContent() {
                Logger.d(TAG, "onAdDismissed | adUnit=$adUnit")

                // Closed is sent before the record is removed below, since later lookups find
                // nothing.
                adModels[adUnit]?.let { adModel ->
                    callback?.onInterstitialClosed(adModel)
                }

                // The used ad is dropped and the unit set FAILED, which makes isReady false and
                // lets the next preload fetch a replacement.
                ads[adUnit] = null
                adModels.remove(adUnit)
                states[adUnit] = AdState.FAILED
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                Logger.e(TAG, "onAdFailedToShow | adUnit=$adUnit | ${error.message}")

                adModels[adUnit]?.let { adModel ->
                    callback?.onInterstitialFailedToShow(adModel, error.toString())
                }

                // Same reset as dismissal, so a failed show also allows a new preload.
                ads[adUnit] = null
                adModels.remove(adUnit)
                states[adUnit] = AdState.FAILED
            }

            override fun onAdClicked() {
                Logger.d(TAG, "onAdClicked | adUnit=$adUnit")
                val adModel = adModels[adUnit] ?: return
                callback?.onInterstitialClicked(adModel)
            }
        }
    }

    private fun bindPaidEvent(adUnit: String, ad: InterstitialAd) {
        // Each paid event builds a fresh copy with revenue fields; the copy goes only to the
        // callback and is never written back to adModels.
        ad.onPaidEventListener = OnPaidEventListener { value ->
            val adModel = adModels[adUnit] ?: return@OnPaidEventListener

            val responseInfo = ad.responseInfo

            // Example: a value of 1500 micros in USD gives revenueMicros=1500 and currencyCode
            // USD, while adapter and source are read again from the response info at this moment.
            val updatedModel = adModel.copy(
                mediationAdapter = responseInfo.mediationAdapterClassName,
                adSource = responseInfo.loadedAdapterResponseInfo?.adSourceName,
                revenueMicros = value.valueMicros,
                currencyCode = value.currencyCode,
                precisionType = value.precisionType
            )

            Logger.d(
                TAG,
                "onPaid | adUnit=$adUnit | value=${value.valueMicros}"
            )
            Logger.d(TAG, "   Currency: ${value.currencyCode}")
            Logger.d(TAG, "   Precision: ${getPrecisionTypeName(value.precisionType)}")
            Logger.d(TAG, "   AdSource: ${updatedModel.adSource}")

            callback?.onInterstitialPaidEvent(updatedModel)
        }
    }

    fun getAd(adUnit: String): InterstitialAd? {
        return ads[adUnit]
    }

    fun isReady(adUnit: String): Boolean {
        // Needs both a LOADED state and a stored ad; after dismissal the state is FAILED and the
        // ad null, so this returns false.
        return states[adUnit] == AdState.LOADED && ads[adUnit] != null
    }

    /**
     * Forgets every unit, so the next preload for any unit starts a new load; listeners on ads
     * still held elsewhere then find no record, and their events are not forwarded.
     */
    fun clear() {
        ads.clear()
        adModels.clear()
        states.clear()
    }

    /**
     * Turns the SDK's precision constants into names for logging; any other value prints as
     * INVALID with its number.
     */
    private fun getPrecisionTypeName(precisionType: Int): String {
        return when (precisionType) {
            AdValue.PrecisionType.UNKNOWN -> "UNKNOWN"
            AdValue.PrecisionType.ESTIMATED -> "ESTIMATED"
            AdValue.PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
            AdValue.PrecisionType.PRECISE -> "PRECISE"
            else -> "INVALID($precisionType)"
        }
    }
}
