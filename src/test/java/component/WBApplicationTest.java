/*
 * Checks WBApplication's push-click routing, its shop cookies and shouldGoTab under Robolectric.
 * click builds a push message with or without a push_url extra and hands it to the push agent's
 * click handler. It then returns the intent the application started in response, and target
 * resolves such an intent to the activity class that would take it.
 */
package component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.HashMap;

import ui.MainFrame;
import ui.WebViewActivity;
import welcome.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class WBApplicationTest {
    private static final String PUSH_OPEN = "cn.calvera.wbapp.action.push_open";
    private static final String GOODS = "http://m.watchshop.example/goods/1.html";
    private final WBApplication app = (WBApplication) RuntimeEnvironment.getApplication();

    private Intent click(String pushUrl) {
        UMessage message = new UMessage();
        // A null link gives an empty extras map, which must open the welcome screen.
        message.extra = pushUrl == null ? new HashMap<String, String>()
                : Collections.singletonMap("push_url", pushUrl);
        UmengNotificationClickHandler handler = PushAgent.getInstance(app).getNotificationClickHandler();
        handler.handleMessage(app, message);
        return shadowOf(app).getNextStartedActivity();
    }

    private String target(Intent intent) {
        return app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void aPushClickOpensItsLink() {
        Intent page = click("wbapp://homepage?url=" + GOODS + "&title=%E8%A1%A8");
        assertEquals(PUSH_OPEN, page.getAction());
        assertEquals(WebViewActivity.class.getName(), target(page));
        assertEquals(GOODS, page.getStringExtra(WebViewActivity.AP_URL));
        assertEquals("表", page.getStringExtra(WebViewActivity.AP_TITLE));
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Any other wbapp host goes through MainFrame, which on setup restarts the same push-open
        // intent towards WebViewActivity.
        Intent main = click("wbapp://goods?url=" + GOODS);
        assertEquals(MainFrame.class.getName(), main.getComponent().getClassName());
        ActivityController<MainFrame> mainFrame = Robolectric.buildActivity(MainFrame.class, main).setup();
        Intent relaunched = shadowOf(mainFrame.get()).getNextStartedActivity();
        assertEquals(PUSH_OPEN, relaunched.getAction());
        assertEquals(WebViewActivity.class.getName(), target(relaunched));
        assertEquals(GOODS, relaunched.getStringExtra(WebViewActivity.AP_URL));
        // After recreate nothing is started, so MainFrame forwards the push link once rather than
        // on every creation.
        mainFrame.recreate();
        assertNull(shadowOf(mainFrame.get()).getNextStartedActivity());

        // A plain http link becomes a browsable VIEW intent that carries the link as its data.
        Intent view = click(GOODS);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(GOODS, view.getDataString());

        assertEquals(WelcomeActivity.class.getName(), click(null).getComponent().getClassName());
    }

    @Test
    public void theShopCookiesCarryTheAppAndItsChannel() {
        app.setCookies();
        // The cookies are read back for the home page URL, so setCookies must set them for that
        // site.
        String cookies = CookieManager.getInstance().getCookie(WBApplication.Configurate.URL_HOMEPAGE);
        assertTrue(cookies.contains("app-source=wbapp"));
        assertTrue(cookies.contains("app-market=fengchaosousuo"));
    }

    @Test
    public void shouldGoTabOpensTheTabThatListsTheUrl() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.AP_URL, GOODS);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // A goods page is claimed by no tab, so nothing is started and the page stays open.
        assertFalse(app.shouldGoTab(page, GOODS));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // The cart's empty page is claimed by tab 2, so the page finishes and MainFrame is started
        // with tab extra 2.
        assertTrue(app.shouldGoTab(page, "http://m.watchshop.example/cart/empty/"));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainFrame.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("tab", -1));
        assertTrue(page.isFinishing());
    }
}
