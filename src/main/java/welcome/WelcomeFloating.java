/*
 * Shows a full-screen translucent overlay window through the WindowManager, holding either a
 * splash image or a five-page swipe guide. setContentView inflates a layout and swaps it into the
 * window, recording it in viewInWindow, and destroy removes it. create shows the splash and starts
 * the push agent. After 1300 ms it removes the overlay, finishes the context if it is an Activity
 * not already finishing, and recycles the splash bitmap. The constructor supplies the layout
 * params and WindowManager that every later call relies on.
 */
package welcome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.umeng.message.PushAgent;
import com.calvera.wbapp.R;

import kl.toolkit.util.Chanel;

/**
 * 欢迎/引导类
 */
public class WelcomeFloating {
	/**
	 * Any Context is accepted; it is checked for being an Activity before finish is called.
	 */
	Context mActivity;
	WindowManager windowManager;
	WindowManager.LayoutParams params;
	ViewPager vp;
	DotsIndicator mDots;

	PagerAdapter adapter;

	BitmapFactory.Options options;
	/**
	 * One guide drawable per pager position 0 to 4, so its length must match getCount and the dot
	 * count.
	 */
	int welcomeImgTest[] = { R.drawable.guide0, R.drawable.guide1,
			R.drawable.guide2, R.drawable.guide3, R.drawable.guide4 };

	/**
	 * The view currently added to the window manager, or null when nothing is shown.
	 */
	View viewInWindow = null;

	public WelcomeFloating(Context context) {
		this.mActivity = context;
		// FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCH_MODAL let key input and touches outside the
		// overlay reach the windows behind it.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) mActivity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
	}

	public void create(Bitmap temp) {
		final View root = setContentView(R.layout.acitivity_welcome);
		// A null bitmap falls back to bg_welcome. Setting inDensity to the screen density matches
		// the target density decodeResource fills in, so the image is decoded without density
		// scaling.
		if (temp == null) {
			options = new BitmapFactory.Options();
			options.inDensity = mActivity.getResources().getDisplayMetrics().densityDpi; // 适配机型
			temp = BitmapFactory.decodeResource(mActivity.getResources(),
					R.drawable.bg_welcome, options);
		}
		((ImageView) root.findViewById(R.id.bg_welcome)).setImageBitmap(temp);

		// 推送
		PushAgent mPushAgent = PushAgent.getInstance(mActivity);
		mPushAgent.enable();
		mPushAgent.onAppStart();

		// 显示
		boolean showSplash = true;

		if (showSplash) {
			// The Handler binds to the calling thread's Looper, so create must run on a thread
			// that has one.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// The overlay is removed before the bitmap is recycled, so the ImageView is no
					// longer drawn with it.
					destroy();
					if (mActivity instanceof Activity
							&& !((Activity) mActivity).isFinishing()) {
						((Activity) mActivity).finish();
					}

					// 回收欢迎图
					ImageView tmp = (ImageView) root
							.findViewById(R.id.bg_welcome);
					// A bitmap passed in by the caller is recycled here too, so the caller must
					// not use it afterwards.
					Drawable d = tmp.getDrawable();
					if (d instanceof BitmapDrawable) {
						BitmapDrawable bd = (BitmapDrawable) d;
						Bitmap b = bd.getBitmap();
						b.recycle();
						System.gc();
					}

				}
			}, 1300);
		}
	}

	public void create() {
		create(null);
	}

	/**
	 * A second call does nothing because viewInWindow is already null.
	 */
	public void destroy() {
		if (viewInWindow != null) {
			windowManager.removeViewImmediate(viewInWindow);
			viewInWindow = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	// Activity生命周期的替代
	View setContentView(int layoutResID) {
		// The layout is inflated with no parent, so the window size and flags come only from
		// params.
		View tmp = LayoutInflater.from(mActivity).inflate(layoutResID, null);
		// Any earlier overlay is removed first, so at most one view is in the window.
		if (viewInWindow != null) {
			windowManager.removeView(viewInWindow);
		}
		windowManager.addView(tmp, params);
		viewInWindow = tmp;
		return viewInWindow;
	}

	private void showGuides() {
		final View viewTmp = setContentView(R.layout.activity_guide);

		vp = (ViewPager) viewTmp.findViewById(R.id.welcome_vp);
		mDots = (DotsIndicator) viewTmp.findViewById(R.id.welcome_indicator);
		adapter = new WelcomePagerAdapter();
		// Five dots match the adapter's five pages.
		mDots.setNum(5);
		mDots.setSelected(0);
		mDots.setParams(1);

		// Only one page on each side is kept alive; the rest go through destroyItem, limiting how
		// many guide bitmaps exist at once.
		vp.setOffscreenPageLimit(1);

		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int index) {
						mDots.setSelected(index);
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	private class WelcomePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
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
		public Object instantiateItem(ViewGroup container, final int position) {
			Log.d("haha", "init " + position);
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			// vp is passed only for layout params; the page is attached to the container below.
			View view = inflater.inflate(R.layout.item_guide, vp, false);
			ImageView temp = (ImageView) view.findViewById(R.id.welcome_test);
			temp.setImageBitmap(Chanel.getBitmapFitFromDrawable(
					mActivity.getResources(), welcomeImgTest[position]));
			// Only the last page gets the button, and clicking it removes the overlay.
			if (position == 4) {
				ImageView temp2 = (ImageView) view
						.findViewById(R.id.welcome_test_btn);
				temp2.setImageBitmap(Chanel.getBitmapFitFromDrawable(
						mActivity.getResources(), R.drawable.guide_btn));
				temp2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						destroy();
					}
				});
			}
			container.addView(view);
			return view;
		}

	}
}
