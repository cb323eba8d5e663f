package com.galdemex.kkid;

import android.webkit.WebView;

import com.galdemex.store.IStoreListener;
import com.mellero.android.ppay.Manager;
import com.mellero.unity.ext.PapoActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SvipTest {
    private final Game game = new Game();
    private PapoActivity activity;
    private KaleAppManager sdk;

    /** A store that a test marks paid: every purchase goes through. */
    static class PaidStore extends Manager {
        @Override
        public void buyWithInfo(String pid, String payload) {
            for (IStoreListener listener : listeners) {
                listener.onPurchased(pid);
            }
        }
    }

    @Before
    public void enterGame() throws Exception {
        game.launch().findViewById(R.id.btn_privacy_yes).performClick();
        sdk = KaleAppManager.getInstance();
        sdk.onSVIPProductInfoLoaded(new ArrayList<>(List.of("svip.year")), 1);
    }

    private WebView page() {
        return sdk.getSvipPanel().getWebView();
    }

    private void buy(String pid) throws Exception {
        ((SvipPage.Bridge) shadowOf(page()).getJavascriptInterface("svip")).buy(pid);
    }

    private void awaitPage(String script) throws Exception {
        Game.await(() -> script.equals(shadowOf(page()).getLastEvaluatedJavascript()));
    }

    @Test
    public void showSvipOpensTheAccountSitesPageWithTheListedProducts() throws Exception {
        activity = game.enterGame();
        sdk.onSVIPProductInfoLoaded(new ArrayList<>(List.of("svip.month")), 0);
        sdk.showSVIP();
        Game.idle();
        assertEquals(activity.getWindow().getDecorView().findViewById(android.R.id.content), page().getParent());
        assertEquals(Game.server.url() + "/papo/svip", shadowOf(page()).getLastLoadedUrl());
        shadowOf(page()).getWebViewClient().onPageFinished(page(), shadowOf(page()).getLastLoadedUrl());
        Game.idle();
        assertEquals("onProductsListed([{\"pid\":\"svip.year\",\"type\":1},{\"pid\":\"svip.month\",\"type\":0}])",
                shadowOf(page()).getLastEvaluatedJavascript());
    }

    @Test
    public void aPurchaseTheStoreRefusesReachesThePage() throws Exception {
        activity = game.enterGame();
        AccountTest.huaweiLogin(activity);
        buy("svip.month");
        awaitPage("onPurchased(false)");
        assertEquals("unpaid: svip.month", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidOrderThatTheServerRefusesIsTriedOnTheScheduleThenGivenUp() throws Exception {
        sdk.store = new PaidStore();
        activity = game.enterGame();
        AccountTest.huaweiLogin(activity);
        long start = System.currentTimeMillis();
        buy("svip.month");
        awaitPage("onPurchased(false)");
        assertTrue(System.currentTimeMillis() - start >= 18000);
        assertEquals(SvipState.EXPIRED.ordinal(), sdk.getKaleID().getStatus());
    }

    @Test
    public void anOrderThatTheServerAcceptsMakesTheSvipNormalAndTellsTheGame() throws Exception {
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/kaleid/", exchange -> {
            String answer = exchange.getRequestURI().getPath().endsWith("/preorder") ? "{\"code\":0,\"order\":\"o-1\"}"
                    : "{\"code\":0,\"nick\":\"n\",\"avatar\":\"a\",\"svip\":{\"expire\":4102444800,\"expired\":false,\"sub\":true}}";
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        own.start();
        sdk.store = new PaidStore();
        game.enterGame();
        activity = game.join(Robolectric.buildActivity(PapoActivity.class).setup().get());
        KaleAppManager.server = "http://127.0.0.1:" + own.getAddress().getPort();
        sdk.saveData("token", "7", "0123456789abcdef0123456789abcdef");
        game.heard.clear();
        buy("svip.year");
        awaitPage("onPurchased(true)");
        own.stop(0);
        assertEquals(SvipState.NORMAL.ordinal(), sdk.getKaleID().getStatus());
        assertTrue(game.heard.contains("svipInfoChanged"));
    }

    @Test
    public void theRetrySchedulerWaitsThreeFiveAndTenSecondsThenGivesUp() throws Exception {
        List<String> calls = new ArrayList<>();
        RetryScheduler[] scheduler = new RetryScheduler[1];
        scheduler[0] = new RetryScheduler(new RetryListener() {
            @Override
            public void onRetry() {
                calls.add("retry after " + scheduler[0].getCurrentDelay());
            }

            @Override
            public void onGiveUp() {
                calls.add("give up");
            }
        }, new LinkedList<>(List.of(3, 5, 10)));
        scheduler[0].start();
        Game.await(() -> calls.size() == 1);
        for (int i = 0; i < 3; i++) {
            scheduler[0].advance();
        }
        assertEquals(List.of("retry after 3", "retry after 5", "retry after 10", "give up"), calls);
    }
}
