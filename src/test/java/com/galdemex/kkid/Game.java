package com.galdemex.kkid;

import android.app.Activity;
import android.content.Intent;

import com.galdemex.server.AccountServer;
import com.mellero.unity.ext.PapoActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper playing the Unity game's part: starts the app through its launcher against the
 * account server stand-in, and joins the game activity to the SDK as the game does.
 */
public class Game implements IRemoteClient {
    public static AccountServer server;
    public final List<String> heard = new ArrayList<>();
    public KaleLauncherActivity launcher;
    public PapoActivity activity;

    @Override
    public void onParentVerified() {
        heard.add("parentVerified");
    }

    @Override
    public void onSVIPInfoChanged() {
        heard.add("svipInfoChanged");
    }

    @Override
    public void onSVIPProductInfoLoaded(List<String> pids, int type) {
        heard.add("products" + type);
    }

    /** A fresh SDK pointed at the stand-in server, as on a new process start. */
    public static void newProcess() throws Exception {
        java.lang.reflect.Field instance = KaleAppManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (server == null) {
            server = AccountServer.start(0);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("kale_server", server.url());
    }

    /** Starts the launcher; returns it with whatever it shows. */
    public KaleLauncherActivity launch() throws Exception {
        newProcess();
        return start();
    }

    /** Starts the launcher in this process. */
    public KaleLauncherActivity start() {
        launcher = Robolectric.buildActivity(KaleLauncherActivity.class).setup().get();
        idle();
        return launcher;
    }

    /** Starts the app, accepts the privacy popup and enters the game. */
    public PapoActivity play() throws Exception {
        launch().findViewById(R.id.btn_privacy_yes).performClick();
        return enterGame();
    }

    /** Follows the launcher's .game intent into PapoActivity and makes the game's first call. */
    public PapoActivity enterGame() {
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return join(Robolectric.buildActivity(PapoActivity.class, intent).setup().get());
    }

    /** Joins a game activity to the SDK, as the game does for each new one. */
    public PapoActivity join(PapoActivity next) {
        activity = next;
        KaleAppManager.getInstance().changeActivity(activity, this);
        KaleAppManager.getInstance().getParentSetting().getUsageTimer().cancel();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits (idling the main looper) until the condition holds, at most 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
