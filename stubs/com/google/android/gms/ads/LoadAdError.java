/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the game's ad
 * plug-ins call. A load for an ad unit id gives a plain ad; an empty id fails with a LoadAdError.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * Answers a second later on the main thread, as the SDK does over the network: the loaded ad,
     * or the error for an empty ad unit id.
     */
    public static void load(String adUnitId, Runnable onLoaded, java.util.function.Consumer<LoadAdError> onFailed) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                onFailed.accept(new LoadAdError(1, "Invalid request: empty ad unit id"));
            } else {
                onLoaded.run();
            }
        }, 1000);
    }
}
