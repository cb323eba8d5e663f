package com.galdemex.analytics;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Runs through the real Umeng SDK, which the app pre-initialised at start from the manifest's um_key. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void startInitialisesUmengAndEventsOfEveryValueTypeAreTaken() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KaleAnalyticsApp);
        assertTrue(UmData.enabled);
        assertEquals("placeholder-umeng-key", UmData.appKey);
        KaleAnalyticsManager analytics = KaleAnalyticsManager.getInstance();
        analytics.enableLog(true);
        analytics.start();
        assertTrue(UMConfigure.getInitStatus());
        assertNull(ShadowToast.getTextOfLatestToast());
        analytics.logEvent("start");
        analytics.logEvent("level", "name", "forest");
        analytics.logEvent("level", "stars", 3);
        analytics.logEvent("level", "score", 2.5f);
        analytics.logEvent("level", "time", 12.25);
        analytics.logEvent("level", "won", Boolean.TRUE);
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().noneMatch(log -> log.msg.contains("illegal")));
        analytics.getOAID();
        analytics.getUMID();
        analytics.getUMZID();
    }
}
