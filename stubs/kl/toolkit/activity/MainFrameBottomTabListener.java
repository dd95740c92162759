/*
 * Stand-in for kl.toolkit.activity.MainFrameBottomTabListener of the kl.toolkit library (its
 * author's own toolkit, which no registry serves).
 */
package kl.toolkit.activity;

public interface MainFrameBottomTabListener {
    void onSelectedTabChange(int fromIndex, int toIndex);
}
