// Stand-in for the native-ad SDK that advert.GDTAdvert reaches by reflection (an ad service: not rebuilt).
// It builds the asked number of ads from its app id and reports them loaded, or fails for a non-positive number;
// the ads' images are framework drawables, and exposures and clicks are written to `reported`.
package com.qq.e.gdtnativead;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GDTNativeAd {

    public interface GDTNativeAdListener {
        void onGDTNativeAdLoaded(List<Object> ads);

        void onGDTNativeAdFail(int errorCode);

        void onGDTNativeAdDataSetChanged(Object ad);
    }

    /** What the ads reported: "exposure:" or "click:" followed by the ad's image url. */
    public static final List<String> reported = new ArrayList<>();

    private static final int[] IMAGES = {android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_camera,
            android.R.drawable.ic_menu_compass, android.R.drawable.ic_menu_mapmode};

    private final String appId;
    private final String posId;
    private final GDTNativeAdListener listener;

    public GDTNativeAd(Context context, String appId, String posId, GDTNativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd(int count) {
        if (count <= 0) {
            listener.onGDTNativeAdFail(count);
            return;
        }
        List<Object> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new Ad("drawable://" + IMAGES[i % IMAGES.length], appId + " ad " + (i + 1), posId));
        }
        listener.onGDTNativeAdLoaded(ads);
    }

    public static class Ad {
        private final String imgUrl;
        private final String title;
        private final String desc;

        Ad(String imgUrl, String title, String desc) {
            this.imgUrl = imgUrl;
            this.title = title;
            this.desc = desc;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public void onExposured(View view) {
            reported.add("exposure:" + imgUrl);
        }

        public void onClicked() {
            reported.add("click:" + imgUrl);
        }
    }
}
