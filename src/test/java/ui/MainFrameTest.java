/*
 * Tests MainFrame's four bottom tabs under Robolectric. start launches MainFrame with a tab extra,
 * and select clicks a bottom tab and runs the main looper. web, loaded and client reach the
 * WebView in the static tabFragments slot, the URL it last loaded, and its WebViewClient. A tab's
 * slot stays null until that tab is first selected. The tests cover tab looks, reloading and
 * blanking of the cart and me tabs, link routing, back, the options menu, hourly cache expiry and
 * the device token given to the me page.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvera.wbapp.R;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import data.CacheTimes;
import data.UrlCache;

@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {
    private static final long HOUR = 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    private static ActivityController<MainFrame> start(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainFrame.class);
        return Robolectric.buildActivity(MainFrame.class, intent.putExtra("tab", tab)).setup();
    }

    private static void select(MainFrame mainFrame, int tab) {
        // Clicks the tab view itself so the bottom bar's own listener makes the switch; idling
        // then runs any work the switch posted.
        mainFrame.bottomTabsView.getChildAt(tab).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static WebView web(int tab) {
        return MainFrame.tabFragments[tab].mWebView;
    }

    private static String loaded(int tab) {
        return shadowOf(web(tab)).getLastLoadedUrl();
    }

    private static WebFragment.MyWebViewClient client(int tab) {
        return (WebFragment.MyWebViewClient) shadowOf(web(tab)).getWebViewClient();
    }

    /** Each tab's title, and the selected tab alone in red with its selected icon. */
    private static void assertTabs(MainFrame mainFrame, int selected) {
        // Each tab view holds its icon as child 0 and its title as child 1; icons[i][0] is the
        // selected icon and icons[i][1] the unselected one.
        int[] titles = {R.string.tab_home, R.string.tab_watchselect, R.string.tab_shopcart, R.string.tab_me};
        int[][] icons = {{R.drawable.icon_homepage, R.drawable.icon_homepage_u},
                {R.drawable.icon_watchselect, R.drawable.icon_watchselect_u},
                {R.drawable.icon_shopcart, R.drawable.icon_shopcart_u},
                {R.drawable.icon_me, R.drawable.icon_me_u}};
        for (int i = 0; i != 4; i++) {
            ViewGroup tab = (ViewGroup) mainFrame.bottomTabsView.getChildAt(i);
            TextView text = (TextView) tab.getChildAt(1);
            assertEquals(mainFrame.getString(titles[i]), text.getText().toString());
            int color = i == selected ? R.color.red_main : R.color.text_grey;
            assertEquals(mainFrame.getResources().getColor(color), text.getCurrentTextColor());
            assertEquals(icons[i][i == selected ? 0 : 1],
                    shadowOf(((ImageView) tab.getChildAt(0)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tabsFollowTheSelectionAndAreMadeWhenFirstSelected() {
        MainFrame mainFrame = start(0).get();
        assertTabs(mainFrame, 0);
        assertEquals(MainFrame.urls[0], loaded(0));
        // Only the started tab is made at launch.
        assertNull(MainFrame.tabFragments[1]);

        select(mainFrame, 1);
        assertTabs(mainFrame, 1);
        assertEquals(MainFrame.urls[1], loaded(1));
        assertTrue(MainFrame.tabFragments[1].isSelected);
        assertFalse(MainFrame.tabFragments[0].isSelected);
    }

    @Test
    public void theTabExtraPicksTheTabAtStartAndOnNewIntent() {
        ActivityController<MainFrame> controller = start(3);
        assertEquals(3, controller.get().bottomTabsView.getSelected());
        assertEquals(MainFrame.urls[3], loaded(3));
        assertNull(MainFrame.tabFragments[0]);

        // A new intent with another tab extra switches the existing MainFrame to that tab.
        controller.newIntent(new Intent(app, MainFrame.class).putExtra("tab", 1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, controller.get().bottomTabsView.getSelected());
        assertEquals(MainFrame.urls[1], loaded(1));
    }

    @Test
    public void cartAndMeReloadWhenResumedWhileSelectedAndBlankWhenHidden() {
        for (int tab = 2; tab != 4; tab++) {
            ActivityController<MainFrame> controller = start(tab);
            // Blanking the WebView first lets the check show that the pause and resume reloaded
            // the tab's own URL.
            web(tab).loadUrl("about:blank");
            controller.pause().resume();
            assertEquals(MainFrame.urls[tab], loaded(tab));

            select(controller.get(), 0);
            // Leaving the tab loads empty data and clears its history, so a hidden cart or me page
            // keeps nothing to show.
            assertEquals("", shadowOf(web(tab)).getLastLoadData().data);
            assertTrue(shadowOf(web(tab)).wasClearHistoryCalled());
            // Destroyed before the next pass so the second tab starts in a fresh MainFrame.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void linksInsideATab() {
        ActivityController<MainFrame> controller = start(0);
        MainFrame mainFrame = controller.get();
        // A URL the home tab claims loads in place, so the client returns false.
        assertFalse(client(0).shouldOverrideUrlLoading(web(0), "http://m.watchshop.example/index.php"));

        // A chat link is taken out of the WebView and opens NTActivity with the chat title.
        assertTrue(client(0).shouldOverrideUrlLoading(web(0), "http://download.ntalker.com/chat?id=1"));
        Intent nt = shadowOf(mainFrame).getNextStartedActivity();
        assertEquals(NTActivity.class.getName(), nt.getComponent().getClassName());
        assertEquals(mainFrame.getString(R.string.nt_title), nt.getStringExtra("title"));

        // A link another tab claims starts MainFrame with that tab; delivering that intent as a
        // new intent shows the switch to the cart tab.
        assertTrue(client(0).shouldOverrideUrlLoading(web(0), "http://m.watchshop.example/cart/empty/"));
        Intent toTab = shadowOf(mainFrame).getNextStartedActivity();
        controller.newIntent(toTab);
        ShadowLooper.idleMainLooper();
        assertEquals(2, mainFrame.bottomTabsView.getSelected());

        String goods = "http://m.watchshop.example/goods/1.html";
        // A goods page belongs to no tab, so it opens in WebViewActivity.
        assertTrue(client(2).shouldOverrideUrlLoading(web(2), goods));
        Intent page = shadowOf(mainFrame).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(goods, page.getStringExtra(WebViewActivity.AP_URL));
    }

    @Test
    public void theCpVersionKeepsItsLinksUntilTheSiteIsBack() {
        start(0);
        String goods = "http://m.watchshop.example/goods/1.html";
        // Once the client has seen a desktop-site link, later links such as goods pages stay in
        // the WebView; a link to the mobile site ends that state, and the same goods link is
        // routed out again.
        assertFalse(client(0).shouldOverrideUrlLoading(web(0), "http://www.shop.example/pc"));
        assertFalse(client(0).shouldOverrideUrlLoading(web(0), goods));
        assertTrue(client(0).shouldOverrideUrlLoading(web(0), "http://m.shop.example/"));
        assertTrue(client(0).shouldOverrideUrlLoading(web(0), goods));
    }

    @Test
    public void backGoesBackInTheTabThenLeaves() {
        MainFrame mainFrame = start(0).get();
        // setCanGoBack sets the shadow's answer, so each branch of onBackPressed can be reached.
        shadowOf(web(0)).setCanGoBack(true);
        mainFrame.onBackPressed();
        assertEquals(1, shadowOf(web(0)).getGoBackInvocations());
        assertFalse(mainFrame.isFinishing());

        shadowOf(web(0)).setCanGoBack(false);
        mainFrame.onBackPressed();
        assertTrue(mainFrame.isFinishing());
    }

    private static RoboMenu menu(MainFrame mainFrame) {
        RoboMenu menu = new RoboMenu(mainFrame);
        mainFrame.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void consultRunsTheChatScriptInTheSelectedTab() {
        MainFrame mainFrame = start(0).get();
        select(mainFrame, 2);
        ((RoboMenuItem) menu(mainFrame).findItem(R.id.action_consult)).click();
        // Consult acts on the selected tab only, leaving tab 0 on its start page.
        assertTrue(loaded(2).startsWith("javascript:NTKF.im_openInPageChat("));
        assertEquals(MainFrame.urls[0], loaded(0));
    }

    @Test
    public void theTestPageItemOpensTheHomePage() {
        MainFrame mainFrame = start(0).get();
        menu(mainFrame).findMenuItem(mainFrame.getString(R.string.menu_test_page)).click();
        Intent intent = shadowOf(mainFrame).getNextStartedActivity();
        assertEquals(TestWebViewActivity.class.getName(), intent.getComponent().getClassName());

        TestWebViewActivity test = Robolectric.buildActivity(TestWebViewActivity.class, intent).setup().get();
        WebView webView = test.findViewById(R.id.webview);
        // TestWebViewActivity shows the configured home page for this menu intent.
        assertEquals("http://m.watchshop.example/", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theClearCookiesItemEmptiesTheCookiesAndFinishesLater() {
        MainFrame mainFrame = start(0).get();
        CookieManager.getInstance().setCookie(MainFrame.urls[0], "session=1");
        // Runs pending main-thread work, so the only task left scheduled afterwards is the one the
        // menu item posts.
        ShadowLooper.idleMainLooper();
        menu(mainFrame).findMenuItem(mainFrame.getString(R.string.menu_clear_cookies)).click();
        assertNull(CookieManager.getInstance().getCookie(MainFrame.urls[0]));
        // the posted step ends the process: it is looked at, never run
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // The final step is posted one second ahead, and the activity is not finished before it
        // runs.
        assertEquals(SystemClock.uptimeMillis() + 1000, next.toMillis());
        assertFalse(mainFrame.isFinishing());
    }

    @Test
    public void homeAndWatchSelectLoadFromTheNetworkOncePerHour() throws Exception {
        MainFrame mainFrame = start(0).get();
        select(mainFrame, 1);
        // The cache-time writes run in the background; waiting lets getAUrlCache see both tabs'
        // entries.
        CacheTimes.awaitWrites();
        for (int tab = 0; tab != 2; tab++) {
            assertEquals(MainFrame.urls[tab], loaded(tab));
            assertNotNull(UrlCache.getAUrlCache(app, MainFrame.urls[tab]));
            // Within the hour, switching away and back does not reload the tab, so about:blank
            // remains.
            web(tab).loadUrl("about:blank");
            select(mainFrame, 1 - tab);
            select(mainFrame, tab);
            assertEquals("about:blank", loaded(tab));

            // An entry aged one hour and one second counts as expired, so the next reselect
            // reloads the tab's URL.
            CacheTimes.age(app, MainFrame.urls[tab], HOUR + 1000);
            // Setting cache-first beforehand shows that the expired reload itself switches the
            // mode to LOAD_DEFAULT.
            web(tab).getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            select(mainFrame, 1 - tab);
            select(mainFrame, tab);
            assertEquals(MainFrame.urls[tab], loaded(tab));
            assertEquals(WebSettings.LOAD_DEFAULT, web(tab).getSettings().getCacheMode());
            // Lets the new cache-time write finish before the other tab's pass begins.
            CacheTimes.awaitWrites();
        }
    }

    @Test
    public void theMeTabHandsThePageThisInstallsToken() {
        start(3);
        String token = UmengRegistrar.getRegistrationId(app);
        // The registration id must be non-empty for the injected script to carry a real token.
        assertFalse(token.isEmpty());
        // Finishing the me page injects setDeviceToken with the id, stores the id in the default
        // preferences and serves it through the wbapp JavaScript interface.
        client(3).onPageFinished(web(3), MainFrame.urls[3]);
        assertEquals("javascript:setDeviceToken(\"" + token + "\");", loaded(3));
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("UmengRegistrationId", null));
        assertEquals(token, ((WebFragment) shadowOf(web(3)).getJavascriptInterface("wbapp")).getDeviceToken());
    }
}
