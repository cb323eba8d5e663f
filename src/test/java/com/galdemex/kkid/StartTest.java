package com.galdemex.kkid;

import android.view.View;
import android.widget.TextView;

import com.mellero.unity.ext.PapoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Game game = new Game();

    @Test
    @Config(qualifiers = "zh")
    public void acceptingThePrivacyPopupStoresConsentAndStartsTheGame() throws Exception {
        KaleLauncherActivity launcher = game.launch();
        TextView title = launcher.findViewById(R.id.privacy_title);
        assertEquals("LearnPlay隐私政策", title.getText().toString());
        assertTrue(shadowOf((android.webkit.WebView) launcher.findViewById(R.id.privacy_contentweb))
                .getLastLoadedUrl().startsWith("file:///android_asset/app_privacy_20220728.html#app=LearnPlay"));
        assertNull(shadowOf(launcher).getNextStartedActivity());

        launcher.findViewById(R.id.btn_privacy_yes).performClick();

        assertEquals(1, launcher.getSharedPreferences(launcher.getPackageName(), 0).getInt("kaid_privacy", 0));
        assertTrue(launcher.isFinishing());
        PapoActivity activity = game.enterGame();
        assertEquals("com.mellero.apps.learnplay.game", activity.getIntent().getAction());
    }

    @Test
    public void aSecondStartSkipsThePopup() throws Exception {
        game.launch().findViewById(R.id.btn_privacy_yes).performClick();
        KaleLauncherActivity second = game.launch();
        assertNull(second.findViewById(R.id.privacy_title));
        assertTrue(second.isFinishing());
        assertNotNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("removal")
    public void decliningFinishesTheLauncher() throws Exception {
        KaleLauncherActivity launcher = game.launch();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            launcher.findViewById(R.id.btn_privacy_no).performClick();
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
