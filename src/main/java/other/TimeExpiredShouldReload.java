/*
 * In-memory timer: countDown restarts a Handler delay after which getFlag returns true, and reset
 * cancels it.
 */
package other;

import android.os.Handler;

public class TimeExpiredShouldReload {
	boolean flag_should_reload = false;
	int millsecond = 3600000; // 1h
	/**
	 * Bound to the Looper of the constructing thread, so the object must be created on a thread
	 * that has one.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			flag_should_reload = true;
		}
	};

	public void setTimeLimit(int millisecond) {
		this.millsecond = millisecond;
	}

	public void countDown() {
		flag_should_reload = false;
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, millsecond);
	}
	
	public void reset(){
		handler.removeCallbacks(runnable);
		flag_should_reload = false;
	}

	public boolean getFlag() {
		return flag_should_reload;
	}
}
