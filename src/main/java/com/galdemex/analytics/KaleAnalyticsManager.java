/*
 * Wraps Umeng analytics behind a lazily created singleton that reads and writes the UmData
 * statics. start must run after KaleAnalyticsApp.onCreate has filled UmData: it asks for the OAID
 * asynchronously, then fully initialises the SDK. Event methods do nothing while UmData.enabled is
 * false. The typed overloads pack one key/value pair into a map for logEventWithData. The UMID and
 * UMZID getters query the SDK until a non-empty value is cached, then reuse it.
 */
package com.galdemex.analytics;

import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.HashMap;
import java.util.Map;

public class KaleAnalyticsManager {
    private static KaleAnalyticsManager instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static KaleAnalyticsManager getInstance() {
        if (instance == null) {
            instance = new KaleAnalyticsManager();
        }

        return instance;
    }

    public void start() {
        Log.d("KaleUM", "enabled " + UmData.enabled +
                ",key " + UmData.appKey);
        if (UmData.enabled) {
            // The OAID arrives later through this listener, so getOAID returns null until the
            // callback has run.
            UMConfigure.getOaid(UmData.context, new OnGetOaidListener() {
                @Override
                public void onGetOaid(String s) {
                    UmData.OAID = s;
                }
            });
            // Runs right after the OAID request, without waiting for its answer.
            UMConfigure.init(UmData.context, UmData.appKey,
                    UmData.channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        }
    }

    public String getOAID() {
        return UmData.OAID;
    }

    public String getUMID() {
        // An empty or null answer is stored but fails this check again, so the SDK is asked again
        // on the next call.
        if (!TextUtils.isEmpty(UmData.UMID)) {
            return UmData.UMID;
        }
        UmData.UMID = UMConfigure.getUMIDString(UmData.context);
        return UmData.UMID;
    }

    public String getUMZID() {
        if (!TextUtils.isEmpty(UmData.UMZID)) {
            return UmData.UMZID;
        }
        UmData.UMZID = UMConfigure.getUmengZID(UmData.context);
        return UmData.UMZID;
    }

    /**
     * Applies whether or not analytics is enabled.
     */
    public void enableLog(boolean enabled) {
        UMConfigure.setLogEnabled(enabled);
    }

    public void logEvent(String event) {
        if (!UmData.enabled) {
            return;
        }
        MobclickAgent.onEvent(UmData.context, event);
        Log.d("KaleUM", "log event " + event);
    }

    /**
     * Each typed overload wraps one key/value pair into a map, boxing the value (a Boolean as
     * text: Umeng takes strings and numbers), and sends it through logEventWithData.
     */
    public void logEvent(String event, String key, String value) {
        if (!UmData.enabled) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(key, value);
        logEventWithData(event, data);
    }

    public void logEvent(String event, String key, float value) {
        if (!UmData.enabled) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(key, value);
        logEventWithData(event, data);
    }

    public void logEvent(String event, String key, int value) {
        if (!UmData.enabled) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(key, value);
        logEventWithData(event, data);
    }

    public void logEvent(String event, String key, Boolean value) {
        if (!UmData.enabled) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        // A null Boolean is sent as the text "null".
        data.put(key, String.valueOf(value));
        logEventWithData(event, data);
    }

    public void logEvent(String event, String key, double value) {
        if (!UmData.enabled) {
            return;
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(key, value);
        logEventWithData(event, data);
    }

    public void logEventWithData(String event, Map<String, Object> data) {
        if (!UmData.enabled) {
            return;
        }
        // The map is handed to Umeng as given, with no copy or check of its keys.
        MobclickAgent.onEventObject(UmData.context, event, data);
    }
}
