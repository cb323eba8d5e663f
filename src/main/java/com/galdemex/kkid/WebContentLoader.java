package com.galdemex.kkid;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class WebContentLoader implements Runnable {
    public final WebPopup owner;
    public final String html;

    public WebContentLoader(WebPopup owner, String html) {
        this.owner = owner;
        this.html = html;
    }

    @Override
    public void run() {
        owner.webView.getSettings().setDefaultTextEncodingName("utf-8");
        int appNameId = owner.activityRef.get().getApplicationInfo().labelRes;
        String content = html.replace("<span id=\"appName\"></span>", "<span id=\"appName\">" + "\u201C" + owner.activityRef.get().getString(appNameId) + "\u201D,</span>");
        String data = Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        owner.webView.loadData(data, "text/html", "base64");
    }
}
