// Stand-in for the app's modified universal-image-loader: the progress listener kept in core.assist,
// built on the real 1.9.5 type so ImageLoader takes it.
package com.nostra13.universalimageloader.core.assist;

public interface ImageLoadingProgressListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
}
