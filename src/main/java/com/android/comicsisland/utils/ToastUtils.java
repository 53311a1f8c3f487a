/*
 * Shows short toasts from text or a string resource; show and showMessage are aliases.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String message) {
        showMessage(context, message);
    }

    public static void showResource(Context context, int resId) {
        showMessage(context, context.getString(resId));
    }
}
