/*
 * Checks the report form, the web screens and the comment composer against the test server's
 * stored requests, toasts and started activities. The click helper notes the toast count before a
 * tap and waits for a new toast, so a toast from an earlier step can never satisfy a check. The
 * test registers itself on EventBus in commentPosts, so its onEventMainThread receives the String
 * event the composer posts. AppConfig.feedbackApi is changed in one test and put back in a finally
 * block, so later tests see the real endpoint.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;

import com.android.comicsisland.AppTest;
import com.android.comicsisland.activity.webactivity.NewWebViewActivity;
import com.android.comicsisland.utils.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FormsTest extends AppTest {

    /**
     * Last String event delivered on EventBus, filled only after the test registers itself.
     */
    private String got;

    /**
     * EventBus calls this on the main thread for each posted String while the test is registered.
     */
    public void onEventMainThread(String s) {
        got = s;
    }

    /**
     * Returns the text of the first toast shown after the tap. Waiting on the count, not the text,
     * lets two equal messages in a row still be told apart.
     */
    private String click(Activity a, int id) {
        int n = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    private String url(WebView w) {
        return shadowOf(w).getLastLoadedUrl();
    }

    /**
     * Opens ReprotActivity for book "X" with both fields filled but not yet submitted.
     */
    private Activity form(String problem, String email) {
        Activity a = open(ReprotActivity.class, new Intent().putExtra("book", "X"));
        ((EditText) a.findViewById(R.id.edit_problem)).setText(problem);
        ((EditText) a.findViewById(R.id.edit_email)).setText(email);
        return a;
    }

    @Test
    public void reportSubmits() {
        // A field holding only spaces counts as empty, and the problem is checked before the
        // email.
        assertEquals("please input problem", click(form(" ", "e@x"), R.id.btn_submit));
        assertEquals("please input email", click(form("bug", " "), R.id.btn_submit));
        Activity a = form("bug", "e@x");
        assertEquals("submit succeed", click(a, R.id.btn_submit));
        assertTrue(a.isFinishing());
        String o = server.stored("feedback").get(0).toString();
        // The stored feedback joins problem, book and phone model with "##", and sends the email
        // as "qq" with feedtype 1.
        assertTrue(o, o.matches("\\{\"content\":\"bug##X##Phone Model.*\"qq\":\"e@x\".*\"feedtype\":\"1\"}"));
    }

    /** No network posts nothing; errors keep it. */
    @Test
    public void reportFailures() {
        Activity a = form("bug", "e@x");
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // With no active network the tap posts nothing and shows no toast here. The network info
        // is restored before the next tap.
        shadowOf(cm).setActiveNetworkInfo(null);
        a.findViewById(R.id.btn_submit).performClick();
        shadowOf(cm).setActiveNetworkInfo(on);
        // An unknown endpoint makes the server refuse, which toasts "submit failed". Nothing is
        // stored after either failure.
        AppConfig.feedbackApi = "nope";
        try {
            assertEquals("submit failed", click(a, R.id.btn_submit));
        } finally {
            AppConfig.feedbackApi = "feedback";
        }
        assertTrue(server.stored("feedback").isEmpty());
        // With the server stopped the request cannot connect, which gives a different toast, and
        // the form stays open.
        server.stop();
        assertEquals("Please try again later.", click(a, R.id.btn_submit));
        assertFalse(a.isFinishing());
    }

    /** Web screens and MiGu: user id, login links, dialogs. */
    @Test
    public void webPages() {
        // An empty uid still adds "?userid=" with no value to the first load.
        AppConfig.user.uid = "";
        String page = server.baseUrl() + "h5/game", link = page + "?action=login";
        Activity a = open(NewWebViewActivity.class, new Intent().putExtra("contenturl", page));
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.layout)).getChildAt(0);
        assertEquals(page + "?userid=", url(web));
        WebViewClient c = shadowOf(web).getWebViewClient();
        // A link with action=login is intercepted and starts the login screen for request code 1.
        assertTrue(c.shouldOverrideUrlLoading(web, link));
        assertEquals(1, shadowOf(a).getNextStartedActivityForResult().requestCode);
        AppConfig.user.uid = "1";
        // A RESULT_OK from login reloads the page with the new uid.
        shadowOf(a).receiveResult(new Intent(a, LoginActivity.class), Activity.RESULT_OK, null);
        assertEquals(page + "?userid=1", url(web));
        assertTrue(c.shouldOverrideUrlLoading(web, link));
        // A link that already has a query gets "&userid=1" appended, and the odd query below, with
        // a bare key and "=" inside a value, is still recognised as a login link.
        assertEquals(link + "&userid=1", url(web));
        String odd = page + "?from&next=a=b&action=login";
        assertTrue(c.shouldOverrideUrlLoading(web, odd));
        assertEquals(odd + "&userid=1", url(web));
        // A plain page link is left to the WebView.
        assertFalse(c.shouldOverrideUrlLoading(web, page));
        // A progress dialog shows when a page starts and is dismissed when it finishes, and an SSL
        // error raises an alert.
        c.onPageStarted(web, page, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        c.onPageFinished(web, page);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        c.onReceivedSslError(web, null, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The MiGu screen loads its URL as given, with no userid added.
        a = open(MiGuWebViewActivity.class, new Intent().putExtra("loadurl", page));
        assertEquals(page, url((WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)));
    }

    /** FaceGridAdapter: a face goes into the text; send stores it. */
    @Test
    public void commentPosts() {
        AppConfig.user.uid = "1";
        EventBus.getDefault().register(this);
        Activity a = open(PostComicDiscussActivity.class, new Intent()
                .putExtra("bookId", "1001").putExtra("type", "1").putExtra("text", ""));
        // Sending empty text toasts empty_comment and posts nothing.
        assertEquals(a.getString(R.string.empty_comment), click(a, R.id.discuss_send));
        GridView faces = (GridView) a.findViewById(R.id.face_grid);
        // Face item 1 inserts its tag "[laugh]" into the comment text.
        faces.performItemClick(faces.getAdapter().getView(1, null, faces), 1, 1);
        assertEquals("[laugh]", ((EditText) a.findViewById(R.id.discuss_text)).getText().toString());
        a.findViewById(R.id.discuss_send).performClick();
        waitFor(a::isFinishing);
        String o = server.stored("comment").get(0).toString();
        assertTrue(o, o.contains("\"bookid\":\"1001\"") && o.contains("\"content\":\"[laugh]\""));
        // A successful send finishes the screen, stores the book id and content, and posts
        // "refresh_bookbloglist".
        assertEquals("refresh_bookbloglist", got);
    }
}
