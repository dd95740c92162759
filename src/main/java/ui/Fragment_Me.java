/*
 * Account tab fragment with id 3. It reloads MainFrame.urls[3] on each resume while selected. When
 * hidden, or stopped while selected, it blanks its WebView and clears history, so the account page
 * is fetched again on return. After each page finishes it sets a fixed title; if still attached,
 * it passes the push registration ID to the page's setDeviceToken JavaScript function.
 */
package ui;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import other.Cherry;

public class Fragment_Me extends WebTabFragment {

    public Fragment_Me() {
        whiteList.add("http://m.watchshop.example/user/");

        whiteList.add("http://m.watchshop.example/user/index/login");
        whiteList.add("http://m.watchshop.example/user/index/logout");
        whiteList.add("http://cps.watchshop.example/origin/alipay?index_id=&share_openid=&activity_id=&openid=&from=&referrer_url=http://m.watchshop.example&goods_id=0");
        id = 3;
    }

    @Override
    protected MyWebViewClient getAMyWebViewClient() {
        return new MeWebViewClient();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isSelected) {
            Log.i("klllllll", "Me is Selected");
            loadUrl(MainFrame.urls[id]);
        }

    }

    @Override
    public void onHiden() {
        super.onHiden();
        // Loading empty data and then clearing history leaves no earlier account page to navigate
        // back to.
        mWebView.loadData("","","");
        mWebView.clearHistory();
    }
    @Override
    public void onStop() {
        super.onStop();
        if(isSelected) {
            mWebView.loadData("","","");
            mWebView.clearHistory();
        }
    }

    class MeWebViewClient extends WebTabFragmentWebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("WBURL", url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String _url) {
            super.onPageFinished(view, _url);
            notifyTitleChanged("\u951f\u63ed\u7889\u62f7");
            Activity activity = getActivity();
            // The registration ID is looked up through the activity, so nothing is injected after
            // the fragment detaches.
            if (activity != null) {
                String token = Cherry.getUmengRegistrationId(activity);
                Log.d("haha", "token " + token);
                view.loadUrl("javascript:setDeviceToken(\"" + token + "\");");
            }
        }
    }
}
