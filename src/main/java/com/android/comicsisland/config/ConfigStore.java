/*
 * Keeps per-book settings in the private "config_store" preferences file, with each value stored
 * under key + "_" + bookId. Writes use apply, so they are saved in the background while getters
 * see the new value at once.
 */
package com.android.comicsisland.config;

import android.content.Context;
import android.content.SharedPreferences;

/** Key/value settings kept per book. */
public class ConfigStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("config_store", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String bookId, String def) {
        // Example: key "mode" with book "12" reads the entry "mode_12"; a null bookId becomes the
        // text "null", giving "mode_null".
        return prefs(context).getString(key + "_" + bookId, def);
    }

    public static boolean getBoolean(Context context, String key, String bookId, boolean def) {
        return prefs(context).getBoolean(key + "_" + bookId, def);
    }

    public static void putString(Context context, String key, String bookId, String value) {
        prefs(context).edit().putString(key + "_" + bookId, value).apply();
    }

    public static void putBoolean(Context context, String key, String bookId, boolean value) {
        prefs(context).edit().putBoolean(key + "_" + bookId, value).apply();
    }
}
