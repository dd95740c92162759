/*
 * Stand-in for the Umeng push SDK's UmengRegistrar: the device token that PushAgent.enable()
 * made for this install.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    /** The device token, or "" before PushAgent.enable(). */
    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PushAgent.PREFS, Context.MODE_PRIVATE)
                .getString(PushAgent.KEY_DEVICE_TOKEN, "");
    }
}
