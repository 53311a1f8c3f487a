/*
 * Feeds the vertical reading list: each row shows one page of a chapter, sized from the page's
 * stored width and height and filled through the shared ImageLoader. Loading runs in two stages:
 * first a display URL that may be rebuilt for the activity's source, then on failure the plain
 * URL. Only the second failure shows the row's fail layout. The activity is held weakly and
 * receives page-position updates, load completion and download progress. The row's refresh button
 * repeats the load, and its switch button asks the activity to change source.
 */
package com.android.comicsisland.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.ComicPortraitViewActivity;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.common.EventLogUtils;
import com.android.comicsisland.utils.AppPrefs;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ImageDisplayUtils;
import com.manga.hotoon.comics.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class ReadPageAdapter extends TemplateAdapter <SourceReadBean> {
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * A weak reference, so this adapter does not keep the reading screen from being collected; the
     * completion, progress and logging code re-reads it and checks isFinishing.
     */
    private WeakReference<ComicPortraitViewActivity> activityRef;
    private int screenHeight, screenWidth;

    public ReadPageAdapter(ComicPortraitViewActivity activity,
                           List<SourceReadBean> list,
                           ImageLoader imageLoader,
                           DisplayImageOptions displayOptions,
                           int screenHeight,
                           int screenWidth,
                           ListView listView) {
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
        activityRef = new WeakReference<ComicPortraitViewActivity>(activity);
        this.screenHeight = screenHeight;
        this.list = list;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getContentView() {
        return R.layout.listview_item_read;
    }

    @Override
    public void initView(final View convertView, final int position, ViewGroup parent) {
        final RelativeLayout failLayout = getView(convertView, R.id.fail_layout);
        final TextView failText = getView(convertView, R.id.fail_text);
        final LinearLayout refreshView = getView(convertView, R.id.refresh);
        final LinearLayout switchingView = getView(convertView, R.id.switching);

        final TextView pageNo = getView(convertView, R.id.pageNo);
        final ImageView imageView =getView(convertView, com.facebook.R.id.image);

        // Page numbers shown to the reader are 1-based.
        pageNo.setText(""+(position+1));
        final ComicPortraitViewActivity activity = activityRef.get();

        // Tells the activity which page is being bound, and stops early when the screen is
        // closing.
        if (activity != null) {
            if(activity.isFinishing() || convertView == null) return;
            activity.updatePageInfo(position);
        }

        final SourceReadBean bean =  getItem(position);
        if (bean == null) return;

        String width = bean.width;
        String height = bean.height;
        // Keeps the page's aspect ratio at full screen width, as height = screenWidth * height /
        // width: an 800x1200 page on a 1080-wide screen gets 1620 px. Both values must parse as
        // floats.
        if(!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)){
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            lp.width = screenWidth;
            lp.height = (int) (screenWidth*Float.parseFloat(height)/Float.parseFloat(bean.width));
            imageView.setLayoutParams(lp);
        }

        // Compared against "1" so a null flag counts as not compressed.
        final boolean isCompressed = TextUtils.equals("1", bean.isCompressedFile);
        String url = bean.imgurl;

        // imgurl is preferred; bean.url is used when it is empty.
        if (TextUtils.isEmpty(url)) {
            url = bean.url;
        }else if(url.startsWith("file://")){
            // Reached only for local file URLs. A missing file may still exist as its compressed
            // copy, and that path is used only when the page is flagged compressed and the copy is
            // on disk.
            Uri uri = Uri.parse(url);
            File file = new File(uri.getPath());
            if(!file.exists() && isCompressed){
                if(new File(Uri.parse(CommonUtils.getCompressedFileUrl(url)).getPath()).exists())
                    url = CommonUtils.getCompressedFileUrl(url);
            }	
        }
        // Captured once so the refresh button retries exactly the URL of the first attempt.
        final String pageUrl = url;
        loadImage(pageUrl, imageView, bean, pageNo, failLayout, failText, activity, isCompressed);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImage(pageUrl, imageView, bean, pageNo, failLayout, failText, activity, isCompressed);
            }
        });

        //换源
        switchingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An exception from switchSource is only printed.
                    activity.switchSource();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First attempt. For http URLs of a book whose status in the activity is "1", the display URL
     * is rebuilt from the activity's sourceKey; other URLs are used as given.
     */
    public void loadImage(final String url, final ImageView imageView, final SourceReadBean bean, final TextView pageNo,
                          final RelativeLayout failLayout, final TextView failText, final ComicPortraitViewActivity activity, final boolean isCompressed){
        String displayUrl = url;
        if (!TextUtils.isEmpty(url) && url.startsWith("http") && activity.bookInfo != null && TextUtils.equals(activity.bookInfo.status, "1")) {
            displayUrl = AppPrefs.buildImageUrl(activity.sourceKey, url);
        }
        ImageDisplayUtils.displayImage(imageLoader,
                displayUrl,
                imageView,
                displayOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failure goes to the second stage with the original url, not the
                        // rebuilt one; the fail layout is not shown yet.
                        try{

                            loadImageFallback(url, imageView, bean, pageNo, failLayout, failText, activity, isCompressed);
                        }catch(Exception e){

                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Both stages report success the same way: the activity is told a page
                        // image loaded and the row's fail layout is hidden.
                        onImageLoaded();
                        activity.hideLoadFail(failLayout, failText, pageNo);
                    }

                    @Override
                    public void onLoadingEventLog(String event) {
                        // Fetches the activity again here because the callback may run after the
                        // screen has closed.
                        final ComicPortraitViewActivity activity = activityRef.get();
                        if (activity != null && !activity.isFinishing()) {
                            EventLogUtils.report(activity, activity.getString(R.string.image_not_found), "", event, activity.bookId,
                                    activity.partId, activity.sourceName, "" + activity.pageIndex);
                        }
                    }
                },
                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        updateProgress(current, total);
                    }
                }, bean.referer, activity.getApplicationContext(), isCompressed);
    }

    /**
     * Second attempt with the unmodified URL; a failure here is passed to the activity with its
     * reason, to show the row's fail layout.
     */
    public void loadImageFallback(String url, final ImageView imageView, final SourceReadBean bean, final TextView pageNo,
                          final RelativeLayout failLayout, final TextView failText, final ComicPortraitViewActivity activity, final boolean isCompressed){
        ImageDisplayUtils.displayImage(imageLoader,
                url,
                imageView,
                displayOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        activity.showLoadFail(failReason, failLayout, failText, pageNo);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        onImageLoaded();
                        activity.hideLoadFail(failLayout, failText, pageNo);
                    }

                    @Override
                    public void onLoadingEventLog(String event) {
                        final ComicPortraitViewActivity activity = activityRef.get();
                        if (activity != null && !activity.isFinishing()) {
                            EventLogUtils.report(activity, activity.getString(R.string.image_not_found), "", event, activity.bookId,
                                    activity.partId, activity.sourceName, "" + activity.pageIndex);
                        }
                    }
                },
                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        updateProgress(current, total);
                    }
                }, bean.referer, activity.getApplicationContext(), isCompressed);
    }

    /**
     * 图片加载完成.
     */
    private void onImageLoaded() {
        try {
            ComicPortraitViewActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.onPageImageLoaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns current of total into a percentage and scales it by ten before setting the bar: 512 of
     * 2048 gives 25, set as 250. A zero total gives 0 rather than dividing by zero, and nothing
     * happens unless the progress layout is visible.
     */
    private void updateProgress(int current, int total) {
        try {
            ComicPortraitViewActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (activity.progressLayout != null && activity.progressLayout.getVisibility() == View.VISIBLE) {
                int progress = 0;
                if (total != 0) {
                    progress = (current * 100) / total;
                }
                activity.progressBar.setProgress(progress * 10);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to enabled when the base check throws.
     */
    @Override
    public boolean isEnabled(int pos) {
        boolean enabled = true;
        try {
            enabled = super.isEnabled(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }
}
