// Stand-in for the Google Mobile Ads SDK's AdInspectorError, which no registry here serves: the error
// MobileAds.openAdInspector reports, since this stand-in has no ad inspector.
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {

    public AdInspectorError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
