/*
 * Stand-in for androidx's WindowInsetsCompat, as the app's obfuscated build names it: the insets
 * of the given types, and (nested NotificationService) the system-bars type mask.
 */
package unnamed;

import android.os.Build;
import android.view.WindowInsets;

public final class r63 {

    final WindowInsets insets;

    r63(WindowInsets insets) {
        this.insets = insets;
    }

    public pw0 TransactionSecure(int typeMask) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.graphics.Insets i = insets.getInsets(typeMask);
            return new pw0(i.left, i.top, i.right, i.bottom);
        }
        return new pw0(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

    /** The inset types. */
    public static final class NotificationService {

        private NotificationService() {
        }

        /** The system bars. */
        public static int CurrencySync() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? WindowInsets.Type.systemBars() : 0;
        }
    }
}
