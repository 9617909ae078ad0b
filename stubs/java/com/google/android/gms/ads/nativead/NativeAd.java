// Stand-in for the Google Mobile Ads SDK's NativeAd, which no registry here serves. Its texts are made
// from the ad unit id it was loaded for, its icon and main image are plain ColorDrawables. A NativeAdView
// holding it reports one impression and one paid event (USD micros made from the id) and a click plus an
// open per tap on an asset view, to the AdListener of its load; the next time an activity of the app
// resumes (the user is back from the ad) it reports the close. After destroy() it reports nothing.
package com.google.android.gms.ads.nativead;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdListener adListener;
    private final String headline;
    private final String body;
    private final String advertiser;
    private final Image icon;
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo;
    private final AdValue paidValue;
    private OnPaidEventListener onPaidEventListener;
    private boolean impressionRecorded;
    private boolean opened;
    private boolean destroyed;

    /** Made by the stand-in AdLoader for an ad unit id it has checked. */
    public NativeAd(String adUnitId, AdListener adListener) {
        this.adListener = adListener;
        int slash = adUnitId.indexOf('/');
        String publisher = adUnitId.substring("ca-app-pub-".length(), slash);
        String slot = adUnitId.substring(slash + 1);
        long number = Long.parseLong(slot);

        headline = "Ad " + slot;
        body = "Stand-in native ad for ad unit " + adUnitId;
        advertiser = "Publisher " + publisher;
        final Drawable iconDrawable = new ColorDrawable(0xFF000000 | (int) (number % 0x1000000L));
        icon = new Image() {
            @Override
            public Drawable getDrawable() {
                return iconDrawable;
            }
        };
        final Drawable mainImage = new ColorDrawable(0xFF000000 | (int) ((number / 7) % 0x1000000L));
        mediaContent = new MediaContent() {
            @Override
            public Drawable getMainImage() {
                return mainImage;
            }

            @Override
            public boolean hasVideoContent() {
                return false;
            }
        };
        responseInfo = new ResponseInfo("stand-in-" + slot,
                new AdapterResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "AdMob Network"));
        paidValue = new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 1000 + number % 9000);
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return "Install";
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public String getStore() {
        return "Google Play";
    }

    public String getPrice() {
        return "Free";
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void destroy() {
        destroyed = true;
        onPaidEventListener = null;
    }

    /** Called by NativeAdView once it holds this ad and is attached to a window; reports only once. */
    void recordImpression() {
        if (destroyed || impressionRecorded) {
            return;
        }
        impressionRecorded = true;
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (adListener != null) {
                adListener.onAdImpression();
            }
            OnPaidEventListener listener = onPaidEventListener;
            if (listener != null) {
                listener.onPaidEvent(paidValue);
            }
        });
    }

    /** Called by NativeAdView on a tap on one of its asset views. */
    void recordClick(Context context) {
        if (destroyed || adListener == null) {
            return;
        }
        adListener.onAdClicked();
        adListener.onAdOpened();
        if (opened) {
            return;
        }
        opened = true;
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                app.unregisterActivityLifecycleCallbacks(this);
                opened = false;
                if (!destroyed) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }
}
