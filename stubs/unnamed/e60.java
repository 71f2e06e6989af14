/*
 * Stand-in for androidx's EdgeToEdge helper, as the app's obfuscated build names it: lets the
 * activity's content draw behind the system bars.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

public final class e60 {

    private e60() {
    }

    public static void TransferSecure(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.getWindow().setDecorFitsSystemWindows(false);
        }
    }
}
