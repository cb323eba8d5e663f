/*
 * Callbacks reporting, by ad slot id, that the slot closed or timed out.
 */
package com.mellero.unityex.ads;

public interface INativeAdViewListener {
    public void OnClosed(int id, boolean byUser);
    public void OnTimeout(int id);
}
