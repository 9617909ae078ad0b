// Stand-in for the Google Mobile Ads SDK's AdRequest, which no registry here serves. It carries nothing:
// the stand-in loaders decide by the ad unit id alone.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
