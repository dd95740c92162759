/*
 * Watch selection tab fragment with id 1. It uses the same expiry scheme as the home tab: expiry
 * time 1000*60*60, and loadDefault on resume and re-show. It differs in starting its WebView in
 * LOAD_CACHE_ELSE_NETWORK mode and switching to LOAD_DEFAULT after the first finished page.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

public class Fragment_WatchSelect extends WebTabFragment {
    /**
     * True until the first onPageFinished, then false for this instance's lifetime; a new fragment
     * instance starts again with cache-first loading.
     */
    boolean isLoadDefault = true;

    public Fragment_WatchSelect() {
        whiteList.add("http://m.watchshop.example/shoubiao.html");
        id = 1;
    }

    @Override
    protected MyWebViewClient getAMyWebViewClient() {
        return new WatchSelectWebViewClient();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mWebView.setExpiredTime(1000 * 60 * 60);
        return view;
    }

    @Override
    public void loadUrl(String url) {
        // The url argument is unused; urls[1] is always the target.
        mWebView.loadCacheIfNotExpired(MainFrame.urls[id]);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isSelected)
            loadDefault();
    }

    @Override
    public void onReShow() {
        MobclickAgent.onPageStart(this.getClass().getName());
        try {
            // A failing setTitle is ignored so the expiry check below still runs.
            setTitle(getTitle());
        } catch (Exception e) {
        }
        loadDefault();
    }

    public void loadDefault() {
        if (mWebView.hasExpired(MainFrame.urls[id])) {
            mWebView.loadCacheIfNotExpired(MainFrame.urls[id]);
        }
    }

    class WatchSelectWebViewClient extends WebTabFragmentWebViewClient {
        @Override
        public void onPageFinished(WebView view, String _url) {
            super.onPageFinished(view, _url);
            notifyTitleChanged("选表");
            // first load comes from cache; later loads use the default cache policy
            if (isLoadDefault) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                isLoadDefault = false;
            }
        }
    }

    @Override
    public void SetWebSettings(WebSettings webSettings) {
        super.SetWebSettings(webSettings);
        // Set while the WebView's settings are prepared, before any page loads, so the first load
        // prefers cached content.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
}
