/*
 * Keeps a full-screen overlay with a centered indeterminate spinner, built once and then attached
 * to and detached from an activity's content area. show adds the container on the UI thread, and
 * hide removes it from whatever parent it was added to, so each hide needs a prior show.
 */
package com.mellero.unity.android;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

public class PapoLoadingView {
    /**
     * The same MATCH_PARENT container is reused on every show, so the spinner is never rebuilt.
     */
    private FrameLayout container;
    private FrameLayout.LayoutParams layoutParams;

    private ProgressBar progressBar;

    public PapoLoadingView(Activity activity){
        // The activity is held weakly so this view does not keep it alive.
        activityWeakReference = new WeakReference<>(activity);
        container = new FrameLayout(activity);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        progressBar = new ProgressBar(activity);
        progressBar.setIndeterminate(true);
        var itemLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.gravity = Gravity.CENTER;
        container.addView(progressBar, itemLayoutParams);
    }

    public void show(){
        // Views may only be changed on the thread that created them, so both show and hide post
        // their work to the UI thread.
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activityWeakReference.get().addContentView(container, layoutParams);
            }
        });
    }

    public void hide(){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This needs the container to be attached at this point, meaning show must already
                // have run.
                ViewGroup parent = (ViewGroup)container.getParent();
                parent.removeView(container);
            }
        });
    }

    private WeakReference<Activity> activityWeakReference;

}
