package com.galdemex.kkid;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.mellero.unity.ext.PapoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test (outside the default run): starts the app under Robolectric against the account
 * server stand-in and does the Unity game's part, printing what each step shows. README: start.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    @Config(qualifiers = "zh")
    public void start() throws Exception {
        Game game = new Game();
        KaleLauncherActivity launcher = game.launch();
        System.out.println("1. account server stand-in at " + Game.server.url() + "/kaleid");
        System.out.println("2. launcher shows the privacy popup: \""
                + ((TextView) launcher.findViewById(R.id.privacy_title)).getText() + "\", page "
                + shadowOf((WebView) launcher.findViewById(R.id.privacy_contentweb)).getLastLoadedUrl());

        launcher.findViewById(R.id.btn_privacy_yes).performClick();
        System.out.println("3. accepted: consent stored = "
                + launcher.getSharedPreferences(launcher.getPackageName(), 0).getInt("kaid_privacy", 0)
                + ", launcher finishing = " + launcher.isFinishing()
                + ", started " + shadowOf(launcher).peekNextStartedActivity().getAction());

        PapoActivity activity = game.enterGame();
        System.out.println("4. " + activity.getClass().getSimpleName() + " joined with changeActivity(activity, remoteClient): "
                + "night from " + KaleAppManager.getInstance().getParentSetting().sleepRange.formatHourMinute()
                + " to " + KaleAppManager.getInstance().getParentSetting().wakeRange.formatHourMinute()
                + ", store " + KaleAppManager.getInstance().getStore().getClass().getName());

        KaleAppManager.getInstance().showFirstSetting();
        Game.idle();
        StringBuilder options = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            options.append(' ').append(((Button) activity.findViewById(activity.getResources()
                    .getIdentifier("option" + i, "id", activity.getPackageName()))).getText());
        }
        System.out.println("5. showFirstSetting(): parent verification \""
                + ((TextView) activity.findViewById(R.id.q_txt)).getText() + "\" answers" + options
                + ", close button " + (activity.findViewById(R.id.close_verify).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        Game.await(() -> !game.heard.isEmpty());
        System.out.println("6. the game heard: " + game.heard + "; user status: "
                + (KaleAppManager.getInstance().getKaleID().isLogin() ? "logged in" : "not logged in"));
    }
}
