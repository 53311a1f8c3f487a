/*
 * Loads images through Universal Image Loader while attaching per-request data: a referer for the
 * HTTP request and a flag telling whether a local page file is gzip-compressed. displayImage packs
 * both into the options' downloader extra as a two-element String array, and the nested Downloader
 * reads that array back when it opens a connection or a file. The extra only has effect when the
 * loader is configured with this Downloader.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/** Shows images through the image loader, with the page referer and compressed downloaded pages. */
public class ImageDisplayUtils {

    public static void displayImage(ImageLoader loader, String uri, ImageView imageView, DisplayImageOptions options) {
        loader.displayImage(uri, imageView, options);
    }

    public static void displayImage(ImageLoader loader, String uri, ImageView imageView, DisplayImageOptions options,
                                    final SimpleImageLoadingListener listener, ImageLoadingProgressListener progressListener,
                                    String referer, Context context, boolean isCompressed) {
        // Options are cloned into a new builder, so the caller's options object keeps its own
        // extra.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        if (options != null) {
            builder.cloneFrom(options);
        }
        // Index 0 is the referer, index 1 is "1" for compressed and "0" otherwise; Downloader
        // depends on this order.
        builder.extraForDownloader(new String[]{referer, isCompressed ? "1" : "0"});
        // Each callback is passed through to the caller's listener, which therefore must not be
        // null.
        loader.displayImage(uri, imageView, builder.build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The failure type and URI are logged through the listener before the failure
                // itself is reported.
                listener.onLoadingEventLog(failReason.getType() + " " + imageUri);
                listener.onLoadingFailed(imageUri, view, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        }, progressListener);
    }

    /** Sends the referer given with the options, and unpacks compressed page files. */
    public static class Downloader extends BaseImageDownloader {

        public Downloader(Context context) {
            super(context);
        }

        @Override
        protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
            HttpURLConnection connection = super.createConnection(url, extra);
            // An empty or null referer sends no header.
            if (extra instanceof String[] && !TextUtils.isEmpty(((String[]) extra)[0])) {
                connection.setRequestProperty("Referer", ((String[]) extra)[0]);
            }
            return connection;
        }

        @Override
        protected InputStream getStreamFromFile(String imageUri, Object extra) throws IOException {
            InputStream in = super.getStreamFromFile(imageUri, extra);
            boolean compressed = extra instanceof String[] && "1".equals(((String[]) extra)[1]);
            // Unpacks only when both hold: the flag is "1" and the URI ends in ".gz". Example:
            // "p1.jpg.gz" flagged compressed is gunzipped; "p1.jpg" with the same flag is read as
            // is.
            return compressed && imageUri.endsWith(".gz") ? new GZIPInputStream(in) : in;
        }
    }
}
