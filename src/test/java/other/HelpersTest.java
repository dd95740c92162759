/*
 * Calls helpers in the other package against local servers instead of the network. Each test gets
 * an HTTP server on a free loopback port. It adds an X-Shop header and answers 404 for /gone and
 * 200 for anything else. The CPS test also starts an HTTPS server with a freshly made key and
 * routes cps.shop.example to it through a CONNECT tunnel installed as the default proxy, then
 * restores the JVM defaults. The remaining tests drive RefreshAndCache through the event bus,
 * TimeExpired through shared preferences and TimeExpiredShouldReload through the paused main
 * looper.
 */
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

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import de.greenrobot.event.EventBus;

/** The helper calls that no screen reaches yet. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; base is built afterwards from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("X-Shop", "wbapp");
            int code = exchange.getRequestURI().getPath().equals("/gone") ? 404 : 200;
            // A length of -1 sends no body, so every reply is headers only.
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
        // the CPS server is this test's HTTPS server, reached through this test's tunnel as its proxy
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        // The key's certificate names cps.shop.example, so a client reaching that host through the
        // tunnel verifies it once this context's socket factory is the default.
        SSLContext tls = tls();
        HttpsServer cps = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cps.setHttpsConfigurator(new HttpsConfigurator(tls));
        cps.createContext("/app_index/index/", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        cps.start();
        // The HTTPS server listens only on a loopback port; the tunnel lets the code keep
        // cps.shop.example in its URL while the bytes go to that port.
        ServerSocket tunnel = tunnelTo(cps.getAddress().getPort());
        ProxySelector system = ProxySelector.getDefault();
        SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only that host is sent through the tunnel; every other URI, base included,
                // connects directly.
                return Collections.singletonList(!uri.getHost().equals("cps.shop.example") ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, tunnel.getLocalSocketAddress()));
            }

            // Connection failures are ignored, so a broken tunnel shows up as a failed request.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            WebView webView = new WebView(app);
            // Gives the WebView one history entry so copyBackForwardList has something to report.
            shadowOf(webView).pushEntryToHistory(base);
            // With no CPSAPI cookie on base, nothing is reported and null comes back, both for a
            // failed page and for the back-forward list overload.
            assertNull(CPS.checkCPSAPI(app, base + "gone", null, webView));
            assertNull(CPS.checkCPSAPI(app, base, webView.copyBackForwardList()));

            CookieManager.getInstance().setCookie(base, "other=1");
            // Some other cookie alone is not enough.
            assertNull(CPS.checkCPSAPI(app, base + "gone", null, webView));
            CookieManager.getInstance().setCookie(base, "CPSAPI=abc");
            // With the CPSAPI cookie set, the 404 is reported and described as status, then url;
            // the report is sent in the background, so its body is awaited for up to ten seconds.
            assertEquals("404 : " + base + "gone", CPS.checkCPSAPI(app, base + "gone", base, webView));
            String report = reports.poll(10, TimeUnit.SECONDS);
            assertTrue(report, report != null && report.contains("status_code=404") && report.contains("cpsapi=abc"));
            // Counts Volley's dispatcher threads after the first report, so the second report can
            // be shown to reuse them.
            long dispatchers = networkDispatchers();

            // The list overload returns the URL it reported, and its body carries the phone number
            // and web stack fields.
            assertEquals(base, CPS.checkCPSAPI(app, base, webView.copyBackForwardList()));
            report = reports.poll(10, TimeUnit.SECONDS);
            assertTrue(report, report != null && report.contains("mobile_no=") && report.contains("webStack="));
            // the reports share one queue and its threads
            assertEquals(dispatchers, networkDispatchers());
        } finally {
            // Restored in finally so that a failed assertion does not leave the JVM-wide proxy and
            // TLS defaults pointing at stopped servers.
            ProxySelector.setDefault(system);
            HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
            tunnel.close();
            cps.stop(0);
        }
    }

    private static long networkDispatchers() {
        // NetworkDispatcher is a Thread subclass, so live dispatchers can be counted among all
        // threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** A key and certificate for cps.shop.example, made by keytool, that this context also trusts. */
    private static SSLContext tls() throws Exception {
        File store = new File("target/cps-test.p12");
        // Deleting first makes keytool create a new store instead of failing on an alias that
        // already exists.
        store.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", "secret", "-alias", "cps", "-keyalg", "RSA",
                "-dname", "CN=cps.shop.example", "-ext", "SAN=dns:cps.shop.example")
                .inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store also serves as the trust store, so the self-signed certificate is its own
        // trust anchor.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /** A proxy that answers each CONNECT by piping its connection to the given port. */
    private static ServerSocket tunnelTo(int port) throws IOException {
        // Bound to loopback on a free port; closing this socket makes accept throw, which ends the
        // thread.
        ServerSocket tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    Socket target = new Socket(InetAddress.getLoopbackAddress(), port);
                    InputStream in = client.getInputStream();
                    // Reads the CONNECT request byte by byte until the blank line that ends its
                    // headers. ends counts how many bytes of CR LF CR LF have matched in a row and
                    // drops to 0 on a mismatch. For example, after "...\r\n\r" it is 3, and the
                    // final LF makes it 4; end of stream also stops the loop.
                    for (int ends = 0, b = 0; ends != 4 && b != -1; ) {
                        b = in.read();
                        ends = b == "\r\n\r\n".charAt(ends) ? ends + 1 : 0;
                    }
                    // Only after this reply does the client start its TLS handshake, which the two
                    // pipes then carry in each direction.
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
                    pipe(in, target.getOutputStream());
                    pipe(target.getInputStream(), client.getOutputStream());
                }
            } catch (IOException closed) {
            }
        }).start();
        return tunnel;
    }

    private static void pipe(InputStream from, OutputStream to) {
        new Thread(() -> {
            try {
                // Closing the far side when one direction ends passes the end of stream on; errors
                // from closed sockets end the thread quietly.
                from.transferTo(to);
                to.close();
            } catch (IOException closed) {
            }
        }).start();
    }

    @Test
    public void getResponseHeaderListsTheAnswersHeaders() throws Exception {
        // The JDK server sends header names with only their first letter capitalised, hence
        // X-shop; getResponseHeader writes each header as name:value.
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
            // refresh reloads in LOAD_DEFAULT so the page comes from the network, and that mode
            // holds until a PageLoadFinished event for this same WebView restores the cache-first
            // mode.
            refreshAndCache.refresh();
            assertEquals(1, shadowOf(webView).getReloadInvocations());
            assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());

            // An event for another WebView is ignored.
            EventBus.getDefault().post(new EventMessage.PageLoadFinished(new WebView(app), "x"));
            assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
            EventBus.getDefault().post(new EventMessage.PageLoadFinished(webView, "x"));
            assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());
        } finally {
            // Unregistering in finally keeps the default EventBus from holding this subscriber
            // after the test.
            refreshAndCache.unRegister();
        }
    }

    @Test
    public void timeExpiredCountsFromItsLastReset() {
        // A key with no stored time counts as expired.
        TimeExpired expired = new TimeExpired(app, "home");
        assertTrue(expired.isExpired());
        expired.reset();
        assertFalse(expired.isExpired());
        // The time is kept under expired_cache_ plus the key; writing one two hours back makes it
        // expired again, so its limit lies under two hours.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("expired_cache_home", System.currentTimeMillis() - 2 * 3600000).commit();
        assertTrue(expired.isExpired());
    }

    @Test
    public void timeExpiredShouldReloadRaisesItsFlagOnceTheLimitHasPassed() {
        TimeExpiredShouldReload reload = new TimeExpiredShouldReload();
        reload.setTimeLimit(1000);
        reload.countDown();
        // The paused main looper runs the countdown only as the clock is advanced: 999 ms leaves
        // it pending, and the next 1 ms reaches 1000 and raises the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(reload.getFlag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(reload.getFlag());

        reload.reset();
        assertFalse(reload.getFlag());
        reload.countDown();
        // A reset right after countDown cancels the pending step, so even 2000 ms later the flag
        // stays down.
        reload.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(reload.getFlag());
    }
}
