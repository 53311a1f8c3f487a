/*
 * Contract for an ad provider: load a given number of ads, then report exposure and clicks for a
 * shown ad view with its image url.
 */
package com.android.comicsisland.advert;

import android.view.View;

/** A native-ad provider. */
public interface AdInterface {
    void loadAd(int adNum);

    void onExposured(View adView, String imageUrl);

    void adClick(View adView, String imageUrl);
}
