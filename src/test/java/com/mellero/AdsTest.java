package com.mellero;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellero.unity.admobext.AdmobExt;
import com.mellero.unity.ext.PapoActivity;
import com.mellero.unityex.ads.INativeAdViewListener;
import com.mellero.unityex.ads.NativeAdViewManager;
import com.mellero.unityex.ads.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's ad calls, with this test as the game's IAdsClient and INativeAdViewListener. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest implements AdmobExt.IAdsClient, INativeAdViewListener {
    private final List<String> heard = new ArrayList<>();
    private ActivityController<PapoActivity> game;
    private Activity activity;
    private final AdmobExt ext = new AdmobExt();

    @Override public void OnSplashComplete() { heard.add("splashComplete"); }
    @Override public void OnOpenAdLoaded() { heard.add("openAdLoaded"); }
    @Override public void OnOpenAdFailed(String msg) { heard.add("openAdFailed"); }
    @Override public void OnOpenAdShowed() { heard.add("openAdShowed"); }
    @Override public void OnOpenAdComplete() { heard.add("openAdComplete"); }
    @Override public void OnSplashFailed(String msg) { heard.add("splashFailed"); }
    @Override public void OnClosed(int id, boolean byUser) { heard.add("closed " + id + " " + byUser); }
    @Override public void OnTimeout(int id) { heard.add("timeout " + id); }

    @Before
    public void startGame() throws Exception {
        game = Robolectric.buildActivity(PapoActivity.class).setup();
        activity = game.get();
        ext.init(activity, this);
        java.lang.reflect.Field instance = NativeAdViewManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int overlays() {
        return ((FrameLayout) activity.findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void aLoadedSplashIsShownThenCompletes() {
        ext.initSplash("splash-unit");
        ext.showSplash(5f);
        assertEquals(1, overlays());
        wait(1000);
        assertEquals(1, overlays());
        assertTrue(heard.isEmpty());
        wait(3000);
        assertEquals(0, overlays());
        assertEquals(List.of("splashComplete"), heard);
    }

    @Test
    public void aSplashThatFailsOrIsNotLoadedOrShownInTimeCompletesWithoutAnAd() {
        ext.initSplash("");
        ext.showSplash(5f);
        wait(1000);
        assertEquals(List.of("splashFailed", "splashComplete"), heard);
        assertEquals(0, overlays());

        heard.clear();
        ext.initSplash("splash-unit");
        ext.showSplash(0.5f);
        wait(500);
        assertEquals(List.of("splashComplete"), heard);
        wait(5000);
        assertEquals(List.of("splashComplete"), heard);
        assertEquals(0, overlays());

        heard.clear();
        ext.initSplash("splash-unit");
        wait(1000);
        activity.finish();
        ext.showSplash(5f);
        wait(0);
        assertEquals(List.of("splashComplete"), heard);
    }

    @Test
    public void cachedOpenAdsAreShownAndAShowWithNoneLoadedCompletes() {
        ext.showOpenAd();
        wait(0);
        assertEquals(List.of("openAdComplete"), heard);
        heard.clear();
        ext.cacheOpenAds("open-unit", 2);
        wait(1000);
        assertEquals(List.of("openAdLoaded", "openAdLoaded"), heard);
        heard.clear();
        ext.showOpenAd();
        wait(0);
        assertEquals(List.of("openAdShowed"), heard);
        wait(3000);
        assertEquals(List.of("openAdShowed", "openAdComplete"), heard);
        wait(1000);
        assertEquals("openAdLoaded", heard.get(2));

        assertFalse(ext.isFromBackground());
        game.pause().stop();
        assertTrue(ext.isFromBackground());
        assertFalse(ext.isFromBackground());
    }

    @Test
    public void aNativeAdShowsWhereAskedAndClosesBySkipOrWhenItsTimeRunsOut() {
        NativeAdViewManager ads = NativeAdViewManager.getInstance();
        ads.init(this, activity, "native-unit", 2, true);
        wait(1000);
        int id = ads.showAd(10, 20, 320, 180, 60000, 3000);
        wait(0);
        FrameLayout container = (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(20, ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);
        assertEquals("Ad native-unit", ((TextView) activity.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Open", ((Button) activity.findViewById(R.id.ad_action)).getText().toString());
        Button skip = activity.findViewById(R.id.btn_skip);
        assertEquals("5", skip.getText().toString());
        assertFalse(skip.isEnabled());
        ads.repos(id, 40, 50, 160, 90);
        wait(0);
        assertEquals(50, ((FrameLayout.LayoutParams) container.getLayoutParams()).topMargin);
        wait(2500);
        assertTrue(skip.getText().toString().matches("[23]"));
        wait(3000);
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        wait(0);
        assertEquals(List.of("closed " + id + " true"), heard);
        assertEquals(0, overlays());

        int second = ads.showAd(0, 0, 320, 180, 2000, 3000);
        wait(3000);
        assertEquals("closed " + second + " true", heard.get(1));
        int third = ads.showAd(0, 0, 320, 180, 60000, 3000);
        wait(0);
        ads.removeAd(third);
        wait(0);
        assertEquals(0, overlays());
    }

    @Test
    public void aNativeAdUsedEitherWayIsFetchedAgain() {
        NativeAdViewManager ads = NativeAdViewManager.getInstance();
        ads.init(this, activity, "native-unit", 1, false);
        int first = ads.showAd(0, 0, 320, 180, 2000, 3000);
        wait(3500);
        assertEquals(List.of("closed " + first + " true"), heard);
        wait(1000);
        int second = ads.showAd(0, 0, 320, 180, 60000, 3000);
        wait(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_info).getVisibility());
        ads.removeAd(second);
        wait(1000);
        int third = ads.showAd(0, 0, 320, 180, 2000, 3000);
        wait(3500);
        assertEquals(List.of("closed " + first + " true", "closed " + third + " true"), heard);
    }

    @Test
    public void aNativeAdWithNothingLoadedBeforeTheTimeoutTimesOut() {
        NativeAdViewManager ads = NativeAdViewManager.getInstance();
        ads.init(this, activity, "", 1, true);
        int id = ads.showAd(0, 0, 320, 180, 10000, 2000);
        wait(1500);
        assertTrue(heard.isEmpty());
        wait(1000);
        assertEquals(List.of("timeout " + id), heard);
        assertNull(activity.findViewById(R.id.btn_skip));
    }
}
