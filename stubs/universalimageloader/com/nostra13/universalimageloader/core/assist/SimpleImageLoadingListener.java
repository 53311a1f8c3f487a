// Stand-in for the app's modified universal-image-loader: its listener kept in core.assist with an event-log
// callback, built on the real 1.9.5 type so ImageLoader takes it. utils.ImageDisplayUtils calls onLoadingEventLog.
package com.nostra13.universalimageloader.core.assist;

public class SimpleImageLoadingListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    /** Told of a load event worth logging, such as a failed page. */
    public void onLoadingEventLog(String event) {
    }
}
