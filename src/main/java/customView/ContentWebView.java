package customView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import data.UrlCache;

/**
 * A WebView that remembers, per URL, when it last loaded the page from the network. Within the
 * expired time the page is loaded from the WebView's cache.
 */
public class ContentWebView extends WebView {
    int expiredTime = 3600000; // 1h

    public ContentWebView(Context context) {
        super(context);
    }

    public ContentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpiredTime(int millisecond) {
        expiredTime = millisecond;
    }

    public boolean hasExpired(String url) {
        UrlCache urlCache = UrlCache.getAUrlCache(getContext(), url);
        return urlCache == null || System.currentTimeMillis() - urlCache.cacheTime > expiredTime;
    }

    public void loadCacheIfNotExpired(String url) {
        if (hasExpired(url)) {
            getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            UrlCache.setAUrlCache(getContext(), url);
        } else {
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        loadUrl(url);
    }
}
