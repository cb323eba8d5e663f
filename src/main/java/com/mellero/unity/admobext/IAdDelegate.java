/*
 * Events an ad reports to its owner, each tagged with the ad's mark id.
 */
package com.mellero.unity.admobext;

interface IAdDelegate {
    void onLoaded(String markid);
    void onFailed(String markid,String msg);
    void onShowed(String markid);
    void onComplete(String markid);
}
