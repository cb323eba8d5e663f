/*
 * Static fields shared by KaleAnalyticsApp, which fills them at startup, and KaleAnalyticsManager,
 * which reads them and caches IDs.
 */
package com.galdemex.analytics;

import android.content.Context;

class UmData {
    public static String appKey;
    public static String channel;
    public static Context context;
    public static String OAID;
    public static String UMID;
    public static String UMZID;
    public static boolean enabled;
}
