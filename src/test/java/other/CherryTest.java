/*
 * Tests Cherry's URL helpers and the ShouldJump rules that MainFrame keeps per tab. UrlEquals must
 * match URLs that differ only in scheme, query, trailing slash or a bare trailing pound sign.
 * removeSPAN strips index pages from the end of a path. Each tab's rule claims only its own pages,
 * and isNeedAddDeviceToken picks out sign-on callbacks that lack a device token.
 */
package other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.MainFrame;

/** The URL rules that the tabs' links rest on. */
@RunWith(RobolectricTestRunner.class)
public class CherryTest {
    private static final String ME = "http://m.watchshop.example/user/";

    @Test
    public void urlEqualsIgnoresATrailingPoundSignTheQueryAndTheScheme() {
        assertTrue(Cherry.UrlEquals(ME + "#", ME));
        // Both sides differ from ME here: one adds a query and an empty fragment, the other uses
        // https and drops the trailing slash, yet they still compare equal.
        assertTrue(Cherry.UrlEquals(ME + "?from=app#", "https://m.watchshop.example/user"));
        // A non-empty fragment still counts as a difference, as does a longer path.
        assertFalse(Cherry.UrlEquals(ME + "#top", ME));
        assertFalse(Cherry.UrlEquals(ME + "index/login", ME));
        // Null gives false rather than an exception.
        assertFalse(Cherry.UrlEquals(null, ME));
    }

    @Test
    public void removeSpanDropsAnIndexPageAtTheEndOnly() {
        // Both trailing index segments go, leaving the site root; in the third case index sits
        // mid-path and is kept.
        assertEquals("http://m.watchshop.example/", Cherry.removeSPAN("http://m.watchshop.example/index/index/"));
        assertEquals("http://m.watchshop.example/cart/", Cherry.removeSPAN("http://m.watchshop.example/cart/index.html"));
        assertEquals("http://m.watchshop.example/index/a", Cherry.removeSPAN("http://m.watchshop.example/index/a"));
    }

    @Test
    public void eachTabClaimsItsOwnLinks() {
        ShouldJump home = MainFrame.shouldJumps[0];
        assertTrue(home.shouldJumpMyTab("http://m.watchshop.example/index.php"));
        assertFalse(home.shouldJumpMyTab("http://m.watchshop.example/cart/"));

        // The watch-select tab does not claim even its own start URL.
        assertFalse(MainFrame.shouldJumps[1].shouldJumpMyTab(MainFrame.urls[1]));

        ShouldJump cart = MainFrame.shouldJumps[2];
        assertTrue(cart.shouldJumpMyTab("http://m.watchshop.example/cart/empty/?id=3"));
        assertTrue(cart.shouldJumpMyTab("http://m.watchshop.example/cart/index"));
        assertFalse(cart.shouldJumpMyTab("http://m.watchshop.example/cart/add"));

        ShouldJump me = MainFrame.shouldJumps[3];
        // The me tab claims an external sign-on authorize page as well as its own login pages.
        assertTrue(me.shouldJumpMyTab("https://graph.qq.com/oauth2.0/authorize?client_id=1"));
        assertTrue(me.shouldJumpMyTab(ME + "index/login?back=1"));
        assertFalse(me.shouldJumpMyTab("http://m.watchshop.example/goods/1.html"));
    }

    @Test
    public void onlyASingleSignOnCallbackWithoutATokenNeedsOne() {
        String callback = "http://user.shop.example/index/qq_login_callback?code=1";
        // Only a callback path with no device_token parameter needs one; the same code parameter
        // on another page does not.
        assertTrue(Cherry.isNeedAddDeviceToken(callback));
        assertFalse(Cherry.isNeedAddDeviceToken(callback + "&device_token=abc"));
        assertFalse(Cherry.isNeedAddDeviceToken("http://m.watchshop.example/?code=1"));
    }
}
