package component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import bolts.Task;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.calvera.wbapp.BuildConfig;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;

import kl.toolkit.util.WbApplication;

import other.Cherry;

import ui.MainFrame;
import ui.WebViewActivity;

public class WBApplication extends WbApplication {
    public static final boolean DEBUGING = false;

    /**
     * URL constants; URL_HOMEPAGE is also the cookie target used by preload and setCookies.
     */
    public static class Configurate {
        public final static String URL_HOMEPAGE = "http://m.watchshop.example/";
        public final static String URL_SHOPCART = "http://m.watchshop.example/cart/";
        public final static String URL_NT = "http://download.ntalker.com/";
        public final static String URL_WATCHSELECT = "http://m.watchshop.example/shoubiao.html";
        public final static String URL_ME = "http://m.watchshop.example/user/";

        public final static String urlPrefix = "http://m.watchshop.example/";
    }

    public MainFrame mainFrame;

    @Override
    public void onCreate() {
        super.onCreate();
        // Remote WebView debugging is turned on only for debug builds, and only on API 19 and up
        // where this static method exists.
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        MobclickAgent.openActivityDurationTrack(true);
        PushAgent mPushAgent = PushAgent.getInstance(this);

        // getChannel is inherited from WbApplication; its value becomes the push message channel.
        mPushAgent.setMessageChannel(getChannel(this));


        // A push without extras, or whose extras lack push_url, falls back to the SDK's default
        // click handling; only a push_url changes the routing.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                String pushUrl = null;
                if (msg.extra != null) {
                    if ((pushUrl = msg.extra.get("push_url")) == null) {
                        super.handleMessage(context, msg);
                        return;
                    }
                } else {
                    super.handleMessage(context, msg);
                    return;
                }

                Intent i = new Intent("cn.calvera.wbapp.action.push_open");
                Uri uri = Uri.parse(pushUrl);
                Log.d("haha", "host " + uri.getHost());
                i.setData(uri);
                Set<String> pNames = uri.getQueryParameterNames();
                Iterator<String> it = pNames.iterator();
                while (it.hasNext()) {
                    String qKey = it.next();
                    String value = uri.getQueryParameter(qKey);
                    i.putExtra(qKey, value);
                    Log.d("haha", "key " + qKey + " " + value);
                }

                // Non-app schemes are handed to the system viewer
                if (!uri.getScheme().equals("wbapp")) {
                    // A browsable ACTION_VIEW with no component lets the system pick the handler;
                    // NEW_TASK is needed because it is started from the Application, not an
                    // Activity.
                    Intent commonIntent = new Intent(Intent.ACTION_VIEW);
                    commonIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    commonIntent.setComponent(null);
                    commonIntent.setData(uri);
                    commonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WBApplication.this.startActivity(commonIntent);
                } else {
                    // Any wbapp host other than homepage is left to MainFrame, which receives the
                    // whole push URL under AP_PUSH_URI.
                    if (uri.getHost().equals("homepage")) {
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        Intent[] intents = {new Intent(context, MainFrame.class)};
                        intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intents[0].putExtra(MainFrame.AP_PUSH_URI, pushUrl);
                        context.startActivities(intents);
                    }
                }
            }
        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Tab i matches when the URL equals MainFrame.urls[i] under Cherry.UrlEquals, or else any
     * alias in MainFrame.url_lsArray[i]. The first match wins; for example, a URL equal to urls[2]
     * opens MainFrame with AP_SELECTEDINDEX 2 and returns true. url_lsArray must have at least as
     * many entries as urls. Returns false when no tab matches.
     */
    public boolean shouldGoTab(Context context, String url) {
        for (int i = 0; i != MainFrame.urls.length; i++) {
            boolean should = false;
            if (Cherry.UrlEquals(url, MainFrame.urls[i])) {
                should = true;
            }
            if (!should) {
                for (String s : MainFrame.url_lsArray[i]) {
                    if (Cherry.UrlEquals(url, s)) {
                        should = true;
                        break;
                    }
                }
            }
            if (should) {
                Intent intent = new Intent(context, MainFrame.class);
                intent.putExtra(MainFrame.AP_SELECTEDINDEX, i);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Started from the Application context, hence the NEW_TASK flag above. The
                // WebViewActivity is finished so it does not remain under the tab.
                startActivity(intent);
                if(context instanceof WebViewActivity){
                    ((WebViewActivity) context).finish();
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Matching is delegated to MainFrame.shouldJumps[i].shouldJumpMyTab, first match wins. Unlike
     * shouldGoTab, the intent is started through the given context without NEW_TASK, so callers
     * should pass an Activity.
     */
    public boolean shouldGoTab2(Context context, String url) {
        for (int i = 0; i != MainFrame.shouldJumps.length; i++) {
            if (MainFrame.shouldJumps[i].shouldJumpMyTab(url)) {
                Intent intent = new Intent(context, MainFrame.class);
                intent.putExtra(MainFrame.AP_SELECTEDINDEX, i);
                context.startActivity(intent);
                Log.i("kllll", "jump to main frame: index: " + i);
                if(context instanceof  WebViewActivity){
                    ((WebViewActivity) context).finish();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A hidden WebView loads the URL with the app cookies and JavaScript enabled. When a target
     * webView is given, it waits 2500 ms after the page finishes, then destroys the hidden view.
     * The target then loads with LOAD_CACHE_ELSE_NETWORK, reusing what the preload cached. With a
     * null webView, the page is only loaded in the hidden view.
     */
    public void preload(final WebView webView, final String url) {
        final WebView wv = new WebView(this);
        wv.setWebChromeClient(new WebChromeClient());
        CookieManager cm = CookieManager.getInstance();
        cm.setCookie(Configurate.URL_HOMEPAGE, "app-source=wbapp");
        cm.setCookie(Configurate.URL_HOMEPAGE, "app-market=" + AnalyticsConfig.getChannel(this));
        wv.getSettings().setJavaScriptEnabled(true);
        // On API 11 to 16 the platform registers this JavaScript interface by default, and it is
        // removed because JavaScript is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wv.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        if (webView != null) {
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, final String url) {
                    wv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wv.stopLoading();
                            wv.destroy();
                            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                            webView.loadUrl(url);
                        }
                    }, 2500);
                }
            });
        }

        wv.loadUrl(url);
    }

    /**
     * Before Lollipop, CookieSyncManager must exist before CookieManager is used. Any exception is
     * swallowed, leaving cookies partly set.
     */
    public void setCookies() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.createInstance(this);
            }
            CookieManager cm = CookieManager.getInstance();
            cm.setAcceptCookie(true);
            cm.setCookie(Configurate.URL_HOMEPAGE, "app-source=wbapp");
            cm.setCookie("www.watchshop-global.example", "app-source=wbapp");
            cm.setCookie("www.watchshop.example", "app-source=wbapp");
            cm.setCookie(Configurate.URL_HOMEPAGE,
                    "app-market=" + AnalyticsConfig.getChannel(this));

        } catch (Exception e) {
        }
    }

    /**
     * Resolves the shop host on a bolts background thread, since DNS lookups are not allowed on
     * the main thread, and only logs the address. A lookup failure ends up in the returned Task,
     * which is discarded.
     */
    public void checkHostIP() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                InetAddress inetAddress = InetAddress.getByName("m.watchshop.example");
                String address = inetAddress.getHostAddress();
                Log.i("dns_address", address);

                return null;
            }
        });
    }
}
