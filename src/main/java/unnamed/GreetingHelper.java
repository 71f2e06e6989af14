/*
 * Picks a greeting string resource from the device's local hour on the 24-hour clock.
 */
package unnamed;

import android.content.Context;

import java.util.Calendar;

/**
 * The time-of-day greeting: morning from 5 to 11, afternoon from 12 to 16, evening otherwise.
 */
public final class GreetingHelper {

    private GreetingHelper() {
    }

    public static String getGreeting(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 5 && hour < 12) return context.getString(g32.greeting_morning);
        if (hour >= 12 && hour < 17) return context.getString(g32.greeting_afternoon);
        // Reached for hours 17 to 23 and 0 to 4; at 4:59 the hour is 4, so the greeting is
        // evening.
        return context.getString(g32.greeting_evening);
    }
}
