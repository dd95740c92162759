/*
 * Stand-in for kl.toolkit.util.Out of the kl.toolkit library (its author's own toolkit,
 * which no registry serves): prints to the log.
 */
package kl.toolkit.util;

import android.util.Log;

public class Out {
    private static final String TAG = "Out";

    public static void print(String msg) {
        Log.d(TAG, msg);
    }

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void printInfo(String msg) {
        Log.i(TAG, msg);
    }
}
