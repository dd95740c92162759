/*
 * Hosts one web page in a fragment: onCreateView reads the address and title from the arguments
 * and wires the WebView, retry button and pull-to-refresh, then onViewCreated starts the first
 * load. The inner MyWebViewClient loads a link inside the WebView itself only when it matches the
 * main address or a whitelist entry. It also toggles the loading view as pages start, load
 * resources and finish, and swaps to the retry layout when the shown page fails. MyWebChromeClient
 * forwards load progress to the host activity. Subclasses change behaviour through getMainURL,
 * getAMyWebViewClient, getAMyWebChromeClient and notifyTitleChanged.
 */
package ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.umeng.message.UmengRegistrar;
import com.calvera.wbapp.R;

import component.WBApplication;

import customView.ContentWebView;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import kl.toolkit.fragment.BaseFragment;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;
import kl.toolkit.util.WbApplication;

import other.Cherry;

public class WebFragment extends BaseFragment {
    /**
     * Keys for the arguments Bundle: AP_URL is read by getMainURL and AP_TITLE supplies the action
     * bar title.
     */
    public static final String AP_TITLE = "WebViewActivity_" + "AP_TITLE";
    public static final String AP_URL = "WebViewActivity_" + "AP_URL";

    public ContentWebView mWebView;
    public String url;
    protected SwipeRefreshLayout mSwipeContainer;
    protected View loadingView;
    /**
     * Built once when the fragment is constructed, through the overridable factory, and installed
     * on the WebView in onCreateView.
     */
    MyWebViewClient myWebViewClient = getAMyWebViewClient();
    View mRefresh_layout;

    String title = "";

    long parseTime = 0;
    /**
     * time marks the last logged event, so each log line shows the milliseconds since the previous
     * one; bprint limits onLoadResource to logging once until a swipe refresh clears it.
     */
    long time = 0;
    boolean bprint = false;

    /**
     * Extra addresses that MyWebViewClient lets load inside this WebView besides the main url;
     * empty unless filled elsewhere.
     */
    public List<String> whiteList = new LinkedList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        root = createView(R.layout.fragment_webview);
        Bundle b = getArguments();
        // Without arguments there is no address, so only a toast is shown and the inflated layout
        // is returned without wiring the WebView or any listeners.
        if (b == null) {
            Toast.makeText(getActivity(), "调用参数错误", Toast.LENGTH_LONG).show();
            return root;
        }

        url = getMainURL(b);

        mWebView = (ContentWebView) findViewById(R.id.webview);
        loadingView = findViewById(R.id.loading);
        mSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRefresh_layout = findViewById(R.id.refresh_layout);
        // The retry button hides the error layout, restores the swipe container, resets the
        // activity progress and reloads the main url, not whatever address failed.
        mRefresh_layout.findViewById(R.id.btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            mRefresh_layout.setVisibility(View.GONE);
                            mSwipeContainer.setVisibility(View.VISIBLE);
                            activity.setProgress(0);
                            mWebView.loadUrl(url);
                        }
                    }
                });
        // Cookies are enabled process-wide through the shared CookieManager.
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings mWebSettings = mWebView.getSettings();
        SetWebSettings(mWebSettings);

        mWebView.setWebChromeClient(getAMyWebChromeClient());
        mWebView.setWebViewClient(myWebViewClient);

        // The argument title is stored in title either way, but reaches the action bar only when
        // one exists and the string is non-empty.
        ActionBar bar = getActivity().getActionBar();
        if (bar != null) {
            title = b.getString(AP_TITLE);
            if (!Tiffany.isStringEmpty(title))
                bar.setTitle(title);
        }

        // The wbapp bridge lets page script call getDeviceToken; it is added only on API 17 and
        // later, where script can reach only methods marked with @JavascriptInterface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mWebView.addJavascriptInterface(WebFragment.this, "wbapp");

        removeSearchBoxJavaBridgeInterface();

        // Pull-to-refresh stops any load in progress, rearms the one-shot resource log, restarts
        // the timer, reloads the current page and shows the loading view; the spinner is cleared
        // again in onLoadResource or onPageFinished.
        mSwipeContainer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        mWebView.stopLoading();
                        bprint = false;
                        time = System.currentTimeMillis();
                        mWebView.reload();
                        setLoading(true);

                    }
                });

        return root;
    }

    /**
     * WebTabFragment overrides this to pick a fixed address by tab id instead of the argument.
     */
    public String getMainURL(Bundle b) {
        return b.getString(AP_URL);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load happens here, after onCreateView has set url and wired the WebView.
        loadUrl(url);
    }

    public void loadUrl(String url2) {
        // Empty addresses are ignored; otherwise parseTime is stamped just before loading.
        if (Tiffany.isStringEmpty(url2))
            return;
        parseTime = System.currentTimeMillis();
        mWebView.loadUrl(url2);
    }

    @JavascriptInterface
    public String getDeviceToken() {
        // Reached from page script through the wbapp bridge; returns the push registration id for
        // the host activity.
        return UmengRegistrar.getRegistrationId(getActivity());
    }

    /**
     * JavaScript is required by the wbapp bridge; wide viewport with overview mode fits pages to
     * the screen width, and zoom controls are shown.
     */
    public void SetWebSettings(WebSettings mWebSettings) {
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setDisplayZoomControls(true);
        mWebSettings.setBuiltInZoomControls(true);
    }

    protected MyWebChromeClient getAMyWebChromeClient() {
        return new MyWebChromeClient();
    }

    protected MyWebViewClient getAMyWebViewClient() {
        return new MyWebViewClient();
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // return false means yes we try it
            boolean result = false;
            // The candidate address goes through Cherry.addSlash before comparison with the main
            // url, while whitelist entries are compared with the address as given.
            if (Cherry.UrlEquals(WebFragment.this.url, Cherry.addSlash(url)))
                result = true;
            else {
                Iterator<String> e = whiteList.iterator();
                while (e.hasNext()) {
                    String s = e.next();
                    if (Cherry.UrlEquals(url, s)) {
                        result = true;
                        break;
                    }
                }
            }

            // The match is inverted: a matching address returns false so the WebView loads it
            // itself, and any other returns true and is not loaded here, which WebTabFragment uses
            // to open it elsewhere.
            return !result;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Only the first resource after construction or a swipe refresh is logged, but every
            // resource callback still hides the loading view and stops the refresh spinner.
            if (!bprint) {
                bprint = true;
                Out.printInfo("onLoadResource:"
                        + (System.currentTimeMillis() - time));
                time = System.currentTimeMillis();
            }

            setLoading(false);
            mSwipeContainer.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // title设置为加载中

            setLoading(true);
            Out.printInfo("onPageStarted:" + (System.currentTimeMillis() - time));
            time = System.currentTimeMillis();
            // When the fragment is detached getString would throw, so the title update is posted
            // to the WebView's queue and any exception there is swallowed.
            if (getActivity() != null) {
                notifyTitleChanged(getString(R.string.hint_loading));
            } else {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            notifyTitleChanged(getString(R.string.hint_loading));
                        } catch (Exception e) {
                        }
                    }
                });
            }

            parseTime = System.currentTimeMillis();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Only an error on the page being shown, where view.getUrl equals failingUrl, swaps to
            // the retry layout; failures of other addresses just hide the loading view.
            if (view != null && view.getUrl() != null && failingUrl != null
                    && view.getUrl().equals(failingUrl)) {
                mWebView.stopLoading();
                // 展开failedview
                mSwipeContainer.setVisibility(View.GONE);
                mRefresh_layout.setVisibility(View.VISIBLE);
            }
            setLoading(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            Out.printInfo("onPageFinished:"
                    + (System.currentTimeMillis() - time));
            time = System.currentTimeMillis();
            // Pushes the page's own title; subclasses decide whether it reaches the activity.
            notifyTitleChanged(view.getTitle());

            mSwipeContainer.setRefreshing(false);
            setLoading(false);

        }
    }

    class MyWebChromeClient extends WebChromeClient {
        /**
         * Captured when the client is created in onCreateView, so progress goes to that activity
         * for the client's whole life.
         */
        Activity activity = getActivity();

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                JsResult result) {

            // Returning false leaves confirm dialogs to the WebView's default handling.
            return false;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // WebView progress runs 0 to 100 and Activity.setProgress 0 to 10000, so 50 percent
            // becomes 5000.
            if (activity != null)
                activity.setProgress(newProgress * 100);
        }
    }

    public void notifyTitleChanged(String title) {
        // The title is stored even when detached, so it is kept for later display.
        this.title = title;
        Activity activity = getActivity();
        if (activity != null) {
            getActivity().setTitle(title);
        }
    }

    public void setLoading(boolean bloading) {
        if (bloading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    private void removeSearchBoxJavaBridgeInterface() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
    }

    public WBApplication getApplication() {
        // Returns null when detached or when the application fails the type check; otherwise the
        // cast application.
        if (getActivity() == null)
            return null;
        Application app = getActivity().getApplication();
        if (!(app instanceof WbApplication))
            return null;
        return (WBApplication) app;
    }
}
