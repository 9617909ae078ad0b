// Stand-in for the Google Mobile Ads SDK's MediaContent, which no registry here serves: a native ad's
// main image; the stand-in has no video.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {

    Drawable getMainImage();

    boolean hasVideoContent();
}
