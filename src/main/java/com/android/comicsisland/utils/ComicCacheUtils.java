/*
 * Stores, per book id, the raw detail reply JSON so a later detail screen can show it before or
 * without a fresh request. Reading returns null when nothing is stored; saving overwrites and
 * writes asynchronously.
 */
package com.android.comicsisland.utils;

import android.content.Context;

/** The last detail reply of each book. */
public class ComicCacheUtils {

    public static String getDetail(Context context, String bookId) {
        return context.getSharedPreferences("detail_cache", Context.MODE_PRIVATE).getString(bookId, null);
    }

    public static void saveDetail(Context context, String bookId, String json) {
        context.getSharedPreferences("detail_cache", Context.MODE_PRIVATE).edit().putString(bookId, json).apply();
    }
}
