/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. The remote analytics service is not
 * rebuilt and there is no analytics server here, so these calls keep nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
