/*
 * Drives the book detail screen under Robolectric against the test server that AppTest supplies,
 * and checks what each reply and tap leads to. Private helpers open a detail, read a view's text,
 * tap a view, accept the confirmation dialog before reading, and assert which activity was started
 * next and which chapter it was given. Tests share state only through AppConfig.user.uid, the
 * local history and bookrack tables, and the server's stored requests. Each test sets the uid it
 * needs before opening a detail, because the detail reads the login state when it loads.
 */
package com.android.comicsisland.activity;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.AppTest;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.db.*;
import com.android.comicsisland.utils.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BookDetailTest extends AppTest {

    /**
     * Opens a detail by "bigBookId" and returns only once currentPartList() is non-null, so every
     * caller can tap chapters and read buttons straight away.
     */
    private BookDetailActivity open(String id) {
        BookDetailActivity d = open(BookDetailActivity.class, new Intent().putExtra("bigBookId", id));
        waitFor(() -> d.currentPartList() != null);
        return d;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity from the shadow's queue and fails unless its component class
     * matches the given type, so each call checks exactly one start.
     */
    private Intent next(Activity a, Class<?> type) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Reading goes through a confirmation dialog, and the positive button starts the reader only
     * after the main looper is idled.
     */
    private void accept() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void read(Activity a) {
        click(a, R.id.startread);
        accept();
    }

    /**
     * Returns the "partId" the reader was started with, which is the chapter the detail chose.
     */
    private String part(Activity a) {
        return next(a, ComicPortraitViewActivity.class).getStringExtra("partId");
    }

    private void toast(Activity a, int id) {
        assertEquals(a.getString(id), ShadowToast.getTextOfLatestToast());
    }

    /** Cached reply at once, then the network one, cached. */
    @Test
    public void cachedThenNetworkDetail() {
        // Fetches the real detail reply first so that the cached copy differs from it only in the
        // book name.
        String reply = NetworkUtils.send(server.baseUrl() + "comics/detail", ApiRequests.params("bookid", "1001"), true);
        // The name is replaced with "Old" so the screen can show which copy it is rendering.
        ComicCacheUtils.saveDetail(RuntimeEnvironment.getApplication(), "1001", reply.replace("Star Harbor", "Old"));
        // Starts the detail from a view URI whose id comes after an unrelated parameter, and only
        // runs create() so the screen can be checked before any network reply arrives.
        ActivityController<BookDetailActivity> c = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("comics://detail?a=b&id=1001"))).create();
        BookDetailActivity d = c.get();
        View head = d.findViewById(R.id.bDetail_smailHeadView);
        // After create alone the header already shows the cached name.
        assertEquals("Old", text(head, R.id.bDetail_smailHeadViewBookName));
        // Moving on to start and resume lets the network reply arrive, replace the header and
        // overwrite the cache.
        c.start().resume().visible();
        waitFor(() -> "Star Harbor".equals(text(head, R.id.bDetail_smailHeadViewBookName)));
        assertTrue(ComicCacheUtils.getDetail(d, "1001").contains("Star Harbor"));
        assertEquals("Adventure", text(head, R.id.bDetail_smallHeadViewSubject));
        // The formatted read count is shown with two leading spaces.
        assertEquals("  1.2万", text(head, R.id.bDetail_smallHeadViewReadcount));
        assertEquals(GONE, head.findViewById(R.id.img_shiba).getVisibility());
        // Tab 1 shows the directory size, which is 55 for this book, the same count the download
        // test sees.
        assertEquals("目录 55", ((TabLayout) d.findViewById(R.id.toolbar_tab)).getTabAt(1).getText());
        c.pause().stop().destroy();
    }

    /** Adult mark, large header, intro, error toast. */
    @Test
    public void headersAndErrorReply() {
        // Book 1002 shows the adult mark that book 1001 hides.
        assertEquals(VISIBLE, open("1002").findViewById(R.id.img_shiba).getVisibility());
        View large = open("1004").getWindow().getDecorView();
        assertEquals(VISIBLE, large.findViewById(R.id.bDetail_largeHeadView).getVisibility());
        assertEquals("Iron Orchard", text(large, R.id.bDetail_largeHeadViewBookName));
        assertTrue(text(large, R.id.intro_text).startsWith("Iron Orchard"));
        // Book 9 gets an error reply and never gets a part list, so it is opened without the
        // helper's wait, and the test only waits for the server's message as a toast.
        open(BookDetailActivity.class, new Intent().putExtra("bigBookId", "9"));
        waitFor(() -> "book not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sections, rows, a tapped chapter, the head. */
    @Test
    public void directoryPage() {
        TabSelectActivity home = open(TabSelectActivity.class, new Intent());
        // History saved at chapter p5, page 2, before the detail opens, so the directory should
        // mark the fifth row.
        HistoryDao.save(LocalDbManager.getInstance(home), "1001", "p5", 2);
        BookDetailActivity.startDetail(home, "1", "1001");
        BookDetailActivity d = openNext(home, BookDetailActivity.class);
        RecyclerView sections = d.findViewById(R.id.section_list);
        RecyclerView parts = d.findViewById(R.id.part_list);
        // With 55 parts the section list splits into 1-50 and 51-55, and the part list must have
        // bound more than four rows before row 4 exists.
        waitFor(() -> sections.getChildCount() == 2 && parts.getChildCount() > 4);
        assertEquals("1-50", text(sections.getChildAt(0), R.id.name));
        assertEquals("51-55", text(sections.getChildAt(1), R.id.name));
        View row = parts.getChildAt(4);
        assertEquals("Chapter 5", text(row, R.id.partName));
        assertEquals(VISIBLE, row.findViewById(R.id.part_location).getVisibility());
        row = parts.getChildAt(0);
        // The clock mark is hidden on the first chapter, and it is checked again on a row further
        // down.
        assertEquals(GONE, row.findViewById(R.id.clock).getVisibility());
        row.performClick();
        accept();
        assertEquals("p1", part(d));
        // RecyclerView binds only rows near the screen, so position 52 is scrolled to and waited
        // for before its holder can be read.
        parts.scrollToPosition(52);
        waitFor(() -> parts.findViewHolderForAdapterPosition(52) != null);
        assertEquals(VISIBLE, parts.findViewHolderForAdapterPosition(52).itemView.findViewById(R.id.clock).getVisibility());
        // With false the section list stays visible at first and is hidden once 300 ms pass on the
        // main looper. setDirectoryVisible(true) shows it again at once.
        d.refreshHeadDelayed(false);
        shadowOf(getMainLooper()).idle();
        assertEquals(VISIBLE, sections.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(GONE, sections.getVisibility());
        d.setDirectoryVisible(true);
        assertEquals(VISIBLE, sections.getVisibility());
    }

    /** Login first, then collect and uncollect. */
    @Test
    public void collectAndUncollect() {
        // Collecting while logged out shows no change. It starts LoginActivity for request code 5
        // and toasts login_collection.
        BookDetailActivity d = open("1001");
        click(d, R.id.collection);
        next(d, LoginActivity.class);
        assertEquals(5, shadowOf(d).getNextStartedActivityForResult().requestCode);
        toast(d, R.string.login_collection);
        AppConfig.user.uid = "1";
        click(d, R.id.collection);
        toast(d, R.string.add_bookrack);
        waitFor(() -> server.bookrack("1").contains("1001"));
        // A freshly opened detail reads the collected state back and labels its button
        // "Collected".
        assertEquals("Collected", open("1001").collectionButton.getText().toString());
        click(d, R.id.collection);
        toast(d, R.string.remove_bookrack);
        // Uncollecting removes the book from the local bookrack table at once, while the server's
        // rack is only waited on.
        assertFalse(BookrackDao.contains(d.dbManager, "1001"));
        waitFor(() -> server.bookrack("1").isEmpty());
    }

    /** Paid chapters need buying unless monthly. */
    @Test
    public void paidChapterNeedsPurchaseUnlessMonthly() {
        // User 1 with history at p51: reading waits for userAccount, because the purchase check
        // depends on the account.
        AppConfig.user.uid = "1";
        BookDetailActivity d = open("1001");
        HistoryDao.save(d.dbManager, "1001", "p51", 0);
        waitFor(() -> d.userAccount != null);
        click(d, R.id.startread);
        // A paid chapter opens BuyPartDialogActivity for request code 2 instead of the reader.
        assertEquals(2, shadowOf(d).getNextStartedActivityForResult().requestCode);
        BuyPartDialogActivity dialog = openNext(d, BuyPartDialogActivity.class);
        click(dialog, R.id.buy_submit);
        // If payment is not completed, no purchase is stored and the dialog stays open.
        waitFor(() -> "payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.stored("purchase").isEmpty());
        assertFalse(dialog.isFinishing());
        // User 2 with history at p54 goes straight to the reader at that chapter.
        AppConfig.user.uid = "2";
        HistoryDao.save(d.dbManager, "1001", "p54", 0);
        BookDetailActivity vip = open("1001");
        waitFor(() -> vip.userAccount != null);
        read(vip);
        assertEquals("p54", part(vip));
    }

    /** Adult books need a login and a confirmation. */
    @Test
    public void adultBookNeedsLoginOrConfirmation() {
        // Book 1002 read while logged out goes to LoginActivity.
        BookDetailActivity out = open("1002");
        read(out);
        next(out, LoginActivity.class);
        AppConfig.user.uid = "1";
        BookDetailActivity d = open("1002");
        read(d);
        // Logged in, reading shows a dialog whose box must be ticked before yes opens the reader.
        // The choice is stored under a key prefixed with the uid "1", not under the bare key.
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.check_box_eigthteen).performClick();
        menu.findViewById(R.id.tv_yes).performClick();
        part(d);
        assertTrue(ReadPrefs.getBoolean(d, "1eigthteenBan"));
        assertFalse(ReadPrefs.getBoolean(d, "eigthteenBan"));
    }

    /** First or history chapter; viewtype 3 on the web. */
    @Test
    public void readAndDownload() {
        BookDetailActivity d = open("1001");
        read(d);
        assertEquals("p1", part(d));
        // Once history exists, reading resumes it: the reader gets partId p5 and startId 2.
        HistoryDao.save(d.dbManager, "1001", "p5", 2);
        read(d);
        Intent i = next(d, ComicPortraitViewActivity.class);
        assertEquals("p5", i.getStringExtra("partId"));
        assertEquals(2, i.getIntExtra("startId", 0));
        // Download passes the whole book bean, the history chapter as "partid" and all 55 parts.
        d = open("1001");
        click(d, R.id.download);
        i = next(d, DownloadComicActivity.class);
        assertEquals("1001", ((BigBookBean) i.getSerializableExtra("bigBookBean")).bigbook_id);
        assertEquals("p5", i.getStringExtra("partid"));
        assertEquals(55, ((BookPartBean) i.getSerializableExtra("bookPartBean")).bookPartList.size());
        // Book 1003 cannot be downloaded and only toasts down_migu. Both the read button and a
        // chapter row open MiGuWebViewActivity, with the server's h5 read URL for the book.
        d = open("1003");
        click(d, R.id.download);
        toast(d, R.string.down_migu);
        click(d, R.id.startread);
        assertEquals(server.baseUrl() + "h5/read?book=1003", next(d, MiGuWebViewActivity.class).getStringExtra("loadurl"));
        RecyclerView parts = d.findViewById(R.id.part_list);
        waitFor(() -> parts.getChildCount() > 0);
        parts.getChildAt(0).performClick();
        next(d, MiGuWebViewActivity.class);
    }
}
