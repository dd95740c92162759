package other;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/** The helper calls that no screen reaches yet. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("X-Shop", "wbapp");
            int code = exchange.getRequestURI().getPath().equals("/gone") ? 404 : 200;
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void checkCpsApiReportsAPageWithTheCpsCookie() throws Exception {
        // the CPS server's host is this test's server, as its proxy
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        server.createContext("/app_index/index/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(server.getAddress()));
        try {
            WebView webView = new WebView(app);
            shadowOf(webView).pushEntryToHistory(base);
            assertNull(CPS.checkCPSAPI(app, base + "gone", null, webView));
            assertNull(CPS.checkCPSAPI(app, base, webView.copyBackForwardList()));

            CookieManager.getInstance().setCookie(base, "other=1");
            assertNull(CPS.checkCPSAPI(app, base + "gone", null, webView));
            CookieManager.getInstance().setCookie(base, "CPSAPI=abc");
            assertEquals("404 : " + base + "gone", CPS.checkCPSAPI(app, base + "gone", base, webView));
            String report = reports.poll(10, TimeUnit.SECONDS);
            assertTrue(report, report != null && report.contains("status_code=404") && report.contains("cpsapi=abc"));

            assertEquals(base, CPS.checkCPSAPI(app, base, webView.copyBackForwardList()));
            report = reports.poll(10, TimeUnit.SECONDS);
            assertTrue(report, report != null && report.contains("mobile_no=") && report.contains("webStack="));
        } finally {
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void getResponseHeaderListsTheAnswersHeaders() throws Exception {
        String header = Cherry.getResponseHeader(base);
        assertTrue(header, header.contains("HTTP/1.1 200 OK"));
        assertTrue(header, header.contains("X-shop:wbapp"));
    }

    @Test
    public void refreshLoadsFromTheNetworkUntilItsPageHasLoaded() {
        WebView webView = new WebView(app);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        RefreshAndCache refreshAndCache = new RefreshAndCache(webView);
        refreshAndCache.register();
        try {
            refreshAndCache.refresh();
            assertEquals(1, shadowOf(webView).getReloadInvocations());
            assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());

            EventBus.getDefault().post(new EventMessage.PageLoadFinished(new WebView(app), "x"));
            assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
            EventBus.getDefault().post(new EventMessage.PageLoadFinished(webView, "x"));
            assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
        } finally {
            refreshAndCache.unRegister();
        }
    }

    @Test
    public void timeExpiredCountsFromItsLastReset() {
        TimeExpired expired = new TimeExpired(app, "home");
        assertTrue(expired.isExpired());
        expired.reset();
        assertFalse(expired.isExpired());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("expired_cache_home", System.currentTimeMillis() - 2 * 3600000).commit();
        assertTrue(expired.isExpired());
    }

    @Test
    public void timeExpiredShouldReloadRaisesItsFlagOnceTheLimitHasPassed() {
        TimeExpiredShouldReload reload = new TimeExpiredShouldReload();
        reload.setTimeLimit(1000);
        reload.countDown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(reload.getFlag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(reload.getFlag());

        reload.reset();
        assertFalse(reload.getFlag());
        reload.countDown();
        reload.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(reload.getFlag());
    }
}
