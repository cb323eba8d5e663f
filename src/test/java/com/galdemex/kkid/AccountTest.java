package com.galdemex.kkid;

import android.widget.CheckBox;

import com.mellero.unity.ext.PapoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Game game = new Game();
    private final List<UserStatus> statuses = new ArrayList<>();
    private PapoActivity activity;
    private KaleAppManager sdk;

    @Before
    public void enterGame() throws Exception {
        activity = game.play();
        sdk = KaleAppManager.getInstance();
        sdk.addUserStatusListener((oldStatus, newStatus) -> statuses.add(newStatus));
    }

    /** Signs in with Huawei ID through the login options dialog, as a user would. */
    static void huaweiLogin(PapoActivity activity) throws Exception {
        KaleAppManager.getInstance().showUC();
        Game.idle();
        ((CheckBox) activity.findViewById(R.id.login_options_ck)).setChecked(true);
        activity.findViewById(R.id.login_via_huawei_btn).performClick();
        Game.await(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void huaweiLoginSavesTheAccountAndAnswersTheGamesQueries() throws Exception {
        List<String> loggedIn = new ArrayList<>();
        sdk.tryLogin(() -> loggedIn.add("logined"));
        Game.idle();
        activity.findViewById(R.id.login_via_huawei_btn).performClick();
        assertEquals("您必须同意隐私政策、用户协议和儿童隐私保护声明", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.findViewById(R.id.login_options_ck));

        ((CheckBox) activity.findViewById(R.id.login_options_ck)).setChecked(true);
        activity.findViewById(R.id.login_via_huawei_btn).performClick();
        assertNull(activity.findViewById(R.id.login_options_ck));
        assertNotNull(sdk.getThirdPartyLogin().loadingView.getParent());
        Game.await(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
        Game.await(() -> game.heard.size() > 1);
        assertEquals(List.of("logined"), loggedIn);

        assertNull(sdk.getThirdPartyLogin().loadingView.getParent());
        assertTrue(new File(activity.getFilesDir(), ".kaleid").exists());
        assertEquals(UserStatus.LOGINED, statuses.get(0));
        assertTrue(sdk.needLogin());
        JSONObject token = new JSONObject(sdk.getToken());
        assertEquals("101", token.getString("gid"));
        assertTrue(token.getString("data").length() > 20);
        assertEquals("1-1-LearnPlay;huawei", sdk.getUserInfo());
        JSONObject svip = new JSONObject(sdk.getKaleID().getSVIPInfo());
        assertTrue(svip.getBoolean("logined"));
        assertFalse(svip.getBoolean("vip"));
        assertTrue(svip.getString("nick").startsWith("user"));
        assertEquals(SvipState.EXPIRED.ordinal(), sdk.getKaleID().getStatus());
        assertTrue(new JSONObject(sdk.getDeviceID()).has("oaid"));
    }

    @Test
    public void phoneLoginOpensTheWebLoginWhoseBridgeSavesTheAccountAndLogsOut() throws Exception {
        List<String> loggedIn = new ArrayList<>();
        sdk.tryLogin(() -> loggedIn.add("logined"));
        Game.idle();
        activity.findViewById(R.id.login_by_phone_btn).performClick();
        assertNull(sdk.getWebPage());
        ((CheckBox) activity.findViewById(R.id.login_options_ck)).setChecked(true);
        activity.findViewById(R.id.login_by_phone_btn).performClick();
        Game.idle();
        assertEquals(Game.server.url() + "/papo/login", shadowOf(sdk.getWebPage().webView).getLastLoadedUrl());

        JSONObject account = post("/login", "gid=101&cid=1&t=3&hwid=phone-13800000000");
        WebViewController.JsBridge bridge = (WebViewController.JsBridge)
                shadowOf(sdk.getWebPage().webView).getJavascriptInterface("android");
        bridge.sendToken(account.getString("data"), account.getString("id"), account.getString("key"));
        game.heard.clear();
        bridge.onLogined();
        assertEquals(List.of("logined"), loggedIn);
        Game.await(() -> game.heard.contains("svipInfoChanged"));
        assertTrue(new JSONObject(sdk.getKaleID().getSVIPInfo()).getString("nick").startsWith("user"));
        assertEquals(UserStatus.LOGINED, statuses.get(statuses.size() - 1));

        bridge.sendToken("", "", "");
        assertEquals(UserStatus.NOT_LOGINED, statuses.get(statuses.size() - 1));
        assertFalse(new File(activity.getFilesDir(), ".kaleid").exists());
    }

    @Test
    public void aSavedAccountIsReadBackAtStartAndConfirmedOrRefusedByCheck() throws Exception {
        huaweiLogin(activity);
        restart();
        assertEquals(UserStatus.LOGINED, statuses.get(0));
        assertTrue(new JSONObject(sdk.getKaleID().getSVIPInfo()).getString("nick").startsWith("user"));

        ReflectionHelpers.setStaticField(android.os.Build.class, "DISPLAY", "after-a-system-update");
        restart();
        assertEquals(UserStatus.NOT_LOGINED, statuses.get(0));
        assertFalse(sdk.getKaleID().isLogin());

        sdk.saveData("forged-token", "100000", "0123456789abcdef0123456789abcdef");
        restart();
        assertEquals(UserStatus.NOT_LOGINED, statuses.get(0));
        assertFalse(sdk.getKaleID().isLogin());
        assertFalse(sdk.needLogin());
        Game.idle();
        assertNotNull(game.activity.findViewById(R.id.login_options_ck));
    }

    private void restart() throws Exception {
        Game.newProcess();
        statuses.clear();
        sdk = KaleAppManager.getInstance();
        sdk.addUserStatusListener((oldStatus, newStatus) -> statuses.add(newStatus));
        game.start();
        Game.await(() -> !statuses.isEmpty());
        game.enterGame();
    }

    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Game.server.url() + "/kaleid" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
