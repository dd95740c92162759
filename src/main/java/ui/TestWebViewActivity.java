package ui;

import android.os.Bundle;

import component.WBApplication;

/**
 * The test page of MainFrame's menu: a WebViewActivity that opens the shop's home page when it is
 * started without a url.
 */
public class TestWebViewActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra(AP_URL) == null) {
            getIntent().putExtra(AP_URL, WBApplication.Configurate.URL_HOMEPAGE);
        }
        super.onCreate(savedInstanceState);
    }
}
