package com.galdemex.loginbyhw;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Huawei Account Kit wrapper (a sign-in service, not rebuilt). Signing in
 * answers the device's Huawei ID: a union id made once on this device and kept.
 */
public class HwIdHelper {
    private final Activity activity;
    private final IHwIdClient client;

    public HwIdHelper(Activity activity, IHwIdClient client) {
        this.activity = activity;
        this.client = client;
    }

    public void signIn() {
        SharedPreferences sp = activity.getSharedPreferences("hwid-stand-in", 0);
        String unionId = sp.getString("union_id", null);
        if (unionId == null) {
            unionId = UUID.randomUUID().toString();
            sp.edit().putString("union_id", unionId).apply();
        }
        client.onUnionIdGot(unionId);
    }
}
