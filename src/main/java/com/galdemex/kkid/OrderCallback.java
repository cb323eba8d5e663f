package com.galdemex.kkid;

/**
 * Receives the chosen sleep and wake times as strings.
 */
public interface OrderCallback {
    public void onSleepTimeSelected(String time);

    public void onWakeTimeSelected(String time);

}
