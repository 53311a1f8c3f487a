/*
 * Formats epoch-millisecond text as a date in the device's time zone, falling back to the input.
 */
package com.android.comicsisland.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** Epoch millis as "yyyy-MM-dd"; other text stays as it is. */
    public static String formatTime(String millis) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(millis)));
        } catch (Exception e) {
            // Non-numeric text is returned unchanged, and null becomes "".
            return millis == null ? "" : millis;
        }
    }
}
