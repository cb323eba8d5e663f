package com.galdemex.kkid;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * A WebView whose back key goes back in the page's history and, when there is none left, tells
 * its PageBackListener.
 */
public final class BackAwareWebView extends WebView {
    private PageBackListener client;

    public BackAwareWebView(Context context) {
        super(context);
    }

    public void setClient(PageBackListener client) {
        this.client = client;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (canGoBack()) {
            goBack();
        } else if (client != null) {
            client.onPageBack();
        }
        return true;
    }
}
