/*
 * Each save opens an editor, puts one value and calls apply(), which updates the in-memory
 * preferences at once and writes to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes what the home dashboard learns into the app's preferences, where uf2 reads it.
 */
public class PrefsHelper {

    /**
     * uf2 opens the same file and reads the same key through these package-private names, so
     * renaming one changes what uf2 reads.
     */
    static final String PREFS_NAME = "topup_prefs";
    static final String KEY_ADMIN_ID = "admin_id";
    static final String KEY_CURRENCY_CODE = "currency_code";

    private final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveAdminId(int adminId) {
        prefs.edit().putInt(KEY_ADMIN_ID, adminId).apply();
    }

    public void saveCurrencyCode(String currencyCode) {
        prefs.edit().putString(KEY_CURRENCY_CODE, currencyCode).apply();
    }
}
