package com.galdemex.kkid;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.galdemex.analytics.KaleAnalyticsManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public final class WebViewController implements PageBackListener {

    public WeakReference<Activity> activityRef;
    public BackAwareWebView webView;

    public String baseUrl;

    public boolean visible;
    public String host;

    public WebViewController(Activity context) {
        // the user centre's pages lie on the account API's host (test, live or kale_server)
        baseUrl = KaleID.ApiUrls.baseUrl().replaceFirst("kaleid$", "");

        Pattern p = Pattern.compile("https?://([^/:]+)[:/]");
        Matcher m = p.matcher(baseUrl);
        if (m.find()) {
            host = m.group(1);
        }

        activityRef = new WeakReference<>(context);

        webView = new BackAwareWebView(context);
        webView.setClient(this);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        WebViewClient client = new WebViewClient() {
            public boolean handleUrl(String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                if (scheme.equals("http") || scheme.equals("https")) {
                    if (uri.getHost().equals(host)) {
                        return false;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    activityRef.get().startActivity(intent);
                    return true;
                } else if (scheme.toLowerCase().equals("mailto")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(uri);
                    if (intent.resolveActivity(activityRef.get().getPackageManager()) != null) {
                        activityRef.get().startActivity(intent);
                    }
                    return true;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                activityRef.get().startActivity(intent);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (handleUrl(url)) {
                    return true;
                }

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (handleUrl(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        webView.setWebViewClient(client);

        chromeClient = new FileChooserClient(context);

        webView.setWebChromeClient(chromeClient);

        webView.addJavascriptInterface(new JsBridge(), "android");
    }

    @Override
    public void onPageBack() {
        hide();
    }

    /**
     * Puts the page over the activity, full size.
     */
    public void addWebView() {
        KaleAppManager.getInstance().getActivity().addContentView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ViewGroup viewGroup = (ViewGroup) webView.getParent();
        if (viewGroup != null) viewGroup.removeView(webView);
        visible = false;
    }

    public FileChooserClient chromeClient;

    public final class FileChooserClient extends WebChromeClient {

        public ValueCallback<Uri[]> fileCallback;
        private final Activity activity;
        public FragmentTransaction transaction;

        FileChooserClient(Activity a) {
            activity = a;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            fileCallback = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            if (activity instanceof FragmentActivity) {
                ActivityResultHelper helper = new ActivityResultHelper((FragmentActivity) activityRef.get());
                FileChooserResultHandler handler = new FileChooserResultHandler(this);
                ActivityResultRegistry fragment = helper.dispatcher;
                fragment.listeners.put(fragment.requestCode, handler);

                // 拉起文件选择
                fragment.startActivityForResult(intent, fragment.requestCode);
                fragment.requestCode++;
            } else {
                transaction = activity.getFragmentManager().beginTransaction();
                FileChooserFragment fragment = new FileChooserFragment(new FileChooserFragmentCallback(this));
                transaction.add(fragment, "chooseFile");
                transaction.addToBackStack("");
                transaction.commit();
            }
            return true;
        }
    }

    public final class JsBridge {
        @JavascriptInterface
        public void onLogined() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
            KaleAppManager.getInstance().onLogined();
        }

        @JavascriptInterface
        public void parentVerified() {
            KaleAppManager.getInstance().onParentVerified();
        }

        @JavascriptInterface
        public void quit() {
            KaleAppManager.getInstance().onQuit();
        }

        @JavascriptInterface
        public void quitApp() {
            KaleAppManager.getInstance().onQuitApp();
        }

        @JavascriptInterface
        public void trace(String msg) {
            Log.d("JSRemote", msg);
        }

        @JavascriptInterface
        public String getWakeTime() {
            ScreenTimeManager.TimeWindow timeWindow = KaleAppManager.getInstance().getParentSetting().wakeRange;
            if (timeWindow != null) {
                return timeWindow.formatHourMinute();
            }
            return null;
        }

        @JavascriptInterface
        public void saveWakeTime(String time) {
            KaleAppManager.getInstance().getParentSetting().setWakeRange(time);
        }

        @JavascriptInterface
        public String getSleepTime() {
            ScreenTimeManager.TimeWindow timeWindow = KaleAppManager.getInstance().getParentSetting().sleepRange;
            if (timeWindow != null) {
                return timeWindow.formatHourMinute();
            }
            return null;
        }

        @JavascriptInterface
        public void saveSleepTime(String time) {
            KaleAppManager.getInstance().getParentSetting().setSleepRange(time);
        }

        @JavascriptInterface
        public String getRestTime() {
            return String.valueOf(KaleAppManager.getInstance().getParentSetting().breakMinutes);
        }

        @JavascriptInterface
        public void saveRestTime(int minutes) {
            KaleAppManager.getInstance().getParentSetting().setBreakMinutes(minutes);
        }

        @JavascriptInterface
        public String getUseTime() {
            Log.d("KaleWeb", "get use time " + KaleAppManager.getInstance().getParentSetting().usageLimitMinutes);
            return String.valueOf(KaleAppManager.getInstance().getParentSetting().usageLimitMinutes);
        }

        @JavascriptInterface
        public void saveUseTime(int minutes) {
            KaleAppManager.getInstance().getParentSetting().setUsageLimitMinutes(minutes);
        }

        @JavascriptInterface
        public String getChannelID() {
            return KaleAppManager.getInstance().getChannelID();
        }

        @JavascriptInterface
        public String getGameID() {
            return KaleAppManager.getInstance().getGameID();
        }

        @JavascriptInterface
        public String encrypt(String a) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
            return KaleAppManager.getInstance().getKaleID().encodeString(a);
        }

        @JavascriptInterface
        public void sendToken(String token, String userId, String key) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
            KaleAppManager.getInstance().saveData(token, userId, key);
        }

        @JavascriptInterface
        public void logEvent(String event){
            KaleAnalyticsManager.getInstance().logEvent(event);
        }

        @JavascriptInterface
        public void logEventWithProperty(String event,String key,int e){
            KaleAnalyticsManager.getInstance().logEvent(event, key, e);
        }
        @JavascriptInterface
        public void logEventWithProperty(String event,String key,float e){
            KaleAnalyticsManager.getInstance().logEvent(event, key, e);
        }
        @JavascriptInterface
        public void logEventWithProperty(String event,String key,double e){
            KaleAnalyticsManager.getInstance().logEvent(event, key, e);
        }
        @JavascriptInterface
        public void logEventWithProperty(String event,String key,String e){
            KaleAnalyticsManager.getInstance().logEvent(event, key, e);
        }
        @JavascriptInterface
        public void logEventWithProperty(String event,String key,Boolean e){
            KaleAnalyticsManager.getInstance().logEvent(event, key, e);
        }

        @JavascriptInterface
        public String getDeviceID() {
            return KaleAppManager.getInstance().getDeviceID();
        }

        @JavascriptInterface
        public String getUserInfo() {
            return KaleAppManager.getInstance().getUserInfo();
        }
    }
}
