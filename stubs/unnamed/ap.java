/*
 * Stand-in for androidx's ContextCompat, as the app's obfuscated build names it: a permission
 * check and colour lookups.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Process;

public final class ap {

    private ap() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int AceMoneyCore(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static ColorStateList AuthSecure(Context context, int colorRes) {
        return context.getColorStateList(colorRes);
    }

    public static int CurrencySync(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
