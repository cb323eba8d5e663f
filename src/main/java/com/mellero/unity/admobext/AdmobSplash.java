/*
 * Drives one splash app-open ad that starts loading as soon as it is built. show completes at once
 * after a failure, shows a ready ad, or puts up a centred progress bar and waits up to the
 * timeout. A non-null loadingView marks that wait, so whichever comes first (load, failure or
 * timeout) ends it, and later events do not act on it. Completion removes the spinner and sends
 * onSplashComplete through AdmobExt's handler.
 */
package com.mellero.unity.admobext;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

class AdmobSplash implements IAdDelegate{
    private WeakReference<Activity> activityWeakReference;
    private AdmobOpenAd ad;
    private ProgressBar loadingView;
    private Boolean loaded;
    private Boolean failed;

    public AdmobSplash(Activity activity, String id) {
        activityWeakReference = new WeakReference<>(activity);
        // Passing once as true means the splash is not reloaded after it closes.
        ad = new AdmobOpenAd(activity,id,"splash",this,true);
        loaded = failed = false;
    }

    public void show(float timeout) {
        if (failed){
            onSplashComplete();
        }else if (loaded){
            ad.show();
        }else {
            createLoading();
            // The timeout is in seconds: 2.5 waits 2500 ms, after which the splash completes only
            // if it is still waiting.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activityWeakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingView != null){
                                onSplashComplete();
                            }
                        }
                    });
                }
            },(int)(timeout*1000));
        }
    }
    private void onSplashComplete(){
        removeLoading();
        AdmobExt.adsHandler.handleAction("onSplashComplete");
    }
    private void removeLoading(){
        if (loadingView != null) {
            ViewGroup parent = (ViewGroup) loadingView.getParent();
            parent.removeView(loadingView);
            loadingView = null;
        }
    }
    private void createLoading(){
        loadingView = new ProgressBar(activityWeakReference.get());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
       activityWeakReference.get().addContentView(loadingView,layoutParams);
    }

    @Override
    public void onLoaded(String markid) {
        // Records readiness for a later show; the ad is shown now only if show is already waiting.
        loaded = true;
        Log.d("Unity","splash loaded");
        if (loadingView != null){
            removeLoading();
            ad.show();
        }
    }

    @Override
    public void onFailed(String markid,String msg) {
        failed = true;
        Log.d("Unity","Splash failed "+msg);
        // The client always hears onSplashFailed, and also onSplashComplete if a show was waiting.
        AdmobExt.adsHandler.handleActionWithMsg("onSplashFailed",msg);
        if (loadingView != null){
            onSplashComplete();
        }
    }

    @Override
    public void onShowed(String markid) {

    }

    @Override
    public void onComplete(String markid) {
        // Both dismissal and a failed show of the ad arrive here.
        onSplashComplete();

    }
}
