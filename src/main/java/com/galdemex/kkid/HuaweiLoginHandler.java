package com.galdemex.kkid;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galdemex.loginbyhw.HwIdHelper;
import com.galdemex.loginbyhw.IHwIdClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class HuaweiLoginHandler implements IHwIdClient {
    public WeakReference<Activity> activityRef;

    public HwIdHelper hwIdHelper;
    public FrameLayout loadingView;

    /**
     * Puts the loading view over the activity and starts the Huawei ID sign-in.
     */
    public void show(Activity activity) {
        activityRef = new WeakReference<>(activity);
        loadingView = new FrameLayout(activity);
        loadingView.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        activity.addContentView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        hwIdHelper = new HwIdHelper(activity, this);
        hwIdHelper.signIn();
    }

    @Override
    public void onUnionIdGot(String unionId) {
        OkHttpClient client = new OkHttpClient.Builder().build();
        FormBody formBody = new FormBody.Builder()
                .add("gid", KaleAppManager.getInstance().getGameID())
                .add("cid", KaleAppManager.getInstance().getChannelID())
                .add("t", "3")
                .add("hwid", unionId)
                .build();

        String baseUrl = KaleID.ApiUrls.baseUrl();
        Request request = new Request.Builder()
                .addHeader("Content-Type", "application/json")
                .url(baseUrl + "/login")
                .post(formBody)
                .build();

        //开启异步线程访问网络
        client.newCall(request).enqueue(new Callback() {
            public void onResponse(final Call call, final Response response) throws IOException {
                if (response.body() != null) {
                    String res = response.body().string();
                    try {
                        JSONObject json = new JSONObject(res);
                        if (json.has("code") && json.getInt("code") == 0) {
                            KaleAppManager.getInstance().saveData(json.getString("data"),
                                    json.getString("id"),
                                    json.getString("key"));
                            activityRef.get().runOnUiThread(new LoginSuccessToast(HuaweiLoginHandler.this));
                            KaleAppManager.getInstance().onLogined();

                        } else {
                            activityRef.get().runOnUiThread(new LoginErrorToast(HuaweiLoginHandler.this, "无法登录"));
                        }
                    } catch (Exception e) {
                        activityRef.get().runOnUiThread(new LoginErrorToast(HuaweiLoginHandler.this, "出错了，稍后再试"));
                    }

                    response.body().close();
                }
            }

            public void onFailure(Call call, IOException e) {
                Log.e("3rdError", e.getMessage());
            }
        });
    }
}
