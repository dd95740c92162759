package ui;

import android.os.Handler;
import android.view.MenuItem;
import android.webkit.CookieManager;

/**
 * Clears all WebView cookies. After 1000 ms it finishes the activity and ends the whole process,
 * so nothing queued after System.exit runs.
 */
class MainFrame$3 implements MenuItem.OnMenuItemClickListener {
    final MainFrame mainFrame;

    MainFrame$3(MainFrame mainframe) {
        mainFrame = mainframe;
    }

    @Override
    public boolean onMenuItemClick(MenuItem arg0) {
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
