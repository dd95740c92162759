/*
 * WebViewActivity whose options menu stays empty: nothing is inflated, and it returns true.
 */
package ui;

import android.view.Menu;

public class NTActivity extends WebViewActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
