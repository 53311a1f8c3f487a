/*
 * Supplies the display options for cover images: a placeholder drawable, a flag and power-of-two
 * down-sampling in RGB_565, built through ImageOptionsBuilder. A new options object is built on
 * every call.
 */
package com.android.comicsisland.utils;

import android.graphics.Bitmap;

import com.android.comicsisland.image.ImageOptionsBuilder;
import com.manga.hotoon.comics.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageOptionsUtils {

    public static DisplayImageOptions getCoverOptions() {
        return new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true, ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.RGB_565);
    }
}
