/*
 * Stand-in for kl.toolkit.util.Tiffany of the kl.toolkit library (its author's own toolkit,
 * which no registry serves): a small working replacement with the members this app calls.
 */
package kl.toolkit.util;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import bolts.Task;

public class Tiffany {
    private static final Executor BACKGROUND = Executors.newSingleThreadExecutor();

    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Runs the callable off the main thread, after those handed in before it. */
    public static <T> Task<T> callInBackground(Context context, Callable<T> callable) {
        return Task.call(callable, BACKGROUND);
    }
}
