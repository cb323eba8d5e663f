package com.galdemex.kkid;

/**
 * Notified at the start and at the end of a lock period.
 */
public interface RetryListener {
    public void onLockStarted();

    public void onLockEnded();

}
