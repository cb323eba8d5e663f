/*
 * Singleton that preloads native ads in AdLoader batches and hands them to PapoNativeAdView slots
 * placed on screen. init starts loading adCount ads. showAd then returns a new slot id and either
 * fills that slot from the loaded list or puts it in queue until onNativeAdLoaded delivers an ad.
 * Slots report close and timeout back to this manager, which tears the slot down on the UI thread,
 * requests replacements counted in needFill, and forwards the event to the caller's listener
 * through mainHandler. dict holds live slots by id, queue holds slots waiting for an ad, and
 * loaded holds ads waiting for a slot.
 */
package com.mellero.unityex.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class NativeAdViewManager implements INativeAdViewListener {
    private static final String TAG = "PapoNativeAd";
    private boolean debug;
    private WeakReference<Activity> activityWeakReference;
    private String adUnitID;
    /**
     * The next slot id; showAd post-increments it, so the first id is 0.
     */
    private int ID;
    private int adCount;
    /**
     * Load failures in the current batch; showAd re-requests this many ads.
     */
    private int failed;
    /**
     * Ads consumed by slots since the last fill; fill requests this many replacements.
     */
    private int needFill;
    private INativeAdViewListener listener;
    /**
     * Slots waiting for an ad, served oldest first by onNativeAdLoaded.
     */
    private Queue<PapoNativeAdView> queue = new ArrayDeque<>();
    private Map<Integer, PapoNativeAdView> dict = new HashMap<>();
    private List<NativeAd> loaded = new ArrayList<>();

    private Handler mainHandler;

    private static NativeAdViewManager instance;
    /**
     * Creates the single instance on the first call and returns it afterwards.
     */
    public static NativeAdViewManager getInstance(){
        if(instance == null){
            instance = new NativeAdViewManager();
        }
        return instance;
    }

    private NativeAdViewManager(){

    }

    /**
     * Must run before the other calls, since they use the activity, listener and handler set here.
     */
    public void init(INativeAdViewListener listener, Activity activity, String adUnitID, int adCount, boolean debug){
        this.listener = listener;
        this.activityWeakReference = new WeakReference<>(activity);

        this.adUnitID = adUnitID;
        this.debug = debug;
        this.adCount = adCount;

        // Bound to the looper of the thread calling init, so forwarded callbacks run on that
        // thread, which must have a looper. what 0 means a close (always reported with byUser
        // true); any other value means a timeout. obj carries the boxed slot id.
        this.mainHandler = new Handler(Looper.myLooper(), (m)->{
            var id = (int)m.obj;
            if(m.what == 0){
                listener.OnClosed(id, true);
            }
            else{
                listener.OnTimeout(id);
            }
            return false;
        });

        createAndLoad(adCount);
    }

    private void createAndLoad(int count){
        //重新计算时需要重置失败数
        failed = 0;
        if(debug)
            Log.d(TAG, "Start Load Native ad");
        AdLoader adLoader = new AdLoader.Builder(activityWeakReference.get(), adUnitID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // A waiting slot takes the ad directly, and the ad counts as consumed so a
                        // replacement is requested later.
                        if(queue.size() > 0) {
                            queue.remove().show(nativeAd);
                            //记录需要拉取的广告数量
                            needFill++;
                        }
                        else{
                            // With no slot waiting, the ad is kept for the next showAd call.
                            loaded.add(nativeAd);
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        if(debug)
                            Log.d(TAG, "Failed to load ad " + adError.getMessage());
                        failed++;
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .build())
                .build();

        // A single loadAds call requests count ads; each result arrives through the callbacks
        // above.
        adLoader.loadAds(new AdRequest.Builder().build(), count);
    }

    /**
     * Ids that are unknown or already removed are ignored.
     */
    public void repos(final int ID, final int x, final int y, final int width, final int height){
        if(!dict.containsKey(ID)){
            return;
        }
        dict.get(ID).repos(x, y, width, height);
    }

    public int showAd(int x, int y, int width, int height, long adTimeMills, long timeoutMills){
        //若之前失败加载，每次请求都重试一次
        if(failed > 0){
            // For example, failed = 2 asks for two more ads. createAndLoad resets failed to 0, so
            // only failures from this new batch trigger the next retry.
            this.createAndLoad(failed);
        }

        // The id is taken before the increment, so consecutive calls return 0, 1, 2 and so on.
        var nativeID = ID++;
        PapoNativeAdView adView;
        // With no preloaded ad, the slot gets the constructor that starts a timeout and waits in
        // queue. Otherwise the slot is built without a timeout, because it is filled immediately.
        if(loaded.size() == 0){
            adView = new PapoNativeAdView(nativeID, activityWeakReference.get(), this, adTimeMills, timeoutMills);
            queue.add(adView);
        }
        else{
            adView = new PapoNativeAdView(nativeID, activityWeakReference.get(), this, adTimeMills);
        }
        NativeAd ad = null;
        if(loaded.size() > 0) {
            // Takes the oldest preloaded ad.
            ad = loaded.remove(0);
            //记录需要拉取的广告数量
            needFill++;
        }
        // Builds the slot's views on the UI thread; a non-null ad is shown at once, while null
        // leaves the loading view visible.
        adView.setSize(x, y, width, height, ad);
        // Registered before the id is returned, so repos and removeAd can find the slot.
        dict.put(nativeID, adView);
        return nativeID;
    }

    /**
     * Tears the slot down on the UI thread without notifying the listener. A slot still waiting is
     * taken out of queue so no later ad is handed to it, and refilling happens afterwards.
     */
    public void removeAd(int ID){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dict.containsKey(ID)){
                    var view = dict.get(ID);
                    if(queue.contains(view)) {
                        queue.remove(view);
                    }
                    view.destroy();
                    dict.remove(ID);
                    fill();
                }
            }
        });
    }

    private void fill(){
        //若需要拉取数量大于0，按需拉取并重置
        if(needFill > 0){
            createAndLoad(needFill);
            needFill = 0;
        }
    }

    @Override
    public void OnClosed(final int id, final boolean byUser) {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!dict.containsKey(id)){
                    return;
                }
                fill();
                var adView = dict.get(id);
                dict.remove(id);
                adView.destroy();
                // what 0 selects OnClosed in mainHandler.
                var m = Message.obtain();
                m.what = 0;
                m.obj = id;
                mainHandler.sendMessage(m);
            }
        });
    }

    @Override
    public void OnTimeout(final int ID) {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "manager time out " + ID);
                if(!dict.containsKey(ID)){
                    return;
                }
                var view = dict.get(ID);
                //删除队列中还未显示的
                queue.remove(view);
                dict.remove(ID);
                view.destroy();
                var m = Message.obtain();
                // what 1 selects OnTimeout in mainHandler.
                m.what = 1;
                m.obj = ID;
                mainHandler.sendMessage(m);
            }
        });
    }
}
