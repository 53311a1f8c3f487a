package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.AppTest;
import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.activity.webactivity.NewWebViewActivity;
import com.android.comicsisland.config.ConfigStore;
import com.android.comicsisland.entitys.RefreshEvent;
import com.android.comicsisland.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static com.android.comicsisland.activity.PostComicDiscussActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BookDetailActionsTest extends AppTest {

    @Before
    @After
    public void signOut() {
        AppConfig.user.uid = "";
    }

    /**
     * Starts the detail with "1" and "1001" from the given screen, opens what it asked for, and
     * waits until the book has loaded.
     */
    private BookDetailActivity detail(Activity from) {
        BookDetailActivity.startDetail(from, "1", "1001");
        BookDetailActivity d = openNext(from, BookDetailActivity.class);
        waitFor(() -> d.bigBook != null);
        return d;
    }

    private BookDetailActivity detail() {
        return detail(open(Activity.class, new Intent()));
    }

    /**
     * The drawable resource id the image was created from, used to tell the two button icons
     * apart.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shareReportAndFeedback() {
        BookDetailActivity d = detail();
        d.findViewById(R.id.share).performClick();
        // Share wraps an ACTION_SEND intent in a chooser; the inner intent is read from the
        // chooser's extra.
        Intent chooser = shadowOf(d).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Star Harbor", send.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.jubao).performClick();
        // Reporting passes "name:id" under "book", while feedback passes only the id.
        assertEquals("Star Harbor:1001", openNext(d, ReprotActivity.class).getIntent().getStringExtra("book"));
        d.findViewById(R.id.feedBack).performClick();
        assertEquals("1001", openNext(d, ReprotActivity.class).getIntent().getStringExtra("bigbookid"));
    }

    /** Login first; the count follows the comment events. */
    @Test
    public void comment() {
        BookDetailActivity d = detail();
        // Signed out, the comment button asks for login with request code 20 instead of the post
        // screen.
        d.discussButton.performClick();
        assertEquals(20, shadowOf(d).peekNextStartedActivityForResult().requestCode);
        openNext(d, LoginActivity.class);
        AppConfig.user.uid = "1";
        d.discussButton.performClick();
        PostComicDiscussActivity p = openNext(d, PostComicDiscussActivity.class);
        Intent post = p.getIntent();
        assertEquals("Star Harbor", post.getStringExtra(EXTRA_BOOK_NAME));
        assertEquals("1001", post.getStringExtra(EXTRA_BOOK_ID));
        assertEquals(TYPE_COMIC, post.getStringExtra(EXTRA_TYPE));
        assertEquals(d.bigBook.coverurl, post.getStringExtra(EXTRA_COVER_URL));
        p.<EditText>findViewById(R.id.discuss_text).setText("Nice");
        p.findViewById(R.id.discuss_send).performClick();
        // The comment count changes only after the server reply arrives, so this waits for it.
        waitFor(() -> "1".equals(d.bigBook.discusscount));
        TabLayout tabs = d.findViewById(R.id.toolbar_tab);
        assertEquals("评论 1", tabs.getTabAt(2).getText());
        // A "delete_success" event lowers the count without a request, so the check can follow at
        // once, and the tab label loses its count.
        EventBus.getDefault().post("delete_success");
        assertEquals("0", d.bigBook.discusscount);
        assertEquals("评论", tabs.getTabAt(2).getText());
        // A new detail screen reads the count from the server again, which proves the comment was
        // stored.
        TabLayout opened = detail().findViewById(R.id.toolbar_tab);
        waitFor(() -> "评论 1".equals(opened.getTabAt(2).getText()));
    }

    @Test
    public void h5GameOrPromoLink() {
        AppConfig.user.uid = "1";
        Activity from = open(Activity.class, new Intent());
        BookDetailActivity d = detail(from);
        assertEquals(R.drawable.h5game_input_new, icon(d.h5GameButton));
        d.h5GameButton.performClick();
        String url = openNext(d, NewWebViewActivity.class).getIntent().getStringExtra("contenturl");
        // The signed-in user id is appended to the game URL.
        assertTrue(url, url.contains("&userid=1"));
        assertEquals(R.drawable.h5game_input, icon(d.h5GameButton));
        // The first click flips the icon and records a per-book flag, so the "new" mark is not
        // shown again.
        assertTrue(ConfigStore.getBoolean(d, "h5game", "1001", false));
        // commit() writes synchronously, so the next detail screen sees the promo link.
        d.getSharedPreferences("promo", 0).edit().putString("1001", "http://promo.test/a").commit();
        BookDetailActivity p = detail(from);
        p.h5GameButton.performClick();
        // With a promo link stored, the same button opens that link outside the app instead of the
        // game.
        Intent view = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://promo.test/a", view.getDataString());
    }

    /** A non-VIP user's VIP order stays unpaid. */
    @Test
    public void openVip() {
        AppConfig.user.uid = "1";
        BookDetailActivity d = detail();
        // The account reply must arrive before the VIP button acts on it.
        waitFor(() -> d.userAccount != null);
        d.findViewById(R.id.bDetail_smailHeadViewOpenVip).performClick();
        // The VIP order opens for a result with request code 3.
        assertEquals(3, shadowOf(d).peekNextStartedActivityForResult().requestCode);
        OrderVipActivity order = openNext(d, OrderVipActivity.class);
        assertEquals("100", order.getIntent().getStringExtra("overdaodan"));
        order.findViewById(R.id.vip_submit).performClick();
        // The order for a non-VIP user ends in an unpaid toast.
        waitFor(() -> "payment not completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Back opens the home unless it is open, and closes the detail. */
    @Test
    public void back() {
        BookDetailActivity d = detail();
        // Opened from a plain screen, back finishes the detail and starts the home screen.
        d.findViewById(R.id.back).performClick();
        assertTrue(d.isFinishing());
        BookDetailActivity again = detail(openNext(d, TabSelectActivity.class));
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
        // Opened from the home screen, back only finishes.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void eventsTitleAndTabs() {
        BookDetailActivity d = detail();
        EventBus bus = EventBus.getDefault();
        // A collect-success refresh event marks the book collected and changes the button label.
        bus.post(new RefreshEvent("BookDetailActivity", BookDetailActivity.COLLECT_SUCCESS_CODE));
        assertTrue(d.collected);
        assertEquals(d.getString(R.string.collection_ed), d.collectionButton.getText().toString());
        AppConfig.user.uid = "1";
        // A login refresh event with a user set makes the screen fetch the account.
        bus.post(new RefreshEvent("BookDetailActivity", BookDetailActivity.LOGIN_REFRESH_CODE));
        waitFor(() -> d.userAccount != null);
        TextView title = d.findViewById(R.id.toolbar_title);
        int half = d.findViewById(R.id.id_stickynavlayout_topview).getHeight() / 2;
        // The title shows the name only once the header is collapsed by at least half the top
        // view's height; one pixel less leaves it blank.
        d.onOffsetChanged(null, -half);
        assertEquals("Star Harbor", "" + title.getText());
        d.onOffsetChanged(null, 1 - half);
        assertEquals("", "" + title.getText());
        TabLayout tabs = d.findViewById(R.id.toolbar_tab);
        tabs.getTabAt(0).select();
        assertEquals(0, ((ViewPager) d.findViewById(R.id.id_stickynavlayout_viewpager)).getCurrentItem());
        // The comment button is hidden on the first tab and shown on the third.
        assertEquals(View.GONE, d.discussButton.getVisibility());
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, d.discussButton.getVisibility());
    }
}
