/*
 * Hosts one web page screen: it reads the URL and title from the launching Intent, sets up the
 * WebView, and loads in-site pages through loadCacheIfNotExpired with a ten-minute expiry, while
 * any other URL loads directly. MyWebViewClient drives the loading view and a 60-second watchdog,
 * refreshRunnable. The watchdog is posted when a page starts and cancelled on resource load, page
 * finish, main-page error or onStop. If it fires, the page is stopped and the retry layout
 * replaces the swipe container. The retry button and pull-to-refresh reload the url field, which
 * onPageStarted keeps set to the latest page. MyWebChromeClient drives the window progress bar and
 * title.
 */
package ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.calvera.wbapp.R;

import component.WBApplication;

import customView.ContentWebView;

import kl.toolkit.util.Out;
import kl.toolkit.util.Tiffany;

import other.Cherry;

public class WebViewActivity extends Activity {
	public static final String AP_URL = "url";
	public static final String AP_TITLE = "title";

	ContentWebView mWebView;
	String url;
	MyWebViewClient myWebViewClient = new MyWebViewClient();

	String title = "";
	boolean isSetBackCache = false;
	View mLoading;
	View mRefresh_layout;
	MenuItem mConsultItem;
	SwipeRefreshLayout mSwipeContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// FEATURE_PROGRESS must be requested before any content is set, or requestFeature throws.
		// It enables the window progress bar that setProgress drives here and in
		// onProgressChanged.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		Out.print("onCreate");
		setContentView(R.layout.webview);

		// Cookies are pushed only when the application object is a WBApplication, so the activity
		// still starts under another Application class.
		if (getApplication() instanceof WBApplication) {
			((WBApplication) getApplication()).setCookies();
		}

		
		Intent i = getIntent();
		url = i.getStringExtra(AP_URL);
		mWebView = (ContentWebView) findViewById(R.id.webview);
		mLoading = findViewById(R.id.loading);
		mRefresh_layout = findViewById(R.id.refresh_layout);
		
		mSwipeContainer = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
		// Retry button: hides the retry layout, restores the swipe container, resets the progress
		// and loads url. By then url holds the last page started, not necessarily the Intent URL.
		mRefresh_layout.findViewById(R.id.btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mRefresh_layout.setVisibility(View.GONE);
						mSwipeContainer.setVisibility(View.VISIBLE);
						setProgress(0);
						mWebView.loadUrl(url);
					}
				});

		CookieManager.getInstance().setAcceptCookie(true);
		// Runs after mWebView is found and before any page is loaded.
		removeSearchBoxJavaBridgeInterface();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(true);
		webSettings.setBuiltInZoomControls(true);
		
		mWebView.setWebViewClient(myWebViewClient);
		ActionBar bar = getActionBar();
		if (bar != null) {
			// The title is read only when an action bar exists. Otherwise title stays "", and
			// onProgressChanged sets an empty title at 100.
			title = getIntent().getStringExtra(WebViewActivity.AP_TITLE);
			if (!Tiffany.isStringEmpty(title))
				bar.setTitle(title);
		}
		mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The swipe spinner is cleared again in onLoadResource, onPageFinished or a
				// main-page onReceivedError.
				mWebView.reload();
			}
		});
		
		// 10 * 60 * 1000 = 600000 ms, ten minutes.
		mWebView.setExpiredTime(10 * 60 * 1000);
		// A null or empty URL loads nothing and leaves the WebView blank.
		if (!Tiffany.isStringEmpty(url)) {
			// Uses contains, so the prefix may sit anywhere in the URL, while
			// shouldOverrideUrlLoading checks with startsWith.
			if (url.contains("http://m.shop.example/")) {// 站内页面优先读缓存
				mWebView.loadCacheIfNotExpired(url);
			} else {// 如果是外链
				mWebView.loadUrl(url);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// mConsultItem stays null until the menu is created, which is why hideItem checks for
		// null. Pages that finish earlier do not change its visibility.
		mConsultItem = menu.findItem(R.id.action_consult);
		mConsultItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Runs a JavaScript call in the current page, which has an effect only if the page
				// defines that object. Returning false leaves the click unconsumed, so it may also
				// reach onOptionsItemSelected, which passes this id to super.
				mWebView.loadUrl("javascript:NTKF.im_openInPageChat('YOUR_CHAT_SETTING_ID');");
				return false;
			}
		});
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved url is the last page started, because onPageStarted overwrites the field.
		outState.putString("url", url);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// This runs after onCreate has already loaded the Intent URL, so the restored value
			// only affects later retries.
			url = savedInstanceState.getString("url");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels a pending watchdog so it cannot fire and swap in the retry layout while the
		// activity is stopped.
		if (mWebView != null)
			mWebView.removeCallbacks(refreshRunnable);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home: {
			onBackPressed();
			ret = true;
		}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView history first and leaves the activity only when there is none.
		// The retry layout is hidden and the swipe container shown on the way.
		if (mWebView.canGoBack()) {
			Log.i("kllllll", "-------------- webview:goback");
			mWebView.goBack();
			mRefresh_layout.setVisibility(View.GONE);
			mSwipeContainer.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	class MyWebViewClient extends WebViewClient {

		/**
		 * 1000 * 60 = 60000 ms.
		 */
		final static int timeOutInMillSecond = 1000 * 60;
		boolean timeout = true;

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Any loaded resource counts as progress: the first one hides the spinners and cancels
			// the watchdog. The watchdog therefore fires only if no resource arrives within 60 s.
			mSwipeContainer.setRefreshing(false);
			setLoading(false);
			view.removeCallbacks(refreshRunnable);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			// Returning true cancels the WebView's own navigation, and the page goes through
			// loadCacheIfNotExpired instead. Other URLs return false and the WebView loads them
			// itself.
			if (url.startsWith("http://m.shop.example")) {
				mWebView.loadCacheIfNotExpired(url);
				ret = true;
			}
			return ret;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Only a failure of the main page, where failingUrl equals view.getUrl(), shows the
			// retry layout. Failed subresources only reach super.
			if (view != null && view.getUrl() != null
					&& failingUrl != null
					&& view.getUrl().equals(failingUrl)) {
				Log.e("kl", "onReceivedError url" + failingUrl);
				mWebView.stopLoading();
				mRefresh_layout.setVisibility(View.VISIBLE);
				setLoading(false);
				mWebView.removeCallbacks(refreshRunnable);
				mSwipeContainer.setRefreshing(false);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("haha", "ops " + url);
			// Keeps the activity's url on the latest page, so retry and state saving use it.
			WebViewActivity.this.url = url;
			Cherry.printURL("activity:--------------------------onPageStarted: " + url);
			super.onPageStarted(view, url, favicon);
			timeout = true;
			setLoading(true);
			// The watchdog is removed before it is posted, so redirects that start several pages
			// still leave exactly one pending.
			view.removeCallbacks(refreshRunnable);
			view.postDelayed(refreshRunnable, timeOutInMillSecond);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideItem(url);
			view.removeCallbacks(refreshRunnable);
			setLoading(false);
			timeout = false;
			mSwipeContainer.setRefreshing(false);
		}
	}

	/**
	 * Watchdog run 60 s after onPageStarted unless cancelled: it stops the load, hides the swipe
	 * container and loading view, and shows the retry layout.
	 */
	Runnable refreshRunnable = new Runnable() {

		@Override
		public void run() {
			Out.printInfo("view.postDelayed");
			mWebView.stopLoading();
			mSwipeContainer.setVisibility(View.GONE);
			setLoading(false);
			mRefresh_layout.setVisibility(View.VISIBLE);
		}
	};

	// 防止加载webView出现安全漏洞
	@SuppressLint("NewApi")
	private void removeSearchBoxJavaBridgeInterface() {
		// removeJavascriptInterface exists only from HONEYCOMB, hence the NewApi suppression. The
		// removal runs only from HONEYCOMB up to, but not including, JELLY_BEAN_MR1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}

	private void setLoading(boolean isLoading) {
		if (isLoading) {
			mLoading.setVisibility(View.VISIBLE);
		} else {
			mLoading.setVisibility(View.GONE);
		}
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
								   JsResult result) {
			return false;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
								  String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsBeforeUnload(WebView view, String url,
										String message, JsResult result) {
			return super.onJsBeforeUnload(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			WebViewActivity.this.setTitle(getString(R.string.hint_loading));
			// newProgress runs from 0 to 100, while the window progress bar spans 0 to 10000, so
			// it is scaled by 100 (45 becomes 4500). The loading hint is set on every call and
			// replaced by title only at 100.
			WebViewActivity.this.setProgress(newProgress * 100);
			if (newProgress == 100) {
				// 设置标题
				WebViewActivity.this.setTitle(title);
			}
		}
	}

	/**
	 * Shows the consult item only when the finished URL contains the in-site prefix, and hides it
	 * otherwise.
	 */
	protected void hideItem(String url2) {

		if (mConsultItem != null)
			if (!(url2.indexOf("http://m.shop.example/") >= 0)) {
				mConsultItem.setVisible(false);
			} else {
				mConsultItem.setVisible(true);
			}
	}
}
