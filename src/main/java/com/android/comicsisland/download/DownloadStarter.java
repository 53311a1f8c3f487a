/*
 * Downloads a book's queued chapters. start reads the QUEUED rows from DownloadDao and asks the
 * pages api for each chapter's page list. It then writes every page gzip-compressed under the
 * app's files, rewrites the page urls to local ones, and stores the list with DownloadDao.done.
 * The class lock makes overlapping calls run one after another.
 */
package com.android.comicsisland.download;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.db.DownloadDao;
import com.android.comicsisland.db.LocalDbManager;
import com.android.comicsisland.utils.ApiRequests;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NetworkUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/** Downloads the queued chapters of a book: each page is stored compressed in the app's files and the chapter is marked done. */
public class DownloadStarter {

    /** Blocks until the queue of the book is done; call it off the main thread. */
    public static synchronized void start(Context context, String bookId) {
        LocalDbManager db = LocalDbManager.getInstance(context);
        for (String[] part : DownloadDao.queued(db, bookId)) {
            String reply = NetworkUtils.send(AppConfig.serverUrl + AppConfig.pagesApi, ApiRequests.params("bookid", bookId,
                    "sourceid", part[0], "partid", part[1], "userid", AppConfig.user.uid), true);
            // A chapter whose reply code is not "200" stays QUEUED and is tried again on the next
            // start.
            if (!"200".equals(CommonUtils.getJsonValue(reply, "code"))) {
                continue;
            }
            List<SourceReadBean> pages = JsonUtils.fromJsonType(CommonUtils.getJsonValue(reply, "info"),
                    new TypeToken<ArrayList<SourceReadBean>>() {
                    }.getType());
            // Pages go under the source id and then the chapter id: source "5", chapter "9" gives
            // comics/5/9 in the app's files folder.
            File dir = new File(context.getFilesDir(), "comics/" + part[0] + "/" + part[1]);
            dir.mkdirs();
            try {
                for (int i = 0; i < pages.size(); i++) {
                    SourceReadBean page = pages.get(i);
                    // Files are numbered from 1 in list order, so the third page is named 3.png
                    // before getCompressedFileUrl gives the path its bytes are written to.
                    File file = new File(dir, (i + 1) + ".png");
                    // imgurl is used when present, and url is the fallback.
                    save(TextUtils.isEmpty(page.imgurl) ? page.url : page.imgurl, page.referer,
                            new File(CommonUtils.getCompressedFileUrl(file.getPath())));
                    // The stored url keeps the plain page path, not the path the bytes went to;
                    // isCompressedFile marks the page as saved in compressed form.
                    page.imgurl = page.url = "file://" + file.getPath();
                    page.isCompressedFile = "1";
                }
                DownloadDao.done(db, part[0], part[1], JsonUtils.toJson(pages));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void save(String url, String referer, File target) throws IOException {
        // The Referer header is sent only when the page gives one.
        java.net.URLConnection connection = new URL(url).openConnection();
        if (!TextUtils.isEmpty(referer)) {
            connection.setRequestProperty("Referer", referer);
        }
        InputStream in = connection.getInputStream();
        OutputStream out = new GZIPOutputStream(new FileOutputStream(target));
        // The whole image is read into memory first, then gzipped into the target file.
        out.write(NetworkUtils.readAll(in));
        out.close();
    }
}
