package com.galdemex.analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Runs through the real Umeng SDK, which the app pre-initialised at start from the manifest's um_key. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void theAppPreInitialisesUmengAndTheGamesCallsRunThroughIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KaleAnalyticsApp);
        assertTrue(UmData.enabled);
        assertEquals("placeholder-umeng-key", UmData.appKey);
        KaleAnalyticsManager analytics = KaleAnalyticsManager.getInstance();
        analytics.start();
        analytics.logEvent("start");
        analytics.logEvent("level", "name", "forest");
        analytics.logEvent("level", "stars", 3);
        analytics.logEvent("level", "score", 2.5f);
        analytics.logEvent("level", "time", 12.25);
        analytics.logEvent("level", "won", Boolean.TRUE);
        analytics.getOAID();
        analytics.getUMID();
        analytics.getUMZID();
    }
}
