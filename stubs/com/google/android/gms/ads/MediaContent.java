/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): only what the game's ad
 * plug-ins call. A load for an ad unit id gives a plain ad; an empty id fails with a LoadAdError.
 */
package com.google.android.gms.ads;

/** A plain ad's media: one still image, no video. */
public class MediaContent {
    private final VideoController videoController = new VideoController();

    public float getAspectRatio() {
        return 16f / 9f;
    }

    public boolean hasVideoContent() {
        return false;
    }

    public float getDuration() {
        return 0;
    }

    public float getCurrentTime() {
        return 0;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
