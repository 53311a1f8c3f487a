/*
 * Covers sign-in, the detail screen's account and error replies, and the JSON, number and section
 * rules those screens use. The login helper opens the login screen, fills name and password and
 * taps submit without waiting, so each test waits on its own result. Sub records the last
 * RefreshEvent posted on EventBus, which is how the login screen tells the detail to refresh.
 * Stopping the server part way through a test turns later requests into connection failures.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.comicsisland.AppTest;
import com.android.comicsisland.adapter.PartSectionAdapter;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.entitys.RefreshEvent;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NumberFormatUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginServerTest extends AppTest {

    /**
     * Registered on EventBus. It keeps only the most recent RefreshEvent.
     */
    public static class Sub {
        RefreshEvent got;

        public void onEventMainThread(RefreshEvent e) {
            got = e;
        }
    }

    /**
     * Submits the form and returns at once. The reply arrives later.
     */
    private LoginActivity login(String name, String password) {
        LoginActivity a = open(LoginActivity.class, new Intent());
        ((EditText) a.findViewById(R.id.login_name)).setText(name);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        a.findViewById(R.id.login_submit).performClick();
        return a;
    }

    private void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Right password: the one user filled and stored, RESULT_OK, finished, the detail's login event posted. */
    @Test
    public void signIn() {
        Sub sub = new Sub();
        EventBus.getDefault().register(sub);
        LoginActivity a = login("reader", "secret");
        waitFor(a::isFinishing);
        // The reply fills AppConfig.userInfo and AppConfig.user, and the uid is also written to
        // the "user" preferences.
        assertEquals("1", AppConfig.userInfo.uid);
        assertEquals("Reader", AppConfig.user.screenname);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The posted event targets BookDetailActivity with LOGIN_REFRESH_CODE.
        assertEquals("BookDetailActivity", sub.got.target);
        assertEquals(BookDetailActivity.LOGIN_REFRESH_CODE, sub.got.code);
        assertEquals("1", a.getSharedPreferences("user", 0).getString("uid", null));
    }

    /** Wrong password toasts the server's code_msg; a refused request arrives as null (netWrong); nobody signed in. */
    @Test
    public void signInFails() {
        LoginActivity a = login("reader", "nope");
        waitToast("wrong user name or password");
        // A refused connection toasts netWrong, uid stays empty and the screen stays open.
        server.stop();
        a.findViewById(R.id.login_submit).performClick();
        waitToast(a.getString(R.string.netWrong));
        assertEquals("", AppConfig.user.uid);
        assertFalse(a.isFinishing());
    }

    /** A signed-in detail gets the account reply under its request code; a non-200 reply toasts code_msg. */
    @Test
    public void detailReplies() {
        AppConfig.user.uid = "1";
        BookDetailActivity d = open(BookDetailActivity.class, new Intent().putExtra("bigBookId", "1001"));
        waitFor(() -> d.userAccount != null);
        // The signed-in account reply gives usingdeposit "100", and book 9999 toasts the server's
        // message instead.
        assertEquals("100", d.userAccount.usingdeposit);
        open(BookDetailActivity.class, new Intent().putExtra("bigBookId", "9999"));
        waitToast("book not found");
    }

    /** JSON field reading and count rules the screens rest on. */
    @Test
    public void jsonAndCounts() {
        String j = "{\"a\":{\"b\":1},\"l\":[1,2],\"s\":\"x\",\"n\":null}";
        // An object value comes back as its raw JSON text, and getJsonValue does the same for an
        // array.
        assertEquals("{\"b\":1}", JsonUtils.getField(j, "a"));
        assertEquals("[1,2]", CommonUtils.getJsonValue(j, "l"));
        assertEquals("x", CommonUtils.getJsonString(j, "s"));
        // A null, empty, malformed or array-rooted input, or a missing key, gives null, and so
        // does a key whose value is JSON null.
        for (String bad : new String[]{null, "", "{bad", "[1]", j}) {
            assertNull(JsonUtils.getField(bad, "xqytt"));
        }
        assertNull(JsonUtils.getField(j, "n"));
        // parseInt trims, so " 12 " gives 12 and adding 1 gives 13. Null and non-numbers give 0.
        assertEquals(13, NumberFormatUtils.parseInt(" 12 ") + 1);
        assertEquals(0, NumberFormatUtils.parseInt(null) + NumberFormatUtils.parseInt("x"));
        // Counts below 10000 stay as they are, while 12345 becomes "1.2万".
        assertEquals("9999", NumberFormatUtils.format("9999"));
        assertEquals("1.2万", NumberFormatUtils.format("12345"));
    }

    /** Directory sections of 50 parts. */
    @Test
    public void partSections() {
        // Sections hold 50 parts with inclusive one-based bounds: 55 gives 1-50 and 51-55, 50
        // gives one section, and 51 leaves a one-part section titled "51".
        assertEquals("[1-50=1,50, 51-55=51,55]", sections(55));
        assertEquals("[1-50=1,50]", sections(50));
        assertEquals("[1-50=1,50, 51=51,51]", sections(51));
    }

    /**
     * Only the part count matters here, so n copies of one empty bean are enough. Each section is
     * written as title=start,end.
     */
    private String sections(int n) {
        PartSectionAdapter a = new PartSectionAdapter(0);
        a.setParts(Collections.nCopies(n, new PartInfoBean()));
        List<String> t = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            PartSectionAdapter.Section s = (PartSectionAdapter.Section) a.getItem(i);
            t.add(s.title + "=" + s.start + "," + s.end);
        }
        return t.toString();
    }
}
