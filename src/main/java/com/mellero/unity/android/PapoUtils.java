/*
 * Static helpers for toasts, alert dialogs, a loading spinner and opening a store page, all acting
 * on one activity registered through setActivity. Every helper reads the shared weak reference, so
 * setActivity must be called first.
 */
package com.mellero.unity.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class PapoUtils {
    /**
     * Created on the first showLoading call with the activity that is current then; later
     * setActivity calls do not rebind it.
     */
    private static PapoLoadingView loadingView;

    public static void setActivity(final Activity activity){
        activityWeakReference = new WeakReference<>(activity);
    }

    public static void showLoading(){
        if(loadingView == null){
            loadingView = new PapoLoadingView(activityWeakReference.get());
        }
        loadingView.show();
    }

    /**
     * This expects showLoading to have run first, because that is where loadingView is created.
     */
    public static void hideLoading(){
        loadingView.hide();
    }

    public static void showAlert(PapoAlert.OnCloseListener listener, String title, String content, String[] btns){
        PapoAlert.ShowAlert(listener, activityWeakReference.get(), title, content, btns);
    }

    /**
     * longDuration chooses LENGTH_LONG over LENGTH_SHORT, and the toast is built and shown on the
     * UI thread.
     */
    public static void showToast(final String text, final boolean longDuration){
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activityWeakReference.get(), text, longDuration? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Opens url with an ACTION_VIEW intent restricted to a single store app package. Any
     * exception, such as that app being missing, is caught and ignored, so the call then has no
     * effect.
     */
    public static void gotoHuaweiMarket(String url)
    {
        activityWeakReference.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setPackage("com.huawei.appmarket");
                    activityWeakReference.get().startActivity(intent);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Shared by every helper and replaced on each setActivity call.
     */
    private static WeakReference<Activity> activityWeakReference;
}
