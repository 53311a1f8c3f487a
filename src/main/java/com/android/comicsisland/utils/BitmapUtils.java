/*
 * Fakes a blur by shrinking a bitmap and scaling it back up with filtering.
 */
package com.android.comicsisland.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /** A blurred copy: scaled down by the radius, then back up with filtering. */
    public static Bitmap blur(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        // Radii up to 10 keep the full size, so they give no blur. Example: 400 wide with radius
        // 20 shrinks to 200, then returns to 400.
        int width = Math.max(1, source.getWidth() * 10 / Math.max(10, radius));
        int height = Math.max(1, source.getHeight() * 10 / Math.max(10, radius));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
