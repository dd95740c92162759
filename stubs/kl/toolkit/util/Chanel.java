/*
 * Stand-in for kl.toolkit.util.Chanel of the kl.toolkit library (its author's own toolkit,
 * which no registry serves): a small working replacement with the members this app calls.
 */
package kl.toolkit.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;

public class Chanel {

    /** This device's id, Settings.Secure.ANDROID_ID. */
    public static String getUniqueDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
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
