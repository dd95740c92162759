/*
 * Stand-in for kl.toolkit.fragment.INeedBackPress of the kl.toolkit library (its author's own
 * toolkit, which no registry serves).
 */
package kl.toolkit.fragment;

public interface INeedBackPress {
    /** True when the Back press was handled. */
    boolean onBackPressed();
}
