/*
 * Stand-in for kl.toolkit.fragment.BaseFragment of the kl.toolkit library (its author's own
 * toolkit, which no registry serves): a small working replacement with the members this app calls.
 */
package kl.toolkit.fragment;

import android.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
    protected View root;

    /** Inflates the layout and keeps it as root. */
    public View createView(int layout) {
        root = getActivity().getLayoutInflater().inflate(layout, null);
        return root;
    }

    public View findViewById(int id) {
        return root.findViewById(id);
    }
}
