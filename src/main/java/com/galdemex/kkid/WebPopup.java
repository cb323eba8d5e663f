package com.galdemex.kkid;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public final class WebPopup {
    public interface WebCloseListener {
        void onInternalWebClosed();
    }

    public WebCloseListener listener;
    public View view;

    public WeakReference<Activity> activityRef;
    public WebView webView;

    public boolean closed;
    public Thread loadThread;

    public WebPopup(Activity activity) {
        activityRef = new WeakReference<>(activity);

        LayoutInflater layoutInflater = activity.getLayoutInflater();
        view = layoutInflater.inflate(R.layout.kale_app_web, null);
        view.setBackgroundColor(Color.WHITE);

        final Button btnClose = view.findViewById(R.id.web_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closed = true;

                ViewGroup viewGroup = (ViewGroup) WebPopup.this.view.getParent();
                viewGroup.removeView(WebPopup.this.view);
                listener.onInternalWebClosed();
            }
        });
        webView = view.findViewById(R.id.webView);
    }

    public void show(final String url, WebCloseListener listener) {
        this.listener = listener;
        closed = false;

        final Activity activity = KaleAppManager.getInstance().getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.addContentView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                loadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                            connection.setRequestMethod("GET");
                            if (connection.getResponseCode() == 200) {
                                InputStream inputStream = connection.getInputStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                                StringBuilder sb = new StringBuilder();
                                while (true) {
                                    String line = reader.readLine();
                                    if (line == null) break;
                                    sb.append(line);
                                }
                                inputStream.close();
                                connection.disconnect();

                                String html = sb.toString();
                                if (closed) return;

                                activityRef.get().runOnUiThread(new WebContentLoader(WebPopup.this, html));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                loadThread.start();
            }
        });
    }
}
