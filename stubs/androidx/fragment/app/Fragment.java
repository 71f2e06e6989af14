/*
 * Stand-in for androidx.fragment.app.Fragment (no registry serves the build the app was written
 * against): the framework Fragment plus requireContext(). Hosts add it through getFragmentManager().
 */
package androidx.fragment.app;

import android.content.Context;

public class Fragment extends android.app.Fragment {

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }
}
