// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry here serves. load answers on
// the main looper: an ad unit id of the form ca-app-pub-<16 digits>/<10 digits> gets an ad made from that
// id, any other id gets onAdFailedToLoad (code 1, invalid request). show puts up a plain full-screen
// Dialog with the ad text and a "Close" button and reports showed, impression and a paid event (USD
// micros made from the id); closing it reports the dismiss. An ad shows once; a second show reports
// onAdFailedToShowFullScreenContent.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.regex.Pattern;

public class InterstitialAd {

    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final AdValue paidValue;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
        String slot = adUnitId.substring(adUnitId.indexOf('/') + 1);
        long number = Long.parseLong(slot);
        // The real SDK takes the response id and the adapter from the ad server's response; here
        // the id is fixed by the slot, and the adapter is always the AdMob one.
        responseInfo = new ResponseInfo("stand-in-" + slot,
                new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "AdMob Network"));
        // The real paid event carries the ad's earned value; here it is made from the slot, e.g.
        // slot 1234567890 gives 1000 + 1890 = 2890 micros.
        paidValue = new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 1000 + number % 9000);
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
                loadCallback.onAdFailedToLoad(new LoadAdError(
                        1, "Invalid request: ad unit id '" + adUnitId + "' is not of the form ca-app-pub-<16 digits>/<10 digits>",
                        MobileAds.ERROR_DOMAIN));
                return;
            }
            loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            mainHandler.post(() -> {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN));
                }
            });
            return;
        }
        shown = true;

        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);

        TextView headline = new TextView(activity);
        headline.setText("Ad " + adUnitId.substring(adUnitId.indexOf('/') + 1));
        headline.setTextSize(28);
        headline.setGravity(Gravity.CENTER);
        TextView body = new TextView(activity);
        body.setText("Stand-in interstitial ad for ad unit " + adUnitId);
        body.setGravity(Gravity.CENTER);
        Button close = new Button(activity);
        close.setText("Close");

        content.addView(headline);
        content.addView(body);
        content.addView(close);
        headline.setOnClickListener(v -> reportClick());
        body.setOnClickListener(v -> reportClick());
        close.setOnClickListener(v -> dialog.dismiss());

        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();

        mainHandler.post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            OnPaidEventListener listener = onPaidEventListener;
            if (listener != null) {
                listener.onPaidEvent(paidValue);
            }
        });
    }

    private void reportClick() {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdClicked();
        }
    }
}
