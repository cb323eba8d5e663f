package com.galdemex.kkid;

/**
 * Notified when a break period starts and when it stops.
 */
public interface OrderCheckListener {
    public void onBreakStarted();

    public void onBreakStopped();

}
