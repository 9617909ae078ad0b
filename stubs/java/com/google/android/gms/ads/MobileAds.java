// Stand-in for the Google Mobile Ads SDK's MobileAds, which no registry here serves. There is no ad
// inspector here: openAdInspector answers on the main looper with an AdInspectorError.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private MobileAds() {
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(new AdInspectorError(
                0, "The ad inspector is not available in this stand-in.", ERROR_DOMAIN)));
    }
}
