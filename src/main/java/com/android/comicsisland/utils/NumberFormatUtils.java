/*
 * Formats counts for display, switching to one decimal in units of ten thousand.
 */
package com.android.comicsisland.utils;

public class NumberFormatUtils {

    /** A count for display: 12345 gives "1.2万", smaller counts stay as they are. */
    public static String format(String count) {
        int n = parseInt(count);
        // Example: 12345 becomes 1.2345, shown as "1.2万"; 9999 stays "9999". Locale.US keeps the
        // decimal point a dot.
        return n >= 10000 ? String.format(java.util.Locale.US, "%.1f万", n / 10000f) : String.valueOf(n);
    }

    public static String formatCount(String count) {
        return format(count);
    }

    public static int parseInt(String text) {
        try {
            // Null, blank or non-numeric text reads as 0.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
