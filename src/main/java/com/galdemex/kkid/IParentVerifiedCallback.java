/*
 * Callback invoked once a parent has been verified.
 */
package com.galdemex.kkid;

public interface IParentVerifiedCallback {
    public void onParentVerified();
}
