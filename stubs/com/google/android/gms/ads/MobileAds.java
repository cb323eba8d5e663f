/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the game's ad
 * plug-ins call. A load for an ad unit id gives a plain ad; an empty id fails with a LoadAdError.
 */
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
