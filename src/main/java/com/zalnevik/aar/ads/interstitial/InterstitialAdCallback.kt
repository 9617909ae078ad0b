/*
 * Declares the listener that the interstitial loader and displayer notify during an ad's life:
 * load result, showing, opening, closing, clicks and paid events, each with the ad's info record.
 */
package com.zalnevik.aar.ads.interstitial

interface InterstitialAdCallback {

    fun onInterstitialLoaded(ad: InterstitialAdInfo)

    fun onInterstitialFailedToLoad(ad: InterstitialAdInfo, error: String)

    /**
     * Called when the interstitial ad is actually shown on the screen
     */
    fun onInterstitialDisplayed(ad: InterstitialAdInfo)

    /**
     * Raised by the displayer for a null ad or a thrown exception, and by the loader when the SDK
     * reports a show failure.
     */
    fun onInterstitialFailedToShow(ad: InterstitialAdInfo, error: String)

    fun onInterstitialOpened(ad: InterstitialAdInfo)

    fun onInterstitialClosed(ad: InterstitialAdInfo)

    fun onInterstitialClicked(ad: InterstitialAdInfo)

    fun onInterstitialPaidEvent(ad: InterstitialAdInfo)
}
