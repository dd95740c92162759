/*
 * Stand-in for kl.toolkit.util.WbApplication of the kl.toolkit library (its author's own
 * toolkit, which no registry serves): a small working replacement with the members this app calls.
 */
package kl.toolkit.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class WbApplication extends Application {

    /** The channel the app was built for: the manifest's meta-data UMENG_CHANNEL. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
