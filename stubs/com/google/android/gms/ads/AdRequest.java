/*
 * Unlike the SDK's Builder, which also takes options such as keywords and test devices, this
 * Builder offers only build().
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest (that SDK is not served on Maven): a request
 * with no targeting, made by its Builder.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
