package unnamed;

import android.content.Context;

/**
 * The app's current language.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    /** The language code of the context's current locale, such as "en" or "bn". */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
