/*
 * Stand-in for the Umeng push SDK's PushAgent. The push service is not rebuilt: enable() makes
 * this install's device token once and keeps it in the app's preferences, and a notification
 * click reaches the app through getNotificationClickHandler(), as the service would deliver it.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    static final String PREFS = "umeng_push";
    static final String KEY_DEVICE_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private UmengNotificationClickHandler notificationClickHandler =
            new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new PushAgent(application);
        }
        return instance;
    }

    /** Registers this install: its device token is made once and kept. */
    public void enable() {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains(KEY_DEVICE_TOKEN)) {
            sp.edit().putString(KEY_DEVICE_TOKEN,
                    UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public void onAppStart() {
    }

    /** There is no push server here to tell the channel to. */
    public void setMessageChannel(String channel) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
