/*
 * Loads one Google app-open ad and reports its life cycle to an IAdDelegate by mark id. Loading
 * starts in the constructor and again on reload, and again after a show when once is false. A
 * successful load records the time that isValid checks. show wires full-screen callbacks so the
 * delegate hears when the ad is shown and, on dismissal or show failure, that it is complete. The
 * activity and delegate are held only weakly.
 */
package com.mellero.unity.admobext;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.lang.ref.WeakReference;

public class AdmobOpenAd extends AppOpenAd.AppOpenAdLoadCallback {
    private WeakReference<Activity> activityWeakReference;
    private String adId;
    private AppOpenAd ad;
    private Boolean once;
    private long loadTime;
    private String markId;
    /**
     * Four hours in milliseconds: 1000*60*60*4 = 14,400,000.
     */
    private static final long VALID_TIME = 1000 * 60 * 60 * 4;
    private Boolean loaded;
    private Boolean failed;
    private WeakReference<IAdDelegate> delegate;

    public AdmobOpenAd(Activity activity,String id, String markId,IAdDelegate delegate,Boolean once) {
        adId =id;
        this.markId = markId;
        this.once = once;
        this.delegate = new WeakReference<>(delegate);
        this.activityWeakReference = new WeakReference<>(activity);
        createAndLoad();
    }

    private void createAndLoad() {
        AdRequest request = new AdRequest.Builder().build();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Orientation follows the current display: 1920 wide by 1080 high gives landscape, while
        // equal or taller gives portrait.
        activityWeakReference.get().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int orientation = displayMetrics.widthPixels > displayMetrics.heightPixels ? AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE : AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT;
        AppOpenAd.load(activityWeakReference.get(), adId, request, orientation, this);
    }

    public Boolean isValid(){
        long now = System.currentTimeMillis();
        // Before any load loadTime is 0, so this is false; an ad loaded 5 hours ago is false too.
        return now - loadTime < VALID_TIME;
    }
    public void reload() {
        createAndLoad();
    }

    /**
     * Requires a completed load, since it uses the ad stored by onAdLoaded.
     */
    public void show() {
        ad.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                delegate.get().onShowed(markId);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.d("AdmobExt","failed to show splash "+adError.getMessage());
                // A failed show still reports completion so the waiting side moves on, and an ad
                // not marked once loads a replacement.
                delegate.get().onComplete(markId);
                if (!once) {
                    createAndLoad();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // After dismissal, an ad not marked once reloads so it can rejoin the pool.
                delegate.get().onComplete(markId);
                if (!once) {
                    createAndLoad();
                }
            }
        });
        ad.show(activityWeakReference.get());
    }


    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        delegate.get().onFailed(markId,loadAdError.getMessage());
        Log.d("Unity","open ad failed to load "+loadAdError.getMessage());
    }

    @Override
    public void onAdLoaded(AppOpenAd appOpenAd) {
        super.onAdLoaded(appOpenAd);
        this.ad = appOpenAd;
        this.loadTime = System.currentTimeMillis();
        Log.d("Unity","open ad loaded");
        delegate.get().onLoaded(markId);
    }

}
