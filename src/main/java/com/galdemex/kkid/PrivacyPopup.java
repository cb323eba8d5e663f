package com.galdemex.kkid;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class PrivacyPopup {
    public interface PrivacyPopupListener {
        void onPrivacyPopupComplete();
    }

    public PrivacyPopupListener listener;
    public View view;

    public WeakReference<Activity> activityRef;

    public PrivacyPopup(Activity activity, final PrivacyPopupListener listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        view = layoutInflater.inflate(R.layout.kale_privacy, null);
        view.setBackgroundColor(Color.BLACK);
        view.getBackground().setAlpha(178);

        final TextView titleText = view.findViewById(R.id.privacy_title);
        String appName = getAppName();
        final WebView webView = view.findViewById(R.id.privacy_contentweb);

        String language = activity.getResources().getConfiguration().locale.getLanguage();
        String filename;
        if(language.endsWith("zh")){
            titleText.setText(activity.getString(R.string.kale_privacy_title).replace("XXX", appName));
            filename = "app_privacy_20220728";
        }else{
            titleText.setText(activity.getString(R.string.kale_privacy_title).replace("XXX", ""));
            filename = "app_privacy_en_20220728";
        }

        if(KaleAppManager.getInstance().getAppPlatform().equals("google") && language.endsWith("zh")) filename = "app_privacy_google_zh20220728";
        String url = "file:///android_asset/" + filename +".html#app="+appName+"&p="+KaleAppManager.appPlatform;
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        webView.loadUrl(url);

        final Button btnNo = view.findViewById(R.id.btn_privacy_no);
        btnNo.setOnClickListener(new ExitClickListener(activity));
        final Button btnYes = view.findViewById(R.id.btn_privacy_yes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ViewGroup viewGroup = (ViewGroup) PrivacyPopup.this.view.getParent();
                viewGroup.removeView(PrivacyPopup.this.view);
                PrivacyPopup.this.view = null;
                PrivacyPopup.this.activityRef.clear();

                PrivacyPopup.this.listener.onPrivacyPopupComplete();
                PrivacyPopup.this.listener = null;
            }
        });
    }

    /**
     * 获取当前应用的名称
     */
    public String getAppName() {
        int labelRes = activityRef.get().getApplicationInfo().labelRes;
        return activityRef.get().getString(labelRes);
    }
}
