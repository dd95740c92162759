/*
 * Launch screen: it shows a background image, starts the push agent, then after a delay either
 * shows a five-page guide or opens MainFrame. The "welcome" preference defaults to true, marks a
 * first launch, and is cleared once the guide is shown. A first launch waits 2000 ms; later
 * launches wait 100 ms and create a WelcomeFloating. While the guide shows, preload loads the
 * in-site home page in an offscreen WebView and sets hasPreoadFinished. The last page's button
 * passes that flag to MainFrame as an extra.
 */
package welcome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.umeng.message.PushAgent;
import com.calvera.wbapp.R;

import component.WBApplication;

import java.io.IOException;
import java.io.InputStream;

import ui.MainFrame;

public class WelcomeActivity extends Activity {

	ViewPager vp;
	DotsIndicator mDots;
	BitmapFactory.Options options;
	Bitmap bitmap;
	LayoutInflater inflater;
	PagerAdapter adapter;
	int[] welcomeImgTest = { R.drawable.guide0, R.drawable.guide1, R.drawable.guide2,R.drawable.guide3, R.drawable.guide4};
	boolean hasPreoadFinished = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((WBApplication)getApplication()).checkHostIP();
		// Window features must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.acitivity_welcome);
		options = new BitmapFactory.Options();
		bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_welcome, options);
		((ImageView) findViewById(R.id.bg_welcome)).setImageBitmap(bitmap);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.onAppStart();
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean showSplash = true;
		if (showSplash) {
			// Read here only to choose the delay. The runnable reads the preference again when it
			// fires.
			boolean isFirstShow = pref.getBoolean("welcome", true);
			int duration = 100;
			if(isFirstShow){
				duration=2000;
			}else{
				WelcomeFloating welcomeFloating = new WelcomeFloating(WelcomeActivity.this);
				welcomeFloating.create();
			}
			// The Handler is created on the main thread, so the runnable runs on the UI thread
			// after duration ms.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					boolean isFirstShow = pref.getBoolean("welcome", true);
					if (isFirstShow) {
						// 第一次启动显示引导页面
						showGuides();
						// The flag is cleared only after showGuides returns, so if building the
						// guide throws, the next launch shows it again. commit writes
						// synchronously.
						pref.edit().putBoolean("welcome", false).commit();
					} else {
						Intent i = new Intent(WelcomeActivity.this, MainFrame.class);
						startActivity(i);
					}
				}
			}, duration);
		}

		if (getApplication() instanceof WBApplication) {
			((WBApplication) getApplication()).setCookies();
		}
	}
	private void showGuides() {
		// Replaces the splash layout; every view below is looked up in the guide layout.
		setContentView(R.layout.activity_guide);
		vp = (ViewPager) findViewById(R.id.welcome_vp);
		preload();//预加载
		mDots = (DotsIndicator) findViewById(R.id.welcome_indicator);
		adapter = new WelcomePagerAdapter();
		mDots.setNum(5);
		mDots.setSelected(0);
		// A multiplier of 1 draws the selected dot at the same size as the others, so only its
		// colour marks it.
		mDots.setParams(1);
		// inflater must be set before setAdapter, which leads to instantiateItem using it.
		inflater = LayoutInflater.from(this);
		// Keeps one page on each side alive. Pages further away are destroyed and have their
		// bitmaps decoded again when revisited.
		vp.setOffscreenPageLimit(1);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				mDots.setSelected(position);
			}
		});
	}
	/**
	 * Decodes the raw resource stream with default options and closes it, ignoring a close
	 * failure. decodeStream returns null if the data cannot be decoded.
	 */
	public Bitmap readBitMap(int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();

		InputStream is = getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null,opt);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}
	private class WelcomePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Fixed at 5, matching welcomeImgTest and mDots.setNum(5). Position 4 is the last
			// page, the one that carries the button.
			return 5;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			Log.d("haha", "destory " + position);
			View view = (View) object;
			container.removeView(view);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d("haha", "init " + position);
			// Inflated with vp supplying layout params but not attached. It is added to container
			// below and returned as the key that isViewFromObject compares.
			View v = inflater.inflate(R.layout.item_guide, vp, false);
			ImageView imgLogo = (ImageView) v.findViewById(R.id.welcome_test);
			imgLogo.setImageBitmap(readBitMap(welcomeImgTest[position]));
			if (position == 4) {
				ImageView imgBtn = (ImageView) v.findViewById(R.id.welcome_test_btn);
				imgBtn.setImageBitmap(readBitMap(R.drawable.guide_btn));
				imgBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(WelcomeActivity.this, MainFrame.class);
						// Passes the flag as it stands at click time, which is false if the
						// preloaded page has not finished.
						i.putExtra(MainFrame.AP_HASPRELOADFINISH, hasPreoadFinished);
						startActivity(i);
					}
				});
			}
			container.addView(v);
			return v;
		}
	}

	public void preload() {
		// The WebView is never attached to a layout. It only loads the page in the background, and
		// its last client sets hasPreoadFinished.
		WebView wv = new WebView(this);
		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(new WebViewClient());

		if (this.getApplication() instanceof WBApplication) {
			((WBApplication) this.getApplication()).setCookies();
		}
		wv.getSettings().setJavaScriptEnabled(true);
		removeSearchBoxJavaBridgeInterface(wv);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hasPreoadFinished = true;
			}
		});
		wv.loadUrl("http://m.shop.example/");
	}
	// 防止加载webView出现安全漏洞
	@SuppressLint("NewApi")
	private void removeSearchBoxJavaBridgeInterface(WebView wv) {
		// Same version range as in WebViewActivity: removal only from HONEYCOMB up to, but not
		// including, JELLY_BEAN_MR1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv.removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}
}
