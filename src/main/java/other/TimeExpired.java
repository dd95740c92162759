/*
 * Per-tag expiry stored in the default shared preferences: reset records the current time, and
 * isExpired compares the elapsed time with a limit that defaults to one hour.
 */
package other;

import android.content.Context;
import android.preference.PreferenceManager;

public class TimeExpired {
	String name;
	Context mContext;
	int expiredTime = 3600000; // 1h

	public TimeExpired(Context context, String tag) {
		mContext = context;
		// The tag keeps each instance's timestamp under its own key.
		name = "expired_cache_" + tag;
	}

	public void setExpiredTime(int millisecond) {
		expiredTime = millisecond;
	}

	public void reset() {
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
				.putLong(name, System.currentTimeMillis()).commit();
	}

	public boolean isExpired() {
		long lastTime = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getLong(name, 0);
		// If reset was never called, lastTime is 0, so this reports expired.
		return System.currentTimeMillis() - lastTime > expiredTime;
	}
}
