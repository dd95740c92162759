/*
 * Cart tab fragment with id 2. Like the account tab, it reloads MainFrame.urls[2] on every resume
 * while selected. It empties its WebView and history when hidden, or stopped while selected.
 */
package ui;

import android.webkit.WebView;

public class Fragment_ShopCart extends WebTabFragment {

    public Fragment_ShopCart() {
        whiteList.add("http://m.watchshop.example/cart/");
        id = 2;
    }

    @Override
    protected MyWebViewClient getAMyWebViewClient() {
        return new ShopCartWebViewClient();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(isSelected) {
            loadUrl(MainFrame.urls[id]);
        }

    }
    @Override
    public void onHiden() {
        super.onHiden();
        mWebView.loadData("","","");
        mWebView.clearHistory();
    }
    @Override
    public void onStop() {
        super.onStop();
        // Only the selected tab is blanked on stop; a hidden tab was already blanked by onHiden.
        if(isSelected) {
            mWebView.loadData("","","");
            mWebView.clearHistory();
        }
    }

    class ShopCartWebViewClient extends WebTabFragmentWebViewClient {
        @Override
        public void onPageFinished(WebView view, String _url) {
            super.onPageFinished(view, _url);
            notifyTitleChanged("购物车");
        }

    }
}
