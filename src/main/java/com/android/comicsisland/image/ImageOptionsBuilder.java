/*
 * Builds Universal Image Loader display options that show one drawable while loading, for an empty
 * uri and on failure. Disk caching is always on, while memory caching, scale type and bitmap
 * config come from the caller.
 */
package com.android.comicsisland.image;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/** Builds image loader options with one placeholder for loading, empty and failed images. */
public class ImageOptionsBuilder {

    public DisplayImageOptions build(int placeholderRes, boolean cacheInMemory, ImageScaleType scaleType, Bitmap.Config config) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(true)
                .imageScaleType(scaleType)
                .bitmapConfig(config)
                .build();
    }
}
