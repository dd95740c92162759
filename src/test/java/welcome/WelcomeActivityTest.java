/*
 * Robolectric tests of WelcomeActivity's two start paths, chosen by the default-preferences
 * boolean "welcome". On a first launch the splash bitmap shows for 2000 ms, then a five-page guide
 * pager with a dot indicator replaces it and the flag is stored as false. The last guide's button
 * then starts MainFrame. On a later launch a separate overlay window holds the splash while
 * MainFrame starts at 100 ms, and the overlay is removed and the activity finished 1200 ms after
 * that.
 */
package welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.calvera.wbapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import ui.MainFrame;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * The application supplies both the default preferences and the window service shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFirstLaunchShowsTheSplashThenFiveGuides() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView splash = activity.findViewById(R.id.bg_welcome);
        assertNotNull(((BitmapDrawable) splash.getDrawable()).getBitmap());
        // At 1900 ms the pager is still absent; 100 ms more, 2000 in all, is expected to bring it
        // in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(activity.findViewById(R.id.welcome_vp));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager pager = activity.findViewById(R.id.welcome_vp);
        DotsIndicator dots = activity.findViewById(R.id.welcome_indicator);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(0, dots.selected);
        // The preference defaults to true here, so reading false proves the activity wrote it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("welcome", true));

        // Jumping to page 4 without smooth scrolling and idling the main looper lets the
        // page-change callback move dots.selected from 0 to 4.
        pager.setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        assertEquals(4, dots.selected);
        View button = null;
        // Several guide pages can be laid out as children at once, each with welcome_test_btn; the
        // one with a click listener is taken.
        for (int i = 0; i != pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.welcome_test_btn);
            if (page.hasOnClickListeners()) {
                button = page;
            }
        }
        button.performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFrame.class.getName(), main.getComponent().getClassName());
        assertTrue(main.hasExtra(MainFrame.AP_HASPRELOADFINISH));
    }

    @Test
    public void aLaterLaunchShowsTheOverlayAndOpensMainFrame() {
        // commit() writes synchronously, so the activity built next reads false and takes the
        // later-launch path.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcome", false).commit();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        View overlay = null;
        // The overlay is the window view, apart from the activity's own decor view, that contains
        // bg_welcome.
        for (View view : windows.getViews()) {
            if (view != activity.getWindow().getDecorView() && view.findViewById(R.id.bg_welcome) != null) {
                overlay = view;
            }
        }
        assertTrue(overlay.isAttachedToWindow());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFrame.class.getName(), main.getComponent().getClassName());
        assertTrue(overlay.isAttachedToWindow());
        assertFalse(activity.isFinishing());

        // At 1300 ms in all the overlay is expected to be detached and the activity finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(activity.isFinishing());
    }
}
