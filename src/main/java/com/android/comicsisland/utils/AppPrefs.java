/*
 * Reads default preferences and builds keyed page URLs for finished books.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/** App preferences. */
public class AppPrefs {

    public static String getString(Context context, String key) {
        // A missing key yields an empty string, not null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /** A page url of a finished book carries the source key. */
    public static String buildImageUrl(String sourceKey, String url) {
        return url + (url.contains("?") ? "&" : "?") + "key=" + sourceKey;
    }
}
