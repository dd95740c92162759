/*
 * Robolectric tests that open WebViewActivity through an intent carrying a URL and a title, then
 * check the shadowed web view, its client and the activity's views. The tests cover four areas:
 * the first load, the retry layout on load errors, Back, and the consult menu. A site page is
 * expected to get a UrlCache entry and a ten-minute cache window that switches the web view's
 * cache mode. An NTActivity opened the same way is expected to show an empty options menu.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.calvera.wbapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import customView.ContentWebView;
import data.CacheTimes;
import data.UrlCache;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The two constants use different hosts: only SITE_PAGE is expected to get a cache entry and
     * have its link loads overridden.
     */
    private static final String GOODS = "http://m.watchshop.example/goods/1.html";
    private static final String SITE_PAGE = "http://m.shop.example/goods/2.html";

    /**
     * setup() runs create, start and resume, so the first load has already happened when the
     * activity is returned; the type parameter lets the subclass NTActivity open the same way.
     */
    private static <T extends WebViewActivity> T open(Class<T> type, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(WebViewActivity.AP_URL, url).putExtra(WebViewActivity.AP_TITLE, "商品");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void loadsTheUrlWithItsTitleAndRetriesWhenThePageFails() {
        WebViewActivity activity = open(WebViewActivity.class, GOODS);
        ContentWebView webView = activity.mWebView;
        assertEquals(GOODS, shadowOf(webView).getLastLoadedUrl());
        assertEquals("商品", activity.getActionBar().getTitle());
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
        // GOODS gets no cache entry, unlike SITE_PAGE in the cache test.
        assertNull(UrlCache.getAUrlCache(activity, GOODS));

        View retry = activity.findViewById(R.id.refresh_layout);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An error for a URL other than the page's own, here the image, must keep the retry layout
        // hidden; only an error for GOODS itself shows it.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "image", GOODS + ".png");
        assertEquals(View.GONE, retry.getVisibility());
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "page", GOODS);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Loading about:blank first makes the later last-URL check prove that the retry button
        // reloaded GOODS.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.btn).performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(GOODS, shadowOf(webView).getLastLoadedUrl());

        // a timeout, then back to an earlier page
        activity.refreshRunnable.run();
        assertEquals(View.VISIBLE, retry.getVisibility());
        // With history available, Back is expected to call goBack once, hide the retry layout and
        // show swipe_refresh again.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.swipe_refresh).getVisibility());
    }

    @Test
    public void consultRunsTheChatScriptAndNtShowsNoMenu() {
        WebViewActivity activity = open(WebViewActivity.class, GOODS);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.findItem(R.id.action_consult)).click();
        assertTrue(shadowOf(activity.mWebView).getLastLoadedUrl().startsWith("javascript:NTKF.im_openInPageChat("));

        NTActivity nt = open(NTActivity.class, "http://download.ntalker.com/chat");
        RoboMenu ntMenu = new RoboMenu(nt);
        nt.onCreateOptionsMenu(ntMenu);
        assertEquals(0, ntMenu.size());
    }

    @Test
    public void sitePagesAndLinksGoThroughATenMinuteCache() throws Exception {
        WebViewActivity activity = open(WebViewActivity.class, SITE_PAGE);
        ContentWebView webView = activity.mWebView;
        assertEquals(SITE_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
        // Waits for the cache write started by the first load before UrlCache is read.
        CacheTimes.awaitWrites();
        assertEquals(SITE_PAGE, UrlCache.getAUrlCache(activity, SITE_PAGE).url);

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // At 9 minutes the entry is inside the ten-minute window, so the link is overridden and
        // served with LOAD_CACHE_ELSE_NETWORK.
        CacheTimes.age(activity, SITE_PAGE, 9 * 60 * 1000);
        assertTrue(client.shouldOverrideUrlLoading(webView, SITE_PAGE));
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, webView.getSettings().getCacheMode());

        // At 11 minutes the window has passed: SITE_PAGE is loaded again with LOAD_DEFAULT, and
        // the about:blank reset shows that load happened.
        CacheTimes.age(activity, SITE_PAGE, 11 * 60 * 1000);
        webView.loadUrl("about:blank");
        assertTrue(client.shouldOverrideUrlLoading(webView, SITE_PAGE));
        assertEquals(SITE_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());

        // A GOODS link returns false, leaving its loading to the web view.
        assertFalse(client.shouldOverrideUrlLoading(webView, GOODS));
    }
}
