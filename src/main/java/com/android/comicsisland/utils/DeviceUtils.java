/*
 * Returns a random UUID made on the first call and stored in private preferences, so later calls
 * get the same id until the app's data is cleared.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {

    /** An id made once per install. */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // The write is asynchronous, but the new id is returned at once.
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
