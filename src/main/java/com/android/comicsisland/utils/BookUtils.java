/*
 * Reads a per-device flag, kept under the book id, that marks a whole book as unlocked; unknown
 * ids read as locked.
 */
package com.android.comicsisland.utils;

import android.content.Context;

public class BookUtils {

    /** True when the whole book is unlocked on this device. */
    public static boolean isUnlocked(Context context, String bookId) {
        return context.getSharedPreferences("unlocked", Context.MODE_PRIVATE).getBoolean(bookId, false);
    }
}
