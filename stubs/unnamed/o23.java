/*
 * Stand-in for androidx's ViewCompat.setOnApplyWindowInsetsListener, as the app's obfuscated
 * build names it: the listener gets the view and its insets and returns the insets it leaves.
 */
package unnamed;

import android.view.View;

public final class o23 {

    private o23() {
    }

    public static void FirebaseCore(View view, Listener listener) {
        view.setOnApplyWindowInsetsListener((v, insets) -> listener.onApplyWindowInsets(v, new r63(insets)).insets);
    }

    /** The window-insets listener. */
    public interface Listener {
        r63 onApplyWindowInsets(View view, r63 insets);
    }
}
