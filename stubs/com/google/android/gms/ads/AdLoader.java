/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the game's ad
 * plug-ins call. A load for an ad unit id gives a plain ad; an empty id fails with a LoadAdError.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAds(AdRequest request, int count) {
        for (int i = 0; i < count; i++) {
            LoadAdError.load(builder.adUnitId,
                    () -> builder.nativeListener.onNativeAdLoaded(new NativeAd(builder.adUnitId)),
                    error -> builder.adListener.onAdFailedToLoad(error));
        }
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
