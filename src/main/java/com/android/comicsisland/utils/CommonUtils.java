/*
 * Gathers small helpers that delegate to JsonUtils, NetworkUtils and TextUtils: field lookup,
 * connectivity checks, case-insensitive matching and the compressed-page file name.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class CommonUtils {

    /**
     * Same as getJsonString: null when the JSON is unreadable or the field is absent or null.
     */
    public static String getJsonValue(String json, String key) {
        return JsonUtils.getField(json, key);
    }

    public static String getJsonString(String json, String key) {
        return JsonUtils.getField(json, key);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = NetworkUtils.activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = NetworkUtils.activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    /** True when text holds part, ignoring case. */
    public static boolean matches(String text, String part) {
        // Uses the default locale's upper-casing; null on either side is false.
        return text != null && part != null && text.toUpperCase().contains(part.toUpperCase());
    }

    /** Where a downloaded page is kept compressed. */
    public static String getCompressedFileUrl(String url) {
        // Example: "p1.jpg" becomes "p1.jpg.gz", the suffix ImageDisplayUtils.Downloader checks
        // before unpacking.
        return url + ".gz";
    }
}
