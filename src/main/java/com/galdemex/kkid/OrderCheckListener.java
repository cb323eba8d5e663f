package com.galdemex.kkid;

/**
 * Follows one server check: its outcome, and the tries of a check that is retried.
 */
public interface OrderCheckListener {
    public void onAttempt();

    public void retry();

    public void onSuccess();

    public void onFailure();

}
