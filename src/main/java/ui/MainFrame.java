/*
 * Hosts four web tabs behind a bottom tab bar and switches between them by hiding and showing
 * fragments in one container. Parallel arrays indexed 0 to 3 describe the tabs: fragment classes,
 * tags, start URLs, icons and titles. Each fragment's id equals its index. Fragments sit in the
 * static tabFragments array and are made lazily: onCreate restores the ones the FragmentManager
 * still holds by tag and creates only the selected one. onSelectedTabChange or initTabFragment
 * create the rest on demand. The activity also starts the push, analytics and update agents and
 * forwards push URLs to another activity.
 */
package ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.calvera.wbapp.R;

import customView.BottomTabs;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kl.toolkit.activity.ActivityBase;
import kl.toolkit.activity.MainFrameBottomTabListener;
import kl.toolkit.fragment.INeedBackPress;
import kl.toolkit.util.WbApplication;

import other.SJ_HomePage;
import other.SJ_Me;
import other.SJ_ShopCart;
import other.SJ_WatchSelect;
import other.ShouldJump;

public class MainFrame extends ActivityBase implements MainFrameBottomTabListener {
    /**
     * Drawables for the selected state; the order must match fClass, tabStrings and urls.
     */
    private static final int[] icons_selected = {
            R.drawable.icon_homepage,
            R.drawable.icon_watchselect,
            R.drawable.icon_shopcart,
            R.drawable.icon_me
    };
    private static final int[] icons_unselected = {
            R.drawable.icon_homepage_u,
            R.drawable.icon_watchselect_u,
            R.drawable.icon_shopcart_u,
            R.drawable.icon_me_u
    };

    /**
     * Bundle key for a saved tab index, read in onCreate.
     */
    private static final String SI_selectedIndex = "SI_selectedIndex";

    public static final String AP_HASPRELOADFINISH = "AP_HASPRELOADFINISH";
    /**
     * Intent extra naming the tab to select; when the extra is missing, tab 0 is used.
     */
    public static final String AP_SELECTEDINDEX = "tab";
    /**
     * Intent extra holding a URL that pushOpen forwards to the push-open action.
     */
    public static final String AP_PUSH_URI="push_url";

    private static final Class[] fClass = new Class[]{
            Fragment_HomePage.class,
            Fragment_WatchSelect.class, Fragment_ShopCart.class,
            Fragment_Me.class
    };
    private static final String[] tabStrings = new String[]
            {"homepage", "watchselect", "shopcart", "me"};
    /**
     * Start URL for each tab. Fragments read MainFrame.urls[id], so reordering this array changes
     * which page each tab loads.
     */
    public static final String[] urls = new String[]{
            "http://m.watchshop.example/",
            "http://m.watchshop.example/shoubiao.html",
            "http://m.watchshop.example/cart/", "http://m.watchshop.example/user/"};
    private String[] titles;

    /**
     * Static, so it is shared by every MainFrame instance; onCreate reassigns each slot from the
     * FragmentManager's tags, possibly to null.
     */
    final static WebTabFragment[] tabFragments = new WebTabFragment[fClass.length];
    BottomTabs bottomTabsView;
    public static final List<String> ls_homepage = new LinkedList<>();
    public static final List<String> ls_watchSelect = new LinkedList<>();
    public static final List<String> ls_shopcart = new LinkedList<>();
    public static final List<String> ls_me = new LinkedList<>();
    /**
     * Per-tab URL lists in tab order, built in the static block below.
     */
    public static final List<String>[] url_lsArray;
    /**
     * One ShouldJump per tab, each built over the same list as the matching url_lsArray entry.
     */
    public static final ShouldJump[] shouldJumps;

    static {
        ls_homepage.add("http://m.watchshop.example/");
        ls_homepage.add("http://m.watchshop.example/index/index/");
        ls_watchSelect.add("http://m.watchshop.example/shoubiao.html");
        ls_shopcart.add("http://m.watchshop.example/cart/");
        ls_shopcart.add("http://m.watchshop.example/cart/empty/");
        ls_me.add("http://m.watchshop.example/user/");
        ls_me.add("http://m.watchshop.example/user/index/index/");
        ls_me.add("http://m.watchshop.example/user/index/login/");
        ls_me.add("http://m.watchshop.example/user/index/logout/");
        ls_me.add("http://cps.watchshop.example/origin/alipay");
        ls_me.add("http://cps.watchshop.example/login/alipay");
        ls_me.add("http://m.watchshop.example/user_index/qq_login");
        ls_me.add("https://api.weibo.com/oauth2/authorize");
        ls_me.add("data:text/html");
        url_lsArray = new List[]{ls_homepage, ls_watchSelect, ls_shopcart, ls_me};
        shouldJumps =
                new ShouldJump[]{
                        new SJ_HomePage(ls_homepage),
                        new SJ_WatchSelect(ls_watchSelect),
                        new SJ_ShopCart(ls_shopcart),
                        new SJ_Me(ls_me),
                };
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("debug", "MainFrame onNewIntent");
        pushOpen(intent);
        setIntent(intent);
        // Selects the tab named by the new intent on the bar; a missing extra selects tab 0.
        int i = intent.getIntExtra(AP_SELECTEDINDEX, 0);
        bottomTabsView.select(i);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = new String[]{
                getString(R.string.tab_home),
                getString(R.string.tab_watchselect),
                getString(R.string.tab_shopcart),
                getString(R.string.tab_me)
        };
        UmengInitInLaunchActivity(MainFrame.this);

        // The intent extra overrides the saved index. With a saved index of 2 and an intent
        // lacking the extra, getIntExtra returns 0 and tab 0 is selected.
        int selectedIndex = 0;
        if (savedInstanceState != null)
            selectedIndex = savedInstanceState.getInt(SI_selectedIndex, 0);
        Intent intent = getIntent();
        if (intent != null)
            selectedIndex = intent.getIntExtra(AP_SELECTEDINDEX, 0);

        setContentView(R.layout.activity_mainframe);
        bottomTabsView = (BottomTabs) findViewById(R.id.bottomtab);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i != fClass.length; ++i) {
            bottomTabsView.addTab(titles[i],
                    icons_selected[i], icons_unselected[i]);
            // Fragments the FragmentManager kept across recreation are found by tag. Each is shown
            // or hidden, in its own committed transaction, to match the selected index.
            tabFragments[i] = (WebTabFragment)
                    fragmentManager.findFragmentByTag(tabStrings[i]);
            if (tabFragments[i] != null) {
                tabFragments[i].isSelected = (i == selectedIndex);
                if (tabFragments[i].isSelected)
                    ft = getFragmentManager().beginTransaction().show(tabFragments[i]);
                else
                    ft = getFragmentManager().beginTransaction().hide(tabFragments[i]);
                ft.commit();


            }
        }
        // Only the selected tab is created here; the others wait until first selected or passed to
        // initTabFragment.
        if (tabFragments[selectedIndex] == null) {
            Bundle bundle = new Bundle();
            // The WebFragment.AP_URL key carries the tab's start URL to the fragment.
            bundle.putString(WebFragment.AP_URL, urls[selectedIndex]);
            tabFragments[selectedIndex] = (WebTabFragment)
                    Fragment.instantiate(this, fClass[selectedIndex].getName(), bundle);
            tabFragments[selectedIndex].isSelected = true;
            // The tab index set here is the value the fragment uses to read MainFrame.urls.
            tabFragments[selectedIndex].id = selectedIndex;
            fragmentManager.beginTransaction()
                    .add(R.id.container, tabFragments[selectedIndex], tabStrings[selectedIndex])
                    .commit();
        }
        Log.i("klllllll", "mainFrame selectIndex:" + selectedIndex);
        bottomTabsView.select(selectedIndex);
        bottomTabsView.setTabClickListener(MainFrame.this);


        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        // pushOpen also runs from onNewIntent, so both a fresh launch and a relaunch handle the
        // push extra; a recreated activity has handled it already.
        if (savedInstanceState == null)
            pushOpen(intent);
    }

    /**
     * Copies each query parameter of the push URL into extras of a new push-open intent whose data
     * is the URL itself. For a query a=1&b=2, the started intent carries extras a="1" and b="2". A
     * key repeated in the query contributes only its first value, since getQueryParameter returns
     * the first.
     */
    private void pushOpen(Intent intent) {
        String pushUrl = intent.getStringExtra(AP_PUSH_URI);
        if (pushUrl != null) {
            Intent i = new Intent("cn.calvera.wbapp.action.push_open");
            Uri uri = Uri.parse(pushUrl);
            i.setData(uri);
            Set<String> pNames = uri.getQueryParameterNames();
            Iterator<String> it = pNames.iterator();
            while (it.hasNext()) {
                String qKey = it.next();
                String value = uri.getQueryParameter(qKey);
                i.putExtra(qKey, value);
            }

            startActivity(i);
        }
    }

    /**
     * Creates a tab's fragment ahead of selection and adds it hidden; it does nothing if that slot
     * is already filled. commitAllowingStateLoss lets this run even after state is saved, but the
     * add may then be lost on restore.
     */
    public void initTabFragment(int index, boolean isSelected) {
        if (tabFragments[index] == null) {
            Bundle bundle = new Bundle();
            bundle.putString(WebFragment.AP_URL, urls[index]);
            tabFragments[index] = (WebTabFragment)
                    Fragment.instantiate(this, fClass[index].getName(), bundle);
            tabFragments[index].isSelected = isSelected;
            tabFragments[index].id = index;
            FragmentManager fragmentManager =getFragmentManager();
            FragmentTransaction ft =fragmentManager.beginTransaction();
            ft.add(R.id.container, tabFragments[index], tabStrings[index])
                    .hide(tabFragments[index]).
                    commitAllowingStateLoss();
        }
    }

    /**
     * Does nothing until onCreate has found the tab bar.
     */
    public void selectTab(int index) {
        if (bottomTabsView != null)
            bottomTabsView.select(index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_consult)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Runs a JavaScript call in the WebView of the currently selected tab.
                        tabFragments[bottomTabsView.getSelected()].mWebView.
                                loadUrl("javascript:NTKF.im_openInPageChat('NTKF_SETTING_ID');");
                        return false;
                    }
                });
        menu.add(R.string.menu_test_page).setOnMenuItemClickListener(new OpenTestPageListener(this));
        menu.add(R.string.menu_clear_cookies).setOnMenuItemClickListener(new ClearCookiesListener(this));

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.i("debug_actionbar", "MainFrame onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onSelectedTabChange(int fromIndex, int toIndex) {
        // Reselecting the current tab changes nothing.
        if (fromIndex == toIndex) {
            return;
        }

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // An index outside 0..3 skips this half of the switch, so a switch from -1 only shows the
        // target.
        if (fromIndex < fClass.length && fromIndex >= 0) {
            tabFragments[fromIndex].isSelected = false;
            ft.hide(tabFragments[fromIndex]);
            // onHiden runs at once, before the hide transaction is committed.
            tabFragments[fromIndex].onHiden();
        }
        boolean isExists = true;
        if (toIndex < fClass.length && toIndex >= 0) {

            // Example: the first switch from 0 to 2 hides tab 0, creates Fragment_ShopCart with
            // AP_URL urls[2], adds it under tag shopcart and shows it, all in one transaction.
            // isExists stays false, so onReShow is not called.
            if (tabFragments[toIndex] == null) {
                isExists = false;
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.AP_URL, urls[toIndex]);
                tabFragments[toIndex] =
                        (WebTabFragment) Fragment.instantiate(this,
                                fClass[toIndex].getName(), bundle);
                tabFragments[toIndex].id = toIndex;
                ft.add(R.id.container, tabFragments[toIndex],tabStrings[toIndex]);
            }
            tabFragments[toIndex].isSelected = true;
            tabFragments[toIndex].id=toIndex;
            ft.show(tabFragments[toIndex]);
        }
        ft.commit();
        // a freshly added fragment loads itself; an existing one is told it is shown again
        if (toIndex < fClass.length && toIndex >= 0 && isExists) {
            tabFragments[toIndex].onReShow();
        }
    }


    @Override
    public void onBackPressed() {
        // Back goes first to the selected tab if it implements INeedBackPress. The activity's
        // default back runs only if that returns false or the tab has no such handler.
        Fragment fragment = tabFragments[bottomTabsView.getSelected()];
        if (fragment != null) {
            if (fragment instanceof INeedBackPress) {
                boolean handled = ((INeedBackPress) fragment).onBackPressed();
                if (handled) {
                    return;
                }
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void hideTabs() {
        // GONE also frees the bar's space in the layout, unlike INVISIBLE.
        bottomTabsView.setVisibility(View.GONE);
    }

    public void showTabs() {
        bottomTabsView.setVisibility(View.VISIBLE);
    }


    /**
     * Starts the update check, tags analytics with the app's channel, refreshes online config and
     * enables push. onCreate calls it on every creation, recreation included.
     */
    public static void UmengInitInLaunchActivity(Activity launchActivity) {
        UmengUpdateAgent.update(launchActivity);
        AnalyticsConfig.setChannel(WbApplication.getChannel(launchActivity));
        MobclickAgent.updateOnlineConfig(launchActivity);

        PushAgent mPushAgent = PushAgent.getInstance(launchActivity);
        mPushAgent.enable();
        mPushAgent.onAppStart();

    }

    /**
     * Menu handler that opens TestWebViewActivity; returning false leaves further handling to the
     * default menu path.
     */
    static class OpenTestPageListener implements MenuItem.OnMenuItemClickListener {
        final MainFrame mainFrame;

        OpenTestPageListener(MainFrame mainframe) {
            mainFrame = mainframe;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent i = new Intent(mainFrame, TestWebViewActivity.class);
            mainFrame.startActivity(i);
            return false;
        }
    }

    static class ClearCookiesListener implements MenuItem.OnMenuItemClickListener {
        final MainFrame mainFrame;

        ClearCookiesListener(MainFrame mainframe) {
            mainFrame = mainframe;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Removes every cookie, then one second later finishes the activity and ends the
            // process with System.exit(0). The Handler posts to the thread that handled the menu
            // click.
            CookieManager cm = CookieManager.getInstance();
            cm.removeAllCookie();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainFrame.finish();
                    System.exit(0);
                }
            }, 1000);
            return false;
        }
    }
}
