package com.galdemex.kkid;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.mellero.unity.ext.PapoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParentalControlTest {
    private final Game game = new Game();
    private PapoActivity activity;
    private KaleAppManager sdk;

    @Before
    public void enterGame() throws Exception {
        activity = game.play();
        sdk = KaleAppManager.getInstance();
    }

    @After
    public void stopTheBreakClock() {
        if (sdk.getParentSetting().getBreakTimer() != null) {
            sdk.getParentSetting().getBreakTimer().cancel();
        }
    }

    private ScreenTimeManager window(String wake, String sleep) {
        ScreenTimeManager setting = sdk.getParentSetting();
        setting.wakeRange = ScreenTimeManager.TimeWindow.Companion.getParser().parse(wake);
        setting.sleepRange = ScreenTimeManager.TimeWindow.Companion.getParser().parse(sleep);
        return setting;
    }

    private String pref(String key) {
        return activity.getSharedPreferences(activity.getPackageName(), 0).getString(key, null);
    }

    @Test
    public void reachingTheUsageLimitCoversTheGameWithACountedDownBreakUntilItIsOver() throws Exception {
        ScreenTimeManager setting = window("00:00", "23:59");
        setting.setUsageLimitMinutes(1);
        setting.setUsageSeconds(58);
        setting.updateState();
        Game.idle();
        assertNull(activity.findViewById(R.id.break_bg));

        setting.updateState();
        Game.idle();
        assertNotNull(activity.findViewById(R.id.break_bg));
        TextView tick = activity.findViewById(R.id.txt_tick);
        Game.await(() -> tick.getText().toString().matches("(10:00|09:5\\d)"));
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), 0).contains("parent-setting-rest-stamp"));

        setting.setBreakStart(new Date(System.currentTimeMillis() - 10 * 60 * 1000));
        setting.updateState();
        Game.idle();
        assertNull(activity.findViewById(R.id.break_bg));
        assertEquals(0, setting.getUsageSeconds());
    }

    @Test
    public void aBreakRunningWhenTheAppStoppedIsResumedFromTheRestStamp() throws Exception {
        long stamp = System.currentTimeMillis() - 60 * 1000;
        activity.getSharedPreferences(activity.getPackageName(), 0).edit().putString("parent-setting-key", "1")
                .putString("parent-setting-wake-time", "00:00").putString("parent-setting-sleep-time", "23:59")
                .putLong("parent-setting-rest-stamp", stamp).commit();
        sdk.showBreak();
        sdk.hideBreak();
        PapoActivity next = game.join(Robolectric.buildActivity(PapoActivity.class).setup().get());
        ScreenTimeManager setting = sdk.getParentSetting();
        setting.updateState();
        Game.idle();
        assertEquals(3, setting.getState());
        assertEquals(stamp, setting.getBreakStart().getTime());
        assertNotNull(next.findViewById(R.id.break_bg));
        assertNull(activity.findViewById(R.id.break_bg));
    }

    @Test
    public void aNewGameActivityStopsTheEarlierUsageClock() throws Exception {
        sdk.changeActivity(activity, game);
        ScreenTimeManager earlier = window("00:00", "23:59");
        earlier.configured = true;
        Game.await(() -> earlier.getUsageSeconds() > 0);
        game.join(Robolectric.buildActivity(PapoActivity.class).setup().get());
        int counted = earlier.getUsageSeconds();
        Thread.sleep(1500);
        assertEquals(counted, earlier.getUsageSeconds());
    }

    @Test
    public void theSleepOverlayCoversTheGameAtNightOnBothSidesOfMidnight() {
        ScreenTimeManager setting = window("00:00", "00:00");
        setting.configured = true;
        setting.updateState();
        Game.idle();
        assertNotNull(activity.findViewById(R.id.sleep_bg));
        assertTrue(((TextView) activity.findViewById(R.id.txt_tick)).getText().toString().matches("\\d\\d:\\d\\d"));

        window("00:00", "23:59").updateState();
        Game.idle();
        assertNull(activity.findViewById(R.id.sleep_bg));

        window("23:59", "23:59").updateState();
        Game.idle();
        assertNotNull(activity.findViewById(R.id.sleep_bg));
    }

    /** Solves the shown question as a parent would and presses the answer (or a wrong one). */
    private void answer(boolean right) {
        String[] q = ((TextView) activity.findViewById(R.id.q_txt)).getText().toString().split(" ");
        int a = Integer.parseInt(q[0]), b = Integer.parseInt(q[2]), c = Integer.parseInt(q[4]);
        int solution = (q[1].equals("×") ? a * b : a / b) + c;
        for (int i = 1; i <= 4; i++) {
            Button option = activity.findViewById(activity.getResources().getIdentifier("option" + i, "id", activity.getPackageName()));
            if (option.getText().toString().equals(String.valueOf(solution)) == right) {
                option.performClick();
                return;
            }
        }
        throw new AssertionError("no such option");
    }

    @Test
    public void theSettingsButtonOpensTheVerificationThenThePanelThatStoresTheChoices() {
        window("00:00", "23:59").configured = true;
        sdk.getParentSetting().setSleepRange("21:00");
        sdk.getParentSetting().updateState();
        sdk.showBreak();
        Game.idle();
        activity.findViewById(R.id.btn_setting).performClick();
        Game.idle();
        assertTrue(((TextView) activity.findViewById(R.id.q_txt)).getText().toString().matches("\\d+ [×÷] \\d+ \\+ \\d+ = "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close_verify).getVisibility());

        answer(false);
        assertNotNull(activity.findViewById(R.id.q_txt));
        answer(true);
        Game.idle();
        assertNull(activity.findViewById(R.id.q_txt));
        Spinner sleep = activity.findViewById(R.id.sleep_time);
        assertEquals("21:00", sleep.getSelectedItem());
        assertEquals(66, ((SeekBar) activity.findViewById(R.id.use_time_bar)).getProgress());

        sleep.setSelection(7);
        Game.idle();
        assertEquals("22:30", pref("parent-setting-sleep-time"));
        SeekBar rest = activity.findViewById(R.id.rest_time_bar);
        rest.setProgress(99);
        shadowOf(rest).getOnSeekBarChangeListener().onStopTrackingTouch(rest);
        assertEquals("30", pref("parent-setting-rest-time"));
        assertEquals(30, sdk.getParentSetting().breakMinutes);

        activity.findViewById(R.id.ps_back).performClick();
        assertNull(activity.findViewById(R.id.sleep_time));
    }

    @Test
    public void aGameVerificationCallsBackAndTheFirstSettingShowsOnceWithoutClose() {
        sdk.needParentVerify(game);
        Game.idle();
        answer(true);
        assertEquals("parentVerified", game.heard.get(game.heard.size() - 1));
        assertNull(activity.findViewById(R.id.sleep_time));

        sdk.showFirstSetting();
        Game.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.close_verify).getVisibility());
        answer(true);
        Game.idle();
        assertNotNull(activity.findViewById(R.id.sleep_time));
        activity.findViewById(R.id.ps_back).performClick();
        sdk.showFirstSetting();
        Game.idle();
        assertNull(activity.findViewById(R.id.q_txt));
    }

    @Test
    public void theWebPagesBridgeReadsAndWritesTheSameSettings() throws Exception {
        sdk.showUrl("/parent");
        Game.idle();
        WebViewController.JsBridge bridge = (WebViewController.JsBridge)
                shadowOf(sdk.getWebPage().webView).getJavascriptInterface("android");
        assertEquals("08:00", bridge.getWakeTime());
        bridge.saveSleepTime("20:30");
        assertEquals("20:30", bridge.getSleepTime());
        assertEquals("20:30", pref("parent-setting-sleep-time"));
        bridge.saveUseTime(15);
        assertEquals("15", bridge.getUseTime());
        assertFalse(sdk.getParentSetting().breakMinutes != Integer.parseInt(bridge.getRestTime()));
    }
}
