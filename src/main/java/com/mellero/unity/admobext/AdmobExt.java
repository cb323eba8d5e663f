/*
 * Bridges a Unity activity to Google Mobile Ads app-open ads. init must run first: it stores the
 * activity and client and creates the handler that carries every ad event. Then initSplash and
 * showSplash drive a single splash ad, while cacheOpenAds and showOpenAd manage a pool of reusable
 * open ads. Ads call back through IAdDelegate with only a mark id, so refs maps each id to its ad,
 * and the loaded and failed lists track which ads can be shown and which need reloading. Work on
 * ads or views is posted to the UI thread, and results reach the client as messages on the looper
 * captured in init.
 */
package com.mellero.unity.admobext;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class AdmobExt implements IAdDelegate, Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AdmobExt";
    public static AdmobExt instance;
    public static Activity unityActivity;
    /**
     * Turns an action string, plus an optional message, into a Message carrying a Bundle, so
     * IAdsClient callbacks run on this handler's looper rather than on whatever thread raised the
     * ad event.
     */
    public static class AdsHandler extends Handler{
        private IAdsClient client;
        public AdsHandler(IAdsClient client, Looper looper) {
            super(looper);
            this.client = client;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            String action = bd.getString("action");
            // Action strings not listed here fall through and are ignored.
            switch (action){
                case "onSplashComplete":client.OnSplashComplete();break;
                case "AdLoaded":client.OnOpenAdLoaded();break;
                case "AdFailed":client.OnOpenAdFailed(bd.getString("message"));break;
                case "AdShowed":client.OnOpenAdShowed();break;
                case "AdComplete":client.OnOpenAdComplete();break;
                case "onSplashFailed":client.OnSplashFailed(bd.getString("message"));break;

            }
        }

        public void handleAction(String action) {
            Message msg = Message.obtain();
            Bundle bd = new Bundle();
            bd.putString("action",action);
            msg.setData(bd);
            sendMessage(msg);
        }
        public void handleActionWithMsg(String action,String data) {
            Message msg = Message.obtain();
            Bundle bd = new Bundle();
            bd.putString("action",action);
            bd.putString("message",data);
            msg.setData(bd);
            sendMessage(msg);
        }

    }
    public interface IAdsClient {
         void OnSplashComplete();
         void OnOpenAdLoaded();
         void OnOpenAdFailed(String msg);
         void OnOpenAdShowed();
         void OnOpenAdComplete();
         void OnSplashFailed(String msg);
    }
    /**
     * Set when the Unity activity stops and cleared by isFromBackground, giving a one-shot flag
     * for a return from background.
     */
    private boolean inBackground = false;
    /**
     * Scans running processes for this package at foreground importance. A null process list
     * counts as background, and so does not finding the package in the foreground.
     */
    public boolean isAppBackground() {
        ActivityManager activityManager = (ActivityManager) unityActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(unityActivity.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return false;
            }
        }
        return true;
    }
    /**
     * Reads and resets inBackground, so only the first call after a stop returns true.
     */
    public boolean isFromBackground(){
        if (inBackground){
            inBackground = false;
            Log.d(TAG,"yes, it is from background");
            return true;
        }
        return false;
    }
    private IAdsClient adClient;
    private AdmobSplash splashAd;
    private int adCount;
    /**
     * refs resolves the mark id passed back by ad callbacks to its ad. loaded holds ads ready to
     * show, in load order. failed holds ads waiting for the next showOpenAd to reload them.
     */
    private Map<String,AdmobOpenAd> refs;
    private List<AdmobOpenAd> loaded;
    private List<AdmobOpenAd> failed;

    public static AdsHandler adsHandler;

    /**
     * Builds a fresh configuration holding only this one id and sets it globally, so each call
     * replaces any earlier test device list rather than adding to it.
     */
    public void addTestDevice(String id){
        List<String> list = new ArrayList<>();
        list.add(id);
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(list).build();
        MobileAds.setRequestConfiguration(configuration);
    }

    @Override
    public void onLoaded(String markid) {
        adsHandler.handleAction("AdLoaded");
        // A reloaded or re-shown ad reports here again when it loads, which is how it returns to
        // the pool.
        loaded.add(refs.get(markid));
    }

    @Override
    public void onFailed(String markid,String msg) {
        adsHandler.handleActionWithMsg("AdFailed",msg);
        failed.add(refs.get(markid));
    }

    @Override
    public void onShowed(String markid) {
        adsHandler.handleAction("AdShowed");
    }

    @Override
    public void onComplete(String markid) {
        adsHandler.handleAction("AdComplete");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG,"resumed "+activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG,"paused "+activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG,"stopped "+activity.getLocalClassName());
        // Stops of other activities leave the flag alone.
        if (activity == unityActivity){
            inBackground = true;
        }
    }
    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityCreated(  Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    /**
     * Must run before any other instance method, since it creates the lists, map and handler they
     * use. The handler binds to the calling thread's Looper, so that thread needs one, and client
     * callbacks arrive on it.
     */
    public void init(Activity activity, IAdsClient client){
        unityActivity = activity;
        adClient = client;
        instance = this;
        loaded = new ArrayList<>();
        failed = new ArrayList<>();
        refs = new HashMap<>();
        adCount = 0;
        adsHandler = new AdsHandler(client,Looper.myLooper());
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Building the splash starts its load at once, so calling this early gives the ad time to be
     * ready by showSplash, which needs this to have run first.
     */
    public void initSplash(String id){
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splashAd = new AdmobSplash(unityActivity,id);
            }
        });
    }
    public void showSplash(float timeout){
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splashAd.show(timeout);
            }
        });
    }
    public void cacheOpenAds(String id,int count){
        // A null or empty id caches nothing.
        if (TextUtils.isEmpty(id)){
            return;
        }
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count; i++) {
                    // Mark ids keep counting across calls: two calls with count 2 give openad0 and
                    // openad1, then openad2 and openad3.
                    String markId = "openad"+adCount++;
                    AdmobOpenAd ad = new AdmobOpenAd(unityActivity,id,markId,instance,false);
                    refs.put(markId,ad);
                }
            }
        });
    }
    /**
     * Unlike the other entry points this does not post to the UI thread, so the caller must
     * already be on it.
     */
    public void showAlert(){
        AlertDialog dialog = new AlertDialog.Builder(unityActivity)
                .setTitle("hello")
                .setMessage("This is Test")
                .create();
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog1, which) -> {

        });
        dialog.show();
    }
    public void showOpenAd(){
        unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<AdmobOpenAd> reloadList = new ArrayList<>();
                reloadList.addAll(failed);
                // Clearing failed before the reloads start lets a fresh load failure add the ad
                // back for the next attempt.
                failed.clear();
                // Walks backwards so remove(i) never shifts an entry not yet checked. Ads older
                // than the validity window leave loaded, are reloaded, and come back through
                // onLoaded.
                for (int i = loaded.size() - 1; i >=0 ; --i) {
                    AdmobOpenAd ad = loaded.get(i);
                    if (!ad.isValid()){
                        reloadList.add(ad);
                        loaded.remove(i);
                    }
                }
                for (AdmobOpenAd reloadAd:reloadList) {
                    reloadAd.reload();
                }
                // Shows the earliest loaded ad, removing it first so it cannot be shown twice.
                // With nothing ready it reports AdComplete at once, so the client is not left
                // waiting.
                if (loaded.size() > 0){
                    AdmobOpenAd ad = loaded.get(0);
                    loaded.remove(0);
                    ad.show();
                }else {
                    adsHandler.handleAction("AdComplete");
                }
            }
        });
          }

    
}
