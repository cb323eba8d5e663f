package com.galdemex.kkid;

/**
 * Receives the preorder's order id, or why none was given.
 */
public interface OrderCallback {
    public void onSuccess(String order);

    public void onError(String message);

}
