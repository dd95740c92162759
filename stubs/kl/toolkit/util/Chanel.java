/*
 * Stand-in for kl.toolkit.util.Chanel of the kl.toolkit library (its author's own toolkit,
 * which no registry serves): a small working replacement with the members this app calls.
 */
package kl.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

import java.util.UUID;

public class Chanel {
    static final String PREFS = "kl_toolkit";
    static final String KEY_DEVICE_ID = "unique_device_id";

    /**
     * This device's id, Settings.Secure.ANDROID_ID; where the system has none, an id made once
     * for this install and kept in the app's preferences.
     */
    public static String getUniqueDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!Tiffany.isStringEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!sp.contains(KEY_DEVICE_ID)) {
            sp.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
        return sp.getString(KEY_DEVICE_ID, null);
    }

    /** The drawable decoded and, when wider than the screen, scaled down to its width. */
    public static Bitmap getBitmapFitFromDrawable(Resources res, int id) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        int width = res.getDisplayMetrics().widthPixels;
        if (bitmap == null || bitmap.getWidth() <= width) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width,
                bitmap.getHeight() * width / bitmap.getWidth(), true);
    }
}
