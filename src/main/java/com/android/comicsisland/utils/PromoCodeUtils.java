/*
 * Reads the promo link stored for a book id in private preferences; unknown ids give an empty
 * string.
 */
package com.android.comicsisland.utils;

import android.content.Context;

public class PromoCodeUtils {

    /** The promo link stored for a book, or "". */
    public static String getPromoUrl(Context context, String bookId) {
        return context.getSharedPreferences("promo", Context.MODE_PRIVATE).getString(bookId, "");
    }
}
