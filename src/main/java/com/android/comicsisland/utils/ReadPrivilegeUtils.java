/*
 * Keeps, per user and code, a boolean privilege in private preferences.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Read privileges that a user holds, by code. */
public class ReadPrivilegeUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("privileges", Context.MODE_PRIVATE);
    }

    public static boolean has(Context context, String uid, String code) {
        // The key joins user id and code with an underscore, so uid "1" and code "c" use "1_c";
        // unset means false.
        return prefs(context).getBoolean(uid + "_" + code, false);
    }

    public static void remove(Context context, String uid, String code) {
        prefs(context).edit().remove(uid + "_" + code).apply();
    }
}
