/*
 * Stores reading flags in the "read" preferences file; unset keys read as false and writes apply
 * asynchronously.
 */
package com.android.comicsisland.utils;

import android.content.Context;

/** Reading preferences, such as the adult confirmation. */
public class ReadPrefs {

    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences("read", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("read", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
