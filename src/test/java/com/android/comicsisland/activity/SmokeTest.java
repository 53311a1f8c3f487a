package com.android.comicsisland.activity;

import android.content.Intent;
import android.widget.TextView;

import com.android.comicsisland.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class SmokeTest extends AppTest {

    @Test
    public void launcherAndDetailOpen() {
        TabSelectActivity home = open(TabSelectActivity.class, new Intent());
        BookDetailActivity.startDetail(home, "1", "1001");
        BookDetailActivity detail = openNext(home, BookDetailActivity.class);
        waitFor(() -> detail.bigBook != null);
        assertEquals("1001", detail.bigBook.bigbook_id);
        System.out.println(((TextView) detail.findViewById(R.id.bDetail_smailHeadViewBookName)).getText());
    }
}
