/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the game's ad
 * plug-ins call. A load for an ad unit id gives a plain ad; an empty id fails with a LoadAdError.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
