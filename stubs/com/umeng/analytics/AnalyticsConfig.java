/*
 * Stand-in for the Umeng analytics SDK's AnalyticsConfig (a remote service that is not rebuilt):
 * it keeps the channel for this process.
 */
package com.umeng.analytics;

import android.content.Context;

import kl.toolkit.util.WbApplication;

public class AnalyticsConfig {
    private static String channel;

    public static void setChannel(String value) {
        channel = value;
    }

    /** The channel set, else the manifest's UMENG_CHANNEL. */
    public static String getChannel(Context context) {
        return channel != null ? channel : WbApplication.getChannel(context);
    }
}
