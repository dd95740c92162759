/*
 * Drives the app end to end under Robolectric, the way a launcher would. start resolves the
 * package's launch intent, builds and sets up that activity, and prints its screen. It then idles
 * the main looper for up to five seconds so posted work runs, and prints again if the content
 * changed. Next it takes the following activity the application was asked to start and repeats
 * until none is left. print and findWebView describe each screen, and save draws the last
 * activity's decor view into a PNG.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, its host here (README: the start command). It starts the
 * manifest's launcher activity under the manifest's Application, lets the main looper run what
 * the app posts, starts each activity the app asks for in the same way, prints each screen and
 * saves the last one as target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads a JVM system property, so running with -Dlater=true takes this
        // branch; without it the stored preference is left alone.
        if (Boolean.getBoolean("later")) {
            // a later launch: the guides were shown before
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putBoolean("welcome", false).commit();
        }
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (next != null) {
            // Resolving through the package manager finds the activity class for explicit and
            // implicit intents alike; an intent no activity of the app answers ends the loop with
            // a message instead of a failure.
            ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
            if (target == null) {
                System.out.println("[start] no activity of the app takes " + next);
                break;
            }
            activity = Robolectric.buildActivity(Class.forName(target.activityInfo.name)
                    .asSubclass(Activity.class), next).setup().get();
            View shown = print(activity, null);
            // Runs posted tasks and delayed ones that fall due within five seconds; the screen is
            // printed again only if the activity did not finish meanwhile.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            if (!activity.isFinishing()) {
                print(activity, shown);
            }
            // Takes one started intent from the application's queue; null when none remain, which
            // ends the loop.
            next = shadowOf(app).getNextStartedActivity();
        }
        if (activity != null) {
            save(activity.getWindow().getDecorView(), new File("target/last-screen.png"));
        }
    }

    /** Prints the activity's screen unless its content is still the one shown before. */
    private static View print(Activity activity, View shownBefore) {
        // The first child of android.R.id.content is the view the activity set as its content;
        // comparing it by identity with the earlier one skips reprinting an unchanged screen.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        if (content != shownBefore) {
            WebView webView = findWebView(content);
            System.out.println("[start] screen: " + activity.getClass().getName()
                    + " | content: " + content.getClass().getSimpleName()
                    + " | title: " + activity.getTitle()
                    + (webView == null ? "" : " | url: " + shadowOf(webView).getLastLoadedUrl()));
        }
        return content;
    }

    private static WebView findWebView(View view) {
        // Depth-first, returning the first WebView that is itself visible; only the WebView's own
        // visibility is checked, not its parents'.
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i != group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void save(View root, File file) throws Exception {
        // Uses the size from the last layout; Bitmap.createBitmap throws if the width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] last screen saved as " + file);
    }
}
