/*
 * Reads an analytics app key and channel from the application's manifest meta-data when the
 * process starts. It pre-initialises the Umeng SDK with them and copies them, with this context,
 * into the shared UmData statics so KaleAnalyticsManager can finish setup later. On termination it
 * notifies Umeng, but only when a key was found.
 */
package com.galdemex.analytics;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class KaleAnalyticsApp extends Application {

    private boolean umengEnabled;

    @Override
    public void onCreate() {
        super.onCreate();

        String umKey = getStringFromMeta("um_key");
        String umChannel = getStringFromMeta("um_channel");
        // A missing or empty key leaves UmData.enabled false, so every event call in
        // KaleAnalyticsManager returns at once.
        if (!TextUtils.isEmpty(umKey)) {
            umengEnabled = true;
            UMConfigure.preInit(this, umKey,
                    umChannel);
            UmData.context = this;
            UmData.appKey = umKey;
            UmData.channel = umChannel;
            UmData.enabled = true;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (umengEnabled) {
            MobclickAgent.onKillProcess(this);
        }
    }

    /**
     * Returns "" when the entry is absent or the lookup throws, including when the app has no
     * meta-data bundle at all; non-string values come back through String.valueOf.
     */
    private String getStringFromMeta(String name) {
        String value = "";
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.containsKey(name)) {
                value = String.valueOf(appInfo.metaData.get(name));
            }
        } catch (Exception e) {
        }
        return value;
    }
}
