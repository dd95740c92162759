/*
 * Runs a WebFragment as a tab: id selects the tab's address from MainFrame.urls, and isSelected
 * decides whether title changes reach the action bar or activity. WebTabFragmentWebViewClient
 * decides per link whether to stay in this WebView, hand off to another activity or let the
 * application take it, falling back to the parent's main-url and whitelist check. isSelected and
 * mIsInCpVersion survive recreation through the saved state. onHiden and onReShow pair analytics
 * page end and start, and onBackPressed walks the WebView history first.
 */
package ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.calvera.wbapp.R;

import component.WBApplication;

import kl.toolkit.fragment.INeedBackPress;
import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

import other.Cherry;

public class WebTabFragment extends WebFragment implements
        INeedBackPress {
    public boolean isSelected = false;

    /**
     * Index into MainFrame.urls and MainFrame.shouldJumps; -1 falls back to the argument address,
     * and it must be set before the view is created because getMainURL reads it there.
     */
    public int id = -1;// 用于标识webfragment的不同功能
    public static final String SI_isSelected = "SI_isSelected";
    public static final String SI_PC = "SI_PC";

    /**
     * Set once a link under the second checked prefix loads; while set, every link stays in this
     * WebView until one under the first checked prefix clears it.
     */
    boolean mIsInCpVersion = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Restored after super.onCreateView but before onViewCreated starts loading, so both flags
        // are in place for the first navigation.
        if (savedInstanceState != null) {
            isSelected = savedInstanceState.getBoolean(SI_isSelected, false);
            mIsInCpVersion = savedInstanceState.getBoolean(SI_PC, false);
        }

        return v;
    }

    @Override
    public String getMainURL(Bundle b) {
        return id != -1 ? MainFrame.urls[id] : super.getMainURL(b);
    }

    public void onHiden() {
        MobclickAgent.onPageEnd(this.getClass().getName());
    }

    // 再次显示的时候特别的重新进行加载，可以重写
    public void onReShow() {
        MobclickAgent.onPageStart(this.getClass().getName()); //统计页面
        try {
            // Exceptions, for example from getTitle when detached, are ignored.
            setTitle(getTitle());
        } catch (Exception e) {
        }
        // Reloads the tab's fixed address rather than the current page, so id must be a valid
        // index here.
        mWebView.loadUrl(MainFrame.urls[id]);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SI_isSelected, isSelected);
        outState.putBoolean(SI_PC, mIsInCpVersion);
    }

    protected ActionBar getActionBar() {
        return getActivity() != null ? getActivity().getActionBar() : null;
    }

    protected void setTitle(CharSequence title) {
        // Tabs that are not selected never touch the action bar.
        if (isSelected) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
                actionBar.setTitle(title);
        }
    }

    public CharSequence getTitle() {
        // Falls back to the activity's title until a page title is known.
        return Tiffany.isStringEmpty(title) ? getActivity().getTitle() : title;
    }

    public void notifyTitleChanged(String title) {
        this.title = title;
        // The title is always stored so onReShow can show it later, but only the selected tab
        // updates the activity.
        if (isSelected)
            super.notifyTitleChanged(title);
    }

    @Override
    protected MyWebViewClient getAMyWebViewClient() {
        return new WebTabFragmentWebViewClient();
    }

    class WebTabFragmentWebViewClient extends MyWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 当点击外链接时判断
            if (url.startsWith("http://m.shop.example")) {
                // Checked before the flag so that a link with this prefix ends the mode on that
                // same link.
                mIsInCpVersion = false;
            }
            // While the mode is on, every link loads here and all later rules are skipped.
            if (mIsInCpVersion)
                return false;

            if (url.startsWith("http://www.shop.example")) {
                mIsInCpVersion = true;
                return false;
            }
            // The tab's own address and links accepted by MainFrame.shouldJumps stay in this
            // WebView before any hand-off is considered.
            if (Cherry.UrlEquals(Cherry.addSlash(url), MainFrame.urls[id]))
            {
                Out.print("kllllllll", "1");
                return false;
            }
            if (MainFrame.shouldJumps[id].shouldJumpMyTab(url)) {
                Out.print("kllllllll", "2");
                return false;
            }
            // Links containing this host open NTActivity with the address and a fixed title, and
            // are not loaded here.
            if (url.contains("http://download.ntalker.com/")) {
                Intent i2 = new Intent(getActivity(), NTActivity.class);
                i2.putExtra(WebViewActivity.AP_URL, url);
                i2.putExtra(WebViewActivity.AP_TITLE, getString(R.string.nt_title));
                startActivity(i2);
                Out.print("kllllllll", "3");
                return true;
            }

            // If shouldGoTab2 returns true the link is consumed and not loaded here; a detached
            // fragment skips this check.
            if (getActivity() != null) {
                WBApplication p = (WBApplication) getActivity().getApplication();
                if (p.shouldGoTab2(getActivity(), url))
                    return true;
            }
            // The parent returns true for addresses outside the main url and whitelist; those open
            // in a new WebViewActivity, and the rest load here.
            if (super.shouldOverrideUrlLoading(view, url))// 父类不接受时，在新的activity中打开
            {
                Intent i = new Intent(getActivity(), WebViewActivity.class);
                i.putExtra(WebViewActivity.AP_URL, url);
                startActivity(i);
                Out.print("kllllllll", "5");
                return true;
            } else {
                Out.print("kllllllll", "4");
                return false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when a history step was taken, and false to let the host handle back.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

}
