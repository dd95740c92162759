/*
 * Stand-in for kl.toolkit.activity.ActivityBase of the kl.toolkit library (its author's own
 * toolkit, which no registry serves). The app only extends it.
 */
package kl.toolkit.activity;

import android.app.Activity;

public class ActivityBase extends Activity {
}
