package ui;

import android.content.Intent;
import android.view.MenuItem;

/**
 * Menu handler that opens TestWebViewActivity. Returning false leaves the click unconsumed.
 */
class MainFrame$2 implements MenuItem.OnMenuItemClickListener {
    final MainFrame mainFrame;

    MainFrame$2(MainFrame mainframe) {
        mainFrame = mainframe;
    }

    @Override
    public boolean onMenuItemClick(MenuItem arg0) {
        Intent i = new Intent(mainFrame, TestWebViewActivity.class);
        mainFrame.startActivity(i);
        return false;
    }

}
