package com.galdemex.kkid;

/**
 * Told by RetryScheduler when the next try is due and when the last delay has passed.
 */
public interface RetryListener {
    public void onRetry();

    public void onGiveUp();

}
