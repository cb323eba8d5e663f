package com.galdemex.kkid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.mellero.unity.ext.PapoActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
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
public class WebTest {
    private final Game game = new Game();
    private final List<Uri[]> picked = new ArrayList<>();
    private final ValueCallback<Uri[]> pageCallback = picked::add;
    private PapoActivity activity;
    private KaleAppManager sdk;

    @Before
    public void enterGame() throws Exception {
        activity = game.play();
        sdk = KaleAppManager.getInstance();
        sdk.setUseHwLogin(false);
    }

    private WebView userCentre() {
        sdk.showUC();
        Game.idle();
        return sdk.getWebPage().webView;
    }

    @Test
    public void theUserCentreOpensOverTheGameWithABridgeThatAnswersFromTheSdk() throws Exception {
        WebView page = userCentre();
        assertEquals(Game.server.url() + "/papo", shadowOf(page).getLastLoadedUrl());
        assertNotNull(page.getParent());
        WebViewController.JsBridge bridge = (WebViewController.JsBridge) shadowOf(page).getJavascriptInterface("android");
        bridge.trace("hello");
        bridge.logEvent("uc_open");
        bridge.logEventWithProperty("uc_tab", "index", 2);
        assertEquals("1", bridge.getChannelID());
        assertEquals("101", bridge.getGameID());
        assertTrue(new JSONObject(bridge.encrypt("{\"pid\":\"x\"}")).getString("data").contains("\"pid\":\"x\""));
        assertTrue(new JSONObject(bridge.getDeviceID()).has("oaid"));
        assertEquals("0-1-LearnPlay;huawei", bridge.getUserInfo());

        bridge.quit();
        Game.idle();
        assertNull(page.getParent());
        bridge.quitApp();
        Game.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksToItsOwnHostStayInThePageOthersOpenOutside() {
        WebViewClient client = shadowOf(userCentre()).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(sdk.getWebPage().webView, Game.server.url() + "/papo/vip"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(sdk.getWebPage().webView, "https://example.org/help"));
        assertEquals(Uri.parse("https://example.org/help"), shadowOf(activity).getNextStartedActivity().getData());

        assertTrue(client.shouldOverrideUrlLoading(sdk.getWebPage().webView, "mailto:help@example.org"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@example.org"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        assertTrue(client.shouldOverrideUrlLoading(sdk.getWebPage().webView, "mailto:help@example.org"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theBackKeyGoesBackInThePageAndAtItsStartClosesIt() {
        WebView page = userCentre();
        shadowOf(page).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNotNull(page.getParent());
        shadowOf(page).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(page.getParent());
        assertFalse(sdk.getWebPage().visible);
    }

    private void pick(Activity host, Intent data) {
        Intent request = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals("image/*", request.getType());
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, data);
        Game.idle();
    }

    @Test
    public void anImagePickedInAFragmentActivityReachesThePageAndACancelledOneAnswersNothing() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        sdk.changeActivity(host, game);
        sdk.getParentSetting().getUsageTimer().cancel();
        WebView page = userCentre();
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, pageCallback, null);
        Game.idle();
        pick(host, null);
        assertEquals(1, picked.size());
        assertNull(picked.get(0));
        assertNull(sdk.getWebPage().chromeClient.fileCallback);
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, pageCallback, null);
        pick(host, new Intent().setData(Uri.parse("content://media/images/1")));
        assertEquals(2, picked.size());
        assertEquals(Uri.parse("content://media/images/1"), picked.get(1)[0]);
    }

    @Test
    public void anImagePickedInTheGamesActivityReachesThePageOnce() {
        WebView page = userCentre();
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, pageCallback, null);
        Game.idle();
        pick(activity, null);
        assertEquals(1, picked.size());
        assertNull(picked.get(0));
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, pageCallback, null);
        Game.idle();
        Intent image = new Intent().setData(Uri.parse("content://media/images/2"));
        pick(activity, image);
        pick(activity, image);
        assertEquals(2, picked.size());
        assertEquals(Uri.parse("content://media/images/2"), picked.get(1)[0]);
    }

    @Test
    public void anInternalWebPopupShowsThePageWithTheAppNameAndCloses() throws Exception {
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            byte[] out = "<p>Welcome to <span id=\"appName\"></span> the app</p>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/privacy.html") ? 200 : 404, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        pages.start();
        String site = "http://127.0.0.1:" + pages.getAddress().getPort();

        sdk.showInternalWeb(site + "/missing.html");
        Game.idle();
        sdk.getInternalWeb().loadThread.join();
        Game.idle();
        assertNull(shadowOf(sdk.getInternalWeb().webView).getLastLoadData());
        View close = activity.findViewById(R.id.web_close);
        close.performClick();
        assertNull(activity.findViewById(R.id.web_close));

        sdk.showInternalWeb(site + "/privacy.html");
        Game.idle();
        sdk.getInternalWeb().loadThread.join();
        Game.idle();
        pages.stop(0);
        String html = new String(Base64.decode(shadowOf(sdk.getInternalWeb().webView).getLastLoadData().data, 0),
                StandardCharsets.UTF_8);
        assertEquals("<p>Welcome to <span id=\"appName\">\u201CLearnPlay\u201D,</span> the app</p>", html);
        activity.findViewById(R.id.web_close).performClick();
        assertNull(activity.findViewById(R.id.web_close));
    }
}
