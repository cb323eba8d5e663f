/*
 * One on-screen native ad slot: a black container at a given position holding an inflated
 * NativeAdView. setSize builds the views on the UI thread and shows an ad right away if one is
 * given; otherwise show delivers it later and cancels the timeout armed in init. Once an ad is
 * shown, tickerRunnable runs every second on the main looper. It counts five seconds down before
 * enabling skip, then either displays the remaining video time or counts adTimes down for image
 * ads. The countdown ending, the video ending or skip all call OnClosed on the listener, and
 * destroy stops both handlers, destroys the ad and detaches the container.
 */
package com.mellero.unityex.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.WeakReference;

class PapoNativeAdView {
    private static final String TAG = "PapoNativeAd";

    private INativeAdViewListener listener;
    private NativeAdView rootView;
    /**
     * Runs only the posted ticker runnable; its message callback does nothing.
     */
    private Handler tickHandler = new Handler(Looper.getMainLooper(),(m)-> false);
    /**
     * Carries only the timeout message (what 1) and is bound to the looper of the constructing
     * thread.
     */
    private Handler handler;

    private Button skipBtn;
    private TextView timeTxt;
    private MediaContent mediaContent;

    private int width;
    private int height;
    private boolean isVideo;
    /**
     * Seconds left before skip is enabled.
     */
    private int skipEnableTick;
    private NativeAd ad;
    /**
     * Remaining display time in milliseconds for image ads.
     */
    private long adTimes;
    private int id;
    private FrameLayout container;

    private WeakReference<Activity> activityWeakReference;

    PapoNativeAdView(int ID, Activity activity, INativeAdViewListener listener, long time){
        // -1 disables the timeout, since only values above 0 arm it.
        init(ID, activity, listener, time, -1);
    }

    PapoNativeAdView(int ID, Activity activity, INativeAdViewListener listener, long time, long timeout){
        init(ID, activity, listener, time, timeout);
    }

    private void init(int ID, Activity activity, INativeAdViewListener listener, long time, long timeout){
        this.id = ID;
        activityWeakReference = new WeakReference<>(activity);
        this.listener = listener;

        // Only what 1 triggers onTimeout; any other message is just logged.
        handler = new Handler(Looper.myLooper(),(m)->{
            Log.d(TAG, "ad timeout msg " + m.what);
            if(m.what == 1){
                onTimeout();
            }
            return false;
        });
        Log.d(TAG, "init with timeout " + timeout);
        //如果超时时间大于0，设置超时处理
        if(timeout > 0) {
            // For example, timeout 3000 calls onTimeout after three seconds unless show or destroy
            // removes message 1 first.
            handler.sendEmptyMessageDelayed(1, timeout);
        }
        this.adTimes = time;
    }

    /**
     * This reads container, so setSize's UI runnable must already have run.
     */
    void repos(final int x, final int y, final int width, final int height){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The existing layout params are changed in place, and requestLayout applies them.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)(container.getLayoutParams());
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                layoutParams.width = width;
                layoutParams.height = height;
                container.requestLayout();
            }
        });
    }

    void setSize(final int x, final int y, final int width, final int height, final NativeAd ad){
        // Stored right away so showAd can size the media even when it runs in a later UI callback.
        this.width = width;
        this.height = height;
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container = new FrameLayout(activityWeakReference.get());

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;
                // The container is laid over the activity's content at margins x and y.
                activityWeakReference.get().addContentView(container, layoutParams);
                container.setBackgroundColor(Color.BLACK);
                LayoutInflater inflater = (LayoutInflater) activityWeakReference.get().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                rootView = (NativeAdView)inflater.inflate(R.layout.papo_native_ad, null);
                skipBtn = rootView.findViewById(R.id.btn_skip);
                // Skip stays disabled until the ticker reaches zero, and the ad info stays hidden
                // until an ad is shown.
                skipBtn.setEnabled(false);
                rootView.findViewById(R.id.ad_info).setVisibility(View.INVISIBLE);

                container.addView(rootView);

                skipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabling the button first stops repeated taps from reporting the close
                        // again.
                        skipBtn.setEnabled(false);
                        onAdTimeComplete();
                    }
                });

                if(ad != null)
                    showAd(ad);
            }
        });
    }

    /**
     * Must run on the UI thread after setSize's runnable, because it uses rootView and skipBtn.
     */
    private void showAd(final NativeAd ad){
        this.ad = ad;
        skipEnableTick = 5;
        skipBtn.setText(""+skipEnableTick);
        rootView.findViewById(R.id.ad_loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.ad_info).setVisibility(View.VISIBLE);
        var titleTxt = (TextView)rootView.findViewById(R.id.ad_title);
        var mediaView = (MediaView)rootView.findViewById(R.id.ad_media);
        mediaContent = ad.getMediaContent();

        int w = width, h = height;
        // Aspect-fit example: width 1080, height 600, aspect 16/9 gives mediaHeight 607, which is
        // over 600. The height is clamped to 600 and the width becomes 600 × 1.777… ≈ 1066.
        int mediaHeight = (int)(w / mediaContent.getAspectRatio());
        int mediaWidth = w;

        if(mediaHeight > h){
            mediaHeight = h;
            mediaWidth = (int)(mediaHeight * mediaContent.getAspectRatio());
        }

        var lp = (FrameLayout.LayoutParams)mediaView.getLayoutParams();
        lp.width = mediaWidth;
        lp.height = mediaHeight;
        mediaView.setLayoutParams(lp);
        mediaView.requestLayout();

        Log.d(TAG, "video w=" + mediaWidth + ",h=" + mediaHeight);

        // The asset views are registered before setNativeAd so the SDK can bind the ad to them.
        rootView.setCallToActionView(rootView.findViewById(R.id.ad_action));
        rootView.setHeadlineView(titleTxt);
        rootView.setMediaView(mediaView);
        rootView.setAdChoicesView(rootView.findViewById(R.id.ad_choice));

        rootView.getMediaView().setMediaContent(mediaContent);
        titleTxt.setText(ad.getHeadline());
        ((Button)rootView.getCallToActionView()).setText(ad.getCallToAction());
        timeTxt = (TextView)rootView.findViewById(R.id.ad_time);

        rootView.setNativeAd(ad);
        isVideo = false;

        // For video, the end of playback closes the slot, and the ticker shows the remaining video
        // time instead of counting adTimes.
        if (mediaContent.hasVideoContent()) {
            isVideo = true;
            Log.e(TAG, "video info " + mediaContent.getAspectRatio() + "," + mediaContent.getDuration());

            mediaContent.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                    Log.e(TAG, "video closed");
                    onAdTimeComplete();
                }
            });
        } else {
            Log.e(TAG, "only contains image");
        }

        // The first tick runs one second after the ad appears.
        tickHandler.postDelayed(tickerRunnable, 1000);
    }

    /**
     * Works whether or not an ad was ever shown or the container attached. Afterwards
     * activityWeakReference.get() returns null.
     */
    public void destroy(){
        tickHandler.removeCallbacks(tickerRunnable);
        handler.removeMessages(1);
        if(ad != null)
            ad.destroy();
        if(container != null && container.getParent() != null) {
            ViewGroup parent = (ViewGroup) container.getParent();
            parent.removeView(container);
        }
        rootView = null;
        container = null;
        activityWeakReference.clear();
    }

    /**
     * Called by the manager when a queued slot receives its ad.
     */
    public void show(final NativeAd ad){
        //广告拉取完成，关闭超时
        handler.removeMessages(1);
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAd(ad);
            }
        });
    }

    /**
     * Stops the ticker before reporting, so no further ticks follow the close.
     */
    private void onAdTimeComplete(){
        tickHandler.removeCallbacks(tickerRunnable);
        listener.OnClosed(id, true);
    }

    private void onTimeout(){
        listener.OnTimeout(id);
    }

    /**
     * Skip countdown: skipEnableTick goes 5 → 4 → … → 0, and then the button shows "Skip" and
     * becomes enabled. For video, the runnable reschedules itself until the video-end callback or
     * destroy stops it.
     */
    private Runnable tickerRunnable = new Runnable() {
        @Override
        public void run() {
            if(skipEnableTick > 0) {
                skipEnableTick--;
                skipBtn.setText("" + skipEnableTick);
                if (skipEnableTick == 0) {
                    skipBtn.setEnabled(true);
                    skipBtn.setText("Skip");
                }
            }
            if(isVideo){
                float current = mediaContent.getCurrentTime();
                float duration = mediaContent.getDuration();
                timeTxt.setText("" + (int)(duration - current));
                tickHandler.postDelayed(this, 1000);
            }
            else{
                // Example: adTimes 3500 shows 2, 1 and 0, and at -500 (displayed as 0 by integer
                // division) closes the slot after four ticks.
                adTimes -= 1000;
                if(timeTxt != null)
                    timeTxt.setText("" + (int)(adTimes / 1000));
                if(adTimes <= 0){
                    onAdTimeComplete();
                }
                else {
                    tickHandler.postDelayed(this, 1000);
                }
            }
        }
    };
}
