/*
 * Runs the chapter reader end to end from a book detail, against the test server's image hits and
 * stored reports. detail() starts a detail from an open activity and waits for its part list,
 * read() taps read and accepts the dialog, and pages() waits until the page list has an adapter
 * and the progress layout is hidden. History saved while reading and downloads saved to disk carry
 * state from one reader to the next detail. The offline test clears the network and stops the
 * server only after the download is done.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.AppTest;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.db.HistoryDao;
import com.android.comicsisland.db.LocalDbManager;
import com.android.comicsisland.utils.PartUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ReaderTest extends AppTest {

    /**
     * The application context, used for strings, the files directory and connectivity.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Starts the detail from the given activity, so back-stack and history effects match a real
     * launch.
     */
    private BookDetailActivity detail(Activity from, String bookId) {
        BookDetailActivity.startDetail(from, "1", bookId);
        BookDetailActivity d = openNext(from, BookDetailActivity.class);
        waitFor(() -> d.currentPartList() != null);
        return d;
    }

    private BookDetailActivity detail() {
        return detail(open(TabSelectActivity.class, new Intent()), "1001");
    }

    /**
     * The looper is idled after accepting so the reader's start is queued before openNext looks
     * for it.
     */
    private ComicPortraitViewActivity read(BookDetailActivity d) {
        d.findViewById(R.id.startread).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return openNext(d, ComicPortraitViewActivity.class);
    }

    /**
     * The page list is ready only when both the adapter is set and the progress layout is gone.
     */
    private ListView pages(ComicPortraitViewActivity r) {
        ListView list = r.findViewById(R.id.read_list);
        waitFor(() -> list.getAdapter() != null && r.progressLayout.getVisibility() == View.GONE);
        return list;
    }

    /** A chapter's pages load from the server; the page shown is counted and is the history the detail resumes. */
    @Test
    public void readsChapterAndResumesFromHistory() {
        ComicPortraitViewActivity r = read(detail());
        ListView list = pages(r);
        assertEquals("p1", r.partId);
        // Chapter p1 has three pages, and the first page image was requested from the server.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(server.imageHits("img/page_s1001_p1_1.png") > 0);
        // Selecting row 1 after idling makes the counter read "2/3", a one-based page of three. A
        // non-zero width shows it was laid out.
        list.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getFirstVisiblePosition());
        TextView counter = r.findViewById(R.id.page_info);
        assertEquals("2/3", counter.getText().toString());
        assertTrue(counter.getWidth() > 0);
        // Pausing saves the page shown, so each reopened detail resumes p1 at startId 1. The
        // second round checks that the resumed reader saves its history again.
        for (int i = 0; i < 2; i++) {
            pause(r);
            r = read(detail(r, "1001"));
            assertEquals("p1", r.partId);
            assertEquals(1, r.getIntent().getIntExtra("startId", -1));
            pages(r);
        }
    }

    /** Switch source on a failed page reads the chapter from the book's next source. */
    @Test
    public void switchSourceReadsNextSource() {
        // Book 1004's second page fails on its first source. Switching must request the s1004b
        // image and name the source "Mirror".
        ComicPortraitViewActivity r = read(detail(open(TabSelectActivity.class, new Intent()), "1004"));
        ListView list = r.findViewById(R.id.read_list);
        waitFor(() -> list.getChildCount() > 1);
        View row = list.getChildAt(1);
        waitFor(() -> row.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
        row.findViewById(R.id.switching).performClick();
        waitFor(() -> server.imageHits("img/page_s1004b_p1_2.png") > 0);
        assertEquals("Mirror", r.sourceName);
    }

    /** A missing page shows the fail view, reports the load log, and refresh asks for the fallback address again. */
    @Test
    public void failedPageShowsFailViewAndRefreshes() {
        // History at p3 page 1 can start the list scrolled, so child indexes subtract the first
        // visible position.
        HistoryDao.save(LocalDbManager.getInstance(ctx), "1001", "p3", 1);
        ComicPortraitViewActivity r = read(detail());
        ListView list = r.findViewById(R.id.read_list);
        waitFor(() -> list.getChildCount() > 1 - list.getFirstVisiblePosition());
        ((SourceReadBean) list.getAdapter().getItem(1)).imgurl = "";
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        waitFor(() -> row.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) row.findViewById(R.id.fail_text)).getText().toString()
                .startsWith(ctx.getString(R.string.image_not_found)));
        // The failure posts a report of kind "log", and the fallback address is requested. Refresh
        // must request it again.
        waitFor(() -> server.stored("report").stream().anyMatch(o -> "log".equals(o.get("kind").getAsString())));
        String path = "img/missing_s1001_p3_2.png";
        int hits = server.imageHits(path);
        assertTrue(hits > 0);
        row.findViewById(R.id.refresh).performClick();
        waitFor(() -> server.imageHits(path) > hits);
    }

    /** A part list reply without its list: download opens and fetches the parts itself. */
    @Test
    public void downloadWithoutPartList() {
        BookDetailActivity d = detail();
        // An empty BookPartBean stands for a reply with no part list, so the download screen must
        // fetch the parts itself.
        d.directoryFragment().bookPart = new BookPartBean();
        d.findViewById(R.id.download).performClick();
        RecyclerView parts = openNext(d, DownloadComicActivity.class).findViewById(R.id.download_part_list);
        waitFor(() -> parts.getChildCount() > 0);
    }

    /** Download stores compressed pages; offline, the detail opens the reader on them and they load. */
    @Test
    public void downloadedChapterReadsOffline() throws Exception {
        BookDetailActivity d = detail();
        d.findViewById(R.id.download).performClick();
        DownloadComicActivity dl = openNext(d, DownloadComicActivity.class);
        RecyclerView parts = dl.findViewById(R.id.download_part_list);
        waitFor(() -> parts.getChildCount() > 0);
        parts.getChildAt(0).performClick();
        dl.findViewById(R.id.download_start).performClick();
        // The download writes each page gzipped under files/comics/s1001/p1, and RESULT_OK back to
        // the detail makes the first row show cover_down.
        waitFor(() -> PartUtils.isDownloaded(ctx, "s1001", "p1"));
        shadowOf(d).receiveResult(new Intent(d, DownloadComicActivity.class), Activity.RESULT_OK, null);
        RecyclerView rows = d.findViewById(R.id.part_list);
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.cover_down).getVisibility() == View.VISIBLE);
        assertTrue(new File(ctx.getFilesDir(), "comics/s1001/p1/1.png.gz").exists());
        // Without network and server, reading must not toast detail_net_error and opens the reader
        // from the files.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        server.stop();
        d.findViewById(R.id.startread).performClick();
        assertNotEquals(ctx.getString(R.string.detail_net_error), ShadowToast.getTextOfLatestToast());
        ListView list = pages(openNext(d, ComicPortraitViewActivity.class));
        assertEquals(3, list.getAdapter().getCount());
        String url = ((SourceReadBean) list.getAdapter().getItem(0)).imgurl;
        assertTrue(url.startsWith("file://"));
        File shown = ImageLoader.getInstance().getDiskCache().get(url + ".gz");
        assertEquals("PNG", new String(Files.readAllBytes(shown.toPath()), 1, 3, "ISO-8859-1"));
    }
}
