package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session, read from the app's preferences. Nothing in this app signs in, so only the currency
 * code that PrefsHelper saves is ever set; the other values give their empty defaults.
 */
public class uf2 {

    private final SharedPreferences prefs;

    public uf2(Context context) {
        prefs = context.getSharedPreferences(PrefsHelper.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The currency code the home dashboard saved. */
    public String RemitHandler() {
        return prefs.getString(PrefsHelper.KEY_CURRENCY_CODE, null);
    }

    /** The session's currency. */
    public String SecurityHandler() {
        return prefs.getString("session_currency", null);
    }

    /** The user's phone. */
    public String NetworkService() {
        return prefs.getString("phone", "");
    }

    /** The user's name. */
    public String DatabaseCore() {
        return prefs.getString("name", "");
    }

    /** The user's id. */
    public int TransactionSecure() {
        return prefs.getInt("user_id", 0);
    }
}
