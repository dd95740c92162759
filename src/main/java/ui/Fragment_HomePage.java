/*
 * Home tab fragment with id 0. When its view is created it sets the application's cookies and
 * gives its WebView an expiry time of 1000*60*60 = 3,600,000. On resume while selected, and on
 * every re-show, loadDefault checks hasExpired for MainFrame.urls[0] before calling
 * loadCacheIfNotExpired. Every load uses MainFrame.urls[id] rather than a passed-in URL.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.calvera.wbapp.R;

import component.WBApplication;

public class Fragment_HomePage extends WebTabFragment {

    boolean isFirst = true;
    boolean isLoadDefault = true;

    public Fragment_HomePage() {
        whiteList.add("http://m.watchshop.example/");
        id = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getApplication() instanceof WBApplication) {
            ((WBApplication) getApplication()).setCookies();
        }
        mWebView.setExpiredTime(1000*60*60);
        return view;
    }

    /**
     * Ignores the url argument: this tab always loads MainFrame.urls[0] through
     * loadCacheIfNotExpired.
     */
    @Override
    public void loadUrl(String url) {
        mWebView.loadCacheIfNotExpired(MainFrame.urls[id]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the tab that MainFrame marked selected loads on resume, so hidden tabs stay idle.
        if(isSelected)
            loadDefault();
    }

    @Override
    public void onReShow() {
        MobclickAgent.onPageStart(this.getClass().getName());
        // Exceptions from setting the title are swallowed so that loadDefault still runs.
        try {
            setTitle(getTitle());
        } catch (Exception e) {
        }
        loadDefault();
    }
    public void loadDefault(){
        if(mWebView.hasExpired(MainFrame.urls[id])) {
            mWebView.loadCacheIfNotExpired(MainFrame.urls[id]);
        }
    }
    @Override
    protected MyWebViewClient getAMyWebViewClient() {
        return new HomePageWebViewClient();
    }

    class HomePageWebViewClient extends WebTabFragmentWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // getResources needs an attached activity, so no title is set once the fragment is
            // detached.
            if (getActivity() != null) {
                notifyTitleChanged(getResources().getString(R.string.tab_home));
            }
        }
    }

    @Override
    public void SetWebSettings(WebSettings webSettings) {
        super.SetWebSettings(webSettings);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
