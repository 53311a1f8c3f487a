/*
 * Runs once when the process starts, before any screen: it copies the server address from
 * resources and the saved sign-in from the private "user" preferences into the static AppConfig
 * fields, then sets up the shared ImageLoader singleton. Every BaseActivity fetches that singleton
 * in its field initialiser, so it must be set up here first.
 */
package com.android.comicsisland;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.ImageDisplayUtils;
import com.manga.hotoon.comics.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Sets up what every screen shares: the server setting, the signed-in user and the image loader. */
public class ComicsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.serverUrl = getString(R.string.server_url);
        SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
        AppConfig.user.uid = user.getString("uid", "");
        AppConfig.user.screenname = user.getString("screenname", "");
        AppConfig.user.profileimageurl = user.getString("profileimageurl", "");
        // The ImageDisplayUtils downloader set here fetches every image the loader shows anywhere
        // in the app.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new ImageDisplayUtils.Downloader(this)).build());
    }
}
